/*
 * Prints the catalogue as the activity read it, then runs one unpaid purchase, a consume and a
 * restore, each followed by taking its callback.
 */
package com.cyretra;

import com.android.vending.billing.BillingServiceStandIn;
import com.cyretra.PurchaseActivity.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, not a test: it asserts nothing. Robolectric hosts PurchaseActivity and Game does
 * the game's part; the billing stand-in answers unpaid. Start it with mvn -B test -Dtest=PurchaseExample
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

	@Test
	public void run() throws Exception {
		BillingServiceStandIn.addProduct("com.thecookingame.bestdeal", "100000 coins and 750 gems", "$9.99", "USD");
		BillingServiceStandIn.addProduct("com.thecookingame.8000coins", "8000 coins", "€1.99", "EUR");
		BillingServiceStandIn.addProduct("com.thecookingame.60gems", "60 gems", "£4.49", "GBP");
		Game game = new Game();
		game.start();
		PurchaseActivity store = game.store;
		System.out.println("initialised: " + store.getInitializationStatus() + ", code " + store.getInitializationCode());
		for (int i = 0; i < store.getProductsCount(); i++)
			System.out.println("product " + store.getPurchaseIdByIndex(i) + ": price " + store.getProductPriceByIndex(i)
					+ ", without sign " + store.getPriceStringByIndex(i) + ", currency " + store.getCurrencyStringByIndex(i));

		game.buy(Purchase.COINS_8000);
		// With paying false the screen cancels, so this callback reports a failed purchase and
		// nothing is owned.
		game.next();
		store.consumePurchase(Purchase.COINS_8000);
		// Consuming a product that isn't owned still yields one callback, a failure, which keeps
		// next in step.
		game.next();
		store.restorePurchases();
		// With nothing owned, the callback taken is restore's closing one.
		game.next();
	}
}
