package com.brivetor.android.sdk.util;

public class StringUtil {

    /** True when any of the strings is null or empty. */
    public static boolean isEmpty(String... strings) {
        for (String s : strings) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
