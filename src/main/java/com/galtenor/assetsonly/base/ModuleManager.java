package com.galtenor.assetsonly.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.galtenor.assetsonly.LebianSdk;
import com.galtenor.assetsonly.util.HostEnv;
import com.galtenor.assetsonly.common.ProcessClassLoaders;
import com.galtenor.assetsonly.util.SdkLog;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.zip.ZipFile;

public class ModuleManager implements Serializable {
    public static final java.lang.String VM_JAR = "lbvmrt.jar";
    public static final java.lang.String MAIN_JAR = "assetsonly.jar";
    public static final java.lang.String MUST_JAR = "lbmust.jar";
    private Context context;
    private java.lang.String dataDir;
    private java.lang.String externalDataPath;
    private static ModuleManager instance;
    public static ClassLoader MUST_CL;

    private java.lang.String sdkDir;
    private int mustVer;
    private int vmVer;
    private int mainVer;
    private int mainFlag;
    private int vmFlag;
    private int mustFlag;

    private ModuleManager(Context context) {
        this.context = context;
        this.dataDir = this.context.getApplicationInfo().dataDir;
        this.externalDataPath =
                "/Android/data/" + this.context.getApplicationInfo().packageName;
        this.sdkDir = dataDir + "/.lebiansdk/";
    }

    private java.lang.String jarType(java.lang.String jarName) {
        if(jarName.equals(MAIN_JAR)){
            return "main";
        }else if(jarName.equals(VM_JAR)){
            return "vm";
        }
        return "must";
    }

    private void activateNewJar(java.lang.String jarName) {
        java.lang.String type = jarType(jarName);
        File fileNew = new File(sdkDir + "new/" + type, jarName);
        if (fileNew.exists()) {
            try {
                ZipFile zipFile = new ZipFile(fileNew);
                zipFile.close();
                File destFile = new File(sdkDir, jarName);
                if(destFile.exists()){
                    destFile.delete();
                    //删除老的dex文件
                    String dexPath = destFile.getPath().substring(0, destFile.getPath().lastIndexOf('.')) + ".dex";
                    File dexFile = new File(dexPath);
                    if(dexFile.exists()){
                        SdkLog.log("LBSMC", "remove " + dexFile.getPath());
                        dexFile.delete();
                    }

                    //删除原lib目录
                    String libPath = sdkDir + "lib" + jarName.substring(0, jarName.indexOf('.'));
                    File libDir = new File(libPath);
                    BaseUtil.deleteRecursively(libDir);

                }
                fileNew.renameTo(destFile);
                String newTypePath = sdkDir + "new/" + type;
                File newDir = new File(newTypePath);
                BaseUtil.deleteRecursively(newDir);
            } catch (Exception e) {
                fileNew.delete();

                //在xml文件中删除这个键
                PreferencesHelper.remove(context,
                        "lebian_module_base",
                        "new" + jarName);
                e.printStackTrace();
            }
        }
    }

    private boolean mustJarExists() {
        return new File(sdkDir, MUST_JAR).exists();
    }

    private boolean mainJarExists() {
        return new File(sdkDir, MAIN_JAR).exists();
    }

    private boolean vmJarExists() {
        return new File(sdkDir, VM_JAR).exists();
    }

    public static ModuleManager getInstance(Context context) {
        synchronized (ModuleManager.class) {
            if (instance == null) {
                instance = new ModuleManager(context);
            }
        }
        return instance;
    }

    private void readObject(ObjectInputStream in) throws IOException{
        mainVer = in.readInt();
        vmVer = in.readInt();
    }

    private void writeObject(ObjectOutputStream out) throws IOException{
        out.writeInt(mainVer);
        out.writeInt(vmVer);
    }

    protected void activateNewJars() {
        activateNewJar(MUST_JAR);
        activateNewJar(MAIN_JAR);
        activateNewJar(VM_JAR);
    }

    protected void extractAssetJars(boolean onlyMust) {
        java.lang.String jars[] = {MUST_JAR, MAIN_JAR, VM_JAR};

        File sdkDir = new File(this.sdkDir);
        if(!sdkDir.exists()){
            sdkDir.mkdirs();
        }

        for (java.lang.String jar : jars) {
            byte buffer[] = new byte[1024];
            java.lang.String strOutFilePath = this.sdkDir + jar;

            try {
                try (InputStream is = context.getAssets().open(jar);
                     OutputStream os = new FileOutputStream(strOutFilePath + ".ext")) {
                    int n;

                    while ((n = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                    os.flush();
                }

                File jarFile = new File(strOutFilePath + ".ext");
                try {
                    ZipFile zipFile = new ZipFile(jarFile);
                    zipFile.close();
                    File destFile = new File(strOutFilePath);
                    destFile.delete();
                    jarFile.renameTo(destFile);
                } catch (Exception e) {
                    SdkLog.log("LBSMC", "invalid " + jar);
                    e.printStackTrace();
                    jarFile.delete();
                }
            } catch (Exception e) {
                SdkLog.log("LBSMC", "extract jar failed: " + jar);
                new File(strOutFilePath + ".ext").delete();
            }
            if (onlyMust) {
                break;
            }
        }

        if(!onlyMust) {
            mustVer = -1;
            mainVer = -1;
            vmVer = -1;
            BaseUtil bu = BaseUtil.getInstance(context);
            if(new File(this.sdkDir, MUST_JAR).exists()) {
                mustVer = bu.getApkVersionCode(this.sdkDir + MUST_JAR);
            }
            if(new File(this.sdkDir, MAIN_JAR).exists()) {
                mainVer = bu.getApkVersionCode(this.sdkDir + MAIN_JAR);
            }
            if(new File(this.sdkDir, VM_JAR).exists()) {
                vmVer = bu.getApkVersionCode(this.sdkDir + VM_JAR);
            }

            saveVersions(true);
        }
    }

    protected void saveVersions(boolean fromAssets) {
        if(fromAssets){
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "defmust", mustVer);
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "defmain", mainVer);
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "defvm", vmVer);

        }else{
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "newmust", mustVer);
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "newmain", mainVer);
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "newvm", vmVer);

            PreferencesHelper.putInt(context, "lebian_module_base",
                    "mustflag", mustFlag);
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "mainflag", mainFlag);
            PreferencesHelper.putInt(context, "lebian_module_base",
                    "vmflag", vmFlag);
        }

        try {
            String sdcardState = Environment.getExternalStorageState();
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) { //判断sd卡是否存在
                File sdinfo = new File(
                        Environment.getExternalStorageDirectory(),
                        externalDataPath + "/sdkinfo_v2.txt");
                sdinfo.getParentFile().mkdirs();
                if (sdinfo.exists()) {
                    sdinfo.delete();
                }
                PrintWriter pw = new PrintWriter(new FileOutputStream(sdinfo));
                pw.println(mustVer);
                pw.println(mainVer);
                pw.println(vmVer);
                pw.flush();
                pw.close();
            }
        } catch (Exception e) {
            SdkLog.log("LBSMC", "save sdkinf to sdcard failed, main=" + mainVer + ", vm=" + vmVer);
        }
    }

    public String getDownloadDir() {
        return sdkDir + "new/";
    }

    public int getMainVer() {
        int result = -1;
        boolean newMainExists =
                new File(sdkDir + "new/main/", MAIN_JAR).exists();
        if (newMainExists || mainJarExists()) {
            result = PreferencesHelper.getInt(context,
                    "lebian_module_base", "newmain", -1);
            if (result == -1) {
                result = PreferencesHelper.getInt(context,
                        "lebian_module_base", "defmain", -1);
            }
            if (result == -1) {
                result = BaseUtil.getInstance(context)
                        .getApkVersionCode(sdkDir + "new/main/" +
                                MAIN_JAR, true);
            }
            if (result == -1) {
                result = BaseUtil.getInstance(context)
                        .getApkVersionCode(sdkDir +
                                MAIN_JAR, true);
            }
        }
        mainVer = result;
        return result;
    }

    public int getMustVer() {
        int result = -1;
        boolean newMustExists =
                new File(sdkDir + "new/must/", MUST_JAR).exists();
        if (newMustExists || mustJarExists()) {
            result = PreferencesHelper.getInt(context,
                    "lebian_module_base", "newmust", -1);
            if (result == -1) {
                result = PreferencesHelper.getInt(context,
                        "lebian_module_base", "defmust", -1);
            }
            if (result == -1) {
                result = BaseUtil.getInstance(context)
                        .getApkVersionCode(sdkDir + "new/must/" +
                                MUST_JAR, true);
            }
            if (result == -1) {
                result = BaseUtil.getInstance(context)
                        .getApkVersionCode(sdkDir +
                                MUST_JAR, true);
            }
        }
        mustVer = result;
        return result;
    }

    public int getVMVer() {
        int result = -1;
        boolean newVMExists =
                new File(sdkDir + "new/vm/", VM_JAR).exists();
        if (newVMExists || vmJarExists()) {
            result = PreferencesHelper.getInt(context,
                    "lebian_module_base", "newvm", -1);
            if (result == -1) {
                result = PreferencesHelper.getInt(context,
                        "lebian_module_base", "defvm", -1);
            }
            if (result == -1) {
                result = BaseUtil.getInstance(context)
                        .getApkVersionCode(sdkDir + "new/vm/" +
                                VM_JAR, true);
            }
            if (result == -1) {
                result = BaseUtil.getInstance(context)
                        .getApkVersionCode(sdkDir +
                                VM_JAR, true);
            }
        }
        vmVer = result;
        return result;
    }

    public void init(){
        boolean reinstalled = false;
        if (HostEnv.isSubProcess() && !mustJarExists()) {
            extractAssetJars(true);
        } else if(!HostEnv.isSubProcess()){
            String apkPath = context.getPackageResourcePath();
            long lastModified = new File(apkPath).lastModified();
            // a marker file named after the apk timestamp detects reinstalls
            File marker = new File(sdkDir, String.valueOf(lastModified));
            if(!marker.exists()){
                SdkLog.log("LBSMC", "reinstalled");
                BaseUtil.deleteRecursively(new File(sdkDir));
                try {
                    marker.getParentFile().mkdirs();
                    marker.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                new BaseUtil.SharedPrefsWriter(context, "lebian_base")
                        .saveValue("lastVersionSdk", lastModified);
                reinstalled = true;
                PreferencesHelper.clear(context, "lebian_module_base");
            }
            if (!mustJarExists()) {
                extractAssetJars(false);
            } else {
                activateNewJar(MUST_JAR);
            }
            if(reinstalled) {
                PreferencesHelper.putBoolean(context, "lebian_module_base", "reinstalled", true);
            }
        }
    }

    public void load(String processName){
        if (!mustJarExists()) {
            extractAssetJars(true);
        }
        File jar = new File(sdkDir, MUST_JAR);
        if (jar.exists()) {
            String libPath = jar.getParent() + "/lib" + MUST_JAR.substring(0, MUST_JAR.indexOf('.'));
            if(processName.endsWith(":lebian.bugreport")){
                MUST_CL = ProcessClassLoaders.create(jar.getPath(), jar.getParent(), libPath,
                        context.getClassLoader(), false, false);
            }else {
                MUST_CL = new DexClassLoader(jar.getPath(), jar.getParent(), libPath,
                        context.getClassLoader());
            }
            LebianSdk.MUST_CL = MUST_CL;
        }
    }

    /**
     * Puts the downloaded modules (new/<type>/) in place and extracts lbmust.jar from the assets if
     * it is still missing, so that sdkExists() holds once all three have arrived.
     */
    public void prepareSdk() {
        activateNewJars();
        if (!mustJarExists()) {
            extractAssetJars(true);
        }
        SdkLog.log("LBSMC", "prepareSdk sdkExists=" + sdkExists());
    }

    public boolean sdkExists() {
        return mainJarExists() && vmJarExists() && mustJarExists();
    }

    public void setMainFlag(String mainFlag) {
        try {
            this.mainFlag = Integer.valueOf(mainFlag);
        } catch (NumberFormatException e) {
            this.mainFlag = 0;
        }
    }

    public void setMainVer(int mainVer) {
        this.mainVer = mainVer;
    }

    public void setMustFlag(String mustFlag) {
        try {
            this.mustFlag = Integer.valueOf(mustFlag);
        } catch (NumberFormatException e) {
            this.mustFlag = 0;
        }
    }

    public void setMustVer(int mustVer) {
        this.mustVer = mustVer;
    }

    public void setVMFlag(String vmFlag) {
        try {
            this.vmFlag = Integer.valueOf(vmFlag);
        } catch (NumberFormatException e) {
            this.vmFlag = 0;
        }
    }

    public void setVMVer(int vmVer) {
        this.vmVer = vmVer;
    }

    public void startBase() {
        try {
            SdkLog.log("LBSMC", "start base");
            Intent it = new Intent(context, BaseService.class);
            it.putExtra("from", 1);
            BaseUtil.startService(it, context);
        }catch(Exception e){
            SdkLog.log("LBSMC", "startBase e=" + e);
        }
    }

    public void startBg(Bundle data) {
        if (sdkExists()) {
            SdkLog.log("LBSMC", "start dns");
            try {
                Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                intent.setComponent(new ComponentName(context,
                        "com.galtenor.assetsonly.main.BGService"));
                if (data != null) {
                    intent.replaceExtras(data);
                }
                intent.setPackage(context.getPackageName());
                BaseUtil.startService(intent, context);
            } catch (Exception e) {
                SdkLog.log("LBSMC", "startBg e=" + e);
            }
        }
    }
}
