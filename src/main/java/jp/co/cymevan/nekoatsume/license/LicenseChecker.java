/*
 * Wraps the store's billing service. start binds the service and keeps it only when in-app billing
 * is supported, and every later call falls back to an error code when it is missing. buy asks for
 * a purchase intent and starts its screen on the UI thread, keeping the request code and listener
 * until handleActivityResult hands the outcome back. Purchases from handleActivityResult and
 * restore pass through readPurchase, which checks the signature before parsing, and check consumes
 * a purchase so the store stops holding it.
 */
package jp.co.cymevan.nekoatsume.license;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;

import jp.co.cymevan.nekoatsume.GActivity;
import jp.co.cymevan.nekoatsume.net.RequestInfo;
import jp.co.cymevan.nekoatsume.net.RequestListener;
import jp.co.cymevan.nekoatsume.net.ResponseData;

/**
 * The game's link to the store's billing service. It starts the service, reads product prices,
 * buys through the store's purchase screen and hands the store's answers to a RequestListener.
 * A purchase is handed on only when its signature verifies with the app's public key; check then
 * consumes it at the store.
 */
public class LicenseChecker implements Runnable {
	/**
	 * Sent with every call to the service, and start asks whether this billing API version is
	 * supported.
	 */
	private static final int API_VERSION = 3;
	private static final String TYPE = "inapp";
	private static final String TAG = "LicenseChecker";
	/**
	 * The store's response codes that this class reports itself; any other code from the service
	 * is passed on unchanged.
	 */
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;

	private final GActivity activity;
	/**
	 * Base64 text of the public key in X.509 form. When it is null or empty, verify rejects every
	 * purchase.
	 */
	private final String key;
	private boolean debug;
	/**
	 * Null until start succeeds and again after an unsupported answer; query, buy, restore and
	 * check each take a no-service path when it is null.
	 */
	private IInAppBillingService service;

	/** The purchase whose screen is open: its request code (-1 for none), intent and listener. */
	private int requestCode = -1;
	private Intent buyIntent;
	private RequestListener purchaseListener;

	public LicenseChecker(GActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Binds the store's billing service and tells the listener whether in-app billing can be used.
	 */
	public void start(RequestListener listener) {
		// bind runs before the support check, and the check is made on the service it returns.
		service = IInAppBillingService.bind(activity);
		int code = service.isBillingSupported(API_VERSION, activity.getPackageName(), TYPE);
		log("start: " + code);
		if (code != 0) {
			// Dropping the service routes all later calls to their no-service results, so they
			// never reach a service that cannot bill.
			service = null;
		}
		// The listener always hears back, even on failure, and it gets the raw code with no
		// purchase data.
		listener.onResponse(new RequestInfo(code), null);
	}

	/**
	 * Reads the price of each product into prices (null for one the store does not sell) and
	 * returns the store's response code.
	 */
	public int query(String[] productIds, String[] prices) {
		if (service == null) {
			// Returns early and leaves prices untouched.
			return RESULT_BILLING_UNAVAILABLE;
		}
		// The request takes an ArrayList of ids, so the array is copied into one.
		ArrayList<String> skus = new ArrayList<String>();
		for (String productId : productIds) {
			skus.add(productId);
		}
		Bundle request = new Bundle();
		request.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle answer = service.getSkuDetails(API_VERSION, activity.getPackageName(), TYPE, request);
		int code = answer.getInt("RESPONSE_CODE");
		log("query: " + code);
		if (code != 0) {
			return code;
		}
		// The answer's items can come in any order, so each one is matched to its index by
		// productId. For example, an answer that lists only goldfish_2 sets prices[1] and leaves
		// every other entry as it was.
		ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
		try {
			for (String detail : details) {
				JSONObject item = new JSONObject(detail);
				for (int i = 0; i < productIds.length; i++) {
					if (productIds[i].equals(item.getString("productId"))) {
						prices[i] = item.getString("price");
					}
				}
			}
		} catch (JSONException e) {
			// Prices read before the bad item stay written, but the caller gets the error code.
			return RESULT_ERROR;
		}
		return 0;
	}

	/**
	 * Asks the store to sell one product. A refusal goes to the listener at once; otherwise the
	 * store's purchase screen is started for requestCode and its answer arrives through
	 * handleActivityResult.
	 */
	public void buy(String productId, int requestCode, String payload, RequestListener listener) {
		if (service == null) {
			listener.onResponse(new RequestInfo(RESULT_BILLING_UNAVAILABLE), null);
			return;
		}
		// payload goes to the store with the intent request.
		Bundle answer = service.getBuyIntent(API_VERSION, activity.getPackageName(), productId, TYPE, payload);
		int code = answer.getInt("RESPONSE_CODE");
		log("buy " + productId + ": " + code);
		if (code != 0) {
			// The store refused before any screen opened, so no state is kept and the listener
			// gets no purchase.
			listener.onResponse(new RequestInfo(code), null);
			return;
		}
		// These are kept so run and handleActivityResult can use them; a second buy before the
		// first answer replaces them.
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		this.buyIntent = (Intent) answer.getParcelable("BUY_INTENT");
		// startActivityForResult runs on the UI thread through run.
		activity.runOnUiThread(this);
	}

	/** Starts the store's purchase screen on the UI thread. */
	public void run() {
		activity.startActivityForResult(buyIntent, requestCode);
	}

	/**
	 * Takes the purchase screen's answer. Returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other screens are left for the caller to handle.
		if (requestCode != this.requestCode) {
			return false;
		}
		// Reset before the listener runs, so the same request code cannot be handled twice.
		this.requestCode = -1;
		// The code defaults to error, which covers any other result code and an OK that carries no
		// data.
		int code = RESULT_ERROR;
		ResponseData purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			code = RESULT_USER_CANCELED;
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			// A missing RESPONSE_CODE extra is read as 0, which is success.
			code = data.getIntExtra("RESPONSE_CODE", 0);
			if (code == 0) {
				purchase = readPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				// A purchase the store reports as made but whose signature does not verify reaches
				// the listener as an error with no data.
				if (purchase == null) {
					code = RESULT_ERROR;
				}
			}
		}
		log("purchase result: " + code);
		purchaseListener.onResponse(new RequestInfo(code), purchase);
		return true;
	}

	/**
	 * Hands every verified purchase the store still holds (bought, never consumed) to the listener.
	 */
	public void restore(RequestListener listener) {
		if (service == null) {
			return;
		}
		Bundle answer = service.getPurchases(API_VERSION, activity.getPackageName(), TYPE, null);
		int code = answer.getInt("RESPONSE_CODE");
		log("restore: " + code);
		if (code != 0) {
			return;
		}
		ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data and signature lists are parallel by index. Entries that fail verification are
		// skipped without telling the listener.
		for (int i = 0; i < data.size(); i++) {
			ResponseData purchase = readPurchase(data.get(i), signatures.get(i));
			if (purchase != null) {
				// Each purchase goes through the same listener as a fresh buy, with code 0.
				listener.onResponse(new RequestInfo(0), purchase);
			}
		}
	}

	/**
	 * Consumes a verified purchase at the store. The listener hears whether it was.
	 */
	public void check(ResponseData purchase, SaveListener listener) {
		boolean saved = false;
		if (service != null) {
			// Consumption counts only when the service answers 0; with no service the purchase is
			// reported as not saved.
			saved = service.consumePurchase(API_VERSION, activity.getPackageName(), purchase.token) == 0;
		}
		log("check " + purchase.productId + ": " + saved);
		listener.onSaved(purchase, saved);
	}

	private boolean verify(String data, String signature) {
		// An empty key or signature is rejected before any key parsing.
		if (key == null || key.length() == 0 || signature == null || signature.length() == 0) {
			return false;
		}
		try {
			// The key is decoded and parsed again on every call.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// The signature covers the exact string the store sent, so the raw text is checked
			// rather than any reparsed form.
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	private ResponseData readPurchase(String data, String signature) {
		// The signature is checked before the data is parsed, so unverified JSON is never read.
		if (data == null || !verify(data, signature)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			// The raw data and signature are kept with the parsed productId and purchaseToken;
			// check uses the token to consume the purchase.
			return new ResponseData(json.getString("productId"), data, signature, json.getString("purchaseToken"));
		} catch (JSONException e) {
			return null;
		}
	}

	private void log(String text) {
		// Output appears only after setDebug(true).
		if (debug) {
			Log.d(TAG, text);
		}
	}
}
