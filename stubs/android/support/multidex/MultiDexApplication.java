// Stand-in for the Android support library's multidex application base class
// (android.support.multidex.MultiDexApplication): an Application that installs multidex first.
package android.support.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
