/*
 * Runs the SDK's login screen as an activity styled as a dialog, working in one of two modes
 * chosen by the "bindPoPLogin" intent extra: "0" for a normal login and "1" for binding an
 * account. onCreate sets up everything in one pass. It finds the views, sizes them in dp through
 * DensityUtil, picks text sizes from the screen density, applies Russian or Arabic strings, and
 * hides the other-login rows in bind mode. It then fills in saved credentials and wires the
 * buttons to PopApi login, Facebook login, a guest flow, registration or password recovery. The
 * static listeners must be set before the activity starts, because the click handlers read them
 * and pass them on to the next screens.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;
import com.lorbevio.sdk.util.ViewUtil;

public class LoginDialogActivity extends Activity{
	/**
	 * Static, so one value is shared by every instance and stays set after this activity finishes.
	 * Normal-mode login passes it to PopApi, Facebook and the guest flow.
	 */
	private static PopApi.LoginListener loginListener;
	/**
	 * Static bind callback, used only by the bind-mode login path and handed on to
	 * RegisterDialogActivity.
	 */
	private static BindListener bindListener ;
	private LinearLayout loginDialogLayout = null;
	private RelativeLayout loginDialogRelativeLayout1 = null;
	private ImageView loginDialogImage1 = null;
	private TextView loginDialogTitle = null;
	private EditText loginAccount = null;
	private Button forgotPasswordTextAr = null;
	private TextView forgetPasswordBtn = null;
	private RelativeLayout popLoginDialogGuest = null;
	private Button loginBtn = null;
	private Button regBtn = null;
	private Button btnLoginGuest = null;
	private ImageView popLoginDialogGuestLogo = null;
	private ImageView popLoginDialogGuestFengexian = null;
	private LinearLayout popLoginDialogOther = null;
	private RelativeLayout popLoginDialogFB = null;
	private Button loginFacebookBtn = null;
	private ImageView popLoginDialogFBLogo = null;
	private ImageView popLoginDialogFBFengexian = null;
	private EditText loginPassWord = null;
	private TextView textgg = null;	
	private TextView textfb = null;
	private LinearLayout popLoginDialogKongbai = null;
	private View popLoginDialogView = null;
	/**
	 * Stays "0" only until onCreate replaces it with the launching intent's "bindPoPLogin" extra.
	 * Only "0" and "1" lead to a login call, and the register and forgot-password handlers parse
	 * it as an integer.
	 */
	private String bindPoPLogin = "0";

	/**
	 * Must be called before the activity is launched. The latest call wins, for this screen and
	 * for the screens it opens.
	 */
	public static void setLoginListener( PopApi.LoginListener loginListener)
	{
		LoginDialogActivity.loginListener = loginListener;
	}
	
	public static void setBindListener( BindListener bindListener)
	{
		LoginDialogActivity.bindListener = bindListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoDoubleClickUtil.initLastClickTime();
		// setFlags only changes the bits named in its mask, so each of these three calls adds one
		// flag and keeps the others. NOT_TOUCH_MODAL together with WATCH_OUTSIDE_TOUCH is what
		// makes taps outside the window arrive in onTouchEvent as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.pop_login_dialog);
		// Facebook is set up here before any click can reach Facebook.login, and onActivityResult
		// later forwards its results.
		Facebook.init(this, PopApi.getFbAppPack());
		PopApi.sharedInstance().getActivityList().add(this);
		
		Bundle extras = getIntent().getExtras();
		// Reads the extra without a fallback, so the caller must always put "bindPoPLogin" into
		// the intent. Because the register and forgot-password handlers reuse getIntent(), the
		// same extra reaches those screens too.
		bindPoPLogin = extras.getString("bindPoPLogin");
		
		loginDialogLayout = (LinearLayout) findViewById(R.id.login_dialog_layout);
		loginDialogRelativeLayout1 = (RelativeLayout) findViewById(R.id.login_dialog_relativeLayout1);
		loginDialogImage1 = (ImageView) findViewById(R.id.login_dialog_image1);
		loginDialogTitle = (TextView) findViewById(R.id.login_dialog_title);
		loginAccount = (EditText) findViewById(R.id.login_text_account);
		forgotPasswordTextAr = (Button) findViewById(R.id.forgot_password_text_ar);
		forgetPasswordBtn = (Button) findViewById(R.id.forgot_password_text);
		loginBtn = (Button) findViewById(R.id.loginInBtn);
		regBtn = (Button) findViewById(R.id.signUpBtn);
		popLoginDialogGuest = (RelativeLayout) findViewById(R.id.pop_login_dialog_guest);
		popLoginDialogView = findViewById(R.id.pop_login_dialog_view);		
		btnLoginGuest = (Button) findViewById(R.id.btn_login_guest);
		popLoginDialogGuestLogo = (ImageView) findViewById(R.id.pop_login_dialog_guest_logo);
		popLoginDialogGuestFengexian = (ImageView) findViewById(R.id.pop_login_dialog_guest_fengexian);
		popLoginDialogOther = (LinearLayout) findViewById(R.id.pop_login_dialog_other);
		popLoginDialogFB = (RelativeLayout) findViewById(R.id.pop_login_dialog_fb);
		loginFacebookBtn = (Button) findViewById(R.id.btn_login_fb);
		popLoginDialogFBLogo = (ImageView) findViewById(R.id.pop_login_dialog_fb_logo);
		popLoginDialogFBFengexian = (ImageView) findViewById(R.id.pop_login_dialog_fb_fengexian);
		loginPassWord = (EditText) findViewById(R.id.login_text_pw);
		textgg = (TextView) findViewById(R.id.textgg);		
		textfb = (TextView) findViewById(R.id.textfb);
		popLoginDialogKongbai = (LinearLayout) findViewById(R.id.pop_login_dialog_kongbai);
		
		// Below API 15 the Facebook row is removed, so the Facebook button cannot be tapped there.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			popLoginDialogFB.setVisibility(View.GONE);
		}
		
		loginDialogLayout.getLayoutParams().width = DensityUtil.dip2px(this, 360);
		loginDialogRelativeLayout1.getLayoutParams().width = DensityUtil.dip2px(
				this, 70);
		// Each params object must match the class of the view's parent layout, LinearLayout or
		// RelativeLayout. A mismatch fails with a ClassCastException when the layout runs.
		LinearLayout.LayoutParams loginDialogRelativeLayout1Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		loginDialogRelativeLayout1Params.width = DensityUtil
				.dip2px(this, 353);
		loginDialogRelativeLayout1Params.height = DensityUtil.dip2px(this, 70);
		loginDialogRelativeLayout1Params.setMargins(
				DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 4),
				DensityUtil.dip2px(this, 5), 0);
		
		loginDialogRelativeLayout1.setLayoutParams(loginDialogRelativeLayout1Params);
		RelativeLayout.LayoutParams loginDialogImage1lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		loginDialogImage1lp.width = DensityUtil.dip2px(this,50);
		loginDialogImage1lp.height = DensityUtil.dip2px(this, 50);
		
		// The image's 10dp top margin, 50dp height and 10dp bottom margin add up to the 70dp
		// header height set just above.
		loginDialogImage1lp.setMargins(DensityUtil.dip2px(this, 90), DensityUtil.dip2px(this, 10), 0,
				DensityUtil.dip2px(this, 10));		
		loginDialogImage1.setLayoutParams(loginDialogImage1lp);
		RelativeLayout.LayoutParams loginDialogTitlelp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		loginDialogTitlelp.width = DensityUtil
				.dip2px(this, 200);
		loginDialogTitlelp.height = DensityUtil.dip2px(this, 50);
		// The title aligns to the image's left edge and adds a 60dp margin. It therefore starts
		// 10dp past the 50dp image and is not placed by its own offset from the container.
		loginDialogTitlelp.addRule(RelativeLayout.ALIGN_LEFT,R.id.login_dialog_image1);
		loginDialogTitlelp.setMargins(DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 17), 0,
				DensityUtil.dip2px(this, 20));
		
		loginDialogTitle.setLayoutParams(loginDialogTitlelp);
		TextPaint titlePaint = loginDialogTitle.getPaint();
		titlePaint.setFakeBoldText(true);
		LinearLayout.LayoutParams loginAccountlp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		loginAccountlp.width = DensityUtil.dip2px(this,340);
		loginAccountlp.height = DensityUtil.dip2px(this, 40);	
		loginAccountlp.setMargins(0,DensityUtil.dip2px(this, 5),
				0, 0);
		
		loginAccount.setLayoutParams(loginAccountlp);
		loginAccount.setPadding(DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4));
		RelativeLayout.LayoutParams forgotPasswordTextArlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		forgotPasswordTextArlp.width = DensityUtil.dip2px(this, 24);
		forgotPasswordTextArlp.setMargins(0, DensityUtil.dip2px(this, 5),
				DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
		
		forgotPasswordTextAr.setLayoutParams(forgotPasswordTextArlp);
		RelativeLayout.LayoutParams forgetPasswordBtnlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		forgetPasswordBtnlp.width = DensityUtil.dip2px(this, 24);
		forgetPasswordBtnlp.setMargins(0, DensityUtil.dip2px(this, 8),
				DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8));
		
		// These three rules pin the 24dp button over the right end of the password field, 8dp in
		// from its edge. They only take effect while both views share the same RelativeLayout
		// parent.
		forgetPasswordBtnlp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.login_text_pw);
		
		forgetPasswordBtnlp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.login_text_pw);
		
		forgetPasswordBtnlp.addRule(RelativeLayout.ALIGN_TOP,R.id.login_text_pw);		  		
		forgetPasswordBtn.setLayoutParams(forgetPasswordBtnlp);
		LinearLayout.LayoutParams loginBtnlp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Two 165dp buttons with left margins of 10dp and 5dp take 345dp of the 360dp dialog
		// width.
		loginBtnlp.width = DensityUtil.dip2px(this, 165);
		loginBtnlp.height = DensityUtil.dip2px(this, 30);
		loginBtnlp.setMargins(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), 0, 0);
		
		loginBtn.setLayoutParams(loginBtnlp);
		LinearLayout.LayoutParams regBtnlp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		regBtnlp.width = DensityUtil.dip2px(this, 165);
		regBtnlp.height = DensityUtil.dip2px(this, 30);
		regBtnlp.setMargins(DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5), 0, 0);
		
		regBtn.setLayoutParams(regBtnlp);
		LinearLayout.LayoutParams popLoginDialogViewlp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popLoginDialogViewlp.width = DensityUtil.dip2px(this, 340);
		popLoginDialogViewlp.height = DensityUtil.dip2px(this, 1);
		popLoginDialogViewlp.setMargins(0, DensityUtil.dip2px(this, 8), 0, 0);
		
		popLoginDialogView.setLayoutParams(popLoginDialogViewlp);
		RelativeLayout.LayoutParams popLoginDialogGuestLogolp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popLoginDialogGuestLogolp.width = DensityUtil.dip2px(this, 23);
		popLoginDialogGuestLogolp.height = DensityUtil.dip2px(this, 23);
		popLoginDialogGuestLogolp.setMargins(DensityUtil.dip2px(this, 7), DensityUtil.dip2px(this, 7),
				0, DensityUtil.dip2px(this, 7));
		popLoginDialogGuestLogo.setLayoutParams(popLoginDialogGuestLogolp);
		RelativeLayout.LayoutParams popLoginDialogGuestFengexianlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The divider's 39dp left margin puts it just past the logo, which ends at 7+23=30dp from
		// the left edge.
		popLoginDialogGuestFengexianlp.width = DensityUtil.dip2px(this, 8);
		popLoginDialogGuestFengexianlp.setMargins(DensityUtil.dip2px(this, 39), 0,
				0, 0);
		popLoginDialogGuestFengexian.setLayoutParams(popLoginDialogGuestFengexianlp);
		LinearLayout.LayoutParams popLoginDialogOtherlp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popLoginDialogOtherlp.setMargins(0, DensityUtil.dip2px(this, 8), 0,
				DensityUtil.dip2px(this, 10));
		popLoginDialogOther.setLayoutParams(popLoginDialogOtherlp);
		LinearLayout.LayoutParams popLoginDialogFBlp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popLoginDialogFBlp.width = DensityUtil.dip2px(this, 340);
		popLoginDialogFBlp.height = DensityUtil.dip2px(this, 35);
		popLoginDialogFBlp.setMargins(0, 0, 0, 0);
		popLoginDialogFB.setLayoutParams(popLoginDialogFBlp);
		RelativeLayout.LayoutParams popLoginDialogFBLogolp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popLoginDialogFBLogolp.width = DensityUtil.dip2px(this, 23);
		popLoginDialogFBLogolp.height = DensityUtil.dip2px(this, 23);
		
		popLoginDialogFBLogolp.setMargins(DensityUtil.dip2px(this, 7), DensityUtil.dip2px(this, 7),
				0, DensityUtil.dip2px(this, 7));
		popLoginDialogFBLogo.setLayoutParams(popLoginDialogFBLogolp);
		RelativeLayout.LayoutParams popLoginDialogFBFengexianlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		popLoginDialogFBFengexianlp.width = DensityUtil.dip2px(this, 8);
		popLoginDialogFBFengexianlp.setMargins(DensityUtil.dip2px(this, 39), 0, 0, 0);
		popLoginDialogFBFengexian.setLayoutParams(popLoginDialogFBFengexianlp);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics); 
		
		// The smallest screen width in dp is used only by the XHIGH density branch to choose
		// between two size sets.
		int sw = this.getResources().getConfiguration().smallestScreenWidthDp;
		
		L.i("SDK", "smallest width : " + sw);
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		Log.d("SDK"," densityDPI=" + densityDpi);
		
		// The bands are half-open on the lower side, so a device matches at most one branch. For
		// example, 420dpi is above XHIGH (320) and at most XXHIGH (480), so the title gets
		// dip2px(8). A density below DENSITY_LOW matches no branch and keeps the sizes from the
		// XML layout.
		if(densityDpi >= DisplayMetrics.DENSITY_LOW && densityDpi <= DisplayMetrics.DENSITY_MEDIUM){	
			
			// setTextSize(float) reads its argument as scaled pixels, and here that argument is
			// the result of DensityUtil.dip2px.
			loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 22));
			loginAccount.setTextSize(DensityUtil.dip2px(this, 10));
			loginPassWord.setTextSize(DensityUtil.dip2px(this, 10));
			loginBtn.setTextSize(DensityUtil.dip2px(this, 14));
			regBtn.setTextSize(DensityUtil.dip2px(this, 14));
			loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 14));
			btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 14));
			
		}else if(densityDpi > DisplayMetrics.DENSITY_MEDIUM && densityDpi <= DisplayMetrics.DENSITY_HIGH){
			
			loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 20));
			loginAccount.setTextSize(DensityUtil.dip2px(this, 8));
			loginPassWord.setTextSize(DensityUtil.dip2px(this, 8));
			loginBtn.setTextSize(DensityUtil.dip2px(this, 12));
			regBtn.setTextSize(DensityUtil.dip2px(this, 12));
			loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 12));
			btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 12));
			
		}else if(densityDpi > DisplayMetrics.DENSITY_HIGH && densityDpi <= DisplayMetrics.DENSITY_XHIGH){
			
			// The else-if below covers every width over 540, so exactly one of the two size sets
			// applies in this band.
			if(sw <= 540){
				
				loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 15));
				loginAccount.setTextSize(DensityUtil.dip2px(this, 6));
				loginPassWord.setTextSize(DensityUtil.dip2px(this, 6));
				loginBtn.setTextSize(DensityUtil.dip2px(this, 9));
				regBtn.setTextSize(DensityUtil.dip2px(this, 9));
				loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 9));
				btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 9));
				
			}else if(sw > 540 ){
				
				loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 9));
				loginAccount.setTextSize(DensityUtil.dip2px(this, 6));
				loginPassWord.setTextSize(DensityUtil.dip2px(this, 6));
				loginBtn.setTextSize(DensityUtil.dip2px(this, 6));
				regBtn.setTextSize(DensityUtil.dip2px(this, 6));
				loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 6));
				btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 6));
			}					
			
		}else if(densityDpi > DisplayMetrics.DENSITY_XHIGH && densityDpi <= DisplayMetrics.DENSITY_XXHIGH){
					
			loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 8));
			loginAccount.setTextSize(DensityUtil.dip2px(this, 5));
			loginPassWord.setTextSize(DensityUtil.dip2px(this, 5));
			loginBtn.setTextSize(DensityUtil.dip2px(this, 5));
			regBtn.setTextSize(DensityUtil.dip2px(this, 5));
			loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 5));
			btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 5));
		}else if(densityDpi > DisplayMetrics.DENSITY_XXHIGH && densityDpi <= DisplayMetrics.DENSITY_XXXHIGH){
		
			loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 8));
			loginAccount.setTextSize(DensityUtil.dip2px(this, 5));
			loginPassWord.setTextSize(DensityUtil.dip2px(this, 5));
			loginBtn.setTextSize(DensityUtil.dip2px(this, 5));
			regBtn.setTextSize(DensityUtil.dip2px(this, 5));
			loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 5));
			btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 5));
		}else if(densityDpi > DisplayMetrics.DENSITY_XXXHIGH){
		
			loginDialogTitle.setTextSize(DensityUtil.dip2px(this, 8));
			loginAccount.setTextSize(DensityUtil.dip2px(this, 5));
			loginPassWord.setTextSize(DensityUtil.dip2px(this, 5));
			loginBtn.setTextSize(DensityUtil.dip2px(this, 5));
			regBtn.setTextSize(DensityUtil.dip2px(this, 5));
			loginFacebookBtn.setTextSize(DensityUtil.dip2px(this, 5));
			btnLoginGuest.setTextSize(DensityUtil.dip2px(this, 5));
		}	
		
		// 俄语
		if ("ru".equals(PopApi.getPopLanguage())) {
			loginAccount.setHint(R.string.login_bind_hint_email_ru);
			loginPassWord.setHint(R.string.login_bind_hint_pwd_ru);
			loginBtn.setText(R.string.login_ru);
			regBtn.setText(R.string.login_bind_sing_up_ru);
			btnLoginGuest.setText(R.string.login_guest_ru);
		}
		// 阿拉伯
		if ("ar".equals(PopApi.getPopLanguage())) {
			loginAccount.setHint(R.string.login_bind_hint_email_ar);
			loginPassWord.setHint(R.string.login_bind_hint_pwd_ar);
			// Right gravity makes typed text and hints start from the right for Arabic.
			loginAccount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			loginPassWord.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			loginBtn.setText(R.string.login_ar);
			regBtn.setText(R.string.login_bind_sing_up_ar);
			btnLoginGuest.setText(R.string.login_guest_ar);
			
			// In Arabic the two forgot-password controls swap places. Both open the same screen,
			// so only the one that is visible can be tapped.
			forgetPasswordBtn.setVisibility(View.GONE);
			
			forgotPasswordTextAr.setVisibility(View.VISIBLE);
			// 根据次语言类型合成旋转图片
			Bitmap textBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wenhao);
			// The wenhao bitmap goes through ViewUtil.reverseBitmap with argument 0 before it
			// becomes this button's background.
			forgotPasswordTextAr.setBackgroundDrawable(new BitmapDrawable(ViewUtil.reverseBitmap(textBitmap, 0)));
		}					
		
		// 绑定界面美化
		if ("1".equals(bindPoPLogin)) {
			if ("ru".equals(PopApi.getPopLanguage())) {
				loginBtn.setText(R.string.login_bind_ru);
			} else if("ar".equals(PopApi.getPopLanguage())){
				loginBtn.setText(R.string.login_bind_ar);
			}else{
				loginBtn.setText(R.string.login_bind);
			}					
			popLoginDialogOther.setVisibility(View.GONE);
			popLoginDialogGuest.setVisibility(View.GONE);
			popLoginDialogView.setVisibility(View.GONE);
			popLoginDialogKongbai.setVisibility(View.VISIBLE);
		}				
		
		/*
		 * 修改字体
		 */
		Typeface typeFace = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont());
		Log.d("SDK", "得到字体" + typeFace);
		regBtn.setTypeface(typeFace);
		loginBtn.setTypeface(typeFace);
		btnLoginGuest.setTypeface(typeFace);
		textgg.setTypeface(typeFace);
		textfb.setTypeface(typeFace);		
		loginDialogTitle.setTypeface(typeFace);	
		loginFacebookBtn.setTypeface(typeFace);	
		String oldUserName = PreferenceUtil.getString(this, "popusername");
		String oldPassWord = PreferenceUtil.getString(this, "popuserpwd");

		// The fields are filled in only when both stored values come back non-null. A saved name
		// without a password leaves both fields empty.
		if (oldPassWord != null && oldUserName != null) {
			loginAccount.setText(oldUserName);
			loginPassWord.setText(oldPassWord);
		}
		regBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the launching intent keeps its extras, so the register screen receives
				// the same "bindPoPLogin" value. CLEAR_TOP plus finish() replaces this screen
				// instead of stacking a new one on top of it.
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The mode and both listeners are handed over through a static setter before
				// startActivity is called.
				RegisterDialogActivity.setFlag(Integer.parseInt(bindPoPLogin), loginListener, bindListener);
				intent.setClass(LoginDialogActivity.this,
						RegisterDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginAccountVal = loginAccount.getText().toString();
				String loginPassWordVal = loginPassWord.getText().toString();
				// The account is checked before the password, so when both are empty only error 2
				// is shown. When bindPoPLogin is neither "0" nor "1", a filled-in form does
				// nothing.
				if (StringUtil.isNull(loginAccountVal)) {
					UiUtil.showToast(LoginDialogActivity.this,
							FontAndLangSetUtil.errorText(2, true));
				} else if (StringUtil.isNull(loginPassWordVal)) {
					UiUtil.showToast(LoginDialogActivity.this,
							FontAndLangSetUtil.errorText(3, true));
				} else if("0".equals(bindPoPLogin)){
					// Normal mode passes loginListener and a null bind listener. Bind mode, below,
					// does the reverse, and the fifth argument matches the mode (0 or 1).
					PopApi.sharedInstance().loginPlat(
							LoginDialogActivity.this, loginAccountVal,
							loginPassWordVal, 1, 0,
							loginListener,null);
				}	else if("1".equals(bindPoPLogin)){
					PopApi.sharedInstance().loginPlat(
							LoginDialogActivity.this, loginAccountVal,
							loginPassWordVal, 1, 1,
							null,bindListener);
				}
			}
		});
		loginFacebookBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开始fb登陆
				Log.d("SDK", "XXXXLOGIN-2");
				// The Facebook call always uses the normal login listener. This is consistent with
				// the Facebook row being hidden in bind mode.
				Facebook.login(LoginDialogActivity.this,
						1, 0,
						loginListener,null);
			}
		});
		forgetPasswordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The integer form of the mode goes to ForgotPwDialogActivity before it starts.
				// This handler and the Arabic one below do the same thing.
				ForgotPwDialogActivity.setFlag(Integer.parseInt(bindPoPLogin));
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoginDialogActivity.this,
						ForgotPwDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		forgotPasswordTextAr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgotPwDialogActivity.setFlag(Integer.parseInt(bindPoPLogin));
				Intent intent = getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(LoginDialogActivity.this,
						ForgotPwDialogActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		btnLoginGuest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores an empty string under "ggid" before the guest flow starts. This activity
				// is not finished, so it stays under GoogleLoginActivityApi.
				PreferenceUtil.pubString(LoginDialogActivity.this, "ggid", "");
				// The flag and listener are set statically before startActivity, in the same way
				// as the register handoff.
				GoogleLoginActivityApi.setLoginFlag(1);
				GoogleLoginActivityApi.setLoginListener_(loginListener);
				Intent intent = new Intent(LoginDialogActivity.this,GoogleLoginActivityApi.class);
				startActivity(intent);
			}
		});
		
	};
	
	/**
	 * Consumes an outside tap only in bind mode. There it reports onClose(1, true) when a close
	 * listener is set and then closes. Every other event, including outside taps in normal mode,
	 * goes to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		if ( "1".equals(bindPoPLogin) && MotionEvent.ACTION_OUTSIDE == event.getAction() ) {
			if (PopApi.getCloseListener() != null) {
				PopApi.getCloseListener().onClose(1,true);
			}
			finish();
		} else {
			flag = super.onTouchEvent(event);
		}
	    return flag;
	}

	/** 按下手机的回退键触发 */
	@Override
	public void onBackPressed() {
	    Log.d("SDK", "onBackPressed");
	    // In bind mode, back returns to BindAccountActivity with the same intent and extras.
	    // Otherwise it reports the close. Both paths end in finish(), which closes the screen here
	    // in place of the default back handling.
	    if ("1".equals(bindPoPLogin)) {
	    	Intent intent = getIntent();
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.setClass(this, BindAccountActivity.class);
	    	startActivity(intent);
	    } else {
	    	if (PopApi.getCloseListener() != null) {
				PopApi.getCloseListener().onClose(1,true);
			}
        }
	    finish();
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook's login activity returns its result to this activity, and the result must be
		// passed on to Facebook for the login callback to fire.
		Facebook.onActivityResult(requestCode, resultCode, data);
	}
}
