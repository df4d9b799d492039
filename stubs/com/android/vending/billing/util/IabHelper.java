// Stand-in for Google Play in-app billing (the IabHelper helper over the Play store's billing
// service). No store is reached and no purchase screen is shown. launchPurchaseFlow answers as the
// store's purchase screen would: on the main thread, to the onActivityResult of the activity that
// launched it, which hands it to handleActivityResult. The answer is "cancelled by the user" unless a test has called setNextPurchasePaid, which makes the next purchase (only) come
// back paid, its data signed with the key the test gives. As with the store, a purchase whose
// signature does not verify against the app's public key fails.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_FLOW_IN_PROGRESS = -1009;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Every purchase flow launched, in order. */
	public static final List<String> purchaseFlows = new ArrayList<String>();

	/** The store's side: purchases paid and not consumed yet, by sku (data, signature). */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static String nextPaidOrderId = null;
	private static PrivateKey nextPaidSigningKey = null;
	private static int purchaseCount = 0;

	private final Context context;
	private final String base64PublicKey;
	private boolean setupDone = false;
	private int pendingRequestCode = -1;
	private OnIabPurchaseFinishedListener pendingListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * For tests: the next purchase is paid, under this order id, and its data is signed (SHA1withRSA)
	 * with signingKey; the app's public key must be the matching one for it to verify.
	 */
	public static synchronized void setNextPurchasePaid(String orderId, PrivateKey signingKey) {
		nextPaidOrderId = orderId;
		nextPaidSigningKey = signingKey;
	}

	/** For tests: forgets every owned purchase, purchase flow and pending paid answer. */
	public static synchronized void resetForTests() {
		owned.clear();
		purchaseFlows.clear();
		nextPaidOrderId = null;
		nextPaidSigningKey = null;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		synchronized (IabHelper.class) {
			for (String[] p : owned.values()) {
				// As with a purchase, an owned purchase whose signature does not verify is left out.
				if (!verify(base64PublicKey, p[0], p[1])) {
					continue;
				}
				try {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, p[0], p[1]));
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
				}
			}
		}
		listener.onQueryInventoryFinished(result, inventory);
	}

	public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
		if (pendingListener != null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_FLOW_IN_PROGRESS,
					"Another purchase flow is in progress."), null);
			return;
		}
		pendingRequestCode = requestCode;
		pendingListener = listener;

		// The store's purchase screen answers.
		final Intent data = new Intent();
		final int resultCode;
		synchronized (IabHelper.class) {
			String orderId = nextPaidOrderId;
			PrivateKey key = nextPaidSigningKey;
			nextPaidOrderId = null;
			nextPaidSigningKey = null;
			String line = "purchase sku=" + sku + " payload=" + extraData + " -> ";
			if (owned.containsKey(sku)) {
				resultCode = Activity.RESULT_OK;
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
				line += "already owned";
			} else if (orderId == null) {
				resultCode = Activity.RESULT_CANCELED;
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
				line += "cancelled";
			} else {
				purchaseCount++;
				String json;
				try {
					json = new JSONObject()
							.put("orderId", orderId)
							.put("packageName", context.getPackageName())
							.put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0)
							.put("developerPayload", extraData == null ? "" : extraData)
							.put("purchaseToken", "token-" + purchaseCount + "-" + orderId)
							.toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				String signature = sign(json, key);
				owned.put(sku, new String[] { json, signature });
				resultCode = Activity.RESULT_OK;
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
				data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, json);
				data.putExtra(RESPONSE_INAPP_SIGNATURE, signature);
				line += "paid " + orderId;
			}
			purchaseFlows.add(line);
			System.out.println("Google Play Billing <- " + line);
		}
		// The purchase screen closes and its result comes back to the launching activity.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(activity, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** Takes the purchase screen's answer; false when it is not the answer to a pending purchase. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != pendingRequestCode || pendingListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = pendingListener;
		pendingListener = null;
		pendingRequestCode = -1;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (!verify(base64PublicKey, purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean removed;
		synchronized (IabHelper.class) {
			removed = owned.remove(purchase.getSku()) != null;
			System.out.println("Google Play Billing <- consume " + purchase.getSku() + " -> " + (removed ? "consumed" : "not owned"));
		}
		listener.onConsumeFinished(purchase, removed
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(IABHELPER_BAD_RESPONSE, "Item not owned: " + purchase.getSku()));
	}

	public void dispose() {
		setupDone = false;
		pendingListener = null;
		pendingRequestCode = -1;
	}

	private static String sign(String data, PrivateKey key) {
		if (key == null) {
			return "";
		}
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key);
			s.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean verify(String base64PublicKey, String data, String signature) {
		if (base64PublicKey == null || base64PublicKey.isEmpty() || data == null || signature == null || signature.isEmpty()) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(key);
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}
}
