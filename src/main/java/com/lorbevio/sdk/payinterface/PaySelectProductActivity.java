package com.lorbevio.sdk.payinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.authorized.RuntimeAuthority;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The product list of the flow without a product: PopApi.paySelectProduct stores the products of
 * the chosen payment method in "paySelectProduct" and starts this screen with the method's
 * "payId". Picking a product makes the game's order id for it (StringUtil.cpOrderId) and hands
 * the product to that payment method, the same way PaySelectOtherMehodActivity does.
 */
public class PaySelectProductActivity extends Activity {

	private String payId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		payId = extras == null ? null : extras.getString("payId");
		String json = PreferenceUtil.getString(this, "paySelectProduct");
		Log.d("SDK", "PaySelectProductActivity-payId:" + payId + "-json:" + json);
		final List<Map<String, Object>> list = StringUtil.stringToMap(json);
		if (payId == null || list == null || list.size() == 0) {
			NoDoubleClickUtil.initLastClickTime();
			UiUtil.showToast(this, FontAndLangSetUtil.errorText(5, true));
			this.finish();
			return;
		}
		setContentView(R.layout.pop_sel_product);

		// Each row shows the product's name (its id when it has none) and its price.
		List<String> rows = new ArrayList<String>();
		for (Map<String, Object> item : list) {
			String name = value(item, "name");
			if ("".equals(name)) {
				name = value(item, "productId");
			}
			rows.add(name + "   " + value(item, "price") + " " + value(item, "currency"));
		}
		ListView listView = (ListView) findViewById(R.id.pop_sel_product_listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));

		NoDoubleClickUtil.initLastClickTime();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
				if (!NoDoubleClickUtil.isDoubleClick()) {
					Map<String, Object> item = list.get(index);
					String productId = value(item, "productId");
					Log.d("SDK", "PaySelectProductActivity-productId:" + productId + "-payId:" + payId);
					StringUtil.cpOrderId(PaySelectProductActivity.this, productId);
					pay(productId, value(item, "price"), item);
				}
			}
		});

		ImageButton popSelProductClose = (ImageButton) findViewById(R.id.pop_sel_product_close);
		popSelProductClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backToMethods();
			}
		});
	}

	/**
	 * "2" goes to PayPal, "9" to Google Play, "16" to MOLPay after its runtime permission check,
	 * and any other id to a PopApi server order. Currency and description come from the product
	 * when it has them, else from the game's stored values.
	 */
	private void pay(String productId, String price, Map<String, Object> item) {
		String cpOrderId = PreferenceUtil.getString(this, "sdkCpOrderId");
		String currency = value(item, "currency");
		if ("".equals(currency)) {
			currency = PreferenceUtil.getString(this, "currency");
		}
		String description = value(item, "description");
		if ("".equals(description)) {
			description = PreferenceUtil.getString(this, "description");
		}
		if ("2".equals(payId)) {
			PayPal.onBuySDKPressed(this, cpOrderId, price, currency, description, productId);
		} else if ("9".equals(payId)) {
			GooglePayApi.showSDKGameCoin(this, productId, price, cpOrderId);
		} else if ("16".equals(payId)) {
			if (RuntimeAuthority.OnMOLPay(this)) {
				MolPay.onSDKBuyPressed(this, cpOrderId, price, currency, description, productId,
						PreferenceUtil.getString(this, "otherCurrency"), Float.parseFloat(PreferenceUtil.getString(this, "otherCurrrencyPrice")));
			} else {
				// Lets the player tap again once the permission is granted.
				NoDoubleClickUtil.initLastClickTime();
			}
		} else {
			PopApi.sharedInstance().initSDKPayOrder(this, Integer.parseInt(payId), productId, price,
					cpOrderId, 0, PreferenceUtil.getString(this, "otherCurrency"), Float.parseFloat("0"));
		}
	}

	private static String value(Map<String, Object> item, String key) {
		Object value = item.get(key);
		return value == null ? "" : value.toString();
	}

	/** Back to the payment methods, like the country screen does. */
	private void backToMethods() {
		NoDoubleClickUtil.initLastClickTime();
		Intent intent = new Intent(PaySelectProductActivity.this, PaySelectOtherMehodActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		backToMethods();
	}

	/** Google Play and PayPal deliver their purchase results here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NoDoubleClickUtil.initLastClickTime();
		Log.d("SDK", "PaySelectProductActivity-onActivityResult-payId:" + payId);
		if ("9".equals(payId) && GooglePayApi.isGooglePayFlag() && GooglePayApi.getIabHelper() != null) {
			if (!GooglePayApi.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		if (PayPal.isPaypalFlag()) {
			PayPal.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ("2".equals(payId)) {
			PayPal.destroy();
		}
	}
}
