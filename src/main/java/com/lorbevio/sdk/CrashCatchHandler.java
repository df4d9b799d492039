/*
 * Process-wide uncaught-exception handler that builds a crash report, sends it with
 * PopApi.crashLog, then hands the exception to the handler that was the default before it. init
 * must run before any crash: it records the game id and context and installs the single eagerly
 * created instance, remembering the previous default handler.
 */
package com.lorbevio.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static, so a failed package lookup reuses the versionCode from an earlier report, or else
     * the empty string.
     */
    private static String versionCode = "";
    private static String info = "";

    // CrashHandler实例
    private static CrashCatchHandler INSTANCE = new CrashCatchHandler();
  //程序的Context对象
    private Context mContext;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /** 保证只有一个CrashHandler实例 */
    private CrashCatchHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashCatchHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context mContext, int gameId) {
    	PopApi.setGameId(gameId);
        // A second call would record this same instance as mDefaultHandler.
        this.mContext = mContext;
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        // Once the report is on its way the default handler still runs, so the process ends as it
        // would without this handler instead of being left frozen.
        handleException(ex);
        // When no default handler existed before init, nothing runs after the report.
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
		try {
		    //获取应用版本号
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null){
                versionCode = pi.versionCode + "";
            }
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SDK", "an error occured when collect package info",
					e);
		}
		StringBuffer sb = new StringBuffer();
		// The version code is prepended with no separator, directly before the trace text.
		sb.append(versionCode);
        //保存错误报告信息
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
	    // After the full trace, the trace of each cause is appended in turn down the getCause
	    // chain.
	    Throwable cause = ex.getCause();
	    while(cause != null){
	    	cause.printStackTrace(printWriter);
	    	cause = cause.getCause();
	    }
	    printWriter.close();
	    String result = writer.toString();
	    info = "Android版本:" + android.os.Build.VERSION.RELEASE + "-手机的型号:" + Build.MODEL+ "-cpu1:"+Build.CPU_ABI + "-cpu2:"+Build.CPU_ABI2+ "-系统的API级别:" + android.os.Build.VERSION.SDK_INT;
	    Log.d("SDK", "SSSSSSSSSSSS-info:"+info);
	    if(result != null){
	    	Log.d("SDK", "SSSSSSSSSSSS-result.length:"+result.length());
	    	// Only the first 2000 characters of trace text are kept: a 5000-character trace adds
	    	// 2000, so sb ends as versionCode plus 2000 characters.
	    	if(result.length()<2000){
        		sb.append(result);
        	}else{
        		sb.append(result.substring(0, 2000));
        	}
        	Log.d("SDK", "SSSSSSSSSSSS-sb.length:"+sb.length());
	    	// The device summary goes separately as info, and the report text as the StringBuffer.
	    	PopApi.crashLog(mContext, info, sb);
	    }
	    return true;
    }
}
