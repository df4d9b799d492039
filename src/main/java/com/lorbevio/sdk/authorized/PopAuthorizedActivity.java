/*
 * The flag from the intent must equal the stored flag, or the screen closes at once without
 * telling the listener. The permission and the close-button setting come from preferences. An
 * already-held permission is reported as granted, and the screen closes without showing anything.
 * Otherwise the OK button asks the system for the permission. Close, or back when closing is
 * allowed, reports a refusal.
 */
package com.lorbevio.sdk.authorized;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * Asks the player for a permission the game needs (PopSDKApi.onOpenAuthorizedActivity), with the
 * game's explanation. Granted: the listener is told and the screen closes. Refused: the screen
 * stays so the player can allow it after all, or close it when the game allows that.
 */
public class PopAuthorizedActivity extends Activity {

	private static final int REQUEST_CODE = 1003;

	/**
	 * The listener is static, so it must be set before the activity starts. It outlives each
	 * instance, and setting it again replaces the earlier one.
	 */
	private static AuthorizedActivityListener authorizedActivityListener;

	private String permission;
	private boolean showCloseButton;

	public static void setAuthorizedActivityListener(AuthorizedActivityListener listener) {
		authorizedActivityListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// With no extras the flag is null, which takes the same early exit as a flag that does not
		// match.
		String flag = extras == null ? null : extras.getString("flag");
		// The game's permission settings are kept under the flag it was opened with.
		if (flag == null || !flag.equals(PreferenceUtil.getString(this, "ganepermissionflag"))) {
			Log.d("SDK", "PopAuthorizedActivity-unknown flag:" + flag);
			finish();
			return;
		}
		permission = PreferenceUtil.getString(this, "gamePermission");
		showCloseButton = PreferenceUtil.getBoolean(this, "isShowCloseButtonPermission");
		// Below Android M permissions come with the install, so isGranted is always true there.
		// The screen then never shows and the request button is never reached.
		if (isGranted()) {
			report(true);
			finish();
			return;
		}

		setContentView(R.layout.pop_authorized);
		TextView title = (TextView) findViewById(R.id.pop_authorized_title);
		TextView text = (TextView) findViewById(R.id.pop_authorized_text);
		Button okButton = (Button) findViewById(R.id.pop_authorized_ok);
		Button closeButton = (Button) findViewById(R.id.pop_authorized_close);
		text.setText(PreferenceUtil.getString(this, "authorizedPortraitTextview1"));
		// For any language other than ru or ar, the titles and button texts keep the layout's own
		// strings.
		if ("ru".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.pop_authorized_title_ru);
			okButton.setText(R.string.pop_authorized_ok_ru);
			closeButton.setText(R.string.pop_authorized_close_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.pop_authorized_title_ar);
			okButton.setText(R.string.pop_authorized_ok_ar);
			closeButton.setText(R.string.pop_authorized_close_ar);
		}
		// When the game disallows closing, the hidden button and onBackPressed together leave
		// granting as the only way out.
		closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermissions(new String[] { permission }, REQUEST_CODE);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(false);
				finish();
			}
		});
	}

	private boolean isGranted() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void report(boolean granted) {
		Log.d("SDK", "PopAuthorizedActivity-" + permission + " granted:" + granted);
		if (authorizedActivityListener != null) {
			authorizedActivityListener.onAuthorizedResult(permission, granted);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The check asks the system again instead of reading grantResults. A refusal reports
		// nothing and leaves the screen open, so the player can try again.
		if (requestCode == REQUEST_CODE && isGranted()) {
			report(true);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// With closing disallowed, the back key does nothing at all, not even the default finish.
		if (showCloseButton) {
			report(false);
			finish();
		}
	}
}
