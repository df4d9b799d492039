package com.lorbevio.sdk.authorized;

/**
 * Told by PopAuthorizedActivity whether the game's permission was granted.
 */
public interface AuthorizedActivityListener {

	void onAuthorizedResult(String permission, boolean granted);
}
