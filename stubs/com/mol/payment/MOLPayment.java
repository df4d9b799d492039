// Stand-in for the MOL payment SDK (com.mol.payment.MOLPayment). No payment page is shown and no
// money moves: pay answers at once through the listener. The answer is a declined payment unless a
// test has called setNextPaymentPaid, which makes the next payment (only) come back paid.
package com.mol.payment;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MOLPayment {

	public static final String RESULT_PAID = "A10000";
	public static final String RESULT_DECLINED = "A20000";
	public static final int STATUS_PAID = 1;
	public static final int STATUS_DECLINED = 0;

	/** Every payment asked for, in order. */
	public static final List<String> payments = new ArrayList<String>();

	private static boolean testMode = false;
	private static String nextPaidPaymentId = null;

	private final String secretKey;
	private final String applicationCode;

	public MOLPayment(Activity activity, String secretKey, String applicationCode) {
		this.secretKey = secretKey;
		this.applicationCode = applicationCode;
	}

	public static void setTestMode(boolean testMode) {
		MOLPayment.testMode = testMode;
	}

	/** For tests: the next payment is answered as paid under this payment id. */
	public static synchronized void setNextPaymentPaid(String paymentId) {
		nextPaidPaymentId = paymentId;
	}

	public void pay(Activity activity, Bundle data, PaymentListener listener) {
		String paymentId;
		synchronized (MOLPayment.class) {
			paymentId = nextPaidPaymentId;
			nextPaidPaymentId = null;
			String line = "pay referenceId=" + data.getString("referenceId") + " amount=" + data.getLong("amount")
					+ " currencyCode=" + data.getString("currencyCode") + " customerId=" + data.getString("customerId")
					+ " testMode=" + testMode + " -> " + (paymentId != null ? "paid" : "declined");
			payments.add(line);
			System.out.println("MOL <- " + line);
		}
		boolean paid = paymentId != null && secretKey != null && !secretKey.isEmpty()
				&& applicationCode != null && !applicationCode.isEmpty();

		Bundle result = new Bundle();
		result.putLong("amount", data.getLong("amount"));
		result.putString("currencyCode", data.getString("currencyCode"));
		result.putString("customerId", data.getString("customerId"));
		result.putString("referenceId", data.getString("referenceId"));
		if (paid) {
			result.putString("result", RESULT_PAID);
			result.putString("paymentId", paymentId);
			result.putString("resultInfo", "paid");
		} else {
			result.putString("result", RESULT_DECLINED);
			result.putString("paymentId", "");
			result.putString("resultInfo", "declined");
		}
		listener.onBack(paid ? STATUS_PAID : STATUS_DECLINED, result);
	}
}
