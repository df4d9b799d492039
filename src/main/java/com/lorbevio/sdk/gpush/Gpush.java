/*
 * Starts the push SDK through its PushManager singleton, then logs the client id it reports right
 * after start-up.
 */
package com.lorbevio.sdk.gpush;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.igexin.sdk.PushManager;

/*
 * 个推初始化SDK启动初始化cid。
 */
public class Gpush extends Handler {
    public static void init(Context c){
        PushManager.getInstance().initialize(c, null);
        Log.d("SDK", "Gpush-cid:"+PushManager.getInstance().getClientid(c));//个推cid
    }


}
