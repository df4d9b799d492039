// Stand-in for the Facebook SDK's login manager (com.facebook.login.LoginManager). It opens no login
// screen and answers through the registered callback at once: it signs in only the account that a
// run step or a test gave it with setAccountToSignIn, and otherwise reports the login as cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();
	private static String accountToSignIn = null;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/** For a run step or a test: the Facebook user id that the next logins sign in (null: none). */
	public static synchronized void setAccountToSignIn(String userId) {
		accountToSignIn = userId;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		String userId;
		synchronized (LoginManager.class) {
			userId = accountToSignIn;
		}
		System.out.println("Facebook <- logIn permissions=" + permissions + " -> " + (userId != null ? "signed in " + userId : "cancelled"));
		if (!FacebookSdk.isInitialized()) {
			throw new IllegalStateException("The Facebook sdk must be initialized before logging in");
		}
		if (callback == null) {
			return;
		}
		if (userId == null) {
			callback.onCancel();
			return;
		}
		AccessToken token = new AccessToken("token-" + userId, "app", userId);
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult(token));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
