// Stand-in for the vendor's downloaded "must" module (lbmust.jar), entry class
// com.galtenor.assetsonly.must.LBSdkHelper. The module itself cannot be had: this plain class has
// only the methods the SDK's LBSdkHelper calls by reflection. It records each call (and prints it)
// so that a run can see what the SDK handed on; call 2 answers the host's PackageInfo.
package com.galtenor.assetsonly.must;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class LBSdkHelper {

    /** Every call the SDK handed on, as "method argument". */
    public static final List<String> calls = new ArrayList<String>();
    private static LBSdkHelper instance;
    private final Context context;

    private LBSdkHelper(Context context) {
        this.context = context;
    }

    private static LBSdkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LBSdkHelper(context);
        }
        return instance;
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("must module: " + call);
    }

    private void init(String processName) {
        record("init " + processName);
    }

    private boolean attachBaseContext(Application application, Context base) {
        record("attachBaseContext " + application.getPackageName());
        return true;
    }

    private void onCreate(Application application) {
        record("onCreate " + application.getPackageName());
    }

    private Object callMust(int method, Object[] parameters) throws PackageManager.NameNotFoundException {
        record("callMust " + method);
        if (method == 2) {
            Context ctx = (Context) parameters[0];
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), (Integer) parameters[1]);
        }
        return null;
    }
}
