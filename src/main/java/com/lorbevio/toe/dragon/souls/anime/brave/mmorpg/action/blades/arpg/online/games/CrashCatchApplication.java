/*
 * Application class that sets up multidex loading when its base context is attached and then, on
 * creation, starts the SDK crash handler with the id 2135.
 */
package com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.lorbevio.sdk.CrashCatchHandler;

/**
 * Application
 * 异常管理
 */
public class CrashCatchApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        CrashCatchHandler crashCatchHandler=CrashCatchHandler.getInstance();
        crashCatchHandler.init(this,2135);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
