/*
 * Exposes static entry points for update checks and full-package downloads, many of them thin
 * forwards to BwbxUtilHelper. queryUpdate and downloadFullRes share one pattern: register a
 * broadcast receiver for a result action, start the work, and post a timeout on the main-thread
 * handler that broadcasts a fallback result on the same action. The callback therefore fires from
 * the real reply or from the timeout. The static appContext is shared state that every async entry
 * overwrites and every timeout task reads, and negative codes mark early exits such as disabled
 * config, a missing SDK module or a thrown exception.
 */
package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.BwbxUtilHelper;
import com.galtenor.assetsonly.base.ConfigHelper;
import com.galtenor.assetsonly.base.ModuleManager;
import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.HostEnv;
import com.galtenor.assetsonly.util.SdkLog;

/**
 * SDK 对外接口。
 */
public class LebianSdk {

    private static final String TAG = LebianSdk.class.getSimpleName();
    /**
     * This holds the last application context seen by any async call, and timeout tasks read it,
     * so one of those calls must run before a timeout fires.
     */
    private static Context appContext;
    /**
     * It is bound to the main looper, so timeouts run on the UI thread whatever thread the caller
     * uses.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ClassLoader MUST_CL;//必须用的类加载器
    /**
     * Holds the progress receiver registered most recently, kept so that the next
     * getDownloadProportion call can unregister it.
     */
    private static BroadcastReceiver proportionReceiver;

    /**
     * 获取宿主包信息
     */
    public static PackageInfo getHostPackageInfo(Context context) {
        // Outside the VM the normal package manager answers; inside it the query goes through
        // callMust with code 2 and arguments context and 0, and returns null if reflection fails.
        if (!HostEnv.isRunningOnVm()) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return (PackageInfo) LBSdkHelper.getInstance(context).callMust(2, new Object[]{context, 0});
        }
    }

    /**
     * 查询版本更新。<br/>
     *
     * @param customChannel 自定义渠道，可为null
     */
    public static void queryUpdate(final Context context, final IQueryUpdateCallback cb, String customChannel) {
        try {
            // With USE_LEBIAN off (it defaults to on), the callback gets -3 and no timeout or
            // receiver is set up.
            if (!ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
                if (cb != null) {
                    cb.onUpdateResult(-3);
                }
                return;
            }
            // This is set when the callback already has its answer, which skips starting the check
            // service.
            boolean verChked = false;
            appContext = context.getApplicationContext();
            // getApplicationContext can return null, so the given context is the fallback.
            if (appContext == null) {
                appContext = context;
            }
            // Removing before posting leaves only one pending timeout even when queryUpdate is
            // called again within 10 seconds.
            mainHandler.removeCallbacks(updateTimeoutTask);
            mainHandler.postDelayed(updateTimeoutTask, 10000);
            if (cb != null) {
                if (!ModuleManager.getInstance(appContext).sdkExists()) {
                    verChked = true;
                    cb.onUpdateResult(-2);
                } else {
                    // The receiver answers once: on the first matching broadcast it reports,
                    // cancels the timeout and unregisters itself. The result extra defaults to 1
                    // when it is absent.
                    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction().equals("com.galtenor.open.action.updateInfo")) {
                                try {
                                    int result = intent.getIntExtra("result", 1);
                                    SdkLog.log(TAG, "updateReceiver result:" + result);
                                    cb.onUpdateResult(result);
                                    mainHandler.removeCallbacks(updateTimeoutTask);
                                    appContext.unregisterReceiver(this);
                                } catch (Exception e) {
                                    SdkLog.log(TAG, "LBIGNORE updateReceiver onReceive");
                                }
                            }
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.updateInfo");
                    appContext.registerReceiver(updateReceiver, filter);
                }
            }
            if (!verChked) {
                // The queryUpdating flag is read and cleared at once, so a stale flag blocks at
                // most one query.
                boolean updating = PreferencesHelper.getBoolean(appContext, "lebian_module_gameinfo", "queryUpdating", false);
                PreferencesHelper.remove(appContext, "lebian_module_gameinfo", "queryUpdating");
                //有自定义渠道，或者没有正在进行的查询。
                if ((customChannel != null || !updating) && ModuleManager.getInstance(appContext).sdkExists()) {
                    try {
                        PreferencesHelper.putInt(appContext, "lebian_module_prompt", "queryPid", android.os.Process.myPid());
                        Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                        // Limiting the intent to this app's package keeps the service start inside
                        // the host app.
                        intent.setPackage(appContext.getPackageName());
                        intent.putExtra("extra.lbsdk.hostintent", true);
                        intent.putExtra("queryUpdate", true);
                        intent.putExtra("customChannel", customChannel);
                        BaseUtil.startService(intent, appContext);
                    } catch (Exception e) {
                        SdkLog.log(TAG, "startService e=" + e);
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.log(TAG, "queryUpdate");
            // Any exception gives -1, but a timeout posted before the failure still fires later.
            if (cb != null) {
                cb.onUpdateResult(-1);
            }
            e.printStackTrace();
        }
    }

    /**
     * Fires 10 seconds after queryUpdate unless a reply cancels it, sending result 2 on the same
     * action the update receiver listens for.
     */
    private static final Runnable updateTimeoutTask = new Runnable() {
        @Override
        public void run() {
            SdkLog.log(TAG, "queryUpdate timeout");
            Intent intent = new Intent("com.galtenor.open.action.updateInfo");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("result", 2);
            appContext.sendBroadcast(intent);
        }
    };

    /** 是否升级之后的回调 */
    public static boolean afterUpdate() {
        // Returns only whether the code runs on the VM; no other state is checked.
        return HostEnv.isRunningOnVm();
    }

    /**
     *  是否下载完整包完成
     */
    public static boolean isDownloadFinished(final Context context) {
        return BwbxUtilHelper.isDownloadFinished(context);
    }

    /**
     * 是否是小包
     */
    public static boolean isSmallPkg(Context context) {
        return BwbxUtilHelper.isSmallPkg(context);
    }

    /**
     * 下载完整包
     */
    public static void downloadFullRes(Context context) {
        // Same as the two-argument form with no callback, so nothing reports the outcome.
        downloadFullRes(context, null);
    }

    public static void downloadFullRes(final Context context, final IDownloadFullResCallback cb) {
        SdkLog.log(TAG, "downloadFullRes context:" + context + " cb:" + cb);
        try {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            // Same timeout scheme as queryUpdate, but the fallback broadcast carries -7.
            mainHandler.removeCallbacks(downloadResTimeoutTask);
            mainHandler.postDelayed(downloadResTimeoutTask, 10000);
            if (cb != null) {
                // Unlike queryUpdate, a missing SDK gives -5, yet the download call below still
                // runs.
                if (!ModuleManager.getInstance(context).sdkExists()) {
                    cb.onDownloadResult(-5);
                } else {
                    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent intent) {
                            if (intent.getAction().equals("com.galtenor.open.action.downloadResInfo")) {
                                try {
                                    // Defaults to -6 when the extra is missing. This receiver does
                                    // not cancel the timeout; it unregisters on the first
                                    // broadcast, real or timeout, so the other one finds no
                                    // listener.
                                    int result = intent.getIntExtra("result", -6);
                                    SdkLog.log(TAG, "downloadReceiver result:" + result);
                                    cb.onDownloadResult(result);
                                    // It unregisters through the caller's context, the same
                                    // context it was registered with below.
                                    context.unregisterReceiver(this);
                                } catch (Exception e) {
                                    SdkLog.log(TAG, "LBIGNORE downloadReceiver onReceive");
                                }
                            }
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.downloadResInfo");
                    context.registerReceiver(downloadReceiver, filter);
                }
            }
            // This runs whether or not a callback was given.
            BwbxUtilHelper.downloadFullRes(context);
        } catch (Exception e) {
            SdkLog.log(TAG, "downloadFullRes");
            if (cb != null) {
                // The exception path gives -6, the same code as a broadcast that has no result
                // extra.
                cb.onDownloadResult(-6);
            }
            e.printStackTrace();
        }
    }

    private static final Runnable downloadResTimeoutTask = new Runnable() {
        @Override
        public void run() {
            SdkLog.log(TAG, "downloadFullRes timeout");
            Intent intent = new Intent("com.galtenor.open.action.downloadResInfo");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("result", -7);
            appContext.sendBroadcast(intent);
        }
    };

    /**
     * 下载比例
     */
    public static void getDownloadProportion(final Context context, final IDownloadProportionCallback cb) {
        SdkLog.log(TAG, "downloadProportion context:" + context + " cb:" + cb);
        try {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            // With no callback the method does nothing beyond setting appContext.
            if (cb != null) {
                // Checks run in order and the first match ends the call: config disabled gives -1,
                // download already finished gives 100, no SDK gives -3, and download feature off
                // or not a trial version gives -4.
                if (!ConfigHelper.getBoolean(context, "USE_LEBIAN", true)) {
                    cb.onDownloadProportion(-1);
                    return;
                }
                if (isDownloadFinished(appContext)) {
                    SdkLog.log(TAG, "downloadProportion finished");
                    cb.onDownloadProportion(100);
                    return;
                }
                if (!ModuleManager.getInstance(context).sdkExists()) {
                    cb.onDownloadProportion(-3);
                    return;
                } else {
                    if (!BaseUtil.isBwbxEnabled(context) || !BaseUtil.isTrialVersion(context)) {
                        cb.onDownloadProportion(-4);
                        return;
                    } else {
                        // Has no timeout and keeps firing; a later call replaces it with its
                        // own receiver.
                        BroadcastReceiver downloadProportionReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent.getAction().equals("com.galtenor.open.action.downloadProportionInfo")) {
                                    try {
                                        // A missing extra reads as -2, the same code as the
                                        // exception path.
                                        int proportion = intent.getIntExtra("proportion", -2);
                                        SdkLog.log(TAG, "downloadProportionReceiver proportion:" + proportion);
                                        cb.onDownloadProportion(proportion);
                                    } catch (Exception e) {
                                        SdkLog.log(TAG, "LBIGNORE downloadProportionReceiver onReceive");
                                    }
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.galtenor.open.action.downloadProportionInfo");
                        if (proportionReceiver != null) {
                            appContext.unregisterReceiver(proportionReceiver);
                        }
                        appContext.registerReceiver(downloadProportionReceiver, filter);
                        proportionReceiver = downloadProportionReceiver;
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.log(TAG, "downloadProportion");
            if (cb != null) {
                cb.onDownloadProportion(-2);
            }
            e.printStackTrace();
        }
    }

    private static final Runnable proportionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            SdkLog.log(TAG, "downloadProportion timeout");
            Intent intent = new Intent("com.galtenor.open.action.downloadProportionInfo");
            intent.setPackage(appContext.getPackageName());
            intent.putExtra("proportion", -5);
            appContext.sendBroadcast(intent);
        }
    };

    /**
     * 总大小
     */
    public static long getTotalSize(Context context) {
        return getTotalSize(context, true);
    }

    /** 总大小 */
    public static long getTotalSize(Context context, boolean refresh) {
        return BwbxUtilHelper.getTotalSize(context, refresh);
    }

    /**
     * 已下载多大
     * @return 文件已下载的大小
     */
    public static long getCurrentDlSize(Context context) {
        return BwbxUtilHelper.getCurrentDlSize(context);
    }

    public static void openDownload(final Context context) {
        // The second argument is false here and true in closeDownload; both go to the same control
        // call.
        BwbxUtilHelper.downloadAllControl(context, false);
    }

    public static void closeDownload(final Context context) {
        BwbxUtilHelper.downloadAllControl(context, true);
    }

    /**
     * 打开加载新包动画
     */
    public static void openShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, true);
    }

    /**
     * 关闭加载新包动画
     */
    public static void closeShowLoadAnimImmediately(Context context) {
        BwbxUtilHelper.setShowProgressImmediately(context, false);
    }

    public static int singleFileDownload(Context context, String name) {
        // Returns whatever int BwbxUtilHelper gives for the named file.
        return BwbxUtilHelper.singleFileDownload(context, name);
    }

    public static void showDownloadRemainingRes(Context context) {
        BwbxUtilHelper.showDownloadRemainingRes(context);
    }
}
