// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is not
// rebuilt: this is a plain View with the members the game's activity calls, and UnitySendMessage
// records and prints each message so that a run or a test can read what Unity was told.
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

	public UnityPlayer(Activity activity) {
		super(activity);
		setFocusable(true);
	}

	public static synchronized void UnitySendMessage(String object, String method, String message) {
		String line = object + " " + method + " " + message;
		messages.add(line);
		System.out.println("Unity <- " + line);
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration configuration) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean injectEvent(KeyEvent event) {
		return false;
	}

	public boolean injectEvent(MotionEvent event) {
		return false;
	}
}
