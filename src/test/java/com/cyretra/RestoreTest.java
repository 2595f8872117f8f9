/*
 * Checks that restoring reports each owned product in the order bought, then a closing success
 * with null. It also checks that a failing getPurchases gives one failure with null.
 */
package com.cyretra;

import static org.junit.Assert.assertArrayEquals;

import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;
import com.cyretra.PurchaseActivity.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
	/**
	 * Read by the overriding getPurchases and set only after the first restore, so that restore
	 * succeeds.
	 */
	private boolean failing = false;

	@Test
	public void reportsEachOwnedThenDoneAndFailedQuery() throws Exception {
		BillingServiceStandIn.addProduct("com.thecookingame.8000coins", "8000 coins", "$1.99", "USD");
		BillingServiceStandIn.addProduct("com.thecookingame.60gems", "60 gems", "4,99 €", "EUR");
		Game game = new Game();
		// Assigned before start, which registers whatever billing holds.
		game.billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				if (!failing)
					return super.getPurchases(apiVersion, packageName, type, token);
				Bundle error = new Bundle();
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		};
		game.start();
		BillingServiceStandIn.setPaying(true);
		// GEMS_60 is bought first, and owned keeps insertion order, so it is restored first.
		game.buy(Purchase.GEMS_60);
		game.buy(Purchase.COINS_8000);
		// Drains both purchase callbacks so that restore's callbacks come next.
		game.next();
		game.next();

		game.store.restorePurchases();
		assertArrayEquals(new Object[] {"restore", true, Purchase.GEMS_60}, game.next());
		assertArrayEquals(new Object[] {"restore", true, Purchase.COINS_8000}, game.next());
		assertArrayEquals(new Object[] {"restore", true, null}, game.next());

		failing = true;
		game.store.restorePurchases();
		assertArrayEquals(new Object[] {"restore", false, null}, game.next());
	}
}
