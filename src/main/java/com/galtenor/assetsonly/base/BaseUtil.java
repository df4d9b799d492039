/*
 * Collects Android helpers for an SDK runtime: zip extraction confined to a target directory, file
 * hashing and recursive deletion, reading manifest meta-data and preferences to build channel ids
 * and service URLs, and inspecting or shutting down this app's activities, services and processes.
 * Instance methods need the Context held by a lazily created singleton, which keeps the context
 * from the first getInstance call. The URL builders share one area setting read through
 * ConfigHelper, and a domain stored in preferences replaces the area-derived host. Several helpers
 * reach hidden framework classes by reflection and swallow failures, returning an empty, null or
 * default value instead.
 */
package com.galtenor.assetsonly.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.assetsonly.LBConfig;
import com.galtenor.assetsonly.util.SdkLog;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BaseUtil {

    public static final String TAG = BaseUtil.class.getSimpleName();

    /**
     * Context captured by the first getInstance call; every instance method reads the manifest,
     * preferences and system services through it.
     */
    private Context context;

    private static BaseUtil instance;

    private BaseUtil(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; after that the context
     * argument is ignored.
     */
    public static synchronized BaseUtil getInstance(Context context) {
        if(instance == null) {
            instance = new BaseUtil(context);
        }
        return instance;
    }

    /**
     * Extracts every entry under targetDir, rejecting any entry whose canonical path falls outside
     * it. A rejected entry, or one that fails to extract, closes the archive and throws, but files
     * already extracted stay on disk.
     */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        int BUFF_SIZE = 1024;
        // The trailing separator lets entry names be appended directly, e.g. "/data/x" and entry
        // "a/b.txt" give "/data/x/a/b.txt".
        targetDir = (targetDir.endsWith(File.separator)? targetDir : (targetDir + File.separator));
        // Canonical form resolves ".." segments and symlinks, giving the reference every
        // containment check compares against.
        String basePath = new File(targetDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipFile);
        //unzip
        for(Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();

            if(entry.isDirectory()) {
                String dir = targetDir + entry.getName();
                File dirFile = new File(dir);
                String dirPath = dirFile.getCanonicalPath();
                // A directory entry such as "./" resolves to the base itself, which isInsideDir
                // rejects because it demands a trailing separator, so equality is accepted
                // separately.
                if (!dirPath.equals(basePath) && !isInsideDir(basePath, dirFile)) {
                    zip.close();
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                dirFile.mkdir();
            } else {
                File file = new File(targetDir + entry.getName());
                // Both the final name and the temporary ".tmp" name are checked, because bytes are
                // written under the temporary name before the rename.
                if (!isInsideDir(basePath, file)
                        || !isInsideDir(basePath, new File(targetDir + entry.getName() + ".tmp"))) {
                    zip.close();
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                // Parent directories are created here because a file entry may come before, or
                // without, its directory entry.
                file.getParentFile().mkdirs();
                // Writing to a sibling ".tmp" file means the final name only appears once the copy
                // has finished.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetDir + entry.getName() + ".tmp"));
                     BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry))) {
                    int count;
                    byte[] buff = new byte[BUFF_SIZE];
                    while((count = bis.read(buff, 0, BUFF_SIZE)) != -1) {
                        bos.write(buff, 0, count);
                    }
                    // Flush and close (at the end of this block) must come before the rename, or
                    // buffered bytes could be missing from the renamed file.
                    bos.flush();
                } catch (IOException e) {
                    zip.close();
                    throw e;
                }

                // Any file already at the final name is removed first so it does not stand in the
                // way of the rename.
                file.delete();
                File tmpFile = new File(targetDir + entry.getName() + ".tmp");
                tmpFile.renameTo(file);
            }
        }
        zip.close();
    }

    private static boolean isInsideDir(String basePath, File file) throws IOException {
        // Requiring the separator stops sibling names from matching: with base "/data/x", the path
        // "/data/xy/f" fails the prefix "/data/x/".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * 判断是否是试用版，即判断是否存在file:android_asset/tryflag文件
     * @param context
     * @return true表示试用版
     */
    public static boolean isTrialVersion(Context context) {
        try {
            context.getAssets().open("tryflag");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteRecursively(File dir) {
        // Children are deleted depth-first; the first one that cannot be deleted stops the walk
        // and returns false, leaving the rest on disk.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // Files, empty directories and directories whose listing returns null all reach this
        // single delete.
        return dir.delete();
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is loaded and invoked reflectively.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method m = clazz.getDeclaredMethod("get", String.class, String.class);
            m.setAccessible(true);
            // With "" as the default, an unset property and any reflection failure both reach the
            // caller as "".
            String ret = (String) m.invoke(null, key, "");
            if(null != ret) {
                return ret;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public int getSdkVersion() {
        return BuildInfo.SDK_VERSION;
    }
    public int getMainVersion() {
        return ModuleManager.getInstance(context).getMainVer();
    }
    public int getVmVersion() {
        return ModuleManager.getInstance(context).getVMVer();
    }

    public int getMustVersion() {
        return ModuleManager.getInstance(context).getMustVer();
    }

    public int getMainChannelId() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo lbAppInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If metaData is null or the package lookup fails, the exception becomes a
            // RuntimeException; an absent key yields 0 from Bundle.getInt.
            return lbAppInfo.metaData.getInt("MainChId");
        } catch (Exception e) {
            throw new RuntimeException("No meta-data MainChId found in manifest");
        }
    }

    /**
     * 获取客户渠道编号
     */
    public String getClientChannelId() {
        String id = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo lbAppInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reading as Object first accepts both string and numeric meta-data values.
            Object value = lbAppInfo.metaData.get("ClientChId");
            id = value == null ? null : String.valueOf(value);
            if (id == null) {
                //尝试下integer
                int intId = lbAppInfo.metaData.getInt("ClientChId", -123456);
                // The sentinel marks "key absent": getInt returns -123456 only when no int is
                // stored, leaving id null so the method falls back to "0".
                if (intId != -123456) {
                    id = String.valueOf(intId);
                }
            }
        } catch (Exception e) {
            SdkLog.log(TAG, "getClientChId e:" + e);
        }
        if (id == null) {
            id = "0";
        }
        // Trimming means a value such as " 42 " is returned as "42".
        return id.trim();
    }

    /**
     * 判断当前app是否运行在前台
     * @param context
     * @return 是否运行在前台
     */
    public static boolean isOwnPackageOnTop(Context context) {
        // Only the single top task is checked; an empty task list or empty package name leaves the
        // result false.
        boolean isOwnPackageTop = false;
        //判断当前应用是否运行在顶层

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runTaskInfo = am.getRunningTasks(1);
        if (!runTaskInfo.isEmpty()) {
            //判断是否为app的包名

            String runPackageName = runTaskInfo.get(0).topActivity.getPackageName();
            SdkLog.log(TAG, "runPackageName=" + runPackageName);
            if (runPackageName.length() > 0) {
                if (runPackageName.equals(context.getPackageName())) {
                    isOwnPackageTop = true;
                }
            }
        }
        return isOwnPackageTop;
    }

    /**
     * 获取指定文件的md5序列码
     * @param filePath
     * @return
     */
    public static String getFileMd5(String filePath) {

        //1. If the filePath is null or length is 0, return null directly.
        if (null == filePath || filePath.length() == 0) {
            return null;
        }
        //2. If the file doesn't exist, return null too.
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        //3. Get the MessageDigest instance.
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        //4. Read the file into buffer.
        int len = 0;
        byte[] buffer = new byte[1024];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read failure returns null, the same as an empty path or a missing file, so callers
            // cannot tell these apart.
            return null;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {

            }
        }
        //5. Translate the result to hex.
        byte[] result = messageDigest.digest();
        StringBuffer md5Buffer = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero:
            // byte 0x0a gives 266, "10a", then "0a".
            md5Buffer.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }
        return md5Buffer.toString();
    }

    public String getApiUrl() {
        String head;
        switch (ConfigHelper.getInt(context, "SELECTED_AREA", LBConfig.AREA_CN)) {
            case LBConfig.AREA_OVS:
                head = "domainovs";
                break;
            case LBConfig.AREA_TW:
                head = "domainovstw";
                break;
            case LBConfig.AREA_SG:
                head = "domainsg";
                break;
            default:
                head = "domain";
                break;
        }
        return "http://" + head + ".api-host.example/getbk.php";
    }

    public String getLogUrl() {
        String lUrl = PreferencesHelper.getString(context, "lebian_module_base", "lDomain", null);
        int areaFlag = ConfigHelper.getInt(context, "SELECTED_AREA", LBConfig.AREA_CN);
        // A stored lDomain, when non-empty, replaces the whole host; otherwise host and domain
        // tail are derived from the area.
        if(TextUtils.isEmpty(lUrl)) {
            String domainTail;
            switch (areaFlag) {
                case LBConfig.AREA_OVS:
                case LBConfig.AREA_TW:
                case LBConfig.AREA_SG:
                    domainTail = "sdk-host-intl.example";
                    break;
                default:
                    domainTail = "sdk-host.example";
                    break;
            }
            String head;
            switch (areaFlag) {
                case LBConfig.AREA_TW:
                    head = "logtw";
                    break;
                case LBConfig.AREA_SG:
                    head = "logsg";
                    break;
                default:
                    head = "log";
                    break;
            }
            return "http://" + head + "." + domainTail + "/";
        } else {
            return "http://" + lUrl + "/";
        }

    }

    public String getSecId() {
        String id = null;
        try {
            // Lookup order is the stored preference, then manifest meta-data, then "def.d"; a
            // stored value is returned untrimmed, only the manifest value is trimmed.
            id = PreferencesHelper.getString(context, "lebian_module_extractinfo", "LEBIAN_SECID", null);
            if(id == null) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo lbAppInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = lbAppInfo.metaData;
                if (metaData.containsKey("LEBIAN_SECID")) {
                    id = String.valueOf(metaData.get("LEBIAN_SECID"));
                    id = id.trim();
                }
            }
        } catch (Exception e) {
            // A null metaData bundle or failed package lookup lands here and leaves id null, so
            // "def.d" is used.
            e.printStackTrace();
        }
        // An empty stored string also falls back to "def.d", not just a missing one.
        if (id == null || id.length() == 0) {
            id = "def.d";
        }
        return id;
    }

    public String getUrlRoot() {
        // The default subdomain suffix is "r".
        return getUrlRoot("r");
    }

    public String getUrlRoot(String sub) {
        String sUrl = PreferencesHelper.getString(context, "lebian_module_base", "sDomain", null);
        int areaFlag = ConfigHelper.getInt(context, "SELECTED_AREA", LBConfig.AREA_CN);
        // As in getLogUrl, a non-empty stored sDomain replaces the derived host entirely and sub
        // is ignored.
        if(TextUtils.isEmpty(sUrl)) {
            String domainTail;
            switch (areaFlag) {
                case LBConfig.AREA_OVS:
                case LBConfig.AREA_TW:
                case LBConfig.AREA_SG:
                    domainTail = "sdk-host-intl.example";
                    break;
                default:
                    domainTail = "sdk-host.example";
                    break;
            }
            String head;
            switch (areaFlag) {
                case LBConfig.AREA_TW:
                    head = "sdktw";
                    break;
                case LBConfig.AREA_SG:
                    head = "sdksg";
                    break;
                default:
                    head = getSecId() + sub;
                    break;
            }
            return "http://" + head + "." + domainTail + "/";
        } else {
            return "http://" + sUrl + "/";
        }
    }

    public static ClassLoader getAppClassLoader(Context context) {
        // Prefers the application context's loader and falls back to the given context's own when
        // none is available.
        if(context.getApplicationContext() != null) {
            return context.getApplicationContext().getClassLoader();
        } else {
            return context.getClassLoader();
        }
    }

    /**
     * Writes single values into a named preference file and commits them synchronously, retrying
     * failed commits.
     */
    public static class SharedPrefsWriter {
        private SharedPreferences prefs = null;
        private SharedPreferences.Editor editor = null;
        int retryCount = 0;

        public SharedPrefsWriter(Context context, String prefName) {
            prefs = context.getSharedPreferences(prefName,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            // One editor is created per writer and reused by every saveValue call, so puts from
            // earlier calls remain in it until committed.
            editor = prefs.edit();
        }

        public boolean saveValue(String key, Object value) {
            // A value of any other type, including null, puts nothing, but the commit below still
            // runs.
            if(value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
            else if(value instanceof Float) {
                editor.putFloat(key, (Float) value);
            }
            else if(value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            }
            else if(value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
            else if(value instanceof String) {
                editor.putString(key, (String) value);
            }

            // commit is retried up to three times in total
            boolean committed;
            // Trace when every commit fails: tries one, two and three with retryCount rising to 1,
            // 2 and 3, then 3 < 3 is false and the loop ends.
            do {
                committed = editor.commit();
            } while (!committed && ++retryCount < 3);
            // Resetting lets the next saveValue call get its own three tries.
            retryCount = 0;
            return committed;
        }
    }

    public static boolean isForeground(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop up, the top-task check only runs after finding a process with this app's
        // uid at IMPORTANCE_FOREGROUND; below Lollipop the top task alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int myuid = android.os.Process.myUid();
            List<ActivityManager.RunningAppProcessInfo> runappsList = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> itr = runappsList.iterator();
            while (itr.hasNext()) {
                ActivityManager.RunningAppProcessInfo app = itr.next();
                if (app.uid == myuid && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                    if (!taskList.isEmpty()) {
                        ComponentName componentName = taskList.get(0).topActivity;
                        String pkg = componentName.getPackageName();
                        // The top activity counts as foreground when it belongs to this package,
                        // to one of three listed outside packages, or its class name contains
                        // "GrantPermissionsActivity".
                        boolean countsAsFront = pkg.equals(context.getPackageName())
                                || pkg.equals("com.gionee.gsp")
                                || pkg.equals("com.xiaomi.gamecenter.sdk.service")
                                || pkg.equals("com.huawei.gamebox")
                                || componentName.getClassName().contains("GrantPermissionsActivity");
                        if (countsAsFront) {
                            SdkLog.log(TAG, "is forwardground pkg=" + pkg);
                            // Returns on the first match; a non-matching top task is only logged
                            // and the search continues with the next process.
                            return true;
                        } else {
                            SdkLog.log(TAG, "top=" + componentName.getClassName() + ", pkg=" + pkg);
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (!taskList.isEmpty()) {
                ComponentName componentName = taskList.get(0).topActivity;
                String pkg = componentName.getPackageName();
                boolean countsAsFront = pkg.equals(context.getPackageName())
                        || pkg.equals("com.gionee.gsp")
                        || pkg.equals("com.xiaomi.gamecenter.sdk.service")
                        || pkg.equals("com.huawei.gamebox")
                        || componentName.getClassName().contains("GrantPermissionsActivity");
                if (countsAsFront) {
                    SdkLog.log(TAG, "is forwardground pkg=" + pkg);
                    return true;
                } else {
                    SdkLog.log(TAG, "top=" + componentName.getClassName() + ", pkg=" + pkg);
                }
            }
        }
        SdkLog.log(TAG, "is not forwardground");
        return false;
    }

    public static Activity getTopActivity() {
        Activity result = null;
        try {
            // Reads ActivityThread's private mActivities map reflectively; any failure is logged
            // and null returned.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for(Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record whose paused flag is false, in the map's iteration order, is
                // taken; if all are paused the result stays null.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    result = (Activity)activityField.get(activityRecord);
                    break;
                }
            }
        } catch(Exception e) {
            SdkLog.log(TAG, "getTopActivity");
            e.printStackTrace();
        }
        return result;
    }

    public static String getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            // Returns the class name of the top task's top activity, or null when no task is
            // reported.
            return runningTaskInfos.get(0).topActivity.getClassName();
        }
        return null;
    }

    public static void finishActivitys() {
        // getAllActivities returns an empty list when reflection fails, in which case nothing is
        // finished.
        List<Activity> acs = getAllActivities();
        for(Activity ac : acs) {
            SdkLog.log(TAG, "gactivity:" + ac);
            ac.finish();
        }
    }

    public static boolean isLandscape(Context context, String name) {
        // -1 marks "lookup failed"; it is also the value of
        // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so an activity without a fixed orientation
        // takes the same path.
        int orientation = -1;
        try {
            ComponentName cn = new ComponentName(context.getPackageName(), name);
            PackageManager packageManager = context.getPackageManager();
            ActivityInfo aInfo = packageManager.getActivityInfo(cn, PackageManager.MATCH_DEFAULT_ONLY);
            orientation = aInfo.screenOrientation;

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SwitchView", "isLandscape: err");
            e.printStackTrace();
        }

        Log.d("SwitchView", "orientation : " + orientation);
        // Without a declared orientation, the current resource configuration decides.
        if (orientation == -1) {
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            } else {
                return false;
            }
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    public static List<Activity> getAllActivities() {
        // Records are read in the map's iteration order; if reflection fails partway, the
        // activities collected so far are still returned.
        List<Activity> result = new ArrayList<>();
        Object activityThread = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            activityThread = currentActivityThreadMethod != null ?
                    currentActivityThreadMethod.invoke(null) : null;
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for(Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                result.add((Activity)activityField.get(activityRecord));
            }
        } catch(Exception e) {
            SdkLog.log(TAG, "getTopActivitys");
            e.printStackTrace();
        }
        return result;
    }

    public static void killGameProcesses(Context context) {
        try {
            // Services are stopped before processes are killed.
            BaseUtil.stopOtherServices(context);
            int uid = android.os.Process.myUid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pis = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo pi : pis) {
                if(pi.uid == uid) {
                    SdkLog.log(TAG, "alive " + pi.processName + ", pid=" + pi.pid);
                    // Processes whose names contain ":lebian." or end in ":lbcore" or ":lbmain"
                    // are kept; the calling process is not skipped by pid, only by this name test.
                    if(pi.processName.contains(":lebian.") || pi.processName.endsWith(":lbcore") || pi.processName.endsWith(":lbmain")) {
                        continue; //跳过多开进程 和 core进程
                    }
                    android.os.Process.killProcess(pi.pid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopOtherServices(Context context) {
        try {
            int uid = android.os.Process.myUid();
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 3000 running services are requested.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(3000);//取3000个就差不多了
            for(ActivityManager.RunningServiceInfo service : serviceList) {
                if(service.uid == uid) {
                    // Uses the same process-name exclusions as killGameProcesses; every other
                    // service with this app's uid is stopped by its component name.
                    if(service.process.contains(":lebian.") || service.process.endsWith(":lbcore") || service.process.endsWith(":lbmain")) {
                        //多开和LBCore和lbmain不杀
                        continue;
                    }
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    context.stopService(intent);
                    SdkLog.log(TAG,  "stop services in pid=" + service.pid + ", pname=" + service.process);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void startService(Intent intent, Context context) {
        // Only when both the device and the app target API 26 or higher does a background caller
        // start the service as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            if (!isForeground(context)) {
                // The "startForground" extra is set before the attempt and stays set if reflection
                // fails and the plain startService below runs instead.
                intent.putExtra("startForground",true);
                try {
                    SdkLog.log(TAG, "startForegroundService: ");
                    Class clzz = Class.forName("android.content.Context");
                    // Looked up reflectively, so the call also compiles where Context has no
                    // startForegroundService.
                    Method startForgroundService = clzz.getDeclaredMethod("startForegroundService", Intent.class);
                    startForgroundService.setAccessible(true);
                    startForgroundService.invoke(context, intent);
                    return;
                } catch (Exception e) {
                    SdkLog.log(TAG, "startForegroundService err");
                    e.printStackTrace();
                }
            }
        }
        context.startService(intent);
    }

    public static boolean isBwbxEnabled(Context context) {
        return ConfigHelper.getBoolean(context, "USE_BWBX", false);
    }

    /**
     * Returns BuildInfo.PLATFORM_TYPE unless the USE_BWBX flag (default false) is set, then
     * PLATFORM_TYPE_BWBX.
     */
    public int getPlatformType() {
        if (!isBwbxEnabled(context)) {
            return BuildInfo.PLATFORM_TYPE;
        } else {
            return BuildInfo.PLATFORM_TYPE_BWBX;
        }
    }

    public static void switchToDownloadFullRes(Context context) {
        // Defaults: type 1 and no display bundle.
        switchToDownloadFullRes(context, 1);
    }

    public static void switchToDownloadFullRes(Context context, int type) {
        switchToDownloadFullRes(context, type, null);
    }

    public static void switchToDownloadFullRes(Context context, int type, Bundle display) {
        SdkLog.log(TAG, "switchToDownloadFullRes enter");
        try {
            // Loaded through the app class loader without initializing it; the static invoke below
            // then runs GameUtil.switchToDownloadFullRes, and any failure is only printed.
            Class clzz = Class.forName("com.galtenor.assetsonly.main.GameUtil", false,
                    getAppClassLoader(context));
            Method method = clzz.getDeclaredMethod("switchToDownloadFullRes",
                    Context.class, int.class, Bundle.class);
            method.setAccessible(true);
            method.invoke(null, context, type, display);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getApkVersionCode(String apkPath) {
        // Uses meta-data and skips the marker file.
        return getApkVersionCode(apkPath, false);
    }

    public int getApkVersionCode(String apkPath, boolean ignoreMetaData) {
        return getApkVersionCode(apkPath, ignoreMetaData, false);
    }

    /**
     * readMarkerFile=true enables the LEBIAN_VERCODE.MF check. Returns -1 only when the file is
     * missing.
     */
    public int getApkVersionCode(String apkPath, boolean ignoreMetaData, boolean readMarkerFile) {
        int metaCode = 0;
        if(!new File(apkPath).exists()) {
            return -1;
        }
        if (readMarkerFile) {
            //优先检测标记文件
            InputStream is = null;
            BufferedReader br = null;
            ZipFile apkZip = null;
            try {
                // For the running app's own APK the marker is read from its assets; for any other
                // path it is read from the zip entry under "assets/".
                if (apkPath.equals(context.getPackageResourcePath())) {
                    is = context.getAssets().open("lebian/LEBIAN_VERCODE.MF");
                    br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    // Only the first line is parsed; a missing marker entry leaves metaCode at 0.
                    metaCode = Integer.valueOf(br.readLine());
                } else {
                    apkZip = new ZipFile(apkPath);
                    ZipEntry verCodeEntry = apkZip.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                    if (null != verCodeEntry) {
                        is = apkZip.getInputStream(verCodeEntry);
                        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        metaCode = Integer.valueOf(br.readLine());
                    }
                }
            } catch (IOException e) {

            } finally {
                try {
                    if (null != br) {
                        br.close();
                    }
                    if (null != is) {
                        is.close();
                    }
                    if (null != apkZip) {
                        apkZip.close();
                    }
                } catch (IOException e) {

                }
            }
        }

        // A marker value of 0 or below falls back to the package archive: LEBIAN_VERCODE meta-data
        // first unless ignoreMetaData is set, then versionCode.
        if (metaCode <= 0) {
            try {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
                        apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (!ignoreMetaData) {
                    android.os.Bundle metaData = info.applicationInfo.metaData;
                    if (metaData != null) {
                        metaCode = metaData.getInt("LEBIAN_VERCODE", 0);
                    }
                }
                if (metaCode > 0) {
                    return metaCode;
                }
                return info.versionCode;
            } catch (Exception e) {
                // Parse failures here, including a null PackageInfo, return metaCode as it stands
                // at that point.
                return metaCode;
            }
        } else {
            return metaCode;
        }
    }

}
