// Stand-in for the AIHelp SDK's log helper (com.ljoy.chatbot.utils.Log): passes on to android.util.Log.
package com.ljoy.chatbot.utils;

public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
