// Stand-in for Google sign-in's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn).
// There are no Google accounts here: the sign-in client signs in only the account that a run step
// or a test gave with setAccountToSignIn, and otherwise reports the sign-in as cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

	private static GoogleSignInAccount accountToSignIn = null;
	private static GoogleSignInAccount lastSignedIn = null;

	private GoogleSignIn() {
	}

	/** For a run step or a test: the Google account that the next sign-ins sign in (null id: none). */
	public static synchronized void setAccountToSignIn(String id, String email) {
		accountToSignIn = id == null ? null : new GoogleSignInAccount(id, email);
	}

	public static GoogleSignInClient getClient(Activity activity) {
		return new GoogleSignInClient(activity);
	}

	public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastSignedIn;
	}

	static synchronized GoogleSignInAccount signIn() {
		lastSignedIn = accountToSignIn;
		return lastSignedIn;
	}

	static synchronized void signOut() {
		lastSignedIn = null;
	}
}
