/*
 * Runs as a queued background worker that, for each incoming intent, asks the update server for
 * newer module archives, downloads them, unpacks them and then hands further work to a separate
 * background service. onHandleIntent picks a path from the "from" extra or the action. From 1 is a
 * launch path that updates and then runs setup checks, each of which may open a prompt activity.
 * From 2 handles forwarded broadcasts and reacts to connectivity changes at most once per
 * configured interval. Two action paths forward the intent only when the module set already
 * exists. downloadUpdates queues one task per update entry and blocks on the download manager's
 * monitor until onDownloadTaskUpdate has removed every task, so the callback and the waiting loop
 * share that lock. Timestamps and server domains are kept in preferences between runs.
 */
package com.galtenor.assetsonly.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.galtenor.assetsonly.LBConfig;
import com.galtenor.assetsonly.util.SdkLog;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the download listener so the download manager reports each finished or failed task
 * back here. The three fields below are assigned at the start of every onHandleIntent call, and
 * every helper that uses them runs only after that assignment.
 */
public class BaseService extends IntentService implements DownloadManager.DownloadListener {
    private ModuleManager sdkManager;
    private DownloadManager downloadManager;
    private BaseUtil baseUtil;

    public BaseService() {
        super("BaseService");
    }

    /**
     * Re-read from the intent on each call; it only decides whether startForegroundNotification
     * runs.
     */
    private boolean foregroundRequested;

    /**
     * Creates a notification channel and a channel-bound Notification.Builder through reflection,
     * then promotes the service to the foreground using the app's own icon. Any failure, such as a
     * platform without NotificationChannel, is caught and logged, and the service keeps running
     * without a foreground notification.
     */
    private void startForegroundNotification() {
        try {
            Class notificationChannel = Class.forName("android.app.NotificationChannel");
            Constructor constructor = notificationChannel.getDeclaredConstructor(String.class, CharSequence.class,int.class);
            // Channel id "id" must match the id passed to the builder constructor below, or the
            // built notification would not belong to this channel.
            Object channelInstance = constructor.newInstance("id", "notification",NotificationManager.IMPORTANCE_LOW);
            NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Method createNC = mManager.getClass().getDeclaredMethod("createNotificationChannel", notificationChannel);
            createNC.setAccessible(true);
            createNC.invoke(mManager, channelInstance);

            Class<?> builderClass = Class.forName("android.app.Notification$Builder");
            Constructor builderConstructor = builderClass.getDeclaredConstructor(Context.class, String.class);
            Object builder = builderConstructor.newInstance(this, "id");

            Method setSmallIcon = builderClass.getDeclaredMethod("setSmallIcon", int.class);
            setSmallIcon.setAccessible(true);
            // The small icon is taken from the app's ApplicationInfo, so no drawable of its own is
            // needed; setSmallIcon returns the same builder, which is then built.
            Object builderWithIcon = setSmallIcon.invoke(builder,
                    getPackageManager().getApplicationInfo(getPackageName(), 0).icon);
            Method build = builderClass.getDeclaredMethod("build");
            build.setAccessible(true);
            Notification notification = (Notification) build.invoke(builderWithIcon);
            startForeground(97,notification);

        } catch (Exception e) {
            SdkLog.log("BaseService", "startForeground err: " + e);
        }
    }

    /**
     * Compares the stored area against the main channel id: ids below 800000 are expected with the
     * CN area, ids above it with the OVS or TW areas. Example: id 700001 with area TW opens a
     * prompt naming CN; id 900001 with area CN names OVS or TW; an id of exactly 800000, or any
     * matching pair, returns without a prompt.
     */
    private void showAreaPrompt(Context context) {
        int area = ConfigHelper.getInt(context, "SELECTED_AREA", LBConfig.AREA_CN);
        int mainChannelId = BaseUtil.getInstance(context).getMainChannelId();

        // All prompts in this class use the same activity action, limited to this package, and the
        // dialogtype extra selects what that activity shows.
        Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
        intent.setPackage(getPackageName());
        // NEW_TASK is required because the activity is started from a service context, which has
        // no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("dialogtype", 6);
        intent.putExtra("mergeErrType", 4);
        intent.putExtra("MainChId", mainChannelId);

        if (mainChannelId < 800000 && (area == LBConfig.AREA_OVS || area == LBConfig.AREA_TW)) {
            intent.putExtra("errContent", "LBConfig.AREA_CN");
        } else if (mainChannelId > 800000 && area == LBConfig.AREA_CN) {
            intent.putExtra("errContent", "LBConfig.AREA_OVS or LBConfig.AREA_TW");
        } else {
            return;
        }
        startActivity(intent);
    }

    /**
     * Prompts only when the secId is null or equals the literal "def.d". Uses the baseUtil field,
     * so it is valid only after onHandleIntent has assigned it.
     */
    private void showSecIdPrompt() {
        String secId = baseUtil.getSecId();
        if (secId == null || secId.equals("def.d")) {
            Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("dialogtype", 13);
            intent.putExtra("errMsg", "LEBIAN_SECID");
            startActivity(intent);
        }
    }

    /**
     * Prompts only for apps targeting API 24 or later, only when the USE_BWBX config flag is off,
     * and only when the support-library FileProvider class cannot be loaded. The class lookup is a
     * presence test; its result is discarded.
     */
    private void showTargetSdkPrompt() {
        ApplicationInfo info = getApplication().getApplicationInfo();
        if (info.targetSdkVersion < Build.VERSION_CODES.N) {
            return;
        }
        boolean bwbx = ConfigHelper.getBoolean(this, "USE_BWBX", false);
        if (bwbx) {
            return;
        }

        try {
            Class.forName("android.support.v4.content.FileProvider");
        } catch (ClassNotFoundException e) {
            Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("dialogtype", 6);
            intent.putExtra("errContent", "android-support-v4.jar is missing which overinstall needs");
            startActivity(intent);
        }
    }

    /**
     * Scans the app's declared providers whose class names start with the SDK package prefix and
     * reports the authority of the first one that does not start with the package name plus a
     * colon. Example: for package a.b, authority "x.y:com.p.Q" is cut at ":com" to "x.y" and
     * reported, while "a.b:com.p.Q" passes. The loop stops at the first mismatch, so at most one
     * authority is listed.
     */
    private void checkProviderAuthorities() {
        StringBuilder sb = new StringBuilder();
        String pkgName = getPackageName();
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
            } catch (Exception e) {
                // A lookup failure leaves packageInfo null, which skips the scan and shows no
                // prompt.
                SdkLog.log("BaseService", "checkAuthorities");
                e.printStackTrace();
            }
            if (packageInfo != null && packageInfo.providers != null) {
                for (ProviderInfo pi : packageInfo.providers) {
                    if (pi.name != null && pi.name.startsWith("com.galtenor")) {
                        if (pi.authority != null) {
                            if (!pi.authority.startsWith(pkgName + ":")) {
                                int end = pi.authority.indexOf(":com");
                                String authorityPrefix = end < 0 ? pi.authority : pi.authority.substring(0, end);
                                // Each entry is prefixed with CRLF so the prompt shows one
                                // authority per line.
                                sb.append("\r\n" + authorityPrefix);
                                break;
                            }
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(sb.toString())) {
                Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
                intent.setPackage(pkgName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("dialogtype", 6);
                intent.putExtra("mergeErrType", 2);
                intent.putExtra("errContent", sb.toString());
                startActivity(intent);
            }
        }
    }

    /**
     * Reports every permission in the fixed list that the manifest does not request. Missing names
     * are joined one per line with CRLF and shown together in one prompt with mergeErrType 1; if
     * nothing is missing, no prompt opens.
     */
    private void checkRequiredPermissions() {
        StringBuilder sb = new StringBuilder();
        String[] permissions = new String[]{
                "android.permission.GET_DETAILED_TASKS",
                "android.permission.REORDER_TASKS",
                "android.permission.INTERNET",
                "android.permission.WAKE_LOCK",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.GET_TASKS"
        };
        String pkgName = getPackageName();
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            PackageInfo pi = null;
            try {
                pi = packageManager.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                if (pi != null) {
                    // Arrays.asList wraps the manifest array so contains can do a linear lookup
                    // for each of the seven names.
                    List<String> requestedPermissions = Arrays.asList(pi.requestedPermissions);
                    for (String p : permissions) {
                        if (!requestedPermissions.contains(p)) {
                            sb.append("\r\n" + p);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
            intent.setPackage(pkgName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("dialogtype", 6);
            intent.putExtra("mergeErrType", 1);
            intent.putExtra("errContent", sb.toString());
            startActivity(intent);
        }

    }

    /**
     * Only tests that the flag file can be opened from assets; its content is never read.
     * AssetManager.open throws IOException for a missing file, which opens the prompt with
     * mergeErrType 3. The stream is closed in finally whenever it was opened.
     */
    private void checkLebianFlagFile() {
        InputStream flagStream = null;
        try {
            flagStream = getAssets().open("lebianFlag.xml");
            if (flagStream == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Intent intent = new Intent("com.galtenor.open.action.startPromptActivity");
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("dialogtype", 6);
            intent.putExtra("mergeErrType", 3);
            intent.putExtra("errContent", "\r\nassets/lebianFlag.xml");
            startActivity(intent);
        } finally {
            if (flagStream != null) {
                try {
                    flagStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the update list, queues one download per entry, then blocks this worker thread until
     * onDownloadTaskUpdate has removed every queued type from the download manager. Only after all
     * downloads settle is the module set prepared, and only if none exists yet. With an empty
     * list, nothing is pending, so the loop exits on its first pass.
     */
    private void downloadUpdates() {
        boolean wait = false;

        List<UpdateInfo> updateInfos = queryUpdateInfo();
        for (UpdateInfo info : updateInfos) {
            // Example: a url ending in /main_12.zip gives the save name "main_12.zip.dload" in the
            // download directory. The task keeps the UpdateInfo as its tag so the callback can
            // read the version and flag.
            String fileName = info.url.substring(info.url.lastIndexOf('/') + 1) + ".dload";
            DownloadTask task = new DownloadTask(info.type, info.url, info.md5, sdkManager.getDownloadDir() + fileName, this, info);
            downloadManager.addTask(task);
        }
        // Loops because notifyAll fires once per finished task; the waiter re-checks every type
        // and waits again until none is pending.
        do {
            wait = false;
            // checked and waited on under the lock that onDownloadTaskUpdate notifies with, so a
            // task that ends in between cannot be missed
            synchronized (downloadManager) {
                for (UpdateInfo info : updateInfos) {
                    SdkLog.log("BaseService", "type=" + info.type + " status=" + downloadManager.getStatus(info.type));
                    // a non-zero status means the task is still registered with the manager
                    if (downloadManager.getStatus(info.type) != 0) {
                        wait = true;
                        break;
                    }
                }
                if (wait) {
                    try {
                        // wait releases the monitor so onDownloadTaskUpdate can enter its
                        // synchronized block. An interrupt is only logged, and the loop then
                        // re-checks.
                        downloadManager.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (wait);

        // Runs after all downloads have ended, so any archives unpacked by the callback are
        // already in place.
        if (!sdkManager.sdkExists()) {
            sdkManager.prepareSdk();
        }
    }

    /**
     * Asks the API endpoint for server domains and stores the sn and ln attributes of each dlist
     * element as sDomain and lDomain, along with the current time as last_time. An empty or absent
     * attribute keeps the stored value, but the timestamp is written for every dlist element. Any
     * network or parse error is swallowed, keeping the old values.
     */
    private void checkDomain() {
        SdkLog.log("BaseService", "checkDomain entered");
        StringBuilder sb = new StringBuilder(baseUtil.getApiUrl());
        sb.append("?chid=" + baseUtil.getMainChannelId());
        try {
            // If encoding fails, the cpmeta parameter is left out and the request still goes out.
            sb.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8"));
        } catch (Exception e) {
        }
        sb.append("&type=" + baseUtil.getPlatformType());
        sb.append("&sdkver=" + baseUtil.getSdkVersion());
        String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
        if (uid != null) {
            sb.append("&uid=" + uid);
        }

        try {
            HttpResponse res = NetworkUtil.httpGet(sb.toString());
            if (res.statusCode == HttpURLConnection.HTTP_OK) {
                String resp = res.content;
                ByteArrayInputStream is = new ByteArrayInputStream(resp.getBytes());

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if (tag.equalsIgnoreCase("dlist")) {
                                String sDomain = parser.getAttributeValue("", "sn");
                                String lDomain = parser.getAttributeValue("", "ln");
                                SdkLog.log("BaseService", "replace sDomain:" + sDomain + " lDomain:" + lDomain);
                                if (sDomain != null && sDomain.length() > 0) {
                                    PreferencesHelper.putString(this, "lebian_module_base", "sDomain", sDomain);
                                }
                                if (lDomain != null && lDomain.length() > 0) {
                                    PreferencesHelper.putString(this, "lebian_module_base", "lDomain", lDomain);
                                }
                                // last_time is read by queryUpdateInfo, which drops both stored
                                // domains once this time is more than an hour old.
                                PreferencesHelper.putLong(this, "lebian_module_base", "last_time", System.currentTimeMillis());
                            }
                            break;
                    }
                    event = parser.next();
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server's update entries, or an empty list when the check ran too recently or any
     * step fails. The call is throttled by chksdk_interval (default 10000 ms): with a last check
     * at t, a call at t+4000 returns empty without touching the network. The attempt time is saved
     * before the request, so a failed request still counts toward the throttle.
     */
    private List<UpdateInfo> queryUpdateInfo() {
        SdkLog.log("BaseService", "queryUpdateInfo entered..");
        long lastTime = PreferencesHelper.getLong(this, "lebian_module_base", "last_time", 0);
        long cur = System.currentTimeMillis();
        // 60 * 60 * 1000 is 3,600,000 ms, one hour since checkDomain last wrote last_time.
        if ((cur - lastTime) > (60 /*min*/ * 60 * 1000)) {
            PreferencesHelper.remove(this, "lebian_module_base", "sDomain");
            PreferencesHelper.remove(this, "lebian_module_base", "lDomain");
        }

        List<UpdateInfo> updateInfos = new ArrayList<UpdateInfo>();
        long chkSdkInterval = PreferencesHelper.getLong(this, "lebian_module_base", "chksdk_interval", 10000);
        // Math.abs treats a stored time in the future like one in the past, so a clock moved back
        // by more than the interval does not block checks.
        if (Math.abs(cur - PreferencesHelper.getLong(this, "lebian_module_base", "last_chksdk", 0)) < chkSdkInterval) {
            return updateInfos;
        }
        // Stored before the request is made, so a slow or failing request cannot cause a second
        // check within the interval.
        PreferencesHelper.putLong(this, "lebian_module_base", "last_chksdk", cur);


        StringBuilder sb = new StringBuilder();
        sb.append(baseUtil.getUrlRoot());
        sb.append("chksdkupdate.php");
        sb.append("?chid=" + baseUtil.getMainChannelId());
        sb.append("&sdkver=" + baseUtil.getSdkVersion());
        sb.append("&mainver=" + baseUtil.getMainVersion());
        sb.append("&compver=" + baseUtil.getVmVersion());
        sb.append("&mustver=" + baseUtil.getMustVersion());
        try {
            // URLEncoder encodes a real '+' as %2B, so every '+' left in its output stands for a
            // space; swapping each for %20 keeps the value the same under either query decoding
            // rule.
            sb.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&type=" + baseUtil.getPlatformType());
            sb.append("&pkg=" + getPackageName());
            sb.append("&vercode=" + URLEncoder.encode(String.valueOf(baseUtil.getApkVersionCode(getPackageResourcePath())), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&api=" + Build.VERSION.SDK_INT);
            sb.append("&release=" + Build.VERSION.RELEASE);

            String uid = PreferencesHelper.getString(this, "lebian_module_userinfo", "uid", null);
            if (uid != null) {
                sb.append("&uid=" + uid);
            }

            // The property is sent only when it reads x86; on any other device Build.CPU_ABI is
            // sent instead.
            String abi = BaseUtil.getSystemProperty("ro.product.cpu.abi");
            sb.append("&abi=" + URLEncoder.encode(
                    !"x86".equalsIgnoreCase(abi) ? android.os.Build.CPU_ABI : abi, "UTF-8"
            ).replaceAll("\\+", "%20"));
            sb.append("&abi2=" + URLEncoder.encode(android.os.Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist32=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist64=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&manufacturer=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&product=" + URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));

            // On a non-200 status, checkDomain refreshes the stored domains and the request is
            // retried once. The query part starting at chksdkupdate.php is cut from the first url
            // and appended to a freshly read getUrlRoot, so only the root changes.
            HttpResponse response = NetworkUtil.httpGet(sb.toString());
            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                checkDomain();
                String urlBuild = sb.toString();
                urlBuild = urlBuild.substring(urlBuild.indexOf("chksdkupdate.php"), urlBuild.length());
                response = NetworkUtil.httpGet(baseUtil.getUrlRoot() + urlBuild);
            }

            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                String resp = response.content;
                ByteArrayInputStream is = new ByteArrayInputStream(resp.getBytes());

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            // An info element becomes an entry only if all six attributes are
                            // present. A non-numeric vcode or vsize throws, which ends parsing and
                            // returns the entries collected so far.
                            if (tag.equalsIgnoreCase("info")) {
                                String type = parser.getAttributeValue(null, "tp");
                                String flag = parser.getAttributeValue(null, "flag");
                                String url = parser.getAttributeValue(null, "source");
                                String vcode = parser.getAttributeValue(null, "vcode");
                                String vsize = parser.getAttributeValue(null, "vsize");
                                String vmd5 = parser.getAttributeValue(null, "vmd5");
                                if (type != null && flag != null && url != null && vcode != null && vsize != null && vmd5 != null) {
                                    SdkLog.log("BaseService", "queryUpdateInfo flag=" + flag + ", source=" + url + ", vcode=" + vcode +
                                            ", vsize=" + vsize + ", vmd5=" + vmd5 + ", type=" + type);
                                    UpdateInfo info = new UpdateInfo(type, flag, url, Integer.parseInt(vcode), Long.parseLong(vsize), vmd5);
                                    updateInfos.add(info);
                                }
                            }
                            break;
                    };
                    event = parser.next();
                }

                is.close();
            }
        } catch (Exception e) {
            SdkLog.log("BaseService", "queryUpdateInfo e=" + e);
            e.printStackTrace();
        }

        return updateInfos;
    }

    /**
     * Called by the download manager with a task whose status has changed. For a finished task, it
     * records the version and flag under the module type, unpacks the archive, saves versions and
     * deletes the archive; a failed task only has its file deleted. Whatever the status, the task
     * is then removed and waiters are woken, which is what lets downloadUpdates leave its loop.
     */
    @Override
    public void onDownloadTaskUpdate(DownloadTask task) {
        // 4: download finished, 5: download failed
        if (task.status == DownloadTask.DONE) {
            UpdateInfo info = (UpdateInfo)task.tag;
            ModuleManager manager = ModuleManager.getInstance(this);

            // choose the target directory by module type and record the new version
            String destDir;
            // Any type other than main or must is treated as vm, so an unknown type still unpacks
            // into vm/ and sets the vm version.
            if (task.type.equals("main")) {
                destDir = sdkManager.getDownloadDir() + "main/";
                manager.setMainVer(info.version);
                manager.setMainFlag(info.flag);
            } else if (task.type.equals("must")) {
                destDir = sdkManager.getDownloadDir() + "must/";
                manager.setMustVer(info.version);
                manager.setMustFlag(info.flag);
            } else {
                destDir = sdkManager.getDownloadDir() + "vm/";
                manager.setVMVer(info.version);
                manager.setVMFlag(info.flag);
            }

            // unzip the downloaded archive
            File dir = new File(destDir);
            // mkdirs creates the whole path if needed and does nothing harmful when it already
            // exists.
            dir.mkdirs();
            File zip = new File(task.savePath);
            try {
                BaseUtil.unzip(zip, destDir);
                // saveVersions runs only after unzip returns without error.
                manager.saveVersions(false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Deleted in finally, so the archive is removed after success and failure alike.
                zip.delete();
            }
            SdkLog.log("BaseService", "finish " + task.type);
        } else if (task.status == DownloadTask.FAILED) {
            File zip = new File(task.savePath);
            zip.delete();
        }
        // Removing the task and notifying under the same monitor that downloadUpdates waits on
        // means its status re-check always sees the removal.
        synchronized (downloadManager) {
            downloadManager.removeTask(task.type);
            downloadManager.notifyAll();
        }
    }

    @Override
    public void onDestroy() {
        SdkLog.log("BaseService", "onDestroy");
        // Removes the foreground notification, if one was set, before the worker shuts down.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * IntentService runs this on its worker thread once per queued intent, so the blocking
     * downloads here stall only that thread. A null intent is ignored before any field is set.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        foregroundRequested = intent.getBooleanExtra("startForground", false);
        SdkLog.log("BaseService", "onStartCommand:startForground= " + foregroundRequested);
        if (foregroundRequested) {
            startForegroundNotification();
        }

        // Assigned here, before any branch, because every helper method reads these fields.
        baseUtil = BaseUtil.getInstance(getApplicationContext());
        downloadManager = DownloadManager.getInstance();
        sdkManager = ModuleManager.getInstance(getApplicationContext());

        int from = intent.getIntExtra("from", 0);
        String action = intent.getAction();
        SdkLog.log("BaseService", "from=" + from + ", action=" + action);
        // Module presence is recorded before downloadUpdates, which may prepare the modules
        // itself. If the set was missing, the background starts with startGame, plus startQuery
        // unless AUTO_CHECK_NEWVER_ONSTART is false; otherwise this intent is forwarded to
        // RescueService. When offline, both steps are skipped but the checks below still run.
        if (from == 1) {
            boolean sdkMissing = !sdkManager.sdkExists();
            if (NetworkUtil.isConnected(this)) {
                downloadUpdates();
                if (sdkMissing) {
                    Bundle extraSetting = new Bundle();
                    extraSetting.putBoolean("startGame", true);
                    if (ConfigHelper.getBoolean(this, "AUTO_CHECK_NEWVER_ONSTART", true)) {
                        extraSetting.putBoolean("startQuery", true);
                    }
                    sdkManager.startBg(extraSetting);
                } else {
                    try {
                        Intent bgIntent = new Intent("com.galtenor.assetsonly.action.BGService");
                        bgIntent.putExtra("target", "RescueService");
                        bgIntent.putExtra("intent", intent);
                        bgIntent.setPackage(getPackageName());
                        BaseUtil.startService(bgIntent, this);
                    } catch (Exception e) {
                        SdkLog.log("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                    }
                }
            }
            // These checks run on every from-1 intent, each on its own, so several prompts can
            // open in turn.
            checkRequiredPermissions();
            checkProviderAuthorities();
            checkLebianFlagFile();
            showAreaPrompt(this);
            showSecIdPrompt();
            showTargetSdkPrompt();
        } else if (from == 2) {
            // A from-2 intent carries the original broadcast as its "intent" extra; its action
            // decides the branch.
            Intent fwIntent = intent.getParcelableExtra("intent");
            String fwAction = fwIntent.getAction();
            SdkLog.log("BaseService", "forwarded action=" + fwAction);
            if (fwAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                SdkLog.log("BaseService", "connected=" + NetworkUtil.isConnected(this));
                if (!NetworkUtil.isConnected(this)) {
                    return;
                }

                long lastTime = PreferencesHelper.getLong(this, "lebian_module_base", "last_chk_nw", 0);
                long curTime = System.currentTimeMillis();
                int nwInterval = PreferencesHelper.getInt(this, "lebian_module_base", "nw_interval", 60);
                // nw_interval is in minutes (default 60). With the default, a connectivity change
                // within 3,600,000 ms of the last accepted one is ignored.
                if (curTime - lastTime <= nwInterval * 60 * 1000) {
                    return;
                }
                // Stored before downloading, so a later event inside the window is dropped even if
                // this update fails.
                PreferencesHelper.putLong(this, "lebian_module_base", "last_chk_nw", curTime);

                downloadUpdates();

                if (sdkManager.sdkExists()) {
                    Bundle b = new Bundle();
                    b.putBoolean("checkPeriod", true);
                    sdkManager.startBg(b);

                    // The download-all service starts only when the app's own package is not on
                    // top and the trial check returns true.
                    if (!BaseUtil.isOwnPackageOnTop(this) && BaseUtil.isTrialVersion(this)) {
                        try {
                            Intent bwbxIntent = new Intent("com.galtenor.open.action.bwbxdla");
                            bwbxIntent.setPackage(getPackageName());
                            bwbxIntent.putExtra("netChange", true);
                            BaseUtil.startService(bwbxIntent, this);
                        } catch (Exception e) {
                            SdkLog.log("BaseService", "startBG ACT_BWBX_DOWLOADALL e=" + e);
                        }
                    }
                }
            } else if (sdkManager.sdkExists()) {
                try {
                    Intent bgIntent = new Intent("com.galtenor.assetsonly.action.BGService");
                    bgIntent.putExtra("target", "ReceiverService");
                    bgIntent.putExtra("intent", fwIntent);
                    bgIntent.setPackage(getPackageName());
                    BaseUtil.startService(bgIntent, this);
                } catch (Exception e) {
                    SdkLog.log("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                }
            }
        } else if (action != null && action.equals("com.galtenor.kxqp.platform.action.CRASH_REPORT")) {
            if (sdkManager.sdkExists()) {
                try {
                    Intent bgIntent = new Intent("com.galtenor.assetsonly.action.BGService");
                    bgIntent.putExtra("target", "CrashReportService");
                    bgIntent.putExtra("intent", intent);
                    bgIntent.setPackage(getPackageName());
                    BaseUtil.startService(bgIntent, this);
                } catch (Exception e) {
                    SdkLog.log("BaseService", "startBG CRASH_REPORT_SERVICE_ACTION e=" + e);
                }
            }
        } else if (action != null && action.equals("com.galtenor.assetsonly.action.BaseService")) {
            if (sdkManager.sdkExists()) {
                String target = null;
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("wakeup")) {
                        target = "StartQueryService";
                    }
                }
                try {
                    Intent bgIntent = new Intent("com.galtenor.assetsonly.action.BGService");
                    if (target != null) {
                        bgIntent.putExtra("target", target);
                    }
                    bgIntent.putExtra("intent", intent);
                    bgIntent.setPackage(getPackageName());
                    BaseUtil.startService(bgIntent, this);
                } catch (Exception e) {
                    SdkLog.log("BaseService", "startBG ACTION_BGSERVICE_GENERIC e=" + e);
                }
            }
        }

    }
}
