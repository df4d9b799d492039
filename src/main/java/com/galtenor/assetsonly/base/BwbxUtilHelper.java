package com.galtenor.assetsonly.base;

import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.SdkLog;

import java.lang.reflect.Method;

/**
 * Play-while-downloading (BWBX): a small (trial) package fetches the rest of its resources in the
 * background. The download belongs to the main module: what needs an answer is asked of its
 * GameUtil by reflection, as BaseUtil.switchToDownloadFullRes does, and without the module the
 * answer is false, 0 or -1. The download-all is opened and closed through the module's bwbxdla
 * service.
 */
public class BwbxUtilHelper {

    private static final String TAG = "BwbxUtilHelper";

    public static boolean isSmallPkg(Context context) {
        return BaseUtil.isBwbxEnabled(context) && BaseUtil.isTrialVersion(context);
    }

    public static boolean isDownloadFinished(Context context) {
        return (Boolean) callGameUtil(context, "isDownloadFinished", new Class[]{Context.class},
                new Object[]{context}, false);
    }

    public static void downloadFullRes(Context context) {
        BaseUtil.switchToDownloadFullRes(context);
    }

    public static long getTotalSize(Context context, boolean refresh) {
        return (Long) callGameUtil(context, "getTotalSize", new Class[]{Context.class, boolean.class},
                new Object[]{context, refresh}, 0L);
    }

    public static long getCurrentDlSize(Context context) {
        return (Long) callGameUtil(context, "getCurrentDlSize", new Class[]{Context.class},
                new Object[]{context}, 0L);
    }

    /** close=true stops the background download of all resources, false lets it run. */
    public static void downloadAllControl(Context context, boolean close) {
        try {
            Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
            intent.setPackage(context.getPackageName());
            intent.putExtra("closeDownload", close);
            BaseUtil.startService(intent, context);
        } catch (Exception e) {
            SdkLog.log(TAG, "downloadAllControl e=" + e);
        }
    }

    /** Whether the module shows its loading animation at once; kept for every process. */
    public static void setShowProgressImmediately(Context context, boolean show) {
        PreferencesHelper.putBoolean(context, "lebian_module_gameinfo", "showProgressImmediately", show);
    }

    public static int singleFileDownload(Context context, String name) {
        return (Integer) callGameUtil(context, "singleFileDownload", new Class[]{Context.class, String.class},
                new Object[]{context, name}, -1);
    }

    public static void showDownloadRemainingRes(Context context) {
        callGameUtil(context, "showDownloadRemainingRes", new Class[]{Context.class},
                new Object[]{context}, null);
    }

    private static Object callGameUtil(Context context, String name, Class[] types, Object[] args, Object def) {
        try {
            Class clzz = Class.forName("com.galtenor.assetsonly.main.GameUtil", false,
                    BaseUtil.getAppClassLoader(context));
            Method method = clzz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            Object result = method.invoke(null, args);
            return result != null ? result : def;
        } catch (Exception e) {
            SdkLog.log(TAG, name + " e=" + e);
            return def;
        }
    }
}
