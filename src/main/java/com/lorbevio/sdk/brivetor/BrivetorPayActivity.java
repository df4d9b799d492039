package com.lorbevio.sdk.brivetor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.brivetor.android.sdk.BrivetorCheckout;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * Pays an order made by PopApi.initSDKPayOrder through Brivetor, for the payment methods that
 * have no SDK of their own. Extras: "amount" (the product price) and "orderId" (the server's
 * order). The keys are the sandbox ones under PopApi.isTestflag(), else the production ones; the
 * method is the "namespace" the player picked (pref "pmId"). The server learns the result from
 * Brivetor; this screen only tells the player and closes.
 */
public class BrivetorPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String amount = extras == null ? null : extras.getString("amount");
		String orderId = extras == null ? null : extras.getString("orderId");

		String apiKey;
		String secretKey;
		if (PopApi.isTestflag()) {
			apiKey = PreferenceUtil.getString(this, "sanboxBrivetorAPIKey");
			secretKey = PreferenceUtil.getString(this, "sanboxBrivetorSecretKey");
		} else {
			apiKey = PreferenceUtil.getString(this, "productBrivetorAPIKey");
			secretKey = PreferenceUtil.getString(this, "productBrivetorSecretKey");
		}
		String pmId = PreferenceUtil.getString(this, "pmId");
		String currency = PreferenceUtil.getString(this, "currency");
		Log.d("SDK", "BrivetorPayActivity-orderId:" + orderId + "-amount:" + amount + "-pmId:" + pmId);

		BrivetorCheckout.pay(this, apiKey, secretKey, pmId, orderId, amount, currency, new BrivetorCheckout.ResultListener() {
			@Override
			public void onResult(boolean paid, String message) {
				Log.d("SDK", "BrivetorPayActivity-paid:" + paid + "-message:" + message);
				NoDoubleClickUtil.initLastClickTime();
				UiUtil.showToast(BrivetorPayActivity.this, getString(paid ? R.string.pop_pay_sent : R.string.pop_pay_unpaid));
				finish();
			}
		});
	}
}
