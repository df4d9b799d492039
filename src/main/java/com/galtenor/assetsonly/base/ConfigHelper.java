package com.galtenor.assetsonly.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galtenor.assetsonly.util.SdkLog;

/**
 * The SDK's settings (USE_LEBIAN, USE_BWBX, SELECTED_AREA, AUTO_CHECK_NEWVER_ONSTART), read from the
 * app's manifest meta-data like MainChId and LEBIAN_SECID. An absent setting gives the caller's
 * default.
 */
public class ConfigHelper {

    private static Bundle metaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            SdkLog.log("ConfigHelper", "metaData e=" + e);
            return null;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        Bundle md = metaData(context);
        return md == null ? def : md.getBoolean(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        Bundle md = metaData(context);
        return md == null ? def : md.getInt(key, def);
    }
}
