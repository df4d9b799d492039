/*
 * Close callback taking an int from value and a closeAll flag.
 */
package com.lorbevio.sdk;

public interface CloseListener {
	public void onClose(int from, boolean closeAll);

}
