// Stand-in for the Kochava SDK's install-referrer receiver (com.kochava.base.ReferralReceiver).
// It records the referrer it is handed in Tracker's list and prints it.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent == null ? null : intent.getStringExtra("referrer");
		synchronized (Tracker.class) {
			String line = "referrer " + referrer;
			Tracker.events.add(line);
			System.out.println("Kochava <- " + line);
		}
	}
}
