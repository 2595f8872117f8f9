/*
 * Checks the purchase outcomes in turn. A cancelled screen and a forged result both report failure
 * with no transaction, a paid purchase reports a full transaction, and buying a product already
 * owned reports a repeat.
 */
package com.cyretra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.cyretra.PurchaseActivity.Purchase;
import com.cyretra.PurchaseActivity.Transaction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void unpaidOrForgedFailsPaidSucceedsOwnedRepeats() throws Exception {
		BillingServiceStandIn.addProduct("com.thecookingame.8000coins", "8000 coins", "$1.99", "USD");
		Game game = new Game();
		game.start();

		game.buy(Purchase.COINS_8000);
		Object[] unpaid = game.next();
		assertEquals("purchase", unpaid[0]);
		assertEquals(false, unpaid[1]);
		assertNull(unpaid[3]);

		// Its developerPayload differs from the payload the activity sent, and the intent below
		// carries no signature extra; the test expects a failure.
		String forged = new JSONObject().put("orderId", "1").put("productId", "com.thecookingame.8000coins")
				.put("developerPayload", "not sent").put("packageName", "com.cyretra").put("purchaseTime", 1)
				.put("purchaseState", 0).put("purchaseToken", "t").toString();
		game.store.executeResultHandler(853, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", forged));
		assertArrayEquals(new Object[] {"purchase", false, Purchase.TEST_PURCHASE_SUCCESS, null}, game.next());

		// From here on, the screen records the product as owned, which the last buy relies on.
		BillingServiceStandIn.setPaying(true);
		game.buy(Purchase.COINS_8000);
		Object[] paid = game.next();
		assertEquals(true, paid[1]);
		assertEquals(Purchase.COINS_8000, paid[2]);
		Transaction transaction = (Transaction) paid[3];
		assertEquals("com.thecookingame.8000coins", transaction.product_id);
		assertEquals("$1.99", transaction.price);
		assertEquals("USD", transaction.currency_code);
		assertEquals("8000 coins", transaction.product_title);
		assertEquals("com.cyretra", transaction.package_name);
		// The screen copied the payload from the buy intent into the purchase data, so the two
		// must match.
		assertTrue(transaction.developer_payload.matches("[0-9a-f]{64}"));
		assertEquals(transaction.developer_payload, new JSONObject(transaction.purchase_data).getString("developerPayload"));

		// getBuyIntent answers 7 for an owned product, so no screen opens.
		game.buy(Purchase.COINS_8000);
		assertArrayEquals(new Object[] {"repeat", Purchase.COINS_8000}, game.next());
	}
}
