/*
 * Shows a forgot-password dialog by reusing the register dialog layout. onCreate hides the
 * register-only views, fills in Russian, Arabic or default texts, and sets sizes in dp, with text
 * sizes chosen by screen density bucket. A button click checks the typed email and only passes a
 * well-formed one to PopApi.sharedInstance().forgetPwPlat. The static flag, set through setFlag
 * before the activity starts, is read by onBackPressed and by onTouchEvent. onBackPressed sends it
 * back to LoginDialogActivity as "bindPoPLogin", and onTouchEvent notifies the close listener only
 * when it is 0.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.StringUtil;

public class ForgotPwDialogActivity extends Activity {
	private Button forgetPwBtn = null;
	private EditText forgotPwText = null;
	private TextView forgotpwTitle = null;
	private TextView registerEmailPromptText1 = null;
	private TextView registerEmailPromptText2 = null;
	private TextView forgotpwPrompt = null;
	private TextView text2ar= null;
	private LinearLayout seePasswordLinearLayout = null;
	private RelativeLayout registerEmailPromptRelayout = null;
	private EditText reg_passWord = null;
	private LinearLayout registerDialogLayout;
	private RelativeLayout registerDialogRelayout1;
	/**
	 * Static, so every instance reads the value from the last setFlag call; it starts at 0 when no
	 * call was made.
	 */
	private static int flag=0;
	
	/**
	 * 设置0 表示接口来的 1 表示PopApi来的
	 * @param flag
	 */
	public static void setFlag(int flag) {
		com.lorbevio.sdk.ForgotPwDialogActivity.flag = flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window pass on, and
		// FLAG_WATCH_OUTSIDE_TOUCH then reports them to onTouchEvent as ACTION_OUTSIDE; closing on
		// an outside tap needs both.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		this.getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// This is the register dialog layout, so the password, show-password and extra prompt
		// views it holds are hidden below, and the forgot-password prompt is made visible.
		this.setContentView(R.layout.pop_register_dialog);
		
		// Every id looked up here must exist in pop_register_dialog; a missing one leaves a null
		// that fails at the first setVisibility or setText call below.
		registerDialogLayout = (LinearLayout) findViewById(R.id.register_dialog_layout);
		registerDialogRelayout1 = (RelativeLayout) findViewById(R.id.register_dialog_relayout1);
		registerEmailPromptText1 = (TextView) findViewById(R.id.register_email_prompt_text1);
		
		forgetPwBtn = (Button) findViewById(R.id.reg_page_btn);
		forgotPwText = (EditText) findViewById(R.id.reg_account);
		forgotpwTitle = (TextView) findViewById(R.id.register_title);
		
		forgotpwPrompt = (TextView) findViewById(R.id.forgot_pw_prompt);
		seePasswordLinearLayout = (LinearLayout) findViewById(R.id.seePassword_linear_layout);
		registerEmailPromptRelayout = (RelativeLayout) findViewById(R.id.register_email_prompt_relayout);
		registerEmailPromptText2 = (TextView) findViewById(R.id.register_email_prompt_text2);
		text2ar = (TextView) findViewById(R.id.register_email_prompt_text2_ar);
		reg_passWord = (EditText) findViewById(R.id.reg_passWord);
		
		//让3行不显示
		registerEmailPromptRelayout.setVisibility(View.GONE);
		registerEmailPromptText2.setVisibility(View.GONE);
		seePasswordLinearLayout.setVisibility(View.GONE);
		forgotpwPrompt.setVisibility(View.VISIBLE);
		text2ar.setVisibility(View.GONE);
		reg_passWord.setVisibility(View.GONE);
		// Calling equals on the literal means a null language falls through to the default strings
		// instead of throwing.
		if ("ru".equals(PopApi.getPopLanguage())) {
			forgotpwTitle.setText(R.string.forgot_pw_title_ru);
			forgotPwText.setHint(R.string.login_bind_hint_email_ru);
			forgotpwPrompt.setText(R.string.forgot_pw_reg_account_ru);
			forgetPwBtn.setText(R.string.forgot_pw_btn_ru);
		}else if ("ar".equals(PopApi.getPopLanguage())) {
			forgotpwTitle.setText(R.string.forgot_pw_title_ar);
			forgotPwText.setHint(R.string.login_bind_hint_email_ar);
			forgotpwPrompt.setText(R.string.forgot_pw_reg_account_ar);
			// Only the Arabic prompt is right-aligned; the other views keep their layout gravity.
			forgotpwPrompt.setGravity(Gravity.RIGHT);
			forgetPwBtn.setText(R.string.forgot_pw_btn_ar);
		} else {
			forgotpwTitle.setText(R.string.forgot_pw_title);
			forgotPwText.setHint(R.string.login_bind_hint_email);
			forgotpwPrompt.setText(R.string.forgot_pw_reg_account);
			forgetPwBtn.setText(R.string.forgot_pw_btn);
		}
		
		// dip2px turns a dp count into pixels for this device, so every margin, height and width
		// below keeps its visual size across densities.
		registerDialogLayout.setPadding(0, 0, 0, DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		
		// Width fills the parent, but the height is then fixed at 50dp instead of wrapping the
		// content.
		LinearLayout.LayoutParams registerDialogRelayout1Params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		registerDialogRelayout1Params.height = DensityUtil.dip2px(ForgotPwDialogActivity.this, 50);
		registerDialogRelayout1Params.setMargins(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4), DensityUtil.dip2px(ForgotPwDialogActivity.this, 4), DensityUtil.dip2px(ForgotPwDialogActivity.this, 4), 0);
		registerDialogRelayout1.setLayoutParams(registerDialogRelayout1Params);
		
		RelativeLayout.LayoutParams forgotpwTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forgotpwTitleParams.height = DensityUtil.dip2px(ForgotPwDialogActivity.this, 36);
		forgotpwTitleParams.setMargins(0, DensityUtil.dip2px(ForgotPwDialogActivity.this, 7), 0, DensityUtil.dip2px(ForgotPwDialogActivity.this, 7));
		forgotpwTitle.setLayoutParams(forgotpwTitleParams);
		forgotpwTitle.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams forgetPwBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forgetPwBtnParams.height = DensityUtil.dip2px(ForgotPwDialogActivity.this, 35);
		forgetPwBtnParams.setMargins(0, DensityUtil.dip2px(ForgotPwDialogActivity.this, 10), 0, DensityUtil.dip2px(ForgotPwDialogActivity.this, 10));
		forgetPwBtn.setLayoutParams(forgetPwBtnParams);
		
		LinearLayout.LayoutParams forgotpwPromptParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The fixed 360dp width replaces the FILL_PARENT passed to the constructor.
		forgotpwPromptParams.width = DensityUtil.dip2px(ForgotPwDialogActivity.this, 360);
		forgotpwPromptParams.setMargins(DensityUtil.dip2px(ForgotPwDialogActivity.this, 17), DensityUtil.dip2px(ForgotPwDialogActivity.this, 20), DensityUtil.dip2px(ForgotPwDialogActivity.this, 10), 0);
		forgotpwPrompt.setLayoutParams(forgotpwPromptParams);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		int densityDPI = getResources().getDisplayMetrics().densityDpi;
		Log.d("SDK", " densityDPI="+densityDPI);
		
		DisplayMetrics mDisplayMetrics;
		mDisplayMetrics = new DisplayMetrics();
		
		//获取当前设备的 Display Metrics
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		Configuration config = getResources().getConfiguration();
		// The smallest screen width in dp is read only by the xhigh branch below, where it chooses
		// between two size sets.
		int smallestScreenWidth = config.smallestScreenWidthDp;
		L.i("SDK","smallest width : " + smallestScreenWidth);
		
		// setTextSize(float) reads its argument as sp, so the pixel count from dip2px is scaled by
		// the system a second time. The dp arguments therefore shrink as the density bucket rises.
		// Densities below DENSITY_LOW match no branch and keep the layout's text sizes. For
		// example, densityDpi 240 takes the high branch, and 560 takes the xxxhigh branch because
		// 480 < 560 <= 640.
		if (densityDPI>=DisplayMetrics.DENSITY_LOW&&densityDPI<=DisplayMetrics.DENSITY_MEDIUM) {
		forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 20));
		forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 12));
		registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 10));
		forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 10));
		forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 10));
		
		
		}else if (densityDPI>DisplayMetrics.DENSITY_MEDIUM&&densityDPI<=DisplayMetrics.DENSITY_HIGH) {
			forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 18));
			forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 10));
			registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 9));
			forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 9));
			forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 9));
		
			
		}else if (densityDPI>DisplayMetrics.DENSITY_HIGH&&densityDPI<=DisplayMetrics.DENSITY_XHIGH) {
			// The two conditions split every value at 540dp, so exactly one size set applies; a
			// smallest width of 600 takes the smaller set.
			if (smallestScreenWidth<=540) {
				forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 14));			
				forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 8));
			registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 7));
			forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 7));
			forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 7));
			
			}else if (smallestScreenWidth>540) {
				forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 7));			
				forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 5));
			registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 5));
			forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 5));
			forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
			}
			
			
		}else if (densityDPI>DisplayMetrics.DENSITY_XHIGH&&densityDPI<=DisplayMetrics.DENSITY_XXHIGH) {
			// The xxhigh, xxxhigh and above-xxxhigh branches set identical sizes, so a change to
			// one must be copied to the others to keep them equal.
			forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 6));			
			forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 3));	
			
		}else if (densityDPI>DisplayMetrics.DENSITY_XXHIGH&&densityDPI<=DisplayMetrics.DENSITY_XXXHIGH) {
			forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 6));			
			forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 3));	
		
		}else if(densityDPI>DisplayMetrics.DENSITY_XXXHIGH) {
			forgotpwTitle.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 6));			
			forgotPwText.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		registerEmailPromptText1.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		forgetPwBtn.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 4));
		forgotpwPrompt.setTextSize(DensityUtil.dip2px(ForgotPwDialogActivity.this, 3));
		
		}
		
		
		// The font path comes from FontAndLangSetUtil; Typeface.createFromAsset throws a
		// RuntimeException when the asset cannot be loaded, which would end onCreate here.
		Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont());
		Log.d("SDK", "得到字体"+type);;
		// Only the button and the prompt get the custom font; the title and the email field keep
		// the default typeface.
		forgetPwBtn.setTypeface(type);
		forgotpwPrompt.setTypeface(type);
		forgetPwBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = forgotPwText.getText().toString();
				// An empty entry and a badly formed address get different messages, chosen by the
				// boolean passed to errorText; the request is sent only for input that passes
				// isEmail.
				if (StringUtil.isNull(email)) {
					UiUtil.showToast(ForgotPwDialogActivity.this, FontAndLangSetUtil.errorText(2, true));
				} else if (!StringUtil.isEmail(email)) {
					UiUtil.showToast(ForgotPwDialogActivity.this, FontAndLangSetUtil.errorText(2, false));
				}else {
					// The text goes to the request exactly as typed, with no trimming, and this
					// activity stays open while forgetPwPlat runs.
					PopApi.sharedInstance().forgetPwPlat(ForgotPwDialogActivity.this,email);
				}	
			}
		});
	}
	
	/**
	 * 遗忘密码返回键
	 */
	@Override
	public void onBackPressed() {
		Log.d("SDK", "onBackPressed");
		// Reusing the launching intent keeps its existing extras, and putExtras below merges into
		// them. setFlags replaces any flags the intent carried with FLAG_ACTIVITY_CLEAR_TOP alone,
		// so an existing LoginDialogActivity in the task is brought forward with the activities
		// above it cleared.
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(ForgotPwDialogActivity.this,LoginDialogActivity.class);
		Bundle bundle = new Bundle();
		// A flag other than 0 or 1 adds no "bindPoPLogin" entry, so any value the launching intent
		// already carried stays unchanged.
		if (flag==0) {
			bundle.putString("bindPoPLogin","0");
		}else if (flag==1) {
			bundle.putString("bindPoPLogin", "1");
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// finish follows startActivity so this dialog is removed from the back stack instead of
		// remaining under the login dialog.
		finish();
	}
	
	/**
	 * 空白区域 关闭dialog
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE arrives only because of the window flags set in onCreate; any touch on
		// the dialog itself falls through to the default handling at the end.
		if(MotionEvent.ACTION_OUTSIDE==event.getAction()){
			// The listener is notified only for flag 0 and only when one is registered; with flag
			// 1 the dialog closes silently. Returning true consumes the outside touch after
			// finish.
			if ((flag==0)&&(PopApi.getCloseListener()!=null)) {
				PopApi.getCloseListener().onClose(1,true);
			}
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
