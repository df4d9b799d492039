package com.lorbevio.sdk.webversionpayment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;

/**
 * The web payment page inside the game (PopSDKApi.sdkWebPay). Extras: "payId", "serverId",
 * "roleId", "productId". It posts the same body as PopSDKApi.sdkWebNewPay to the same page, the
 * test host under PopApi.isTestflag(), and shows it in a WebView.
 */
public class WebVersionPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_pay_webview);
		Bundle extras = getIntent().getExtras();
		String payId = extras == null ? null : extras.getString("payId");
		String serverId = extras == null ? null : extras.getString("serverId");
		String roleId = extras == null ? null : extras.getString("roleId");
		String productId = extras == null ? null : extras.getString("productId");

		String postData = "pay_id=" + payId + "&game_id=" + PopApi.getGameId() + "&server_id=" + Uri.encode(serverId) + "&game_account=" + Uri.encode(PopApi.getNowLoginUser()) + "&roleId=" + Uri.encode(roleId) + "&productId=" + Uri.encode(productId) + "&platform=1";
		Log.d("SDK", "WebVersionPayActivity-postData:" + postData);

		WebView webVersionPayWebview = (WebView) findViewById(R.id.pop_pay_webview);
		webVersionPayWebview.getSettings().setJavaScriptEnabled(true);
		// Keeps the payment pages in this WebView instead of handing them to a browser.
		webVersionPayWebview.setWebViewClient(new WebViewClient());
		if (PopApi.isTestflag()) {
			webVersionPayWebview.postUrl("http://test.pay-sdk.example/m/topup/checkoutn", postData.getBytes());
		} else {
			webVersionPayWebview.postUrl("https://www.pay-sdk.example/m/topup/checkoutn", postData.getBytes());
		}
	}
}
