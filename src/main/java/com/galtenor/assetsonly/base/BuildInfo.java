/*
 * Holds the fixed SDK version and platform type codes BaseUtil returns.
 */
package com.galtenor.assetsonly.base;

public class BuildInfo {
    public static final int SDK_VERSION = 170700;
    public static final int PLATFORM_TYPE = 109;
    public static final int PLATFORM_TYPE_BWBX = 209;
}
