package com.lorbevio.sdk.authorized;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lorbevio.sdk.gpush.Gpush;

/**
 * Runtime permissions the SDK's outside services need. Each check answers true when the
 * permission is held; otherwise it asks the player for it and answers false. The answer comes
 * to onRequestPermissionsResult (passed on by the game's activity).
 */
public class RuntimeAuthority {

	public static final int REQUEST_CODE_GETUI = 1001;
	public static final int REQUEST_CODE_MOLPAY = 1002;

	/** Getui push and MOL payments read the phone state. */
	private static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";

	private static Activity activity;
	private static int flag;

	/**
	 * The game's activity, which permission answers act on (flag 0: the game's main screen).
	 */
	public static void setAIHelpActivity(Activity activity, int flag) {
		RuntimeAuthority.activity = activity;
		RuntimeAuthority.flag = flag;
	}

	/**
	 * Whether Getui push may start now; when not, push is started once the permission is granted.
	 */
	public static boolean OnGeTui(Activity activity) {
		return check(activity, PHONE_STATE, REQUEST_CODE_GETUI);
	}

	/**
	 * Whether a MOL payment may start now; when not, the player can choose MOL again once the
	 * permission is granted.
	 */
	public static boolean OnMOLPay(Activity activity) {
		return check(activity, PHONE_STATE, REQUEST_CODE_MOLPAY);
	}

	private static boolean check(Activity activity, String permission, int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		Log.d("SDK", "RuntimeAuthority-request:" + permission + "," + requestCode);
		activity.requestPermissions(new String[] { permission }, requestCode);
		return false;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
		Log.d("SDK", "RuntimeAuthority-onRequestPermissionsResult:" + requestCode + "," + granted + ",flag:" + flag);
		if (requestCode == REQUEST_CODE_GETUI && granted && activity != null) {
			Gpush.init(activity);
		}
	}
}
