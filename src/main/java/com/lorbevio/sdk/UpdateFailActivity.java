package com.lorbevio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Result of an account update (bind), started by PopApi with the extra "bindFailFlag": "3" the
 * update went through, "2" the server answered state -11 or -12, "1" it answered state -13.
 * It shows the message for the flag and a button that closes it. It is not put in PopApi's
 * activity list, so the PopApi.exitPopSDK() that runs around its start does not close it.
 */
public class UpdateFailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pop_update_fail);

		String bindFailFlag = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bindFailFlag = extras.getString("bindFailFlag");
		}
		Log.d(PopApi.SDK_TAG, "UpdateFailActivity-bindFailFlag:" + bindFailFlag);

		TextView updateFailText = (TextView) findViewById(R.id.update_fail_text);
		Button updateFailClose = (Button) findViewById(R.id.update_fail_close);

		if ("3".equals(bindFailFlag)) {
			updateFailText.setText(byLanguage(R.string.update_fail_text3, R.string.update_fail_text3_ru, R.string.update_fail_text3_ar));
		} else if ("2".equals(bindFailFlag)) {
			updateFailText.setText(byLanguage(R.string.update_fail_text2, R.string.update_fail_text2_ru, R.string.update_fail_text2_ar));
		} else {
			updateFailText.setText(byLanguage(R.string.update_fail_text1, R.string.update_fail_text1_ru, R.string.update_fail_text1_ar));
		}
		updateFailClose.setText(byLanguage(R.string.pop_ok, R.string.pop_ok_ru, R.string.pop_ok_ar));

		updateFailClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private int byLanguage(int en, int ru, int ar) {
		if ("ru".equals(PopApi.getPopLanguage())) {
			return ru;
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			return ar;
		}
		return en;
	}
}
