package com.lorbevio.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * The one progress ("please wait") dialog of the SDK. show may be called again while the
 * dialog is up; one hide closes it.
 */
public class ProcessDialogUi {

	private static ProgressDialog dialog;
	private static Activity dialogActivity;
	private static boolean googleFlag = false;
	private static Activity activity;

	public static void show(Context context) {
		if (dialog != null && dialog.isShowing() && !dialogActivity.isFinishing()) {
			return;
		}
		// A dialog needs an activity's window; without one there is nothing to show it on.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Log.d("SDK", "ProcessDialogUi-show: no activity to show on");
			return;
		}
		dialogActivity = (Activity) context;
		dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Closes the dialog. While the Google flag is set (a Google Play result is being handled
	 * on the screen given to setActivity), that screen is closed with it and the flag cleared.
	 */
	public static void hide() {
		if (dialog != null) {
			if (dialog.isShowing() && !dialogActivity.isDestroyed()) {
				dialog.dismiss();
			}
			dialog = null;
			dialogActivity = null;
		}
		if (googleFlag && activity != null) {
			activity.finish();
			activity = null;
			googleFlag = false;
		}
	}

	public static void setGoogleFlag(boolean googleFlag) {
		ProcessDialogUi.googleFlag = googleFlag;
	}

	public static void setActivity(Activity activity) {
		ProcessDialogUi.activity = activity;
	}
}
