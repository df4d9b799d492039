/*
 * Rate-limits clicks: isDoubleClick returns true when called within 5000 ms of its previous call,
 * and initLastClickTime resets that reference time to zero.
 */
package com.lorbevio.sdk.util;

/**
 * 防止双击
 */
public class NoDoubleClickUtil {  
    private static long lastClickTime;    
    private   static final int SPACE_TIME = 5000; //间隔时间（毫秒）
    
    public static void initLastClickTime(){    
        lastClickTime = 0; 
    }
    
   public synchronized static boolean isDoubleClick(){    
        long currentTime = System.currentTimeMillis();    
        boolean isClickDouble;  
        if ((currentTime - lastClickTime) > (SPACE_TIME)){
            isClickDouble = false;    
        } else {
            isClickDouble = true;    
        }   
        // Updated on every call, so steady calls under 5 s apart all report true.
        lastClickTime = currentTime;     
        return isClickDouble;   
    } 
}
