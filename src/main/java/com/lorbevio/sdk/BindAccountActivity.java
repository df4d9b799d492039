/*
 * Shows a full-screen, non-modal popup that offers to bind the account either through the SDK's
 * login screen or through Facebook, passing the static BindListener on to whichever path is taken.
 * Below API level ICE_CREAM_SANDWICH_MR1 it skips the popup, opens LoginDialogActivity directly
 * and finishes. Otherwise onCreate inflates the layout, sets dp-based sizes, picks text sizes by
 * screen density, then applies Russian or Arabic strings and the SDK font. setBindListener has to
 * be called before launch, since onCreate and the click handlers read the field. Outside touches,
 * back and the close button simply finish; activity results go to Facebook.
 */
package com.lorbevio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.util.DensityUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

public class BindAccountActivity extends Activity{

	private Button bindPopBtn = null;
	private Button bindFbBtn = null;
	private Button closeBindBtn = null;
	private TextView title = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	private RelativeLayout bindDialogLayout;
	private LinearLayout bindTitleLinearLayout1;
	private RelativeLayout bindTitleRelativeLayout1; 
	private TextView bindMaohao = null;
	
	
	
	/**
	 * Static so a caller can set it before the activity is created; every instance shares it, and
	 * this class never clears it.
	 */
	private static BindListener bindListener;
	
	/**
	 * Call before starting this activity; otherwise null is what gets forwarded to
	 * LoginDialogActivity and Facebook.login.
	 */
	public static void setBindListener(BindListener bindListener) {
		BindAccountActivity.bindListener = bindListener;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// 全屏显示
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 窗口外的触摸事件交给后面的窗口处理
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// 接收窗口外的触摸事件
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		// 系统版本低于15时直接进入登录界面进行绑定
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			// The listener reaches LoginDialogActivity through its own static setter, since the
			// intent carries only the bindPoPLogin extra.
			LoginDialogActivity.setBindListener(bindListener);
			
			Intent intent  =  new Intent (BindAccountActivity.this,LoginDialogActivity.class); 
			Bundle bundle = new Bundle();
			// The value "1" under bindPoPLogin is the same extra the bindPopBtn handler sends, so
			// both routes open the login screen with identical extras.
			bundle.putString("bindPoPLogin", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing here means the popup is never shown on these API levels and this activity
			// is not left behind the login screen.
			finish();
			
		}else{
			
			// Everything from here runs only on ICE_CREAM_SANDWICH_MR1 and later; the layout must
			// define every id looked up below with the cast type, or onCreate fails.
			setContentView(R.layout.pop_activity_bind);
			// Facebook is set up before the Facebook button is wired, so a click on bindFbBtn
			// finds it initialised.
			Facebook.init(this,PopApi.getFbAppPack());
			// Adds this activity to the shared list held by the PopApi singleton; only the popup
			// path does this.
			PopApi.sharedInstance().getActivityList().add(this);
			
	        bindPopBtn = (Button)findViewById(R.id.bindPopBtn);
	        bindFbBtn = (Button)findViewById(R.id.bindFbBtn);
	        closeBindBtn = (Button)findViewById(R.id.closeBindBtn);
	        title = (TextView)findViewById(R.id.bind_title);
	        text1 = (TextView)findViewById(R.id.bind_text1);
	        text2 = (TextView)findViewById(R.id.bind_text2);
			text3 = (TextView)findViewById(R.id.bind_text3);
			text4 = (TextView)findViewById(R.id.bind_text4);
			bindMaohao = (TextView)findViewById(R.id.bind_maohao);
			bindDialogLayout = (RelativeLayout)findViewById(R.id.bind_dialog_layout);
			bindTitleLinearLayout1 = (LinearLayout)findViewById(R.id.bind_title_linearLayout1);
			bindTitleRelativeLayout1 = (RelativeLayout)findViewById(R.id.bind_title_relativeLayout1); 
			
			// Each LayoutParams class matches the parent layout type of its view, so moving a view
			// to another parent in the XML needs the matching class here. The dialog width is
			// fixed at 360 dp, converted to pixels by DensityUtil.dip2px, while its height wraps
			// the content.
			android.widget.FrameLayout.LayoutParams bindDialogLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bindDialogLayoutParams.width = DensityUtil.dip2px(this, 360 );
			bindDialogLayout.setLayoutParams(bindDialogLayoutParams);
			
			
			// Full parent width with 12 dp margins left, top and right and none at the bottom; the
			// close button is later aligned to this view's corner.
			android.widget.RelativeLayout.LayoutParams bindTitleLinearLayout1Params= new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			bindTitleLinearLayout1Params.setMargins(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), 0);
			bindTitleLinearLayout1.setLayoutParams(bindTitleLinearLayout1Params);
			bindTitleLinearLayout1.setGravity(android.view.Gravity.CENTER );
			
			
			android.widget.LinearLayout.LayoutParams bindTitleRelativeLayout1Params= new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The explicit 50 dp height replaces the WRAP_CONTENT passed to the constructor.
			bindTitleRelativeLayout1Params.height = DensityUtil.dip2px(this, 50 );
			bindTitleRelativeLayout1Params.setMargins(DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), DensityUtil.dip2px(this, 4), 0);
			bindTitleRelativeLayout1.setLayoutParams(bindTitleRelativeLayout1Params);
			
			
			android.widget.LinearLayout.LayoutParams   text2Params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Small top gaps of 4 dp and 2 dp separate text2 and text3 from the line above; text4
			// then gets 12 dp at the sides and 14 dp above and below.
			text2Params.setMargins(0, DensityUtil.dip2px(this, 4), 0, 0);
			text2.setLayoutParams(text2Params);
			
			android.widget.LinearLayout.LayoutParams   text3Params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text3Params.setMargins(0, DensityUtil.dip2px(this, 2), 0, 0);
			text3.setLayoutParams(text3Params);
			
			
			android.widget.LinearLayout.LayoutParams   text4Params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text4Params.setMargins(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 14), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 14));
			text4.setLayoutParams(text4Params);
			
			
			// Both bind buttons are 45 by 60 dp with a 24 dp top margin; the Facebook button adds
			// a 50 dp left margin to set it apart from this one.
			android.widget.LinearLayout.LayoutParams bindPopBtnParams= new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bindPopBtnParams.width = DensityUtil.dip2px(this, 45 );
			bindPopBtnParams.height = DensityUtil.dip2px(this, 60 );
			bindPopBtnParams.setMargins(0, DensityUtil.dip2px(this,24), 0, 0);
			bindPopBtn.setLayoutParams(bindPopBtnParams);
			
			
			
			android.widget.LinearLayout.LayoutParams bindFbBtnParams= new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bindFbBtnParams.width = DensityUtil.dip2px(this, 45 );
			bindFbBtnParams.height = DensityUtil.dip2px(this, 60 );
			bindFbBtnParams.setMargins(DensityUtil.dip2px(this, 50), DensityUtil.dip2px(this, 24), 0, 0);
			bindFbBtn.setLayoutParams(bindFbBtnParams);
			
			
			// The 24 dp close button is aligned to the top and right edges of the title block, and
			// the negative margins of -12 dp top and -8 dp right push it out past that corner.
			android.widget.RelativeLayout.LayoutParams closeBindBtnParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeBindBtnParams.width = DensityUtil.dip2px(this,24);
			closeBindBtnParams.height = DensityUtil.dip2px(this,24);
			closeBindBtnParams.setMargins(0, DensityUtil.dip2px(this, -12), DensityUtil.dip2px(this, -8), 0);
			closeBindBtnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.bind_title_linearLayout1);
			closeBindBtnParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bind_title_linearLayout1);
			closeBindBtn.setLayoutParams(closeBindBtnParams);
			
			
			
			
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			// smallestScreenWidthDp is consulted only in the extra-high density branch below.
			int smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
			L.i("SDK", "smallest width : "+smallestWidth);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics = getResources().getDisplayMetrics();
			int densityDPI = metrics.densityDpi;
			// setTextSize with a single float reads its argument as sp, which the system scales by
			// density again, so every value below is a dp-to-px result used as sp; the inputs
			// shrink as density rises to offset this.
			Log.d("SDK", " densityDPI=" + densityDPI);
			// 按屏幕密度调整字号
			if (densityDPI >= DisplayMetrics.DENSITY_LOW && densityDPI <= DisplayMetrics.DENSITY_MEDIUM) {
				// DENSITY_LOW to DENSITY_MEDIUM, 120 to 160 dpi, gets the largest inputs.
				title.setTextSize(DensityUtil.dip2px(this, 14));
				text1.setTextSize(DensityUtil.dip2px(this, 12));
				text2.setTextSize(DensityUtil.dip2px(this, 12));
				text3.setTextSize(DensityUtil.dip2px(this, 12));
				text4.setTextSize(DensityUtil.dip2px(this, 10));

			} else if (densityDPI > DisplayMetrics.DENSITY_MEDIUM && densityDPI <= DisplayMetrics.DENSITY_HIGH) {
				// Above 160 up to 240 dpi.
				title.setTextSize(DensityUtil.dip2px(this, 10));
				text1.setTextSize(DensityUtil.dip2px(this, 8));
				text2.setTextSize(DensityUtil.dip2px(this, 8));
				text3.setTextSize(DensityUtil.dip2px(this, 8));
				text4.setTextSize(DensityUtil.dip2px(this, 6));
			} else if (densityDPI > DisplayMetrics.DENSITY_HIGH && densityDPI <= DisplayMetrics.DENSITY_XHIGH) {
				// Above 240 up to 320 dpi, split by smallest width: 540 dp or less gets slightly
				// larger inputs. For example densityDPI 320 with smallestWidth 360 lands here and
				// sets the title to dip2px(7).
				if (smallestWidth <= 540) {
					title.setTextSize(DensityUtil.dip2px(this, 7));
					text1.setTextSize(DensityUtil.dip2px(this, 6));
					text2.setTextSize(DensityUtil.dip2px(this, 6));
					text3.setTextSize(DensityUtil.dip2px(this, 6));
					text4.setTextSize(DensityUtil.dip2px(this, 4));

				} else if (smallestWidth > 540) {
					// Smallest width above 540 dp; this test is the complement of the one before,
					// so one of the two branches always runs.
					title.setTextSize(DensityUtil.dip2px(this, 5));
					text1.setTextSize(DensityUtil.dip2px(this, 4));
					text2.setTextSize(DensityUtil.dip2px(this, 4));
					text3.setTextSize(DensityUtil.dip2px(this, 4));
					text4.setTextSize(DensityUtil.dip2px(this, 4));
				}
			} else if (densityDPI > DisplayMetrics.DENSITY_XHIGH && densityDPI <= DisplayMetrics.DENSITY_XXHIGH) {
				// Above 320 up to 480 dpi, so a 400 dpi screen is sized here.
				title.setTextSize(DensityUtil.dip2px(this, 4));
				text1.setTextSize(DensityUtil.dip2px(this, 3));
				text2.setTextSize(DensityUtil.dip2px(this, 3));
				text3.setTextSize(DensityUtil.dip2px(this, 3));
				text4.setTextSize(DensityUtil.dip2px(this, 3));

			} else if (densityDPI > DisplayMetrics.DENSITY_XXHIGH && densityDPI <= DisplayMetrics.DENSITY_XXXHIGH) {
				// Above 480 up to 640 dpi; the same as the previous range except that text4 gets 2
				// instead of 3.
				title.setTextSize(DensityUtil.dip2px(this, 4));
				text1.setTextSize(DensityUtil.dip2px(this, 3));
				text2.setTextSize(DensityUtil.dip2px(this, 3));
				text3.setTextSize(DensityUtil.dip2px(this, 3));
				text4.setTextSize(DensityUtil.dip2px(this, 2));

			} else {
				// The else is reached above 640 dpi or below 120 dpi; only the first case sets
				// sizes, so below DENSITY_LOW the sizes from the layout file stay.
				if (densityDPI > DisplayMetrics.DENSITY_XXXHIGH) {
					title.setTextSize(DensityUtil.dip2px(this, 4));
					text1.setTextSize(DensityUtil.dip2px(this, 3));
					text2.setTextSize(DensityUtil.dip2px(this, 3));
					text3.setTextSize(DensityUtil.dip2px(this, 3));
					text4.setTextSize(DensityUtil.dip2px(this, 3));

				}
			}


			
			
			
			// Language overrides run after density sizing, so the fixed Arabic sp sizes replace
			// the density-based ones; any language other than ru or ar keeps the strings from the
			// layout.
			if("ru".equals(PopApi.getPopLanguage())){
				title.setText(R.string.bind_title_ru);
				text1.setText(R.string.bind_text1_ru);
				text2.setText(R.string.bind_text2_ru);
				text3.setText(R.string.bind_text3_ru);
				text4.setText(R.string.bind_text4_ru);
			}
			else if("ar".equals(PopApi.getPopLanguage())){
				title.setText(R.string.bind_title_ar);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);//修改字体----阿拉伯文
				// bindMaohao is made visible only in the Arabic branch.
				bindMaohao.setVisibility(View.VISIBLE);
				
				text1.setText(R.string.bind_text1_ar);
				text2.setText(R.string.bind_text2_ar);
				text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); //修改字体----阿拉伯文
				
				text3.setText(R.string.bind_text3_ar);
				text4.setText(R.string.bind_text4_ar);
			}
			
	        // The font asset path comes from FontAndLangSetUtil.getFont and is applied to all five
	        // text views and bindMaohao, but not to the buttons.
	        Typeface type = Typeface.createFromAsset(getAssets(),FontAndLangSetUtil.getFont());
	        title.setTypeface(type);
	        text1.setTypeface(type);
	        text2.setTypeface(type);
	        text3.setTypeface(type);
	        text4.setTypeface(type);
	        bindMaohao.setTypeface(type);
			
	        //bindPoPBtn点击事件
			bindPopBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Same route as on older API levels: forward the listener, open
					// LoginDialogActivity with bindPoPLogin set to "1", and finish so the popup
					// does not stay underneath.
					LoginDialogActivity.setBindListener(bindListener);
					Intent intent  =  new Intent (BindAccountActivity.this,LoginDialogActivity.class); 
					Bundle bundle = new Bundle();
					bundle.putString("bindPoPLogin", "1");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();					
				}
			});
			
			//bindFbBtn点击事件
			
			bindFbBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("SDK", "bind---bindListener:"+bindListener);
					// The listener goes to Facebook.login while this activity stays open; its
					// onActivityResult hands the returned result back to Facebook.
					Facebook.login(BindAccountActivity.this, 0, 1, null, bindListener);
					
					
				}
			});
		
			//关闭按钮的事件
			closeBindBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the popup without calling bindListener.
					finish();
					
				}
			});
			
		}

	}	
	
	
	
/**
 * 点击窗口外部时关闭
 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean result = true;
		// MotionEvent.ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH.
		if (MotionEvent.ACTION_OUTSIDE == motionEvent.getAction()) {
			// An outside touch closes the popup without a listener call; all other events get the
			// default handling, whose result is returned.
			finish();
		} else {
			result = super.onTouchEvent(motionEvent);
		}
		return result;
	}
	@Override
	public void onBackPressed(){
		Log.d("SDK", "onBackPressed");
		// super.onBackPressed is not called; finish alone closes the popup, again without calling
		// bindListener.
		finish();
	}

	/*
	 * 将结果交给Facebook处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult is skipped; every result, whatever its request code, goes to
		// Facebook.onActivityResult.
		Facebook.onActivityResult(requestCode, resultCode, data);
	}
	

	
}
