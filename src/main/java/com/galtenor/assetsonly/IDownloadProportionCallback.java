package com.galtenor.assetsonly;

/**
 * Progress of the full-resource download (LebianSdk.getDownloadProportion): 0-100, or -1 USE_LEBIAN
 * off, -2 error, -3 no SDK modules, -4 not a play-while-downloading trial package.
 */
public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
