package com.lorbevio.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the SDK's backend. The form fields go to baseUrl + path off the main thread;
 * the answer's body is handed to the callback on the main thread. When the request fails the
 * callback gets "fail", and the HTTP status (0 when no answer came) is kept in the int
 * preference "HttpConnectionStatusCode".
 */
public class HttpConnection {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	private static final int TIMEOUT = 15000;

	public interface CallbackListener {
		void callBack(String json);
	}

	/**
	 * @param method METHOD_POST sends the fields as a form body, any other value in the query
	 * @param params the form fields (null: none); values are sent as their toString()
	 */
	public void create(final Context context, final int method, final String baseUrl, final String path,
			final Map<String, Object> params, final CallbackListener callbackListener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = request(context, method, baseUrl + path, encode(params));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callbackListener.callBack(answer);
					}
				});
			}
		}, "HttpConnection").start();
	}

	private static String request(Context context, int method, String url, String form) {
		HttpURLConnection connection = null;
		int statusCode = 0;
		try {
			if (method != METHOD_POST && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			if (method == METHOD_POST) {
				byte[] body = form.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			statusCode = connection.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				return bytes.toString("UTF-8");
			}
			Log.d("SDK", "HttpConnection-" + url + " status:" + statusCode);
		} catch (Exception e) {
			Log.d("SDK", "HttpConnection-" + url + " failed:" + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (context != null) {
			PreferenceUtil.pubInt(context, "HttpConnectionStatusCode", statusCode);
		}
		return "fail";
	}

	private static String encode(Map<String, Object> params) {
		StringBuilder form = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				Object value = entry.getValue();
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}
}
