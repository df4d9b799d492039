/*
 * Full-screen notice that closes on its button, with Russian or Arabic texts chosen by
 * PopApi.getPopLanguage().
 */
package com.lorbevio.sdk.payinterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.NoDoubleClickUtil;

/**
 * Shown by PopApi.facebookSocailSuccess once the daily gift (typeId "4") has been granted: a
 * message and a button that closes it.
 */
public class PaySuccessfullyRewardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is set before setContentView so the layout is laid out without a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pop_pay_reward);

		TextView payRewardText = (TextView) findViewById(R.id.pay_reward_text);
		Button payRewardOk = (Button) findViewById(R.id.pay_reward_ok);
		// Any other language keeps the texts written in the layout.
		if ("ru".equals(PopApi.getPopLanguage())) {
			payRewardText.setText(R.string.pay_reward_text_ru);
			payRewardOk.setText(R.string.pop_ok_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			payRewardText.setText(R.string.pay_reward_text_ar);
			payRewardOk.setText(R.string.pop_ok_ar);
		}

		payRewardOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the double-click timer, as the other SDK screens do when they close.
				NoDoubleClickUtil.initLastClickTime();
				finish();
			}
		});
	}
}
