/*
 * Forwards every broadcast it receives, with the same context and intent, to a Kochava
 * ReferralReceiver, creating a new instance for each broadcast.
 */
package com.lorbevio.sdk.kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kochava.base.ReferralReceiver;

/**
 * KOCHAVA转发广播
 */
public class ReferrerForwarder extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SDK", "MasterReferrerReceiver-onReceive");
        new ReferralReceiver().onReceive(context, intent);
    }

}
