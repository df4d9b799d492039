/*
 * Thin wrappers over one private SharedPreferences file, "popuserinfo", that store, read and
 * remove string, boolean and int values by key. Writers use apply, so later reads in this process
 * see the value at once while the disk write finishes in the background.
 */
package com.lorbevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static void pubString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key) {
    	//设置文件名，操作模式
        SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        // A missing key reads as the empty string, so an absent value cannot be told from a stored
        // empty one.
        String value ="";
        if(preferences!=null){
             value = preferences.getString(key,"");
        }
        return value;

    }

    public static void pubBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static Boolean getBoolean(Context context, String key) {
    	//设置文件名，操作模式
        SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        // Returned boxed but never null here: a missing key gives false.
        Boolean value = false;
        if(preferences!=null){
             value = preferences.getBoolean(key,false);
        }
        return value;
    }


    public static void pubInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public static int getInt(Context context, String key) {
        //设置文件名，操作模式
        SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        // A missing key gives -1, so a stored -1 looks the same as no value.
        int value = -1;
        if(preferences!=null){
             value = preferences.getInt(key,-1);
        }
        return value;

    }

    /**
     * 根据key删除存储数据
     * @param context 上下文
     * @param key     key
     */
    public static void remove(Context context,String key){
    	// Removing a key that is not present leaves the stored values unchanged.
    	SharedPreferences preferences = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
