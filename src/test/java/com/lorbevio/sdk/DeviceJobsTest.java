/*
 * Checks the SDK's device-side work around the game activity. This covers analytics events, the
 * permission screen, the phone-state gates for Getui and MOLPay, and local push alarms with the
 * repeating online report. It also covers the crash report, start-up work, and lifecycle, key and
 * touch events passed on to UnityPlayer. The recorders on UnityPlayer, Tracker, AppEventsLogger
 * and PushManager are static lists, cleared before each test; the advertising id is cleared after
 * each. Each test builds its own GameRun through started().
 */
package com.lorbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.igexin.sdk.PushManager;
import com.kochava.base.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorbevio.sdk.authorized.AuthorizedActivityListener;
import com.lorbevio.sdk.authorized.PopAuthorizedActivity;
import com.lorbevio.sdk.authorized.RuntimeAuthority;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.localPush.MyIntentService;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Analytics, permissions, local push, crash reports, start-up and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends WithBackend {

	/**
	 * The permission that Getui start-up and MOLPay wait for.
	 */
	private static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Static recorders outlive a test, so each test starts them empty.
		UnityPlayer.calls.clear();
		Tracker.events.clear();
		AppEventsLogger.events.clear();
		PushManager.calls.clear();
	}

	@After
	public void noAdvertisingId() {
		AdvertisingIdClient.setAdvertisingId(null);
	}

	/** For a script: the game's code fails on a thread of its own. */
	public static void crashOnAThread(String message) throws InterruptedException {
		// The exception escapes the thread uncaught, so the default uncaught-exception handler
		// receives it. join returns only after that handler has run.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		thread.join();
	}

	/** For a script: the time of every alarm set comes. */
	public static void alarmsGoOff() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Iterates a copy, so firing an alarm cannot change the list the loop is walking.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
			alarms.fireAlarm(alarm);
		}
	}

	/**
	 * A fresh run brought to idle, so its start-up work has finished.
	 */
	private static GameRun started() throws Exception {
		GameRun host = new GameRun();
		host.start();
		host.step("idle");
		return host;
	}

	@Test
	public void analyticsEventsReachKochavaAndFacebookAndTheThirdOpenOfADayIsCounted() throws Exception {
		GameRun host = started();
		for (String step : new String[] { "call sdkDataAnalysisCustomEvents Boss_Killed", "call sdkDataAnalysisLevelComplete",
				"call sdkDataAnalysisAchievement", "call sdkDataAnalysisCompletedTutorial",
				"static com.lorbevio.sdk.PopSDKApi.sdkDataAnalysisView Shop", "static com.lorbevio.sdk.kochava.Kochava.checkoutStart Pack gems p1" }) {
			host.step(step);
		}
		// The first recorded event is skipped. The rest show App_Open from start-up, then one
		// event per step in order, with the level 25 and description firstbag the game's calls
		// pass.
		assertEquals(List.of("event custom:App_Open {custom.App_Open=, name=App_Open}",
				"event custom:Boss_Killed {custom.Boss_Killed=, name=Boss_Killed}",
				"event standard:5 {userId=null, level=25}",
				"event standard:1 {userId=null, description=firstbag}",
				"event standard:11 {name=Shop, userId=null}",
				"event standard:4 {name=Pack, userId=null, currency=USD, contentId=p1, contentType=gems}"), Tracker.events.subList(1, Tracker.events.size()));
		assertTrue(AppEventsLogger.events.containsAll(List.of("event fb_mobile_level_achieved {fb_level=25}",
				"event fb_mobile_achievement_unlocked {fb_description=firstbag}",
				"event fb_mobile_tutorial_completion {fb_content_id=level 8, fb_success=1}",
				"event fb_mobile_content_view")));

		// Two more opens the same day: the third is reported once, App_Open only on the first.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		// Two opens so far that day, so the three-opens event is not yet sent.
		assertFalse(Tracker.events.contains("event custom:Three_Times_App_Open {custom.Three_Times_App_Open=, name=Three_Times_App_Open}"));
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertEquals(1, Collections.frequency(Tracker.events, "event custom:Three_Times_App_Open {custom.Three_Times_App_Open=, name=Three_Times_App_Open}"));
		assertEquals(1, Collections.frequency(Tracker.events, "event custom:App_Open {custom.App_Open=, name=App_Open}"));
	}

	@Test
	public void permissionScreenShowsTheTextRequestsThePermissionAndTellsTheListener() throws Exception {
		GameRun host = started();
		Activity game = host.top();
		List<String> results = new ArrayList<>();
		AuthorizedActivityListener listener = (permission, granted) -> results.add(permission + " " + granted);

		// false hides the close button; the later call with true shows it.
		PopSDKApi.onOpenAuthorizedActivity(game, "android.permission.CAMERA", false, "The camera takes your avatar photo", listener);
		host.step("idle");
		Activity screen = host.top();
		assertTrue(screen instanceof PopAuthorizedActivity);
		assertEquals("The camera takes your avatar photo", ((TextView) screen.findViewById(R.id.pop_authorized_text)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.pop_authorized_close).getVisibility());
		host.step("tap pop_authorized_ok");
		// OK requests the permission. The test grants it and delivers the result to the screen
		// itself.
		assertEquals("android.permission.CAMERA", shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions("android.permission.CAMERA");
		screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
				new String[] { "android.permission.CAMERA" }, new int[] { PackageManager.PERMISSION_GRANTED });
		host.step("idle");
		// A granted result closes the screen, and the listener receives the permission with true.
		assertEquals(game, host.top());

		PopSDKApi.onOpenAuthorizedActivity(game, "android.permission.RECORD_AUDIO", true, "The microphone is for voice chat", listener);
		host.step("idle");
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.pop_authorized_close).getVisibility());
		host.step("tap pop_authorized_close");
		// Closing the screen counts as a refusal.
		assertEquals(List.of("android.permission.CAMERA true", "android.permission.RECORD_AUDIO false"), results);
	}

	@Test
	public void getuiAndMolWaitForThePhoneStatePermission() throws Exception {
		GameRun host = started();
		Activity game = host.top();
		// Start-up asks for phone state with the Getui request code. A denial leaves PushManager
		// untouched, and a grant initializes it with the app's package.
		assertEquals(RuntimeAuthority.REQUEST_CODE_GETUI, shadowOf(game).getLastRequestedPermission().requestCode);
		game.onRequestPermissionsResult(RuntimeAuthority.REQUEST_CODE_GETUI, new String[] { PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(PushManager.calls.isEmpty());
		game.onRequestPermissionsResult(RuntimeAuthority.REQUEST_CODE_GETUI, new String[] { PHONE_STATE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(PushManager.calls.get(0).startsWith("initialize package=" + app.getPackageName()));

		// Without the permission OnMOLPay returns false and requests it with its own code; once
		// granted it returns true.
		assertFalse(RuntimeAuthority.OnMOLPay(game));
		assertEquals(RuntimeAuthority.REQUEST_CODE_MOLPAY, shadowOf(game).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(PHONE_STATE);
		assertTrue(RuntimeAuthority.OnMOLPay(game));
	}

	private void runStartedService(GameRun host) throws Exception {
		// Runs queued work so the fired alarm starts the service, then builds that service and
		// calls onHandleIntent itself through reflection.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), intent.getComponent().getClassName());
		MyIntentService service = Robolectric.buildService(MyIntentService.class, intent).create().get();
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		host.step("idle");
	}

	@Test
	public void localPushShowsTheNotificationAndTheOnlineReportRepeatsUntilTheGameStaysInTheBackground() throws Exception {
		GameRun host = started();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		LocalPush.init(host.top(), UnityPlayerActivity.class, 0);
		long now = System.currentTimeMillis();
		// The third argument is an amount of time: the push with 5 is due 300 seconds ahead, and
		// the report with 30 repeats every 30000 ms.
		LocalPush.pull("Throne of elves", "Your energy is full", 5, 0);
		LocalPush.pull("", "", 30, 1);
		assertEquals("the online report's alarm leaves the push's", 2, alarms.getScheduledAlarms().size());
		// Index 1 is the push alarm, as the notification shown after firing it proves.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(1);
		// Adding 500 rounds to the nearest second, so a trigger 299 700 ms ahead gives 300.
		assertEquals(300, (alarm.triggerAtTime - now + 500) / 1000);
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Throne of elves", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		alarm = alarms.peekNextScheduledAlarm();
		assertEquals(30000, alarm.interval);
		int asked = GameRun.backend.requests().size();
		alarms.fireAlarm(alarm);
		runStartedService(host);
		// The report alarm starts MyIntentService, which makes an /api/gameuser/online request.
		assertTrue(GameRun.backend.requests().subList(asked, GameRun.backend.requests().size()).contains("/api/gameuser/online"));

		// Marks the app's process as cached, that is, in the background.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
		ReflectionHelpers.setStaticField(LocalPush.class, "alarmMgr", null); // the alarm may start the process afresh
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		runStartedService(host);
		// One firing in the background leaves one alarm scheduled, and the next leaves none, so
		// the report stops.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		runStartedService(host);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void uncaughtExceptionIsReportedWithTheVersionCodeAndAtMost2000CharactersOfTrace() throws Exception {
		GameRun host = started();
		List<Throwable> ended = new ArrayList<>();
		// Takes the place of the handler the crash handler passes on to, so the ending is recorded
		// instead of stopping the test.
		Thread.UncaughtExceptionHandler system = (thread, e) -> ended.add(e); // ends the process
		ReflectionHelpers.setField(CrashCatchHandler.getInstance(), "mDefaultHandler", system);
		int reports = GameRun.backend.crashReports().size();
		crashOnAThread("x".repeat(3000));
		host.step("idle");
		assertEquals(1, ended.size());
		Map<String, String> report = GameRun.backend.crashReports().get(reports);
		// The report carries game id 2135, the one this test's start-up uses.
		assertEquals("2135", report.get("game_id"));
		assertTrue(report.get("content").startsWith("1java.lang.IllegalStateException: xxx"));
		// The content is a "1" followed by the trace trimmed to 2000 characters, so the
		// 3000-character message gives 2001.
		assertEquals(2001, report.get("content").length());
	}

	@Test
	public void startUpStoresTheAdvertisingIdStartsGetuiAndForwardsTheInstallReferrer() throws Exception {
		// Set before start-up so it stores the id; phone state is granted so Getui starts without
		// asking.
		AdvertisingIdClient.setAdvertisingId("ad-123");
		shadowOf(app).grantPermissions(PHONE_STATE);
		GameRun host = started();
		Activity game = host.top();
		assertEquals("ad-123", PreferenceUtil.getString(game, "adid"));
		assertTrue(PushManager.calls.get(0).startsWith("initialize package=" + app.getPackageName()));

		PushManager.calls.clear();
		// Init again with game id 2137, for which no Getui call is made.
		PopSDKApi.sdkNewInit(game, app.getPackageName(), 2137, "en", "key", new String[0], "fonts/ITCAVANTGARDESTD-DEMI.OTF",
				"guid", "USD", "Diamonds", 0, "k", "d", "i");
		host.step("idle");
		assertTrue("no Getui for game 2137", PushManager.calls.isEmpty());

		// The install-referrer broadcast's referrer extra reaches Tracker as an event.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
		host.step("idle");
		assertTrue(Tracker.events.contains("referrer utm_source=test"));
	}

	@Test
	public void lifecycleKeysAndTouchesReachTheUnityPlayerAndTheSdk() throws Exception {
		GameRun host = started();
		Activity game = host.top();
		UnityPlayer.calls.clear();
		// The service screen and then back pause and resume Unity, and deactivate and activate the
		// app for Facebook.
		host.step("call CallBackBtnPopService");
		host.step("back");
		assertEquals(List.of("pause", "resume"), UnityPlayer.calls);
		assertTrue(AppEventsLogger.events.containsAll(List.of("deactivateApp " + app.getPackageName(), "activateApp " + app.getPackageName())));

		UnityPlayer.calls.clear();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// This constructor builds an ACTION_MULTIPLE event with key code 0, while KEYCODE_A is 29.
		game.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(List.of("key ACTION_DOWN 29", "key ACTION_UP 29", "key ACTION_MULTIPLE 0", "touch ACTION_DOWN"), UnityPlayer.calls);

		// Leaving the game quits Unity and stops the online report.
		LocalPush.pull("", "", 30, 1);
		// The run's activity stack, read through reflection. Entry 0 is the game activity, and
		// destroying it quits Unity and cancels the report alarm set above.
		List<ActivityController<? extends Activity>> stack = ReflectionHelpers.getField(host, "stack");
		stack.get(0).pause().stop().destroy();
		assertEquals("quit", UnityPlayer.calls.get(UnityPlayer.calls.size() - 1));
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}
}
