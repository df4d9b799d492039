package com.galtenor.assetsonly.util;

import android.util.Log;

/**
 * The SDK's debug log: android.util.Log under the caller's tag. It never throws, so a log call
 * cannot break the flow it sits in; a format that does not fit its arguments is logged as given.
 */
public class SdkLog {

    public static void log(String tag, String msg) {
        try {
            Log.d(tag, String.valueOf(msg));
        } catch (Throwable e) {
            // logging must not fail the caller
        }
    }

    public static void log(String tag, String fmt, Object... args) {
        String msg;
        try {
            msg = String.format(fmt, args);
        } catch (Exception e) {
            msg = fmt;
        }
        log(tag, msg);
    }
}
