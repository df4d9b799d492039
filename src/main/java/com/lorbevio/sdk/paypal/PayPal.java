/*
 * Runs a PayPal payment for the game. onBuyPressed takes the client ids from its caller, and
 * onBuySDKPressed reads them from preferences. Either one sets the PayPal configuration, currency,
 * description, product and flow flag, then asks PopApi for a backend order. payGameCoin keeps that
 * order's ids in statics and opens PayPal checkout. Both the checkout listener and a forwarded
 * activity result end in onActivityResult. It reads PayPal's payment id and reports it through
 * lorbevioSDKPaySuccess or lorbevioPaySuccess, depending on payFlag.
 */
package com.lorbevio.sdk.paypal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.paypal.android.sdk.payments.PayPalCheckout;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * PayPal payments (pay id 2). An order is made on the backend first; payGameCoin then pays it on
 * PayPal and an approved payment is reported to the backend with PayPal's payment id.
 */
public class PayPal {

	/**
	 * Passed to startPayment and checked in onActivityResult, so forwarded results with any other
	 * code are ignored.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Marks the onBuyPressed flow; any payFlag other than PopApi.SDKPAYFLAG is reported through
	 * lorbevioPaySuccess.
	 */
	private static final String OLD_PAY_FLAG = "OLD";

	/**
	 * These statics are set by onBuyPressed or onBuySDKPressed and read later by payGameCoin and
	 * the result, so a buy call must come first; a newer buy call overwrites them.
	 */
	private static PayPalConfiguration config;
	private static String currency;
	private static String description;
	private static String productId;
	private static String payFlag = PopApi.SDKPAYFLAG;

	/**
	 * Set in payGameCoin and cleared only on a cancelled or unreadable result, so it stays true
	 * after a reported payment. PaySelectProductActivity forwards results to this class only while
	 * it is set.
	 */
	private static boolean paypalFlag = false;
	private static Activity activity;
	private static String cpOrderId;
	private static String orderId;
	private static String price;

	public static void onBuyPressed(Activity activity, String paypalSandboxClientId, String paypalProductClientId, int flag,
			String serverId, String cpOrderId, String price, String currency, String description, String roleId, String productId) {
		Log.d("SDK", "PayPal-onBuyPressed-price:" + price + "-----productId:" + productId + "-----roleId:" + roleId);
		// configure reads the same test flag to pick the environment, so the sandbox id always
		// goes with the sandbox environment.
		configure(PopApi.isTestflag() ? paypalSandboxClientId : paypalProductClientId);
		PayPal.currency = currency;
		PayPal.description = description;
		PayPal.productId = productId;
		PayPal.payFlag = OLD_PAY_FLAG;

		// No other currency: an empty name and 0f.
		PopApi.sharedInstance().initPayOrder(activity, 2, serverId, productId, price, roleId, cpOrderId, flag, "", 0f);
	}

	public static void onBuySDKPressed(Activity activity, String cpOrderId, String price, String currency, String description, String productId) {
		Log.d("SDK", "PayPal-onBuySDKPressed-price:" + price + "-----productId:" + productId);
		if (PopApi.isTestflag()) {
			configure(PreferenceUtil.getString(activity, "paypalSandboxInitConfigClientId"));
		} else {
			configure(PreferenceUtil.getString(activity, "paypalProductInitConfigClientId"));
		}
		PayPal.currency = currency;
		PayPal.description = description;
		PayPal.productId = productId;
		PayPal.payFlag = PopApi.SDKPAYFLAG;

		PopApi.sharedInstance().initSDKPayOrder(activity, 2, productId, price, cpOrderId, 0, "", 0f);
	}

	private static void configure(String clientId) {
		config = new PayPalConfiguration()
				.environment(PopApi.isTestflag() ? PayPalConfiguration.ENVIRONMENT_SANDBOX : PayPalConfiguration.ENVIRONMENT_PRODUCTION)
				.clientId(clientId);
	}

	public static void payGameCoin(Activity activity, String cpOrderId, String orderId, String price) {
		Log.d("SDK", "PayPal-payGameCoin-orderId:" + orderId + "-----price:" + price);
		PayPal.activity = activity;
		PayPal.cpOrderId = cpOrderId;
		PayPal.orderId = orderId;
		PayPal.price = price;
		setPaypalFlag(true);

		// A price of "4.99" gives an amount of 4.99, but a non-numeric price throws
		// NumberFormatException before checkout opens. invoiceNumber ties the PayPal payment to
		// the backend order id.
		PayPalPayment payment = new PayPalPayment(new BigDecimal(price), currency, description,
				PayPalPayment.PAYMENT_INTENT_SALE).invoiceNumber(orderId);
		PayPalCheckout.startPayment(activity, config, payment, REQUEST_CODE_PAYMENT, new PayPalCheckout.ResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Routes the listener's answer through the same handler that forwarded results
				// use.
				PayPal.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	/**
	 * The PayPal payment screen's answer: an approved payment is reported to the backend.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_PAYMENT) {
			return;
		}
		NoDoubleClickUtil.initLastClickTime();
		// A null Intent or a missing confirmation counts as not paid.
		String confirm = data == null ? null : data.getStringExtra(PayPalCheckout.EXTRA_RESULT_CONFIRMATION);
		if (resultCode == Activity.RESULT_OK && confirm != null) {
			try {
				// PayPal's payment id is response.id, e.g. {"response":{"id":"X"}} gives "X", and
				// it is reported in the payment id slot.
				String paypalOrderId = new JSONObject(confirm).getJSONObject("response").getString("id");
				Log.d("SDK", "PayPal-approved:" + paypalOrderId);
				// The amount is the stored price string, e.g. "4.99" gives 4.99f, with cpOrderId
				// and orderId saved by payGameCoin.
				if (PopApi.SDKPAYFLAG.equals(payFlag)) {
					PopApi.sharedInstance().lorbevioSDKPaySuccess(activity, 2, productId, paypalOrderId, "", "",
							Float.parseFloat(price), cpOrderId, orderId, 0);
				} else {
					PopApi.sharedInstance().lorbevioPaySuccess(activity, 2, productId, paypalOrderId, "", "",
							Float.parseFloat(price), cpOrderId, orderId, 0);
				}
			} catch (JSONException e) {
				Log.d("SDK", "PayPal-confirmation:" + e.getMessage());
				// A payment whose confirmation can't be parsed is treated as not paid and is not
				// reported.
				setPaypalFlag(false);
			}
		} else {
			Log.d("SDK", "PayPal-not paid, resultCode:" + resultCode);
			setPaypalFlag(false);
		}
	}

	public static void setPaypalFlag(boolean paypalFlag) {
		PayPal.paypalFlag = paypalFlag;
	}

	public static boolean isPaypalFlag() {
		return paypalFlag;
	}

	/**
	 * Lets go of the screen the payment was made from.
	 */
	public static void destroy() {
		Log.d("SDK", "PayPal-destroy");
		// The other statics stay until the next buy call or payGameCoin overwrites them.
		activity = null;
	}
}
