// Stand-in for Google sign-in's client (com.google.android.gms.auth.api.signin.GoogleSignInClient).
// It shows no account chooser: signIn answers through the listener at once, with the account given
// to GoogleSignIn.setAccountToSignIn, or "cancelled" when none was given.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignInClient {

	public interface SignInListener {
		void onSignedIn(GoogleSignInAccount account);

		void onCancelled();
	}

	private final Activity activity;

	GoogleSignInClient(Activity activity) {
		this.activity = activity;
	}

	public void signIn(SignInListener listener) {
		GoogleSignInAccount account = GoogleSignIn.signIn();
		System.out.println("Google SignIn <- signIn -> " + (account != null ? "signed in " + account.getId() : "cancelled"));
		if (account != null) {
			listener.onSignedIn(account);
		} else {
			listener.onCancelled();
		}
	}

	public void signOut() {
		GoogleSignIn.signOut();
	}
}
