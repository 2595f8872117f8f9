/*
 * start has to run first: it registers billing for the bind intent and the callbacks, creates the
 * activity and returns once the initialised callback has set store, which buy and the tests then
 * use. Every other callback goes through record into calls, the state shared with
 * PurchaseActivity's threads. next takes them in arrival order, so a test must take each callback
 * before asserting on a later one.
 */
package com.cyretra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's and the game's part around PurchaseActivity under Robolectric, for the example and the tests:
 * it registers the billing stand-in and the game's callbacks, starts the activity, launches buy intents
 * and hands their results back. Each callback is printed and queued as {name, args...}.
 */
class Game {
	/**
	 * Thread-safe and unbounded, so record never blocks on the activity's threads while next waits
	 * on the test thread.
	 */
	final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
	final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Not final, so a test can swap in a subclass before start registers it.
	 */
	BillingServiceStandIn billing = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
	ActivityController<PurchaseActivity> controller;
	PurchaseActivity store;

	void start() throws InterruptedException {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric then hands billing's binder to a bind with this action and package, which is
		// how PurchaseActivity reaches it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingServiceStandIn"),
				billing);
		CountDownLatch initialized = new CountDownLatch(1);
		PurchaseActivity.setOnPurchaseInitializedCallback(activity -> {
			System.out.println("callback [initialised, " + activity + "]");
			store = activity;
			initialized.countDown();
		});
		PurchaseActivity.setOnPurchaseCompletedCallback((ok, purchase, transaction) -> record("purchase", ok, purchase, transaction));
		PurchaseActivity.setOnPurchaseRepeatedCallback(purchase -> record("repeat", purchase));
		PurchaseActivity.setOnConsumeCompletedCallback((ok, purchase, transaction) -> record("consume", ok, purchase, transaction));
		PurchaseActivity.setOnPurchaseRestoredCallback((ok, purchase) -> record("restore", ok, purchase));
		PurchaseActivity.setPurchaseFunction((pendingIntent, requestCode) -> {
			System.out.println("purchase function [" + pendingIntent + ", " + requestCode + "]");
			try {
				// Robolectric records the launch instead of running it, and buy picks it up by
				// this request code.
				host.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				throw new IllegalStateException(e);
			}
		});
		controller = Robolectric.buildActivity(PurchaseActivity.class).create();
		// Runs work queued on the main looper, such as delivering the service connection, before
		// waiting up to 10 seconds for the initialised callback.
		shadowOf(Looper.getMainLooper()).idle();
		if (!initialized.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("PurchaseActivity did not initialise");
	}

	/** Buys as the game does: the buy intent's screen runs and its result goes back through executeResultHandler. */
	void buy(PurchaseActivity.Purchase product) {
		store.makePurchase(product);
		// Null when nothing was launched. For example, a product already owned gets code 7 from
		// getBuyIntent and only a repeat callback.
		ShadowActivity.IntentForResult launched = shadowOf(host).getNextStartedActivityForResult();
		if (launched == null)
			return;
		Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, launched.intent).create().get();
		store.executeResultHandler(launched.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The next callback, waiting for the ones that come on PurchaseActivity's own threads. */
	Object[] next() throws InterruptedException {
		Object[] call = calls.poll(10, TimeUnit.SECONDS);
		if (call == null)
			throw new IllegalStateException("no callback came");
		return call;
	}

	private void record(Object... call) {
		// Only the copy is rewritten for printing; the queue keeps the Transaction objects for the
		// tests.
		Object[] shown = call.clone();
		for (int i = 0; i < shown.length; i++)
			if (shown[i] instanceof PurchaseActivity.Transaction) {
				PurchaseActivity.Transaction t = (PurchaseActivity.Transaction) shown[i];
				shown[i] = "Transaction(" + t.product_id + ", " + t.price + " " + t.currency_code + ", " + t.transaction_id + ")";
			}
		System.out.println("callback " + Arrays.toString(shown));
		calls.add(call);
	}
}
