/*
 * Callback with a single argument-free onClick for changing account.
 */
package com.lorbevio.sdk;

public interface ChangeAccountListener {
	
	public void onClick();
	
}
