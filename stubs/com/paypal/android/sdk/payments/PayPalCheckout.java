// Stand-in for the PayPal Android SDK's payment screen (the SDK's PaymentActivity, started for a
// result). No screen is shown and no money moves: startPayment answers at once through the result
// listener, with the result code and data the payment screen would hand back. The answer is
// "cancelled" unless a test has called setNextPaymentApproved, which makes the next payment (only)
// come back approved; a configuration without a client id comes back as invalid.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PayPalCheckout {

	/** Result data extra: the payment confirmation, as JSON text {"response":{"id":..,"state":..}}. */
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	public interface ResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/** Every payment asked for, in order. */
	public static final List<String> payments = new ArrayList<String>();

	private static String nextApprovedPaymentId = null;

	private PayPalCheckout() {
	}

	/** For tests: the next payment is approved under this PayPal payment id. */
	public static synchronized void setNextPaymentApproved(String paymentId) {
		nextApprovedPaymentId = paymentId;
	}

	public static void startPayment(Activity activity, PayPalConfiguration configuration, PayPalPayment payment,
			int requestCode, ResultListener listener) {
		String paymentId;
		int resultCode;
		Intent data = new Intent();
		synchronized (PayPalCheckout.class) {
			paymentId = nextApprovedPaymentId;
			nextApprovedPaymentId = null;
			String line = payment + " env=" + configuration.getEnvironment() + " -> ";
			if (configuration.getClientId() == null || configuration.getClientId().isEmpty()) {
				resultCode = RESULT_EXTRAS_INVALID;
				line += "invalid (no client id)";
			} else if (paymentId == null) {
				resultCode = Activity.RESULT_CANCELED;
				line += "cancelled";
			} else {
				resultCode = Activity.RESULT_OK;
				try {
					data.putExtra(EXTRA_RESULT_CONFIRMATION, new JSONObject()
							.put("response", new JSONObject().put("id", paymentId).put("state", "approved")
									.put("intent", payment.getPaymentIntent()))
							.put("client", new JSONObject().put("environment", configuration.getEnvironment()))
							.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				line += "approved " + paymentId;
			}
			payments.add(line);
			System.out.println("PayPal <- " + line);
		}
		listener.onActivityResult(requestCode, resultCode, data);
	}
}
