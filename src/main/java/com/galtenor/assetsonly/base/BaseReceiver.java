package com.galtenor.assetsonly.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.util.SdkLog;

/**
 * Hands the broadcasts the app listens for (connectivity changes) on to BaseService, which takes
 * them as from=2 with the broadcast in the extra "intent".
 */
public class BaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLog.log("BaseReceiver", "forward " + intent.getAction());
        try {
            Intent it = new Intent(context, BaseService.class);
            it.putExtra("from", 2);
            it.putExtra("intent", intent);
            BaseUtil.startService(it, context);
        } catch (Exception e) {
            SdkLog.log("BaseReceiver", "forward e=" + e);
        }
    }
}
