/*
 * Holds int constants: four region codes numbered 0 to 3 and three location-scheme codes numbered
 * 4 to 6, so the two sets never share a value.
 */
package com.galtenor.assetsonly;

/**
 * 包体中定义的常量。
 */
public class LBConfig {

    public static final int AREA_CN = 0;   //中国
    public static final int AREA_OVS = 1;  //海外
    public static final int AREA_TW  = 2;  //台湾
    public static final int AREA_SG = 3;   //新加坡

    //定位方案
    public static final int  LOCATION_AUTO = 4;
    public static final int  LOCATION_SD   = 5;
    public static final int  LOCATION_DATA = 6;

}
