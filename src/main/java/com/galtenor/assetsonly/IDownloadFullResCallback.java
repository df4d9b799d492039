package com.galtenor.assetsonly;

/**
 * Result of LebianSdk.downloadFullRes: -5 no SDK modules, -6 error, -7 timeout, otherwise the
 * result the main module broadcasts.
 */
public interface IDownloadFullResCallback {
    void onDownloadResult(int result);
}
