/*
 * Sends the game's analytics to Facebook App Events through one shared AppEventsLogger. init makes
 * the logger from an activity; a log call before init makes it lazily from the Facebook SDK's
 * application context. initParams sets the product type and currency used by every later purchase
 * event. The host forwards its onResume and onPause here.
 */
package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * The game's analytics events on Facebook (App Events).
 */
public class FacebookLog {

	private static AppEventsLogger logger;
	/**
	 * These are the defaults until initParams runs: an empty content type and US dollars.
	 */
	private static String gameCurrencyName = "";
	private static String currencyCode = "USD";

	public static void init(Activity activity) {
		logger = AppEventsLogger.newLogger(activity);
	}

	/**
	 * @param gameCurrencyName what the purchases buy, e.g. the game's diamonds
	 * @param currencyCode     the ISO code of the money paid, e.g. "USD"
	 */
	public static void initParams(String gameCurrencyName, String currencyCode) {
		FacebookLog.gameCurrencyName = gameCurrencyName;
		FacebookLog.currencyCode = currencyCode;
	}

	/**
	 * When init was not called, the Facebook SDK must already be initialized, because the fallback
	 * uses its application context.
	 */
	private static AppEventsLogger logger() {
		if (logger == null) {
			logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
		}
		return logger;
	}

	/**
	 * @param channel the payment channel: "google", "paypal" or "molpay"
	 */
	public static void showPurchased(String productId, String price, String numItems, String channel) {
		Log.d("SDK", "FacebookLog-showPurchased:" + productId + "," + price + "," + channel);
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, gameCurrencyName);
		parameters.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
		parameters.putString("pay_channel", channel);
		// price must parse as a decimal: "4.99" logs a purchase of 4.99 in currencyCode. A
		// non-numeric price throws NumberFormatException and an unknown currency code throws
		// IllegalArgumentException, and in both cases no event is logged.
		logger().logPurchase(new BigDecimal(price), Currency.getInstance(currencyCode), parameters);
	}

	public static void showRegistration(String registrationMethod) {
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
		logger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
	}

	public static void showAchievedLevel(String level) {
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
		logger().logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
	}

	public static void showUnlockedAchievement(String description) {
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
		logger().logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);
	}

	public static void showCompletedTutorial(String description) {
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, description);
		// The tutorial name goes in the content id, and success is always "1".
		parameters.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1");
		logger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
	}

	public static void showViewedContent() {
		logger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
	}

	/**
	 * Counts an app activation for Facebook's session stats; pair it with onPause.
	 */
	public static void onResume(Activity activity) {
		AppEventsLogger.activateApp(activity);
	}

	public static void onPause(Activity activity) {
		AppEventsLogger.deactivateApp(activity);
	}
}
