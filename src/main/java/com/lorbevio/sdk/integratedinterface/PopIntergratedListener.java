/*
 * Callback interface that receives a boolean saying whether the menu's red dot should show.
 */
package com.lorbevio.sdk.integratedinterface;

/**
 * 获取到SDK的一体化界面内的按钮红点情况
 */
public interface PopIntergratedListener {
    void onTip(boolean showRedPoint);
}
