package com.lorbevio.sdk.nganlugong.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.nganlugong.utils.Constant;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays a Nganlugong order (game 2136, payId 118): PopApi stores the server's order id in
 * "nOrderId" and starts this screen. It posts the order with the merchant's id and password
 * (sandbox ones and the test checkout under PopApi.isTestflag()) to the Nganlugong checkout and
 * shows it in a WebView. The checkout returns to Constant.RETURN_URL once paid and to
 * Constant.CANCEL_URL when the player gives up; the server hears of the payment at
 * Constant.NOTIFY_URL. Back leaves the order unpaid.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_pay_webview);

		String orderId = PreferenceUtil.getString(this, "nOrderId");
		String checkoutUrl;
		String receiver;
		String merchantId;
		String merchantPwd;
		if (PopApi.isTestflag()) {
			checkoutUrl = Constant.MAIN_URL_TEST;
			receiver = Constant.MERCHANT_ACCOUNT_TEST;
			merchantId = PreferenceUtil.getString(this, "NganlugongSanboxMerchanId");
			merchantPwd = PreferenceUtil.getString(this, "NganlugongSanboxMerchanPwd");
		} else {
			checkoutUrl = Constant.MAIN_URL;
			receiver = Constant.MERCHANT_ACCOUNT;
			merchantId = PreferenceUtil.getString(this, "NganlugongProducMerchanId");
			merchantPwd = PreferenceUtil.getString(this, "NganlugongProductMerchanPwd");
		}
		// As with MOLPay, a price in another currency replaces the product price.
		String amount = PreferenceUtil.getString(this, "productPrice");
		String currency = PreferenceUtil.getString(this, "currency");
		if (!"".equals(PreferenceUtil.getString(this, "otherCurrency"))) {
			amount = PreferenceUtil.getString(this, "otherCurrrencyPrice");
			currency = PreferenceUtil.getString(this, "otherCurrency");
		}
		Log.d("SDK", "Nganlugong-MainActivity-orderId:" + orderId + "-amount:" + amount + "-currency:" + currency);

		String postData = "merchant_id=" + encode(merchantId)
				+ "&merchant_password=" + encode(merchantPwd)
				+ "&receiver_email=" + encode(receiver)
				+ "&order_code=" + encode(orderId)
				+ "&total_amount=" + encode(amount)
				+ "&currency=" + encode(currency)
				+ "&order_description=" + encode(PreferenceUtil.getString(this, "description"))
				+ "&buyer_account=" + encode(PopApi.getNowLoginUser())
				+ "&return_url=" + encode(Constant.RETURN_URL)
				+ "&cancel_url=" + encode(Constant.CANCEL_URL)
				+ "&notify_url=" + encode(Constant.NOTIFY_URL + orderId);

		WebView webView = (WebView) findViewById(R.id.pop_pay_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(Constant.RETURN_URL)) {
					close(true);
					return true;
				} else if (url.startsWith(Constant.CANCEL_URL)) {
					close(false);
					return true;
				}
				return false;
			}
		});
		webView.postUrl(checkoutUrl, postData.getBytes());
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void close(boolean paid) {
		Log.d("SDK", "Nganlugong-MainActivity-paid:" + paid);
		NoDoubleClickUtil.initLastClickTime();
		UiUtil.showToast(this, getString(paid ? R.string.pop_pay_sent : R.string.pop_pay_unpaid));
		finish();
	}

	@Override
	public void onBackPressed() {
		close(false);
	}
}
