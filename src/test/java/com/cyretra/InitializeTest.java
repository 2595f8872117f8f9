/*
 * Checks that initialising reads the two catalogue entries and reports success with code 0, then
 * finishes the activity, and that destroying the activity unbinds the billing connection.
 */
package com.cyretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

	@Test
	public void readsTheCatalogueFinishesAndUnbinds() throws Exception {
		BillingServiceStandIn.addProduct("com.thecookingame.8000coins", "8000 coins", "$1.99", "USD");
		BillingServiceStandIn.addProduct("com.thecookingame.60gems", "60 gems", "4,99 €", "EUR");
		Game game = new Game();
		game.start();
		PurchaseActivity store = game.store;
		assertTrue(store.getInitializationStatus());
		assertEquals(0, store.getInitializationCode());
		assertEquals(2, store.getProductsCount());
		assertEquals("com.thecookingame.8000coins", store.getPurchaseIdByIndex(0));
		assertEquals("$1.99", store.getProductPriceByIndex(0));
		// The price without its sign: "$1.99" gives "1.99".
		assertEquals("1.99", store.getPriceStringByIndex(0));
		assertEquals("USD", store.getCurrencyStringByIndex(0));
		assertEquals("EUR", store.getCurrencyStringByIndex(1));
		// Index 4 names a product never added to the catalogue, so this list is the activity's
		// own, not the service's.
		assertEquals("com.thecookingame.bestdeal", store.getProductIdByIndex(4));
		// The purchase list is as long as the Purchase enum up to PURCHASE_COUNT, whatever the
		// catalogue holds.
		assertEquals(PurchaseActivity.Purchase.PURCHASE_COUNT.ordinal(), store.getPurchasesCount());
		// Polls up to 100 times 50 ms, about 5 seconds.
		for (int waited = 0; !store.isFinishing() && waited < 100; waited++)
			Thread.sleep(50); // finish() follows the callback on the initialising thread
		assertTrue(store.isFinishing());
		game.controller.destroy();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
