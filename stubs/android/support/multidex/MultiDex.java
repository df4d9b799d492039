// Stand-in for the Android support library's multidex installer (android.support.multidex.MultiDex).
// The classes here are loaded from one class path, so there is no secondary dex to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
