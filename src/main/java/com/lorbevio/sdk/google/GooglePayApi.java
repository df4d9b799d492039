/*
 * Runs a Google Play purchase in three steps. First, showSDKGameCoin or showGameCoin records the
 * flow and asks PopApi for an order. Next, payGameCoin starts the purchase with the order id.
 * Finally, the purchase callback reports to the backend and consumes the purchase. All state is
 * static: the IabHelper, whether its setup finished, whether a purchase flow is open, and which
 * flow the current order used. initSDKGoogle must run first, the host must pass activity results
 * to handleActivityResult, and onDestroy releases the helper.
 */
package com.lorbevio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PayMakeUpUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Google Play payments. An order is made on the backend first (pay id 9), then bought on Google
 * Play with the order id as the purchase's payload; a bought purchase is reported to the backend
 * (PopApi.lorbevioSDKPaySuccess, or lorbevioPaySuccess for an order made the old way) and consumed.
 * Purchases left unconsumed (e.g. the game closed before the report) are reported at the next start.
 */
public class GooglePayApi {

	/**
	 * Request code of the purchase screen; the helper matches results by it in
	 * handleActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	private static final String OLD_PAY_FLAG = "OLD";

	private static IabHelper mHelper;
	private static boolean setupDone = false;
	private static boolean googlePayFlag = false;
	/**
	 * Set by the show method that made the order, and read in payGameCoin's callback to choose
	 * between the SDK report call and the old one.
	 */
	private static String payFlag = PopApi.SDKPAYFLAG;

	public static void initSDKGoogle(final Context context, String vendingPackage, String base64PublicKey, String[] skus) {
		Log.d("SDK", "GooglePayApi-initSDKGoogle:" + vendingPackage + "---skus:" + Arrays.toString(skus));
		// Reset before the new helper is made, so payGameCoin refuses until this setup succeeds.
		// The skus are only logged.
		setupDone = false;
		mHelper = new IabHelper(context, base64PublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("SDK", "GooglePayApi-setup:" + result);
				// The null checks in these callbacks cover the case where onDestroy disposed the
				// helper while setup or the query was running.
				if (!result.isSuccess() || mHelper == null) {
					return;
				}
				setupDone = true;
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Log.d("SDK", "GooglePayApi-inventory:" + result);
						if (result.isFailure() || mHelper == null) {
							return;
						}
						for (Purchase purchase : inventory.getAllPurchases()) {
							reportUnconsumed(context, purchase);
						}
					}
				});
			}
		});
	}

	private static void reportUnconsumed(Context context, Purchase purchase) {
		String orderId = purchase.getDeveloperPayload();
		// The payload is the backend order id set in payGameCoin. An empty payload or no matching
		// order leaves the purchase unconsumed, so Google Play lists it again at the next start.
		Map<String, String> order = "".equals(orderId) ? null : PayMakeUpUtil.queryInitAndPay(context, orderId, 2);
		Log.d("SDK", "GooglePayApi-unconsumed:" + purchase.getSku() + "---order:" + order);
		if (order == null) {
			return;
		}
		// The price comes from the order's "otherParameters": "" gives 0, and "4.99" gives 4.99.
		float price = "".equals(order.get("otherParameters")) ? 0 : Float.parseFloat(order.get("otherParameters"));
		PopApi.sharedInstance().lorbevioSDKPaySuccess(context, 9, purchase.getSku(), "", purchase.getOriginalJson(),
				purchase.getSignature(), price, order.get("cpOrderId"), orderId, 0);
		consume(purchase);
	}

	/**
	 * Makes the order on the backend (new flow), which then calls payGameCoin.
	 */
	public static void showSDKGameCoin(Context context, String productId, String price, String cpOrderId) {
		payFlag = PopApi.SDKPAYFLAG;
		PopApi.sharedInstance().initSDKPayOrder(context, 9, productId, price, cpOrderId, 0, "", 0f);
	}

	/**
	 * Makes the order on the backend (old flow), which then calls payGameCoin.
	 */
	public static void showGameCoin(Context context, String productId, String price, String serverId, String roleId, String cpOrderId) {
		payFlag = OLD_PAY_FLAG;
		PopApi.sharedInstance().initPayOrder(context, 9, serverId, productId, price, roleId, cpOrderId, 0, "", 0f);
	}

	public static void payGameCoin(final Activity activity, final String productId, final String price,
			final String orderId, final String cpOrderId) {
		Log.d("SDK", "GooglePayApi-payGameCoin:" + productId + "---orderId:" + orderId);
		// No purchase starts without a finished setup. Resetting the double-click time lets the
		// player tap again at once.
		if (mHelper == null || !setupDone) {
			UiUtil.showToast(activity, "Google Play is not available");
			NoDoubleClickUtil.initLastClickTime();
			return;
		}
		setGooglePayFlag(true);
		mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d("SDK", "GooglePayApi-purchase:" + result);
				setGooglePayFlag(false);
				ProcessDialogUi.hide();
				NoDoubleClickUtil.initLastClickTime();
				if (result.isFailure()) {
					// A cancel by the player closes quietly; other failures show Google's message.
					if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
						UiUtil.showToast(activity, result.getMessage());
					}
					return;
				}
				if (PopApi.SDKPAYFLAG.equals(payFlag)) {
					// price must be a number string, because Float.parseFloat throws on anything
					// else.
					PopApi.sharedInstance().lorbevioSDKPaySuccess(activity, 9, productId, "", purchase.getOriginalJson(),
							purchase.getSignature(), Float.parseFloat(price), cpOrderId, orderId, 0);
				} else {
					PopApi.sharedInstance().lorbevioPaySuccess(activity, 9, productId, "", purchase.getOriginalJson(),
							purchase.getSignature(), Float.parseFloat(price), cpOrderId, orderId, 0);
				}
				// Consumed after the report call so the product can be bought again. A purchase
				// that stays unconsumed is found and reported by the next initSDKGoogle.
				consume(purchase);
			}
		}, orderId);
	}

	/**
	 * The result is only logged; a failed consume leaves the purchase in the inventory for the
	 * next start.
	 */
	private static void consume(Purchase purchase) {
		mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d("SDK", "GooglePayApi-consume:" + purchase.getSku() + "---" + result);
			}
		});
	}

	public static void setGooglePayFlag(boolean googlePayFlag) {
		GooglePayApi.googlePayFlag = googlePayFlag;
	}

	public static boolean isGooglePayFlag() {
		return googlePayFlag;
	}

	public static IabHelper getIabHelper() {
		return mHelper;
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		// Clearing setupDone makes payGameCoin refuse until initSDKGoogle runs again.
		setupDone = false;
	}
}
