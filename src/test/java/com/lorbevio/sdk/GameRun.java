package com.lorbevio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevio.backend.BackendServer;
import com.lorbevio.sdk.bean.AccountSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: the game under Robolectric as Android starts it (the manifest's Application,
 * then its launcher activity), with the backend stand-in running. It plays the engine's and the
 * player's part from the script named by -Dgame.script, one step a line:
 * call METHOD ARGS (a public method of the game activity), static CLASS.METHOD ARGS (a parameter
 * the game activity fits, e.g. Context or LoginListener, gets the game activity, another listener
 * one that prints its calls; the script gives the other arguments:
 * a class name for a Class, a file path for a byte[], a,b,c for an array, null), tap ID, pick LISTID INDEX (an item
 * of a list), grant PERMISSION, restart (the game's activity anew, as after a restart), type ID TEXT, back, outside (a touch outside the
 * screen on top), idle, shot FILE.png; blank lines and lines starting with # are skipped.
 * It prints each step, each toast and each change of the screen on top (Unity messages are
 * printed by the UnityPlayer stand-in, requests by the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameRun {

	static BackendServer backend;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Activity game;
	private int toastsSeen;
	private int notificationsSeen;
	private Activity shownTop;

	/**
	 * Starts the backend stand-in and points PopApi at it through lorbevio.popUrl. PopApi reads the
	 * property once, when its class loads; Robolectric keeps loaded classes between test classes
	 * that share a sandbox, so the address is also put in place when an earlier test loaded PopApi.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new BackendServer();
		String url = backend.start();
		System.setProperty("lorbevio.popUrl", url);
		ReflectionHelpers.setStaticField(PopApi.class, "POP_URL", url);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Test
	public void run() throws Exception {
		String script = System.getProperty("game.script");
		start();
		if (script != null) {
			for (String line : Files.readAllLines(Paths.get(script))) {
				step(line.trim());
			}
		}
	}

	/** Starts the launcher activity named in the manifest. */
	void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getSimpleName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		stack.add(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup());
		game = top();
		settle();
	}

	/** A new player signs up on the login screen and enters server s1 as role r1 (VIP 3). */
	void signUpWithRole(String email) throws Exception {
		for (String step : new String[] { "call changeAccount", "idle", "tap signUpBtn", "idle", "type reg_account " + email,
				"type reg_passWord secret1", "tap reg_page_btn", "idle", "call getServerAndRoleId s1 r1 Hero 3", "idle" }) {
			step(step);
		}
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	void step(String line) throws Exception {
		if (line.isEmpty() || line.startsWith("#")) return;
		System.out.println("> " + line);
		String[] w = line.split("\\s+", 3);
		switch (w[0]) {
			case "call": invoke(game, game.getClass(), line.split("\\s+")); break;
			case "static": {
				String[] a = line.split("\\s+");
				int dot = a[1].lastIndexOf('.');
				Class<?> cls = Class.forName(a[1].substring(0, dot));
				a[1] = a[1].substring(dot + 1);
				invoke(null, cls, a);
				break;
			}
			case "tap": view(w[1]).performClick(); break;
			case "pick": { android.widget.ListView l = (android.widget.ListView) view(w[1]); int i = Integer.parseInt(w[2]); l.performItemClick(l.getAdapter().getView(i, null, l), i, i); break; }
			case "restart": top().finish(); for (int i = stack.size() - 1; i >= 0; i--) (i == stack.size() - 1 ? stack.get(i).pause() : stack.get(i)).stop().destroy(); stack.clear(); start(); break;
			case "grant": shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(w[1]); break;
			case "type": ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
			case "back": top().onBackPressed(); break;
			case "outside": top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)); break;
			case "idle": idle(); break;
			case "shot": idle(); shot(w[1]); break;
			default: throw new IllegalArgumentException("Unknown step: " + line);
		}
		settle();
	}

	private void invoke(Object target, Class<?> cls, String[] a) throws Exception {
		for (Method m : cls.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			int given = 0;
			for (Class<?> t : types) given += t.isInterface() || t.isInstance(game) ? 0 : 1;
			if (!m.getName().equals(a[1]) || given != a.length - 2) continue;
			Object[] args = new Object[types.length];
			for (int i = 0, k = 2; i < types.length; i++) {
				Class<?> t = types[i];
				if (t.isInstance(game)) { args[i] = game; continue; }
				if (t.isInterface()) { args[i] = printing(t); continue; }
				String s = a[k++];
				args[i] = s.equals("null") && !t.isPrimitive() ? null
						: t == Class.class ? Class.forName(s) : t == byte[].class ? Files.readAllBytes(Paths.get(s))
						: t == int[].class ? Arrays.stream(s.split(",")).mapToInt(Integer::parseInt).toArray()
						: t == int.class ? Integer.valueOf(s) : t == long.class ? Long.valueOf(s)
						: t == boolean.class ? Boolean.valueOf(s) : t == float.class ? Float.valueOf(s)
						: t == double.class ? (Object) Double.valueOf(s) : t == String[].class ? s.split(",") : s;
			}
			Object result = m.invoke(target, args);
			if (m.getReturnType() != void.class) System.out.println("= " + result);
			return;
		}
		throw new NoSuchMethodException(cls.getName() + "." + a[1] + " with " + (a.length - 2) + " arguments");
	}

	/** A listener for a static step's interface parameter: prints each call it gets. */
	private static Object printing(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
			}
			StringBuilder b = new StringBuilder(type.getSimpleName() + " <- " + m.getName());
			for (Object o : args == null ? new Object[0] : args) b.append(' ').append(o instanceof AccountSession
					? ((AccountSession) o).getUserChan() + "/" + ((AccountSession) o).getUserName() : o);
			System.out.println(b);
			return null;
		});
	}

	private View view(String idName) {
		Activity top = top();
		int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
		View v = id == 0 ? null : top.findViewById(id);
		if (v == null) throw new IllegalArgumentException("No view " + idName + " on " + top.getClass().getSimpleName());
		return v;
	}

	/** Runs the main looper until no work is due, the backend answers nothing, and no screen changes for a while. */
	void idle() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean changed = settle();
			Thread.sleep(20);
			quiet = changed || backend.isBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
	}

	/** Builds started activities and services, closes finished activities, prints new notifications, toasts and a new screen on top. */
	boolean settle() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("Not opened (no activity here for it): " + intent);
				continue;
			}
			changed = true;
			String name = info.activityInfo.name;
			boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
			for (ActivityController<? extends Activity> c : stack) {
				clear |= (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && c.get().getClass().getName().equals(name);
				if (clear) c.get().finish();
			}
			try {
				Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
				stack.get(stack.size() - 1).pause();
				stack.add(Robolectric.buildActivity(cls, intent).setup());
			} catch (ClassNotFoundException e) {
				System.out.println("No activity class for " + intent);
			}
		}
		for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) continue;
			changed = true;
			stack.remove(i);
			if (i == stack.size()) {
				c.pause();
				stack.get(i - 1).resume();
			}
			c.stop().destroy();
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("Service: " + service.getComponent().getClassName());
			try {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				System.out.println("No service class for " + service);
			}
		}
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notificationsSeen < notifications.size(); notificationsSeen++) {
			Bundle n = notifications.get(notificationsSeen).extras;
			System.out.println("Notification: " + n.getString(Notification.EXTRA_TITLE) + " / " + n.getString(Notification.EXTRA_TEXT));
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast t = toasts.get(toastsSeen);
			String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
			if (text == null && t.getView() instanceof TextView) text = ((TextView) t.getView()).getText().toString();
			System.out.println("Toast: " + text);
		}
		if (top() != shownTop) {
			shownTop = top();
			System.out.println("Screen: " + shownTop.getClass().getSimpleName());
		}
		return changed;
	}

	/** Draws the screens of the stack, bottom to top, as Android composes translucent screens (a floating one centred). */
	private void shot(String file) throws Exception {
		View gameDecor = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, gameDecor.getWidth()), Math.max(1, gameDecor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (ActivityController<? extends Activity> c : stack) {
			View decor = c.get().getWindow().getDecorView();
			int save = canvas.save();
			canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
			decor.draw(canvas);
			canvas.restoreToCount(save);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
