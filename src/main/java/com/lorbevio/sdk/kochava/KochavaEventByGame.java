/*
 * Maps game-specific purchase identifiers to Kochava custom event names. bwPrice turns four known
 * product codes into card or fund names and otherwise reports the given fallback string. licPrice
 * reports only seven fixed price strings and ignores any others.
 */
package com.lorbevio.sdk.kochava;

/**
 * 上报事件给KOCHAVA按不同游戏定制
 */
public class KochavaEventByGame {

    public static void bwPrice(String code,String str){
        if("com.bladewings.lorbevio.01".equals(code)){
            Kochava.CustomEvents("Halfyearcard", "");
        }else if("com.bladewings.lorbevio.02".equals(code)){
            Kochava.CustomEvents("Quartercard", "");
        }else if("com.bladewings.lorbevio.03".equals(code)){
            Kochava.CustomEvents("Monthlycard", "");
        }else if("com.bladewings.lorbevio.05".equals(code)){
            Kochava.CustomEvents("INFund", "");
        }else{
            Kochava.CustomEvents(str,"");
        }
    }

    public static void licPrice(String str) {
        // Matching uses exact string equality, so values such as "0.990" or "$0.99" send nothing.
        if ("0.99".equals(str) || "4.99".equals(str) || "14.99".equals(str) || "29.99".equals(str) || "49.99".equals(str) || "74.99".equals(str) || "99.99".equals(str)) {
            Kochava.CustomEvents(str, "");
        }
    }
}
