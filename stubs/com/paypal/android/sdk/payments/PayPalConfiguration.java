// Stand-in for the PayPal Android SDK's configuration (com.paypal.android.sdk.payments.PayPalConfiguration).
package com.paypal.android.sdk.payments;

/**
 * Chained setters record the environment and client id; the environment is production until set.
 */
public class PayPalConfiguration {

	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "live";

	private String environment = ENVIRONMENT_PRODUCTION;
	private String clientId;

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getClientId() {
		return clientId;
	}
}
