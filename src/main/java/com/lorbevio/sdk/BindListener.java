/*
 * Called with the resulting AccountSession once an account bind finishes.
 */
package com.lorbevio.sdk;

import com.lorbevio.sdk.bean.AccountSession;

public interface BindListener {
	public void onBindFinished(AccountSession session);
}
