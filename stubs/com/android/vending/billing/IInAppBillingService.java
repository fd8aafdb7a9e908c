// Stand-in for the store app's in-app billing service (the IInAppBillingService AIDL interface,
// billing API v3, that an app binds to with the store's BIND intent). It sells the products of its
// own small catalogue and answers every purchase unpaid (response 1, user canceled). Only a test's
// own call makes it pay: setPaying(true) makes getBuyIntent hand out the purchase screen's intent,
// and paidResult(intent) returns what that screen answers once paid. Its purchases carry no
// signature.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing service as the app sees it once bound.
 */
public class IInAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final String[][] CATALOGUE = {
		{ "goldfish_1", "$0.99" },
		{ "goldfish_2", "$2.99" },
		{ "goldfish_3", "$4.99" },
		{ "goldfish_4", "$9.99" },
	};

	private static boolean paying;
	private static int orderCount;
	/** Purchased and not yet consumed: purchase token to purchase data. */
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();

	/** Test hook: true makes the store sell for real, false (the default) answers unpaid. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** Stands in for binding the service: the store is always reachable. */
	public static IInAppBillingService bind(Context context) {
		return new IInAppBillingService();
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Subscriptions (type subs) are refused here, while the real service can report them
		// supported from API version 3.
		if (apiVersion < 3 || !"inapp".equals(type)) {
			return RESULT_BILLING_UNAVAILABLE;
		}
		return RESULT_OK;
	}

	/** Answers DETAILS_LIST, one JSON object per known product of ITEM_ID_LIST. */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			answer.putInt("RESPONSE_CODE", RESULT_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus) {
				String price = priceOf(sku);
				if (price != null) {
					// The real service also gives title, description, price_amount_micros and
					// price_currency_code for each product; this stub writes only productId, type
					// and price.
					JSONObject item = new JSONObject();
					item.put("productId", sku);
					item.put("type", type);
					item.put("price", price);
					details.add(item.toString());
				}
			}
		} catch (JSONException e) {
			answer.putInt("RESPONSE_CODE", RESULT_ERROR);
			return answer;
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/**
	 * Unpaid, the buyer cancels at once. Paying, BUY_INTENT is the store's purchase screen, to be
	 * started for a result.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (priceOf(sku) == null) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		} else if (isOwned(sku)) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		} else if (!paying) {
			answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		} else {
			Intent intent = new Intent(ACTION_PURCHASE);
			intent.putExtra("packageName", packageName);
			intent.putExtra("productId", sku);
			intent.putExtra("developerPayload", developerPayload);
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			// The real service puts a PendingIntent under BUY_INTENT; this stub puts a plain
			// Intent.
			answer.putParcelable("BUY_INTENT", intent);
		}
		return answer;
	}

	/**
	 * Test hook: what the purchase screen started with buyIntent answers once the buyer has paid.
	 * The product becomes owned until consumed.
	 */
	public static Intent paidResult(Intent buyIntent) {
		Intent data = new Intent();
		orderCount++;
		String token = "token." + orderCount;
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "order." + orderCount);
			purchase.put("packageName", buyIntent.getStringExtra("packageName"));
			purchase.put("productId", buyIntent.getStringExtra("productId"));
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
			purchase.put("purchaseToken", token);
		} catch (JSONException e) {
			data.putExtra("RESPONSE_CODE", RESULT_ERROR);
			return data;
		}
		owned.put(token, purchase.toString());
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return data;
	}

	/** The purchases owned and not consumed, in three parallel lists. */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// type and continuationToken are ignored, and every purchase comes in one answer with no
		// INAPP_CONTINUATION_TOKEN, where the real service pages its list.
		for (String purchase : owned.values()) {
			items.add(productOf(purchase));
			data.add(purchase);
			signatures.add("");
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static String priceOf(String sku) {
		for (String[] item : CATALOGUE) {
			if (item[0].equals(sku)) {
				return item[1];
			}
		}
		return null;
	}

	private static String productOf(String purchase) {
		try {
			return new JSONObject(purchase).getString("productId");
		} catch (JSONException e) {
			return null;
		}
	}

	private static boolean isOwned(String sku) {
		for (String purchase : owned.values()) {
			if (sku.equals(productOf(purchase))) {
				return true;
			}
		}
		return false;
	}
}
