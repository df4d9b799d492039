// Stand-in for Google sign-in's signed-in account (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

/**
 * Holds only id and email; the SDK's holds more.
 */
public class GoogleSignInAccount {

	private final String id;
	private final String email;

	public GoogleSignInAccount(String id, String email) {
		this.id = id;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}
}
