// Stand-in for the Facebook SDK's activity-result router (com.facebook.CallbackManager). The login
// and share stand-ins answer through their callbacks at once and open no screen, so no activity
// result is ever pending and onActivityResult reports the result as not handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
