package com.galtenor.assetsonly.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.galtenor.assetsonly.base.ModuleManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Facts about the process the SDK runs in: its name, whether it is one of the app's sub-processes
 * (a name with ':'), and whether the game runs inside the vendor VM runtime (lbvmrt.jar).
 */
public class HostEnv {

    private static final String TAG = "HostEnv";
    private static Boolean runningOnVm;

    /**
     * The name of the process with the given pid. For the own process it falls back to the
     * platform's current process name and then to the app's main process name, so it is never
     * null.
     */
    public static String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.log(TAG, "getProcessName e=" + e);
        }
        String name = pid == android.os.Process.myPid() ? currentProcessName() : null;
        return name != null ? name : context.getApplicationInfo().processName;
    }

    /** True in the app's sub-processes, whose names carry a ':' suffix. */
    public static boolean isSubProcess() {
        String name = currentProcessName();
        return name != null && name.indexOf(':') > 0;
    }

    /**
     * True when the SDK's classes were loaded through the vendor VM runtime, i.e. a class loader
     * in their chain was made from lbvmrt.jar. Without the VM it is false.
     */
    public static boolean isRunningOnVm() {
        if (runningOnVm == null) {
            boolean vm = false;
            for (ClassLoader cl = HostEnv.class.getClassLoader(); cl != null && !vm; cl = cl.getParent()) {
                vm = cl.toString().contains(ModuleManager.VM_JAR);
            }
            runningOnVm = vm;
        }
        return runningOnVm;
    }

    private static String currentProcessName() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            Method m = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentProcessName");
            m.setAccessible(true);
            return (String) m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
