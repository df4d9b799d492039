/*
 * Lists further payment methods parsed from the "payOtherChannel" preference JSON and starts the
 * provider the user picks. A non-empty "productPrice" preference chooses between two flows. With a
 * product, a tap calls PayPal, Google Play, MOLPay or PopApi.initSDKPayOrder directly. Without
 * one, a tap calls PopApi.paySelectProduct, and the daily gift button is shown. The country label
 * and icon reopen country selection through PopApi.payOtherCountry. The payId field, set on a tap,
 * carries the chosen method into onActivityResult and onDestroy.
 */
package com.lorbevio.sdk.payinterface;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.authorized.RuntimeAuthority;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.integratedinterface.PopIntegratedInterfaceActivity;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.List;
import java.util.Map;

public class PaySelectOtherMehodActivity extends Activity{
	
	private ImageButton popSelOtherPayClose;
	
	/**
	 * Set only in the product flow when a method is tapped. It stays null otherwise, which skips
	 * the Google branch of onActivityResult and the PayPal cleanup in onDestroy.
	 */
	private String payId;
	
	private ImageButton popSdkIntegratedInterfaceDailyGift;

	private TextView popSelOtherPayCountryTextview;
	
	private ImageView  popSelOtherPayCountryImageview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String json = PreferenceUtil.getString(this, "payOtherChannel");
		Log.d("SDK", "PaySelectOtherMehodActivityxxxxxxxxxxxxxxxx-json:" + json);
		NoDoubleClickUtil.initLastClickTime();
		// Same guard as the country screen: a "fail" or empty payload shows error toast 5 and
		// closes before any layout is inflated.
		if ("fail".equals(json) || "".equals(json)) {
			 NoDoubleClickUtil.initLastClickTime();
			 UiUtil.showToast(this, FontAndLangSetUtil.errorText(5, true));
			 this.finish();
			 return;
		 } else {
		setContentView(R.layout.pop_sel_other_pay);
		 // The list is captured by the item click listener below, so it must not be reassigned.
		 List<Map<String, Object>> list = StringUtil.stringToMap(json);
		 PaySelectOtherMethodAdapter adapter = new PaySelectOtherMethodAdapter(this, list);
		 ListView listView = (ListView) findViewById(R.id.pop_sel_other_pay_listView);
		 listView.setAdapter(adapter);
		 listView.setDividerHeight(0);
		 
		 popSelOtherPayCountryTextview = (TextView)findViewById(R.id.pop_sel_other_pay_country_textview);
		 int popCountryenLength;
		 // The label prefers the country chosen on PaySelectOtherCountryActivity
		 // ("newpopcountryen") and falls back to "popcountryen" when that is empty. The chosen
		 // string's length drives the font shrink below.
		 if ("".equals(PreferenceUtil.getString(this, "newpopcountryen"))) {
			 popSelOtherPayCountryTextview.setText(PreferenceUtil.getString(this, "popcountryen"));
			 popCountryenLength = PreferenceUtil.getString(this, "popcountryen").length();
		 } else {
			 popSelOtherPayCountryTextview.setText(PreferenceUtil.getString(this, "newpopcountryen"));
			 popCountryenLength = PreferenceUtil.getString(this, "newpopcountryen").length();
		 }
		 
			DisplayMetrics metrics = new DisplayMetrics();
			// densityDpi selects the text size tier. smallestScreenWidthDp is read only for the
			// xhigh tier, and both of its branches set the same size.
			int densityDPI = this.getResources().getDisplayMetrics().densityDpi;
			Log.d("SDK", " densityDPI=" + densityDPI);

			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			Configuration config = getResources().getConfiguration();
			int smallestScreenWidth = config.smallestScreenWidthDp;
			L.i("SDK","smallest width : " + smallestScreenWidth + "--------------popCountryenLength:"+popCountryenLength );

			// shrink the country label text when the country name is long
			if (popCountryenLength > 10) {
				// The tiers are: low to medium density gets dip2px(10), above medium up to high
				// gets dip2px(12), and every density above high gets dip2px(6). For example, a
				// 22-character name on a 320 dpi (xhigh) device gets dip2px(6). Densities below
				// DENSITY_LOW, and names of 10 characters or fewer, keep the layout's size.
				if (densityDPI >= DisplayMetrics.DENSITY_LOW && densityDPI <= DisplayMetrics.DENSITY_MEDIUM) {
					popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 10));
				} else if (densityDPI > DisplayMetrics.DENSITY_MEDIUM && densityDPI <= DisplayMetrics.DENSITY_HIGH) {
					popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 12));
				} else if (densityDPI > DisplayMetrics.DENSITY_HIGH && densityDPI <= DisplayMetrics.DENSITY_XHIGH) {
					if (smallestScreenWidth <= 540) {
						popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 6));
					} else if (smallestScreenWidth > 540) {
						popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 6));
					}
				} else if (densityDPI > DisplayMetrics.DENSITY_XHIGH && densityDPI <= DisplayMetrics.DENSITY_XXHIGH) {
					popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 6));
				} else if (densityDPI > DisplayMetrics.DENSITY_XXHIGH && densityDPI <= DisplayMetrics.DENSITY_XXXHIGH) {
					popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 6));
				} else if (densityDPI > DisplayMetrics.DENSITY_XXXHIGH) {
					popSelOtherPayCountryTextview.setTextSize(DensityUtil.dip2px(PaySelectOtherMehodActivity.this, 6));
				}
			}

		 // The label and the icon below do the same thing. Both show the progress dialog and then
		 // ask PopApi for the country list that PaySelectOtherCountryActivity will display.
		 popSelOtherPayCountryTextview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ProcessDialogUi.show(PaySelectOtherMehodActivity.this);
					PopApi.sharedInstance().payOtherCountry(PaySelectOtherMehodActivity.this);
					
				}
		 });
		 
		 popSelOtherPayCountryImageview= (ImageView)findViewById(R.id.pop_sel_other_pay_country_imageview);
		 popSelOtherPayCountryImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ProcessDialogUi.show(PaySelectOtherMehodActivity.this);
					PopApi.sharedInstance().payOtherCountry(PaySelectOtherMehodActivity.this);
					

				}
		 });
		 
		 popSdkIntegratedInterfaceDailyGift = (ImageButton) findViewById(R.id.pop_sdk_integrated_interface_daily_gift);
		 // The daily gift button exists only in the flow without a product. If "lorbevioPayGet" is
		 // already true it shows the checked image and has no listener.
		 if (!"".equals(PreferenceUtil.getString(this, "productPrice"))) {
		 popSdkIntegratedInterfaceDailyGift.setVisibility(View.GONE);
		 } else {
		 popSdkIntegratedInterfaceDailyGift.setVisibility(View.VISIBLE);
		 if (PreferenceUtil.getBoolean(PaySelectOtherMehodActivity.this, "lorbevioPayGet")) {
		 popSdkIntegratedInterfaceDailyGift.setBackgroundResource(R.drawable.check);
		 } else {
			 // The click timer is reset right before the isDoubleClick check, and the gift
			 // listener is attached only if that check returns false.
			 NoDoubleClickUtil.initLastClickTime();
			 if (!NoDoubleClickUtil.isDoubleClick()) {
				 popSdkIntegratedInterfaceDailyGift.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View view) {
					 ProcessDialogUi.show(PaySelectOtherMehodActivity.this);
					 // Claims the daily gift by passing the stored server id, the fixed value "4",
					 // the stored role id and PopApi's integrated listener.
					 PopApi.sharedInstance().facebookSocailSuccess(PaySelectOtherMehodActivity.this,
							 PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "userOnlineServerId"),
							 "4", PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "userOnlineRoleId")
							 , PopApi.getPopIntergratedListener());
				 }
				 });
			 }
		 
		 }
		 }
		 
		 // The timer is reset again so that the first tap on the list is judged against a fresh
		 // start.
		 NoDoubleClickUtil.initLastClickTime();
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> arg0, View view, final int index, long id) {
	
				 Log.d("SDK", "showFAQ-string:" + index);
				 if (list != null && list.size() > 0) {
					 for (int i = 0; i < list.size(); i++) {
						 if (i == index) {
						 // Every tap passes this double-click filter first. Every accepted tap
						 // stores the method's "namespace" as "pmId" before any branch runs.
						 if (! NoDoubleClickUtil.isDoubleClick()) {
							 Log.d("SDK", "PaySelectMethodAdapter:" + list.get(i).get("namespace").toString());
							 PreferenceUtil.pubString(PaySelectOtherMehodActivity.this, "pmId", list.get(i).get("namespace").toString());
							 if (!"".equals(PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"))) {
								 // payId is recorded here so that onActivityResult and onDestroy
								 // can tell which provider was started.
								 payId = list.get(i).get("pay_id").toString();
								 // pay_id "2" starts PayPal with the stored order id, price,
								 // currency, description and product id.
								 if ("2".equals(list.get(i).get("pay_id").toString())) {
									//call paypal API. 
									 PayPal.onBuySDKPressed(PaySelectOtherMehodActivity.this, PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "sdkCpOrderId"), 
												PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"), PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "currency"), 
												PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "description"), PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productId"));
									 return;
								 } else if ("9".equals(list.get(i).get("pay_id").toString())) {
									//call google pay API. 
									 GooglePayApi.showSDKGameCoin(PaySelectOtherMehodActivity.this,
												PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productId"), PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"),
												PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "sdkCpOrderId"));
									 return;
								 } else if ("16".equals(list.get(i).get("pay_id").toString())) {	 
										if(RuntimeAuthority.OnMOLPay(PaySelectOtherMehodActivity.this))
										{							
											//call MOLPay API. 
											 MolPay.onSDKBuyPressed(PaySelectOtherMehodActivity.this, PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "sdkCpOrderId"), 
														PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"), PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "currency"), 
														PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "description"), PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productId"),
														PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "otherCurrency"), Float.parseFloat(PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "otherCurrrencyPrice")));
											 return;
										} 
										else
										{
											NoDoubleClickUtil.initLastClickTime();
											return;	
										}								 
								 }else {
									//call other API. 
									 PopApi.sharedInstance().initSDKPayOrder(PaySelectOtherMehodActivity.this, Integer.parseInt(list.get(i).get("pay_id").toString()), 
												PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productId"), PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"), 
												PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "sdkCpOrderId"), 0, PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "otherCurrency"), Float.parseFloat("0"));
									 return;
								 }
							 } else {
								 // In the flow without a product, MOLPay is still gated by
								 // RuntimeAuthority. Unlike other ids, it calls paySelectProduct
								 // without first showing the progress dialog.
								 if ("16".equals(list.get(i).get("pay_id").toString())) {
										if(RuntimeAuthority.OnMOLPay(PaySelectOtherMehodActivity.this))
										{									
											PopApi.sharedInstance().paySelectProduct(PaySelectOtherMehodActivity.this,list.get(i).get("pay_id").toString(), 0, 1);
											return;
										}
										else
										{
											NoDoubleClickUtil.initLastClickTime();
											return;
										}
								}
							 else{
								 	 
								 // Every id other than "16" shows the progress dialog and then
								 // calls paySelectProduct with the fixed arguments 0 and 1.
								 ProcessDialogUi.show(PaySelectOtherMehodActivity.this);
 
								 PopApi.sharedInstance().paySelectProduct(PaySelectOtherMehodActivity.this,list.get(i).get("pay_id").toString(), 0, 1);
								} 
							 }
						}
					}
				}
			 }
			 }
		 });
		 
		 // Closing in the product flow just finishes this screen. Without a product, it opens
		 // PopIntegratedInterfaceActivity first.
		 popSelOtherPayClose = (ImageButton) findViewById(R.id.pop_sel_other_pay_close);
		 popSelOtherPayClose.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 NoDoubleClickUtil.initLastClickTime();
				 if (!"".equals(PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"))) {
					 finish();
				 } else {
					 final Intent intent = new Intent(PaySelectOtherMehodActivity.this, PopIntegratedInterfaceActivity.class);
					 PaySelectOtherMehodActivity.this.startActivity(intent);
					 finish();
				 }
			 }
		 });
		 }
	}
	
	/**
	 * Back mirrors the close button's two cases.
	 */
	@Override
	public void onBackPressed() {
		NoDoubleClickUtil.initLastClickTime();
		if (!"".equals(PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"))) {
			finish();
		} else {
			 final Intent intent = new Intent(PaySelectOtherMehodActivity.this,PopIntegratedInterfaceActivity.class);
			 PaySelectOtherMehodActivity.this.startActivity(intent);
			 finish();
		}
	}

	/**
	 * Provider SDKs deliver their results here. The Google branch needs payId "9" and the Google
	 * flag together. PayPal results are forwarded whenever its flag is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		NoDoubleClickUtil.initLastClickTime();
		
		Log.d("SDK", "GooglePayApi.getIabHelper():"+GooglePayApi.isGooglePayFlag()+"payID:"+payId);
		Log.d("SDK", "PayPal.isPaypalFlag():"+PayPal.isPaypalFlag());	
		
		// Before handing the result to Google billing, the dialog is shown and ProcessDialogUi is
		// given this activity and the Google flag. A null IabHelper returns at once, which also
		// skips the PayPal forwarding below. super.onActivityResult runs only when
		// handleActivityResult returns true.
		if ("9".equals(this.payId)&&GooglePayApi.isGooglePayFlag()) {
				ProcessDialogUi.show(PaySelectOtherMehodActivity.this);
				ProcessDialogUi.setActivity(this);
				ProcessDialogUi.setGoogleFlag (true);
				Log.d("SDK", "GooglePayApi.getIabHelper():" + GooglePayApi.getIabHelper());
				if (GooglePayApi.getIabHelper() == null) {
					return;
				}
				if (GooglePayApi.handleActivityResult (requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
			if(PayPal.isPaypalFlag())
			{
				PayPal.onActivityResult(requestCode, resultCode, data);	
			}	
	}
	
	/**
	 * In the product flow, any return to this stopped screen, such as coming back from a provider
	 * activity, closes it. Without a product, it stays open.
	 */
	@Override
	 protected void onRestart() {
		super.onRestart();
		 Log.d("SDK", "PaySelectProductActivity-onResume:");
		 if (!"".equals(PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"))) {
			 NoDoubleClickUtil.initLastClickTime();
			 finish();
		 }
	}

	/**
	 * PayPal.destroy runs only when a product price is stored and the last method tapped was
	 * PayPal ("2").
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if (!"".equals(PreferenceUtil.getString(PaySelectOtherMehodActivity.this, "productPrice"))) {
			 NoDoubleClickUtil.initLastClickTime();
			 if ("2".equals(payId)) {
				PayPal.destroy();
			 }
		 }
	}

}
