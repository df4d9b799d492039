package com.galtenor.assetsonly;

/**
 * Result of LebianSdk.queryUpdate: -3 USE_LEBIAN off, -2 no SDK modules, -1 error, 2 timeout,
 * otherwise the result the main module broadcasts.
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
