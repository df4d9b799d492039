/*
 * Shows a full-screen registration dialog that collects an email and a password and passes them to
 * PopApi.loginPlat, as a login when the mode is 0 or as an account bind when it is 1. The mode and
 * both listeners live in static fields that setFlag fills before the activity is started, so every
 * instance and the back-navigation handoff read the same values. onCreate finds the views, sets
 * their sizes in dp, picks text sizes from the screen-density bucket, applies Russian, Arabic or
 * default strings and the shared font, then wires the button and checkbox listeners. Back returns
 * to LoginDialogActivity carrying the mode. A touch outside the window closes the dialog.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.StringUtil;

public class RegisterDialogActivity extends Activity {
	private Button regBtn=null;
	private EditText reg_account=null;
	private EditText reg_passWord=null;
	private CheckBox seePassword=null;
	private CheckBox seePasswordar=null;
	private TextView text1 = null;
	private TextView text1ar = null;
	private TextView text2 = null;
	private TextView text2ar = null;
	private TextView text3 = null;
	private TextView registerTitle = null;
	private TextView registerEmailPromptDian = null;
	private RelativeLayout registerEmailPromptRelayout = null;
	private LinearLayout seePasswordLinearLayout = null;
	private TextView forgotpwPrompt = null;
	private LinearLayout registerDialogLayout;
	
	/**
	 * Mode shared by onCreate, the register click, onBackPressed and onTouchEvent. It stays 0
	 * (login) if setFlag is never called, and it keeps its last value across later launches
	 * because it is static.
	 */
	private static int flag = 0;
	private static PopApi.LoginListener loginListener;
	private static BindListener bindListener;

	//0登录1绑定
	public static void setFlag(int isflag,PopApi.LoginListener listener,BindListener binder){
		flag = isflag;
		loginListener = listener;
		bindListener = binder;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH makes the window still receive an ACTION_OUTSIDE event, which
		// onTouchEvent uses to close the dialog.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.pop_register_dialog);
		// Adds this instance to the activity list held by PopApi.
		PopApi.sharedInstance().getActivityList().add(this);
		
		registerDialogLayout = (LinearLayout)findViewById(R.id.register_dialog_layout);
		regBtn = (Button)findViewById(R.id.reg_page_btn);
		text1 = (TextView)findViewById(R.id.register_email_prompt_text1);
		text1ar = (TextView)findViewById(R.id.register_email_prompt_text1_ar);
		text2ar = (TextView)findViewById(R.id.register_email_prompt_text2_ar);
		text2 = (TextView)findViewById(R.id.register_email_prompt_text2);
		text3 = (TextView)findViewById(R.id.register_email_prompt_text3);
		registerTitle = (TextView)findViewById(R.id.register_title);
		reg_account = (EditText)findViewById(R.id.reg_account);
		reg_passWord = (EditText)findViewById(R.id.reg_passWord);	
		seePassword = (CheckBox)findViewById(R.id.seePassword);	
		seePasswordar = (CheckBox)findViewById(R.id.seePassword_ar);	
		registerEmailPromptDian = (TextView)findViewById(R.id.register_email_prompt_dian);	
		registerEmailPromptRelayout = (RelativeLayout)findViewById(R.id.register_email_prompt_relayout);
		seePasswordLinearLayout = (LinearLayout)findViewById(R.id.seePassword_linear_layout);
		// These visibility settings apply whatever the layout file declares: the password field,
		// its show-password row and prompt text2 are shown, and the forgot-password prompt is
		// hidden.
		seePasswordLinearLayout.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		forgotpwPrompt = (TextView)findViewById(R.id.forgot_pw_prompt);
		forgotpwPrompt.setVisibility(View.GONE);
		reg_passWord.setVisibility(View.VISIBLE);
		
		// Every size from here on goes through DensityUtil.dip2px, so the values are given in dp
		// and become pixels for the current screen.
		registerDialogLayout.setPadding(0, 0, 0, DensityUtil.dip2px(this, 4));
		RelativeLayout.LayoutParams registerTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		registerTitleParams.height = DensityUtil.dip2px(this, 36);	
		registerTitleParams.setMargins(0, DensityUtil.dip2px(this, 7), 0, DensityUtil.dip2px(this, 7));
		registerTitle.setLayoutParams(registerTitleParams);
		registerTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams reg_accountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		reg_accountParams.height = DensityUtil.dip2px(this, 40);
		reg_accountParams.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 8), 0);    
		reg_account.setLayoutParams(reg_accountParams);
		reg_account.setPadding(DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4));	
		LinearLayout.LayoutParams registerEmailPromptRelayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		registerEmailPromptRelayoutParams.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 10), 0);	
		registerEmailPromptRelayout.setLayoutParams(registerEmailPromptRelayoutParams);
		LinearLayout.LayoutParams registerEmailPromptText2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		registerEmailPromptText2Params.width = DensityUtil.dip2px(this, 340);
		registerEmailPromptText2Params.setMargins(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 10), 0);
		text2.setLayoutParams(registerEmailPromptText2Params);
		LinearLayout.LayoutParams seePasswordLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		seePasswordLinearLayoutParams.height = DensityUtil.dip2px(this, 30);
		seePasswordLinearLayoutParams.setMargins(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 8), 0);	
		seePasswordLinearLayout.setLayoutParams(seePasswordLinearLayoutParams);
		LinearLayout.LayoutParams seePasswordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		seePasswordParams.height = DensityUtil.dip2px(this, 28);
		seePasswordParams.width = DensityUtil.dip2px(this, 28);
		seePassword.setLayoutParams(seePasswordParams);
		LinearLayout.LayoutParams regBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);	
		regBtnParams.height = DensityUtil.dip2px(this, 35);
		regBtnParams.setMargins(0, DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10));    
		regBtn.setLayoutParams(regBtnParams);
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		Configuration config = this.getResources().getConfiguration(); 
		// smallestScreenWidthDp is read only in the xhdpi branch below, to split small screens
		// from larger ones.
		int smallestScreenWidth = config.smallestScreenWidthDp;
		L.i("SDK","smallest width : "+smallestScreenWidth);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics(); 
		int densityDPI = dm.densityDpi; 	
		// Picks text sizes by density bucket, with ranges that are closed at the top. For example,
		// densityDpi 240 matches the second branch because it is above 160 and at most 240, while
		// 320 matches the third. A density below DENSITY_LOW matches no branch and keeps the text
		// sizes from the layout. Each value passed to setTextSize is the pixel result of dip2px.
		if(densityDPI>=DisplayMetrics.DENSITY_LOW && densityDPI<=DisplayMetrics.DENSITY_MEDIUM){
			registerTitle.setTextSize(DensityUtil.dip2px(this, 20));
			reg_account.setTextSize(DensityUtil.dip2px(this, 12));
			text1.setTextSize(DensityUtil.dip2px(this, 10));
			text2.setTextSize(DensityUtil.dip2px(this, 10));
			text3.setTextSize(DensityUtil.dip2px(this, 10));
			regBtn.setTextSize(DensityUtil.dip2px(this, 10));
			
			
		}else if (densityDPI>DisplayMetrics.DENSITY_MEDIUM && densityDPI<=DisplayMetrics.DENSITY_HIGH) {
			registerTitle.setTextSize(DensityUtil.dip2px(this, 18));
			reg_account.setTextSize(DensityUtil.dip2px(this, 10));
			text1.setTextSize(DensityUtil.dip2px(this, 9));
			text2.setTextSize(DensityUtil.dip2px(this, 9));
			text3.setTextSize(DensityUtil.dip2px(this, 9));
			regBtn.setTextSize(DensityUtil.dip2px(this, 9));
			
			
		}else if (densityDPI>DisplayMetrics.DENSITY_HIGH && densityDPI<=DisplayMetrics.DENSITY_XHIGH) {
			// Inside the xhdpi bucket, a smallest width of 540dp or less gets the larger sizes
			// (title 14). Anything wider takes the next branch with title 7.
			if (smallestScreenWidth<=540) {
				
				registerTitle.setTextSize(DensityUtil.dip2px(this, 14));
				reg_account.setTextSize(DensityUtil.dip2px(this, 8));
				text1.setTextSize(DensityUtil.dip2px(this, 7));
				text2.setTextSize(DensityUtil.dip2px(this, 7));
				text3.setTextSize(DensityUtil.dip2px(this, 7));
				regBtn.setTextSize(DensityUtil.dip2px(this, 7));
				
			}else if (smallestScreenWidth>540) {
				
				registerTitle.setTextSize(DensityUtil.dip2px(this, 7));
				reg_account.setTextSize(DensityUtil.dip2px(this, 7));
				text1.setTextSize(DensityUtil.dip2px(this, 6));
				text2.setTextSize(DensityUtil.dip2px(this, 6));
				text3.setTextSize(DensityUtil.dip2px(this, 6));
				regBtn.setTextSize(DensityUtil.dip2px(this, 6));
				
			}
			
		}else if (densityDPI>DisplayMetrics.DENSITY_XHIGH && densityDPI<=DisplayMetrics.DENSITY_XXHIGH) {
			registerTitle.setTextSize(DensityUtil.dip2px(this, 6));
			reg_account.setTextSize(DensityUtil.dip2px(this, 6));
			text1.setTextSize(DensityUtil.dip2px(this, 5));
			text2.setTextSize(DensityUtil.dip2px(this, 5));
			text3.setTextSize(DensityUtil.dip2px(this, 5));
			regBtn.setTextSize(DensityUtil.dip2px(this, 5));
			
		}else if (densityDPI>DisplayMetrics.DENSITY_XXHIGH && densityDPI<=DisplayMetrics.DENSITY_XXXHIGH) {
			registerTitle.setTextSize(DensityUtil.dip2px(this, 6));
			reg_account.setTextSize(DensityUtil.dip2px(this, 5));
			text1.setTextSize(DensityUtil.dip2px(this, 5));
			text2.setTextSize(DensityUtil.dip2px(this, 5));
			text3.setTextSize(DensityUtil.dip2px(this, 5));
			regBtn.setTextSize(DensityUtil.dip2px(this, 5));
			
		}else if (densityDPI>DisplayMetrics.DENSITY_XXXHIGH) {
			registerTitle.setTextSize(DensityUtil.dip2px(this, 6));
			reg_account.setTextSize(DensityUtil.dip2px(this, 6));
			text1.setTextSize(DensityUtil.dip2px(this, 5));
			text2.setTextSize(DensityUtil.dip2px(this, 5));
			text3.setTextSize(DensityUtil.dip2px(this, 5));
			regBtn.setTextSize(DensityUtil.dip2px(this, 5));
		}
		
		//判断当前语言
		if ("ru".equals(PopApi.getPopLanguage())) {
			registerTitle.setText(R.string.login_bind_sing_up_ru);
			reg_account.setHint(R.string.login_bind_hint_email_ru);
			reg_passWord.setHint(R.string.login_bind_hint_pwd_ru);
			text1.setText(R.string.register_email_prompt_text1_ru);
			text2.setText(R.string.register_email_prompt_text2_ru);
			text3.setText(R.string.register_email_prompt_text3_ru);
			if (flag==1) {
				regBtn.setText(R.string.login_bind_ru);
			}else {
				regBtn.setText(R.string.register_email_prompt_playgame_ru);
			}	
		}else if ("ar".equals(PopApi.getPopLanguage())) {
			// In Arabic the seePassword_ar checkbox takes the place of seePassword. It has its own
			// click listener below, which toggles the same password field.
			seePasswordar.setVisibility(View.VISIBLE);
			seePassword.setVisibility(View.GONE);
			registerEmailPromptDian.setVisibility(View.GONE);
			registerEmailPromptRelayout.setGravity(Gravity.RIGHT);
			seePasswordLinearLayout.setGravity(Gravity.RIGHT);
			
			
			registerTitle.setText(R.string.login_bind_sing_up_ar);
			reg_account.setGravity(Gravity.RIGHT|Gravity.CENTER);
			reg_passWord.setGravity(Gravity.RIGHT|Gravity.CENTER);
			reg_account.setHint(R.string.login_bind_hint_email_ar);
			reg_passWord.setHint(R.string.login_bind_hint_pwd_ar);
			// text1 and text2 are hidden and their _ar counterparts are shown instead, so edits to
			// the prompt wording must cover both sets of views.
			text1.setVisibility(View.GONE);
			text1ar.setVisibility(View.VISIBLE);
			text1ar.setText(R.string.register_email_prompt_text1_ar);
			text2ar.setText(R.string.register_email_prompt_text2_ar);
			text2ar.setVisibility(View.VISIBLE);
			text2.setVisibility(View.GONE);
			text3.setText(R.string.register_email_prompt_text3_ar);
			
			if (flag==1) {
				regBtn.setText(R.string.login_bind_ar);
			}else {
				regBtn.setText(R.string.register_email_prompt_playgame_ar);
			}	
		}else {
			if (flag==1) {
				// In bind mode with the default language, the button reads "Update". In login mode
				// it keeps the label from the layout.
				regBtn.setText("Update");
			}
		}
		// Loads the font from the asset path returned by FontAndLangSetUtil.getFont().
		// Typeface.createFromAsset throws if that asset does not exist, which would abort onCreate
		// before any listener is attached.
		android.graphics.Typeface type = Typeface.createFromAsset(this.getAssets(), FontAndLangSetUtil.getFont());
		Log.d("SDK", "得到字体"+type);
        regBtn.setTypeface(type);
        text1.setTypeface(type);
        text2.setTypeface(type);
        text3.setTypeface(type);
        text1ar .setTypeface(type);
		
		regBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String reg_account_val=reg_account.getText().toString();
        		String reg_passWord_val=reg_passWord.getText().toString();  
        		if(StringUtil.isNull(reg_account_val)){        			
        			UiUtil.showToast(RegisterDialogActivity.this,FontAndLangSetUtil.errorText(2,true));	        			
        		}else if(!StringUtil.isEmail(reg_account_val)){    
        			UiUtil.showToast(RegisterDialogActivity.this,FontAndLangSetUtil.errorText(2,true));	      			
        		}else if(StringUtil.isNull(reg_passWord_val)){        			
        			UiUtil.showToast(RegisterDialogActivity.this,FontAndLangSetUtil.errorText(3,true));	        			
        		}else if(reg_passWord_val.length()<6){
        			UiUtil.showToast(RegisterDialogActivity.this,FontAndLangSetUtil.errorText(3,true));	        			
        		}else if (flag==0) {
        			// Login mode passes loginListener and null for the binder. Bind mode below
        			// passes null for the login listener and bindListener instead, with 1 in place
        			// of 0 as the fifth argument.
        			PopApi.sharedInstance().loginPlat(RegisterDialogActivity.this,reg_account_val,reg_passWord_val,2,0,loginListener,null);		    			
				}else if (flag==1) {
					PopApi.sharedInstance().loginPlat(RegisterDialogActivity.this,reg_account_val,reg_passWord_val,2,1,null,bindListener);		    			
				}      			
            }
        });
		seePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checkbox state decides whether the password field uses the visible-password
				// or the masked-password text variation.
				if (seePassword.isChecked()) {
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else {
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// Mirrors the seePassword listener for the Arabic checkbox, which is the only one shown in
		// that language.
		seePasswordar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (seePasswordar.isChecked()) {
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else {
					reg_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
	}
	
	
	/**
	 * Reuses this activity's own intent, so its existing extras carry over. CLEAR_TOP is added,
	 * "bindPoPLogin" is set to "0" or "1" from the mode, and the intent is redirected to
	 * LoginDialogActivity before this dialog finishes. If flag is neither 0 nor 1, the bundle
	 * added is empty.
	 */
	public void onBackPressed() {
		Log.d("SDK","onBackPressed");
		Intent intent = this.getIntent();
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	Bundle bundle = new Bundle();
    	if (flag==0) {
    		bundle.putString("bindPoPLogin","0");
		}else if(flag==1){
			bundle.putString("bindPoPLogin","1");
		}
    	intent.putExtras(bundle);
    	intent.setClass(RegisterDialogActivity.this, LoginDialogActivity.class);
    	this.startActivity(intent); 
    	this.finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// ACTION_OUTSIDE arrives only because of FLAG_WATCH_OUTSIDE_TOUCH set in onCreate. In
		// login mode the close listener, if one is set, gets onClose(1, true). In bind mode the
		// dialog finishes without notifying anyone.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			if (flag==0 && PopApi.getCloseListener()!=null) {
				PopApi.getCloseListener().onClose(1,true);
			} 
			this.finish();
		}else{
			return super.onTouchEvent(event);	
		}
		// An outside touch is reported as handled after finishing. Every other event goes to
		// Activity's default handling.
		return true;
	}

}
