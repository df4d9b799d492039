/*
 * Bridges game calls to a login and payment SDK for one Activity. The login methods record a pay
 * type in a static field, and getAppkey reads that field to pick the app key. buy moves purchase
 * requests onto the UI thread before handing them to onRecharge. restartApplication relaunches the
 * app and then kills the current process.
 */
package com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SdkApi {
    public static final String TAG = "EnglishSDK";
    private Activity mActivity;
    /**
     * Static, so the last login choice is shared by every instance. Its starting value, 0, is the
     * value loginGuest sets.
     */
    private static int mPayType = 0;

    // Pay type 3 and 14 select the app key of the respective login channel.
    private String getAppkey() {
        String key;

        if (mPayType == 3) {
            key = "QQ_APP_KEY_PLACEHOLDER";
        } else if (mPayType == 14) {
            key = "WX_APP_KEY_PLACEHOLDER";
        } else {
            // Any other pay type, including loginGuest's 0, falls back to the same key as type 3.
            key = "QQ_APP_KEY_PLACEHOLDER";
        }

        return key;
    }

    public SdkApi(Activity activity) {
        Log.i(TAG, "InitSDK");
        mActivity = activity;
    }

    protected void loginWX() {
        Log.i(TAG, "loginWX");
        mPayType = 14;
    }

    protected void loginQQ() {
        Log.i(TAG, "loginQQ");
        mPayType = 3;
    }

    protected void loginGuest() {
        Log.i(TAG, "loginGuest");

        mPayType = 0;
    }

    public void buy(final String productId, final String name, final String des, final int price, final String roleId, final String extString) {
        // The parameters are final so the Runnable can capture them. runOnUiThread runs the
        // Runnable at once when the caller is already on the UI thread and otherwise posts it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "buy");
                onRecharge(price, name, des, productId, roleId, extString);
            }
        });
    }

    private void onPay(int money, String goodName, String goodDes, String productId, String roleId, String extString) {
    }

    private void onRecharge(int money, String goodName, String goodDes, String productId, String roleId, String extString) {
    }

    protected void handleIntent(Intent intent) {
    }

    protected void destroy() {
    }

    protected void pause() {
    }

    protected void resume() {
    }

    protected void restart() {
    }

    protected void stop() {
    }

    protected void activityResult(int requestCode, int resultCode, Intent data) {
    }


    private void restartApplication() {
        // Starts the package's launch activity with CLEAR_TOP and then kills this process, so
        // nothing after killProcess runs.
        new Thread() {
            public void run() {
                Intent intent = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        // finish runs on the caller's thread as soon as the new thread is started, without waiting
        // for the relaunch.
        mActivity.finish();
    }

    private void showToast(String info) {
        Log.i(TAG, info);
    }
}
