package com.lorbevio.sdk.facebook;

/**
 * Result of a Facebook action or of a social reward request. The int is the action's type:
 * 1 share/like success (-1 like not done), 5 star rating.
 */
public interface FacebookListener {

	void onSuccess(int type);

	void onFailed(int type, String error);

	void check(int type, boolean flag);
}
