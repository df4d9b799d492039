package com.lorbevio.sdk.aihelp;

import android.app.Activity;
import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * The AIHelp customer-service chat.
 */
public class AIHelp {

	/**
	 * Starts AIHelp with the keys the game gave to PopSDKApi.sdkInit (kept in preferences).
	 */
	public static void init(Activity activity) {
		String appKey = PreferenceUtil.getString(activity, "aiHelpAppkey");
		String domain = PreferenceUtil.getString(activity, "aiHelpDomain");
		String appId = PreferenceUtil.getString(activity, "aiHelpAppId");
		Log.d("SDK", "AIHelp-init:" + domain + "," + appId);
		ELvaChatServiceSdk.init(activity, appKey, domain, appId);
	}

	/**
	 * Opens a chat with a service agent as the role online (or the account, before a role is known).
	 */
	public static void showConversation(Activity activity) {
		String roleName = PreferenceUtil.getString(activity, "userOnlineRoleName");
		String roleId = PreferenceUtil.getString(activity, "userOnlineRoleId");
		String serverId = PreferenceUtil.getString(activity, "userOnlineServerId");
		String userName = "".equals(roleName) ? PopApi.getNowLoginUser() : roleName;
		String userId = "".equals(roleId) ? PopApi.getNowLoginUser() : roleId;
		Log.d("SDK", "AIHelp-showConversation:" + userName + "," + userId + "," + serverId);
		ELvaChatServiceSdk.showConversation(userName, userId, serverId);
	}
}
