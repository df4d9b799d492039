// Stand-in for the checkout of the Brivetor payment SDK (outside code that can't be had here).
// It takes an order and answers through its listener at once: unpaid (cancelled), unless a
// test set a paid result with setTestResultPaid(true). It prints each order it is given.
package com.brivetor.android.sdk;

import android.app.Activity;

public class BrivetorCheckout {

	public interface ResultListener {
		void onResult(boolean paid, String message);
	}

	private static boolean testResultPaid = false;

	/** For tests only: the answer the next payments get. */
	public static void setTestResultPaid(boolean paid) {
		testResultPaid = paid;
	}

	public static void pay(Activity activity, String apiKey, String secretKey, String paymentMethod,
			String orderId, String amount, String currency, ResultListener listener) {
		System.out.println("BrivetorCheckout.pay orderId=" + orderId + " amount=" + amount + " " + currency
				+ " method=" + paymentMethod);
		if (testResultPaid) {
			listener.onResult(true, "paid");
		} else {
			listener.onResult(false, "cancelled");
		}
	}
}
