// Stand-in for the Facebook SDK's analytics logger (com.facebook.appevents.AppEventsLogger). No
// event leaves the device: every app activation and logged event is recorded in a public static list
// and printed, so that a run or a test can read what the game reported.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {

	/** Every call, in order. */
	public static final List<String> events = new ArrayList<String>();

	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
		record("activateApp " + context.getPackageName());
	}

	public static void deactivateApp(Context context) {
		record("deactivateApp " + context.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		record("event " + eventName);
	}

	public void logEvent(String eventName, Bundle parameters) {
		record("event " + eventName + " " + describe(parameters));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		record("event " + eventName + " value=" + valueToSum + " " + describe(parameters));
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		record("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + " " + describe(parameters));
	}

	private static String describe(Bundle parameters) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				map.put(key, parameters.get(key));
			}
		}
		return map.toString();
	}

	private static synchronized void record(String line) {
		events.add(line);
		System.out.println("Facebook AppEvents <- " + line);
	}
}
