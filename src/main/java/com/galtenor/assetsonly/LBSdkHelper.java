/*
 * Keeps one instance per process that passes application lifecycle calls to a helper class of the
 * same name, loaded through ModuleManager.MUST_CL and reached only by reflection.
 * attachBaseContext is meant to run first: it sets up the module manager, loads modules for this
 * process, creates the reflected helper and stores its attach result. onCreate then reuses that
 * helper and result. callMust loads the modules itself while MUST_CL is still null, and any
 * reflection failure is printed and becomes null or false instead of an exception.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.Context;

import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.util.HostEnv;
import com.galtenor.assetsonly.util.SdkLog;

import java.lang.reflect.Method;

/**
 * sdk入口
 */
public class LBSdkHelper {

    private static final String TAG = LBSdkHelper.class.getSimpleName();

    private final Context appContext;
    private final String processName;
    /**
     * These two flags make attachBaseContext run its body once; every later call returns the first
     * result.
     */
    private boolean attachStarted = false;
    private boolean attachResult = false;

    private Object mustHelper;
    private static LBSdkHelper instance;

    private LBSdkHelper(Context context) {
        appContext = context;
        processName = HostEnv.getProcessName(context, android.os.Process.myPid());
    }

    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static LBSdkHelper getInstance(Context context) {
        synchronized (LBSdkHelper.class) {
            if (instance == null) {
                instance = new LBSdkHelper(context);
            }
            return instance;
        }
    }

    protected Object callMust(int method, Object[] parameters) {
        try {
            if (ModuleManager.MUST_CL == null) {
                ModuleManager mgr = ModuleManager.getInstance(appContext);
                // Module init runs only in the main process, that is, when this process name
                // equals the app's default process name.
                if (processName != null && processName.equals(appContext.getApplicationInfo().processName)) {
                    mgr.init();
                }
                mgr.load(processName);
            }
            // Passing false loads the class without running its static initialisers yet.
            Class<?> cls = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, ModuleManager.MUST_CL);
            if (mustHelper == null) {
                Method getInstanceM = cls.getDeclaredMethod("getInstance", Context.class);
                getInstanceM.setAccessible(true);
                mustHelper = getInstanceM.invoke(null, appContext);
            }
            Method callMustM = cls.getDeclaredMethod("callMust", int.class, Object[].class);
            callMustM.setAccessible(true);
            return callMustM.invoke(mustHelper, method, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized boolean attachBaseContext(Application application, Context base) {
        if (attachStarted) return attachResult;
        SdkLog.log(TAG, "runningOnVm %s, procName %s", HostEnv.isRunningOnVm(), processName);
        attachStarted = true;
        ModuleManager mgr = ModuleManager.getInstance(appContext);
        if (processName != null && processName.equals(appContext.getApplicationInfo().processName)) {
            mgr.init();
            if (!HostEnv.isRunningOnVm()) {
                mgr.startBase();
            }
        }
        mgr.load(processName);
        //通过反射调用 must dex 中的接口
        try {
            Class<?> cls = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, ModuleManager.MUST_CL);
            Method getInstanceM = cls.getDeclaredMethod("getInstance", Context.class);
            getInstanceM.setAccessible(true);
            // Here the helper is created with the base context, while callMust uses appContext; if
            // callMust ran earlier, this replaces the instance it made.
            mustHelper = getInstanceM.invoke(null, base);
            Method initM = cls.getDeclaredMethod("init", String.class);
            initM.setAccessible(true);
            initM.invoke(mustHelper, processName);
            Method attachM = cls.getDeclaredMethod("attachBaseContext", Application.class, Context.class);
            attachM.setAccessible(true);
            // A null return would fail when unboxed to boolean; that exception is caught and
            // leaves attachResult false.
            attachResult = (Boolean) attachM.invoke(mustHelper, application, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkLog.log(TAG, "attachBaseContext() end, exec %s", attachResult);
        return attachResult;
    }

    public boolean onCreate(Application application) {
        try {
            Class<?> cls = Class.forName("com.galtenor.assetsonly.must.LBSdkHelper", false, ModuleManager.MUST_CL);
            Method m = cls.getDeclaredMethod("onCreate", Application.class);
            m.setAccessible(true);
            m.invoke(mustHelper, application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the result stored by attachBaseContext, not anything from the reflected
        // onCreate.
        return attachResult;
    }
}
