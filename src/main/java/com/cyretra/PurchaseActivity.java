/*
 * Wraps the platform in-app billing service (API version 3) in a window that lets touches pass
 * through, with all results reported through static callbacks. Creating the activity binds to the
 * service and loads details for every id in all_products_id_list on a background thread. It stores
 * the prices, titles and currency codes, calls the init callback and then finishes itself.
 * makePurchase records a hashed payload with the product id and gives the buy PendingIntent to
 * purchase_function, and onActivityResult later matches the result against those records.
 * Consuming and restoring query the owned items and report through their own callbacks.
 */
package com.cyretra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {

	/**
	 * Each constant's ordinal is used as an index into all_products_id_list, so the order here
	 * must match that list entry for entry; PURCHASE_COUNT has ordinal 17, the list's size.
	 */
	public static enum Purchase
	{
		TEST_PURCHASE_SUCCESS,
		TEST_PURCHASE_CANCELLED,
		TEST_PURCHASE_REFUNDED,
		TEST_PURCHASE_UNAVAILABLE,
		COINS_100000_GEMS_750, //upper than this there are REAL purchase ids
		COINS_1000000,
		COINS_100000,
		COINS_35000,
		COINS_15000,
		COINS_8000,
		COINS_2500,
		GEMS_5000,
		GEMS_300,
		GEMS_125,
		GEMS_60,
		GEMS_35,
		GEMS_10,
		PURCHASE_COUNT
	}
	/**
	 * Combines one product's stored details (id, price, currency, title) with the purchase JSON
	 * fields and signature returned after a purchase; it is an inner class, so it needs an
	 * enclosing PurchaseActivity.
	 */
	public class Transaction
	{
		public String product_id;
		public String price;
		public String currency_code;
		public String product_title;
		public String transaction_id;
		public String package_name;
		public String purchase_time;
		public String purchase_state;
		public String developer_payload;
		public String purchase_token;
		public Boolean auto_renewing;
		public String purchase_data;//original json received from server
		public String inapp_data_signature;
		
		public Transaction(String pid, String p, String c_code, String prod_title, String tid, String pname, String ptime, String pstate, String devpay, String ptoken, Boolean arenew, String pdata, String sign)
		{
			product_id = pid;
			price = p;
			currency_code = c_code;
			product_title = prod_title;
			transaction_id = tid;
			package_name = pname;
			purchase_time = ptime;
			purchase_state = pstate;
			developer_payload = devpay;
			purchase_token = ptoken;
			auto_renewing = arenew;
			purchase_data = pdata;
			inapp_data_signature = sign;
		}
	};
	/**
	 * Single-method callback types; the setters below store them in static fields that the
	 * service, purchase and consume code call.
	 */
	public static interface InitializeFunction<T>
	{
		void Func(T arg);
	};	
	public static interface RestorePurchaseFunction<T, T1>
	{
		void Func(T arg0, T1 arg1);
	};
	public static interface PurchaseFunction<T, T1, T2>
	{
		void Func(T arg0, T1 arg1, T2 arg2);
	};
	public static interface PurchaseRepeatFunction<T>
	{
		void Func(T arg0);
	};
	public static interface PurchaseCallbackFunction<T, T1>
	{
		void Func(T arg0, T1 arg1);
	};
	
	/**
	 * Each byte becomes two lowercase hex digits: 0x0A gives (10)+0x100 = 266, which is "10a", and
	 * dropping the first character leaves "0a"; -1 gives 255+256 = 511, which is "1ff", and that
	 * becomes "ff".
	 */
	private static String convertByteArrayToHexString(byte[] arrayBytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < arrayBytes.length; i++) {
		stringBuffer.append(Integer.toString(
		(arrayBytes[i] & 0xff) + 0x100, 16)
		.substring(1));
		}
		return stringBuffer.toString();
		}
	
	/**
	 * Set in onCreate and used by the background initialization thread and by showAlert, so both
	 * need an instance to have been created.
	 */
	private static PurchaseActivity me;
	private ServiceConnection purchase_service_conn;
	private static IInAppBillingService purchase_service;
	private static Bundle query_skus;
	/**
	 * Parallel lists: makePurchase appends a payload and its product id at the same index, and
	 * onActivityResult removes the matching pair once a result arrives.
	 */
	private static List<String> sent_payloads_list = new ArrayList<String>();
	private static List<String> sent_purchase_ids_list = new ArrayList<String>();
	/**
	 * Request codes passed with the buy intent and compared in onActivityResult to tell purchase
	 * results from restore results.
	 */
	private static int purchase_on_activity_result = 853;
	private static int restore_on_activity_result = 854;		
	/**
	 * Start value for payload generation, between 100 and 10099; it is incremented after each
	 * purchase so that successive payloads differ.
	 */
	private static int payload_seed = (int)(Math.random()*10000)+100;	
	private Activity callback_activity = null;
	/**
	 * Static, so once one instance loads the details, later instances skip rebinding in onCreate.
	 */
	private static boolean is_store_initialized = false;
	
	private static InitializeFunction<PurchaseActivity> on_init_callback = null;
	private static PurchaseFunction<Boolean, Purchase, Transaction> on_purchase_callback = null;
	private static PurchaseRepeatFunction<Purchase> on_purchase_repeat_callback = null;
	private static RestorePurchaseFunction<Boolean, Purchase> on_restore_callback = null;
	private static PurchaseCallbackFunction<PendingIntent, Integer> purchase_function = null;
	private static PurchaseFunction<Boolean, Purchase, Transaction> on_consume_callback = null;
	private int store_initialization_code;
	private static Handler d_handler;
	
	public static void setOnConsumeCompletedCallback(PurchaseFunction<Boolean, Purchase, Transaction> fun)
	{
		on_consume_callback = fun;
	}
	
	public static void setOnPurchaseCompletedCallback(PurchaseFunction<Boolean, Purchase, Transaction> fun)
	{
		on_purchase_callback = fun;
	}
	
	public static void setOnPurchaseInitializedCallback(InitializeFunction<PurchaseActivity> fun)
	{
		on_init_callback = fun;
	}
	
	public static void setOnPurchaseRepeatedCallback(PurchaseRepeatFunction<Purchase> on_purchase_repeated)
	{
		on_purchase_repeat_callback = on_purchase_repeated;
	}
	
	public static void setOnPurchaseRestoredCallback(RestorePurchaseFunction<Boolean, Purchase> on_purchase_restored)
	{
		on_restore_callback = on_purchase_restored;
	}
	
	/**
	 * The caller must set this to actually launch the buy PendingIntent with the given request
	 * code; if it is null, makePurchase gets the intent but nothing is shown.
	 */
	public static void setPurchaseFunction(PurchaseCallbackFunction<PendingIntent, Integer> pfun)
	{
		purchase_function = pfun;
	}
		
	/**
	 * Builds the dialog on me, so it needs onCreate to have run.
	 */
	private void showAlert(String title, String body) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(me);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(body);
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBuilder.show();
	}		
	
	/**
	 * Filled in the order of the service's details list, one entry per product that parsed, so
	 * these indexes follow that order and are not Purchase ordinals.
	 */
	private List<String> purchase_ids_list = new ArrayList<String>();
	private List<String> purchase_prices_list = new ArrayList<String>();
	private List<String> purchase_product_title_list = new ArrayList<String>();
	private List<String> purchase_currency_code_list = new ArrayList<String>();
	
	private static ArrayList<String> all_products_id_list = new ArrayList<String>(Arrays.asList(
			"android.test.purchased",
			"android.test.canceled",
			"android.test.refunded",
			"android.test.item_unavailable",
			//test ends here
			//here is real
			"com.thecookingame.bestdeal", // - 100000 coins and 750 gems
			"com.thecookingame.1000000coins","com.thecookingame.100000coins","com.thecookingame.35000coins","com.thecookingame.15000coins","com.thecookingame.8000coins",
			"com.thecookingame.2500coins","com.thecookingame.5000gems","com.thecookingame.300gems","com.thecookingame.125gems","com.thecookingame.60gems",
			"com.thecookingame.35gems","com.thecookingame.10gems"				
			));
	
	public void setCallbackActivity(Activity activity) {
		callback_activity = activity;
	}
	/**
	 * Runs on a new thread, so on_consume_callback is called off the main thread. It consumes the
	 * first owned item whose productId matches the requested purchase.
	 */
	public void consumePurchase(final Purchase my_purchase) {
		Thread t = new Thread(new Runnable(){		    
			public void run()
		    {
				Bundle purchases_b = null;
				ArrayList<String> inapp_purchases_list = null;
				try {
					// A null continuation token requests only the first page of owned items.
					purchases_b = purchase_service.getPurchases(3, getPackageName(), "inapp", null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				 if(purchases_b != null)
				 {
					 if (purchases_b.getInt("RESPONSE_CODE") != 0) { //0 means success
						 Log.d("PURCHASE", "Error while receiving purchases list");
					 } else {
						 inapp_purchases_list = purchases_b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					 }					 
				 }
				 else
				 {
					 if(on_consume_callback != null)
					 	on_consume_callback.Func(false, my_purchase, null);
					 return;
				 }
				 Boolean purchase_exists = false;
				 // The product id is found by ordinal, so the enum and list order must agree.
				 String pid = all_products_id_list.get(my_purchase.ordinal());
				 if(inapp_purchases_list == null)
				 {
					 if(on_consume_callback != null)
					 	on_consume_callback.Func(false, my_purchase, null);
					 return;
				 }
			     for(String purchase_json : inapp_purchases_list) 
			     {
			    	 JSONObject json_obj = null;
			    	 try {
						json_obj = new JSONObject(purchase_json);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}		     
			    	 
			    	 // Uses the "token" field if present, otherwise "purchaseToken", and the empty
			    	 // string if neither exists.
			    	 String token = json_obj.optString("token", json_obj.optString("purchaseToken"));			    	 
			    	 String product_id = json_obj.optString("productId");
			    	 if(pid.equals(product_id))
			    	 {
			    		 purchase_exists = true;
				    	 try {
							int rc_code = purchase_service.consumePurchase(3, getPackageName(), token);
							if(rc_code == 0) {
								if(on_consume_callback != null)
									on_consume_callback.Func(true, my_purchase, null);
							}
							else {
								if(on_consume_callback != null)
									on_consume_callback.Func(false, my_purchase, null);
							}
						} catch (RemoteException e) {
							if(on_consume_callback != null)
								on_consume_callback.Func(false, my_purchase, null);
							// After a remote failure, the loop goes on to the next matching entry
							// instead of stopping.
							continue;
						}
				    	 break;
			    	 }
			     }
			     // When no owned item matches, the failure is reported with
			     // TEST_PURCHASE_UNAVAILABLE rather than the requested purchase.
			     if(!purchase_exists) {
				    	if(on_consume_callback != null)
				    		on_consume_callback.Func(false, Purchase.TEST_PURCHASE_UNAVAILABLE, null);
				    }
			     return;
		    }
		});        
		t.start();
	}
	
	public void consumeTestPurchase() {
		consumePurchase(Purchase.TEST_PURCHASE_SUCCESS);
	}
	
	/**
	 * Public entry point so a host activity that launched the buy intent itself can forward the
	 * result into the matching logic.
	 */
	public void executeResultHandler(int requestCode, int resultCode, Intent data)
	{
		onActivityResult(requestCode, resultCode, data);		
	}	

	public String getCurrencyStringByIndex(int index) {
		return purchase_currency_code_list.get(index);
	}
	
	public int getInitializationCode() {
		return store_initialization_code;
	}
	
	public Boolean getInitializationStatus()
	{
		return is_store_initialized;
	}
	
	/**
	 * Drops any leading non-digit characters: "$1.99" has its first digit at index 1 and returns
	 * "1.99". If there is no digit, price_begin_pos stays 0 and the whole string is returned.
	 */
	public String getPriceStringByIndex(int index) {
		String price = purchase_prices_list.get(index);
		int price_begin_pos = 0;
		for(int i = 0; i<price.length(); i++) {
			try {
				Integer.parseInt(Character.toString(price.charAt(i)));
				price_begin_pos = i;
				break;
			}
			catch(NumberFormatException e) {
				continue;
			}
		}
		return price.substring(price_begin_pos, price.length());
	}
	
	public String getProductIdByIndex(int index) {		
		return all_products_id_list.get(index);
	}
	
	public String getProductPriceByIndex(int index) {
		return purchase_prices_list.get(index);
	}
	
	/**
	 * Counts products whose details loaded, which can be fewer than getPurchasesCount.
	 */
	public int getProductsCount()
	{
		return purchase_ids_list.size();
	}
	

	public String getPurchaseIdByIndex(int index) {
		return purchase_ids_list.get(index);
	}
	
	/**
	 * The number of Purchase constants before the PURCHASE_COUNT sentinel, which is 17.
	 */
	public int getPurchasesCount()
	{
		return Purchase.PURCHASE_COUNT.ordinal();
	}	
	
	/**
	 * Clears pending payloads from earlier purchases, so results of purchases started before a
	 * reinitialization will no longer match.
	 */
	public void initializePurchaseService() {				
		sent_payloads_list.clear();
		sent_purchase_ids_list.clear();
		purchase_service_conn = new ServiceConnection() {	
			@Override
			public void onServiceDisconnected(ComponentName name) {
				purchase_service = null;
			}		
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				purchase_service = IInAppBillingService.Stub.asInterface(service);				
				query_skus = new Bundle();
				query_skus.putStringArrayList("ITEM_ID_LIST", all_products_id_list);
				d_handler = new Handler();
				Thread my_thr = new Thread(new Runnable(){		    
					public void run()
				    {				    	
						try {
					    	// Queries all ids in one call. A response code other than 0 leaves the
					    	// store uninitialized, and that code is kept for
					    	// getInitializationCode.
					    	Bundle skuDetails = purchase_service.getSkuDetails(3, getPackageName(), "inapp", query_skus);
							me.store_initialization_code = skuDetails.getInt("RESPONSE_CODE");
							if(me.store_initialization_code == 0)
							{
								ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
								is_store_initialized = true;
								// Any entry missing one of the four fields marks the store
								// uninitialized, but the loop still adds the later entries.
								for (String thisResponse : responseList) { //convert JSON to .SKU_DETAILS
									 JSONObject object;
									try {
										object = new JSONObject(thisResponse);
										String sku = object.getString("productId");
										String price = object.getString("price");
										String product_title = object.getString("title");
										String price_currency_code = object.getString("price_currency_code");
										
										purchase_ids_list.add(sku);
										purchase_prices_list.add(price);
										purchase_product_title_list.add(product_title);
										purchase_currency_code_list.add(price_currency_code);
									} catch (Exception e) {
										is_store_initialized = false;
									}
								}								
							}
							else {
								is_store_initialized = false;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}						
						// Called on the background thread whether or not loading succeeded;
						// callers check getInitializationStatus.
						if(on_init_callback != null)
							on_init_callback.Func(me);
						// Finishing triggers onDestroy, which unbinds the connection created
						// below.
						me.finish();
						return;						
				    }
				});
				my_thr.start();
			}
		};
		
		// Binding with an explicit package makes the service intent target the store package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, purchase_service_conn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Needs purchase_service to be connected, that is, initialization must have run first.
	 */
	public void makePurchase(Purchase purchase_id) {
		try {			
			String developer_payload = "";
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				// The payload is the 64-character hex SHA-256 of the seed written in decimal, for
				// example the digest of "5123".
				developer_payload = convertByteArrayToHexString(md.digest((""+payload_seed).getBytes()));
				payload_seed++;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			 
			// The pair is recorded before the service call, so it stays in the lists even if the
			// request then fails.
			sent_payloads_list.add(developer_payload);			
			sent_purchase_ids_list.add(all_products_id_list.get(purchase_id.ordinal()));
			String product_id = all_products_id_list.get(purchase_id.ordinal());
			Bundle buyIntentBundle = purchase_service.getBuyIntent(3, getPackageName(), product_id, "inapp", developer_payload);
			// A missing response code is read as 1, which counts as failure.
			if(buyIntentBundle == null || buyIntentBundle.getInt("RESPONSE_CODE", 1) != 0) {
				// Response code 7 means the item is already owned and goes to the repeat callback;
				// other failures report nothing.
				if(buyIntentBundle.getInt("RESPONSE_CODE") == 7) //item already purchased
					if(on_purchase_repeat_callback != null)
						on_purchase_repeat_callback.Func(purchase_id);				
			}
			else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if(pendingIntent == null)
				{
					if(on_purchase_callback != null)
						on_purchase_callback.Func(false, purchase_id, null);
				}
				else
				{
					try {
						// The caller is expected to start the intent so that its result reaches
						// onActivityResult through executeResultHandler with request code 853.
						if(purchase_function != null)
							purchase_function.Func(pendingIntent, purchase_on_activity_result);					
					}
					catch(Exception e) {
						e.printStackTrace();
						if(on_purchase_callback != null)
							on_purchase_callback.Func(false, purchase_id, null);
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			if(on_purchase_callback != null)
				on_purchase_callback.Func(false, purchase_id, null);
		}
	}
	
	/**
	 * Starts from "not completed" with TEST_PURCHASE_SUCCESS as the product, so a result that
	 * matches no recorded payload is reported as false with that placeholder.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Purchase onActivityResult", "event request:"+requestCode+" result:"+resultCode);
		Boolean purchase_completion_status = false;
		Purchase purchased_product = Purchase.TEST_PURCHASE_SUCCESS;
		Transaction transaction_info = null;
		if (requestCode == purchase_on_activity_result) {			
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			if (resultCode == RESULT_OK) {
			     try {
					JSONObject jo = new JSONObject(purchaseData);
					String orderId = jo.getString("orderId");
					String productId = jo.getString("productId");
					String developerPayload = jo.getString("developerPayload");
					String packageName = jo.getString("packageName");
					String purchaseTime = jo.getString("purchaseTime");
					String purchaseState = jo.getString("purchaseState");
					String purchaseToken = jo.getString("purchaseToken");
					Boolean autoRenewing = false;
					if(jo.has("autoRenewing"))
						autoRenewing = jo.getBoolean("autoRenewing");
					// Bounds the scan by the shorter list so that the index can never run past
					// either list.
					int max_length = sent_purchase_ids_list.size();
					if(sent_payloads_list.size() < max_length)
						max_length = sent_payloads_list.size();					
					for(int i = 0; i<max_length; i++) {
						// Both the payload and the product id must match one recorded request; a
						// payload alone is not enough.
						if(sent_payloads_list.get(i).equals(developerPayload) && sent_purchase_ids_list.get(i).equals(productId)) {
							
							purchase_completion_status = false;							
							for(int t = 0; t<all_products_id_list.size(); t++)
							{
								if(productId.equals(all_products_id_list.get(t))) {
									// The enum constant is found by list index, which again relies
									// on the two having the same order.
									purchased_product = Purchase.values()[t];
									purchase_completion_status = true;
									//find purchase details by id
									transaction_info = null;
									// Uses the stored details of the last product whose id
									// matches. If no details were loaded, transaction_info stays
									// null even though the purchase succeeded.
									for(int p = 0; p < purchase_ids_list.size(); p++)
									{
										if(purchase_ids_list.get(p).equals(productId)) {
											transaction_info = new Transaction(purchase_ids_list.get(p), purchase_prices_list.get(p), purchase_currency_code_list.get(p), purchase_product_title_list.get(p), orderId, packageName, purchaseTime, purchaseState, developerPayload, purchaseToken, autoRenewing, purchaseData, dataSignature);
										}
									}
									break;
								}
							}
							// Removes the matched pair so the same payload cannot be matched
							// twice; the loop stops at once, so the removal does not shift any
							// later check.
							sent_payloads_list.remove(i);
							sent_purchase_ids_list.remove(i);							
							break;
						}
					}										
				} catch (JSONException e) {
					e.printStackTrace();
					if(on_purchase_callback != null)
						on_purchase_callback.Func(false, purchased_product, null);
				}
			} else if (resultCode == RESULT_CANCELED) {
				purchase_completion_status = false;
			} else {
				purchase_completion_status = false;
			}
			if(on_purchase_callback != null)
				on_purchase_callback.Func(purchase_completion_status, purchased_product, transaction_info);
			
		} else if (requestCode == restore_on_activity_result) {
			Log.d("on activity result", "restore result");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		store_initialization_code = 0;
		Window window = getWindow();
	    // Together these flags let touches outside the window go to the windows behind it while
	    // this activity is open.
	    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		if(!is_store_initialized)
			initializePurchaseService();
	}
	
	/**
	 * Unbinds only the connection this instance created; instances that skipped initialization
	 * have none.
	 */
	public void onDestroy()
	{
	    super.onDestroy();
	    if (purchase_service_conn != null) {
	        unbindService(purchase_service_conn);
	    }
	}
	
	/**
	 * Runs on the caller's thread. It calls on_restore_callback once per owned known product with
	 * true, then once with (true, null) to mark the end; failures give (false, null).
	 */
	public void restorePurchases() {
		Bundle ownedItems = null;
		try {
			ownedItems = purchase_service.getPurchases(3, getPackageName(), "inapp", null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	    if (ownedItems == null) {
	    	if (on_restore_callback != null)
	    		on_restore_callback.Func(false, null);
	    	return;
	    }
	    int response = ownedItems.getInt("RESPONSE_CODE");
	    if (response == 0) {
	       ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	       ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	 
	       // The item and data lists are read by the same index, assuming the service returns them
	       // in parallel; owned SKUs not in all_products_id_list are skipped.
	       for (int i = 0; i < purchaseDataList.size(); ++i) {
	           String purchaseData = purchaseDataList.get(i);
	           String sku = ownedSkus.get(i);
	           for(int t = 0; t<all_products_id_list.size(); t++)
				{
					if(all_products_id_list.get(t).equals(sku)) {
						if(on_restore_callback != null)
							on_restore_callback.Func(true, Purchase.values()[t]);
						break;
					}
				}
	       }
	       if(on_restore_callback != null)
	    	   on_restore_callback.Func(true, null);
	    }
	    else {
	   	   	if(on_restore_callback != null)
	   	   		on_restore_callback.Func(false, null);
	    }
	}	
}
