// Stand-in for the Getui push SDK's entry point (com.igexin.sdk.PushManager). No push service is
// reached: initialize records what it is given in a public static list and prints it, and no client
// id is ever assigned, so getClientid answers "".
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/** Every call, in order. */
	public static final List<String> calls = new ArrayList<String>();

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context, Class serviceClass) {
		record("initialize package=" + context.getPackageName()
				+ " service=" + (serviceClass == null ? null : serviceClass.getName()));
	}

	public synchronized String getClientid(Context context) {
		record("getClientid -> \"\"");
		return "";
	}

	private static void record(String line) {
		calls.add(line);
		System.out.println("Getui <- " + line);
	}
}
