// Stand-in for the vendor's downloaded main module service com.galtenor.assetsonly.main.BGService
// (assetsonly.jar), which the SDK starts with the gameverchk and BGService actions. The module
// cannot be had: this plain service records the starts (and prints them) and answers a query
// (extras queryUpdate or startQuery) with the updateInfo broadcast, carrying queryResult.
package com.galtenor.assetsonly.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class BGService extends Service {

    /** The result a query answers with; a test may set it. */
    public static int queryResult = 0;
    /** Each start, as "action extras". */
    public static final List<String> starts = new ArrayList<String>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String start = intent.getAction() + " " + intent.getExtras();
        starts.add(start);
        System.out.println("main module BGService: " + start);
        if (intent.getBooleanExtra("queryUpdate", false) || intent.getBooleanExtra("startQuery", false)) {
            Intent result = new Intent("com.galtenor.open.action.updateInfo");
            result.setPackage(getPackageName());
            result.putExtra("result", queryResult);
            sendBroadcast(result);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
