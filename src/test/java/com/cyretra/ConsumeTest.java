/*
 * Checks that consuming an owned product succeeds, and that consuming it again reports a failure
 * with no transaction once the service no longer holds it.
 */
package com.cyretra;

import static org.junit.Assert.assertArrayEquals;

import com.android.vending.billing.BillingServiceStandIn;
import com.cyretra.PurchaseActivity.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {

	@Test
	public void consumesOwnedOnceAndFailsOnNotOwned() throws Exception {
		BillingServiceStandIn.addProduct("android.test.purchased", "Test", "$0.99", "USD");
		Game game = new Game();
		game.start();
		BillingServiceStandIn.setPaying(true);
		game.buy(Purchase.TEST_PURCHASE_SUCCESS);
		// Takes the purchase callback so that the next one taken is the consume result.
		game.next();

		game.store.consumeTestPurchase();
		assertArrayEquals(new Object[] {"consume", true, Purchase.TEST_PURCHASE_SUCCESS, null}, game.next());
		game.store.consumePurchase(Purchase.TEST_PURCHASE_SUCCESS);
		assertArrayEquals(new Object[] {"consume", false, Purchase.TEST_PURCHASE_UNAVAILABLE, null}, game.next());
	}
}
