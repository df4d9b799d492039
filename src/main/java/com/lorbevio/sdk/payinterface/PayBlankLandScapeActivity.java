package com.lorbevio.sdk.payinterface;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * A blank step started after every MOLPay result, just before the payment screen closes: it asks
 * for landscape again, so the game comes back in its own orientation, and closes at once.
 */
public class PayBlankLandScapeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		finish();
	}
}
