// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk). Nothing is reached over
// the network; it only keeps the application context and whether it was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		System.out.println("Facebook <- sdkInitialize " + applicationContext.getPackageName());
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}
}
