// Stand-in for the PayPal Android SDK's payment request (com.paypal.android.sdk.payments.PayPalPayment).
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

/**
 * Holds the request fields; only invoiceNumber can be set later, and toString gives the one-line
 * form that PayPalCheckout records.
 */
public class PayPalPayment {

	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currencyCode;
	private final String shortDescription;
	private final String paymentIntent;
	private String invoiceNumber;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	public PayPalPayment invoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
		return this;
	}

	public BigDecimal getAmount() { return amount; }
	public String getCurrencyCode() { return currencyCode; }
	public String getShortDescription() { return shortDescription; }
	public String getPaymentIntent() { return paymentIntent; }
	public String getInvoiceNumber() { return invoiceNumber; }

	@Override
	public String toString() {
		return amount.toPlainString() + " " + currencyCode + " \"" + shortDescription + "\" " + paymentIntent
				+ " invoice=" + invoiceNumber;
	}
}
