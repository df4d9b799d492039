// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is not
// rebuilt: this is a plain View with the members the game's activity calls, and UnitySendMessage
// records and prints each message so that a run or a test can read what Unity was told; the calls
// the activity hands on (pause, resume, quit, focus, events) are recorded and printed likewise.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {

	/** Every message sent to Unity, as "object method message". */
	public static final List<String> messages = new ArrayList<String>();

	/** Every call the activity hands the player, as "pause", "key ACTION_DOWN 4", ... */
	public static final List<String> calls = new ArrayList<String>();

	public UnityPlayer(Activity activity) {
		super(activity);
		setFocusable(true);
	}

	public static synchronized void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		messages.add(line);
		System.out.println("Unity <- " + line);
	}

	private static synchronized void record(String call) {
		calls.add(call);
		System.out.println("Unity player <- " + call);
	}

	public void quit() {
		record("quit");
	}

	public void pause() {
		record("pause");
	}

	public void resume() {
		record("resume");
	}

	public void configurationChanged(Configuration configuration) {
		record("configurationChanged " + configuration.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		record("windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(KeyEvent event) {
		record("key " + KeyEvent.actionToString(event.getAction()) + " " + event.getKeyCode());
		return false;
	}

	public boolean injectEvent(MotionEvent event) {
		record("touch " + MotionEvent.actionToString(event.getAction()));
		return false;
	}
}
