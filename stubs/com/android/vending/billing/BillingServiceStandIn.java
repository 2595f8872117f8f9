/*
 * Stand-in of the app store's in-app billing service, which can't be had here: it is not the store.
 * It sells the catalogue that whoever starts it fills in, keeps what was bought in memory and
 * answers unpaid: its purchase screen cancels, unless a test's own call to setPaying(true) says
 * otherwise. The host registers it for the billing bind intent.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private static final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private static boolean paying = false;
	private static int orders = 0;
	private static KeyPair key;
	private final Context context;

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	/** Puts a product on sale; price as the store shows it, currency sign included. */
	public static void addProduct(String productId, String title, String price, String currencyCode) {
		catalogue.put(productId, new JSONObject(Map.of("productId", productId, "title", title,
				"price", price, "price_currency_code", currencyCode)));
	}

	/** For tests only: the purchase screen pays instead of cancelling. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (catalogue.containsKey(productId))
				details.add(catalogue.get(productId).toString());
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku))
			return response(4); // item unavailable
		if (owned.containsKey(sku))
			return response(7); // item already owned
		Intent screen = new Intent(context, PurchaseScreen.class).putExtra("productId", sku)
				.putExtra("developerPayload", developerPayload).putExtra("packageName", packageName);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (JSONObject purchase : owned.values())
			data.add(purchase.toString());
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		// Unlike the Play billing service, this returns no INAPP_DATA_SIGNATURE_LIST or
		// continuation token, and it ignores type and continuationToken.
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<JSONObject> it = owned.values().iterator(); it.hasNext();) {
			if (it.next().optString("purchaseToken").equals(purchaseToken)) {
				it.remove();
				return 0;
			}
		}
		return 8; // item not owned
	}

	private static String sign(String data) throws GeneralSecurityException {
		if (key == null)
			key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key.getPrivate());
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/** The store's purchase screen, which the buy intent opens. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (!paying) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)); // user cancelled
			} else {
				Intent buy = getIntent();
				String productId = buy.getStringExtra("productId");
				orders++;
				JSONObject purchase = new JSONObject(Map.of("orderId", "STANDIN." + orders,
						"packageName", buy.getStringExtra("packageName"), "productId", productId,
						"purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
						"developerPayload", buy.getStringExtra("developerPayload"),
						"purchaseToken", UUID.randomUUID().toString()));
				owned.put(productId, purchase);
				try {
					setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", purchase.toString())
							.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString())));
				} catch (GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			}
			finish();
		}
	}
}
