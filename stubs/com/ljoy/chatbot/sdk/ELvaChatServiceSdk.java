// Stand-in for the AIHelp customer-service SDK (com.ljoy.chatbot.sdk.ELvaChatServiceSdk). No chat
// service is reached and no chat screen is shown: each call is recorded in a public static list and
// printed, so a run or a test can read what the game asked of it.
package com.ljoy.chatbot.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ELvaChatServiceSdk {

	/** Every call, in order. */
	public static final List<String> calls = new ArrayList<String>();

	private static boolean initialized = false;

	public static synchronized void init(Activity activity, String appKey, String domain, String appId) {
		initialized = true;
		record("init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
	}

	public static synchronized void setSDKLanguage(String language) {
		record("setSDKLanguage " + language);
	}

	/** Opens a conversation with a service agent for this player (here: recorded only). */
	public static synchronized void showConversation(String userName, String userId, String serverId) {
		if (!initialized) {
			record("showConversation ignored (not initialized) user=" + userName);
			return;
		}
		record("showConversation user=" + userName + " userId=" + userId + " serverId=" + serverId);
	}

	private static void record(String line) {
		calls.add(line);
		System.out.println("AIHelp <- " + line);
	}
}
