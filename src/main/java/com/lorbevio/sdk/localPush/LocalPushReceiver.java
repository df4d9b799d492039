/*
 * Handles the alarm broadcasts by their "flag" extra: "0" posts a notification and "1" starts
 * MyIntentService, as a foreground-service start from Android O on. init keeps the screen class
 * and icon in statics that showNotification reads on each later broadcast; if init was never
 * called, the launcher screen and a system icon are used. isBackground is a separate check of
 * whether this app's process is in front.
 */
package com.lorbevio.sdk.localPush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.List;

/**
 * Receives the alarms LocalPush sets. flag "0": shows the notification (pushTitle, msg) that opens
 * the game's screen given to init; flag "1": starts MyIntentService, the online heartbeat.
 */
public class LocalPushReceiver extends BroadcastReceiver {

	/**
	 * Null until init runs; showNotification then opens the app's launch intent instead.
	 */
	private static Class pushClass;
	/**
	 * 0 means unset and selects android.R.drawable.ic_dialog_info.
	 */
	private static int iconId;

	public static void init(Class pushClass, int iconId) {
		LocalPushReceiver.pushClass = pushClass;
		LocalPushReceiver.iconId = iconId;
	}

	/**
	 * True when none of this app's screens is in front.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only a process whose name equals the package name counts; a null list or no match gives
		// true.
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing or unknown flag does nothing.
		String flag = intent.getStringExtra("flag");
		Log.d("SDK", "LocalPushReceiver-onReceive-flag:" + flag);
		if ("0".equals(flag)) {
			showNotification(context, intent.getStringExtra("pushTitle"), intent.getStringExtra("msg"));
		} else if ("1".equals(flag)) {
			Intent service = new Intent(context, MyIntentService.class);
			// MyIntentService goes to the foreground itself from Android O on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(service);
			} else {
				context.startService(service);
			}
		}
	}

	private static void showNotification(Context context, String title, String msg) {
		// After the app's process was ended the screen from init is gone: open the launcher screen.
		Intent open = pushClass != null ? new Intent(context, pushClass)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
		// FLAG_IMMUTABLE is required from Android 12 on.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// One channel per game id, so games sharing the SDK get separate channels; creating an
			// existing channel again leaves it in place.
			String channelId = "my_lorbevio_" + PreferenceUtil.getInt(context, "popgameId");
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(iconId != 0 ? iconId : android.R.drawable.ic_dialog_info)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The id is whole seconds, so two notifications within one second share it and the later
		// replaces the earlier (5,001 ms and 5,999 ms both give 5).
		manager.notify((int) (System.currentTimeMillis() / 1000), builder.build());
	}
}
