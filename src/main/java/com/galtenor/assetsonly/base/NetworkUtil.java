/*
 * Gives a connectivity check and a blocking GET. TIMEOUT is package-visible, so DownloadManager
 * uses the same 15-second connect and read limits. httpGet makes one request per call and returns
 * the whole body as a string, so it suits small answers only.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtenor.assetsonly.util.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";
    static final int TIMEOUT = 15000;

    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; that case reads as not
            // connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any failure of the lookup, for example a missing network-state permission, reads as
            // not connected.
            SdkLog.log(TAG, "isConnected e=" + e);
            return false;
        }
    }

    /**
     * GETs the url and reads the body as UTF-8. A server that cannot be reached gives status -1, so
     * that callers treat it like any other failed answer (and try the backup domain).
     */
    public static HttpResponse httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int status = conn.getResponseCode();
            // From 400 upward the body comes from the error stream, so callers still get the
            // server's error text. That stream can be null, and then the body stays empty.
            InputStream is = status >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                is.close();
            }
            SdkLog.log(TAG, "GET " + url + " -> " + status);
            // The bytes are collected first and decoded only at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            return new HttpResponse(status, bos.toString("UTF-8"));
        } catch (IOException e) {
            SdkLog.log(TAG, "GET " + url + " e=" + e);
            // MalformedURLException is an IOException, so a bad url also gives -1 with an empty
            // body.
            return new HttpResponse(-1, "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
