package com.lorbevio.sdk.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * The guest login: the player's Google id (kept in the "ggid" preference once signed in) logs
 * into the backend through PopApi.otherLoginPlat, type 2. A screen without a layout, closed with
 * the other SDK screens when the login succeeds.
 */
public class GoogleLoginActivityApi extends Activity {

	private static int loginFlag = 0;
	private static PopApi.LoginListener loginListener_;

	/**
	 * @param loginFlag 0 auto login, 1 the player chose the guest login on the login dialog
	 */
	public static void setLoginFlag(int loginFlag) {
		GoogleLoginActivityApi.loginFlag = loginFlag;
	}

	public static void setLoginListener_(PopApi.LoginListener loginListener) {
		GoogleLoginActivityApi.loginListener_ = loginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PopApi.sharedInstance().getActivityList().add(this);

		String ggid = PreferenceUtil.getString(this, "ggid");
		Log.d("SDK", "GoogleLoginActivityApi-loginFlag:" + loginFlag + "---ggid:" + ggid);
		if (!"".equals(ggid)) {
			login(ggid);
			return;
		}
		GoogleSignInClient client = GoogleSignIn.getClient(this);
		client.signIn(new GoogleSignInClient.SignInListener() {
			@Override
			public void onSignedIn(GoogleSignInAccount account) {
				Log.d("SDK", "GoogleLoginActivityApi-signedIn:" + account.getId());
				PreferenceUtil.pubString(GoogleLoginActivityApi.this, "ggid", account.getId());
				login(account.getId());
			}

			@Override
			public void onCancelled() {
				Log.d("SDK", "GoogleLoginActivityApi-cancelled");
				finish();
			}
		});
	}

	private void login(String openid) {
		PopApi.sharedInstance().otherLoginPlat(this, openid, 2, 0, loginListener_, null);
	}
}
