package com.lorbevio.sdk.google;

/**
 * Taken by PopSDKApi.sdkInit for Google Play payments; the SDK calls nothing on it.
 */
public interface GooglePayListener {
}
