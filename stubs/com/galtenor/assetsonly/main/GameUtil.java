// Stand-in for the vendor's downloaded main module class com.galtenor.assetsonly.main.GameUtil
// (assetsonly.jar), which holds the play-while-downloading state. The module cannot be had: this
// plain class has only the static methods the SDK calls by reflection. Its state is plain static
// fields that a test may set; a full-resource download answers at once with the downloadResInfo
// broadcast (downloadResult), or not at all when downloadResult is null.
package com.galtenor.assetsonly.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GameUtil {

    public static boolean downloadFinished;
    public static long totalSize;
    public static long dlSize;
    public static Integer downloadResult = 0;
    public static int remainingShown;

    static void switchToDownloadFullRes(Context context, int type, Bundle display) {
        if (downloadResult == null) {
            return;
        }
        Intent intent = new Intent("com.galtenor.open.action.downloadResInfo");
        intent.setPackage(context.getPackageName());
        intent.putExtra("result", downloadResult);
        context.sendBroadcast(intent);
    }

    static boolean isDownloadFinished(Context context) {
        return downloadFinished;
    }

    static long getTotalSize(Context context, boolean refresh) {
        return totalSize;
    }

    static long getCurrentDlSize(Context context) {
        return dlSize;
    }

    static int singleFileDownload(Context context, String name) {
        return name.isEmpty() ? -1 : 0;
    }

    static void showDownloadRemainingRes(Context context) {
        remainingShown++;
    }
}
