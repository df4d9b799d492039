package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.lorbevio.sdk.aihelp.AIHelp;
import com.lorbevio.sdk.authorized.AuthorizedActivityListener;
import com.lorbevio.sdk.authorized.PopAuthorizedActivity;
import com.lorbevio.sdk.authorized.RuntimeAuthority;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookListener;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.gpush.Gpush;
import com.lorbevio.sdk.integratedinterface.PopIntegratedInterfaceActivity;
import com.lorbevio.sdk.integratedinterface.PopIntergratedListener;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.webversionpayment.WebVersionPayActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class PopSDKApi {
	private static ArrayList<String> googleSkuDetailList = null;

	/**
	 * test the SDK environment
	 * @param sdkSandboxFlag true means use the test environment
	 */
	public static void sdkEnvironment(boolean sdkSandboxFlag){
		Log.d("SDK","popapi sdkEnvironment:" + sdkSandboxFlag);
		// This sets the sandbox flag that later selects test or production hosts. Both Kochava
		// debug switches follow the same value.
		PopApi.setTestflag(sdkSandboxFlag);
		Kochava.openDeug(sdkSandboxFlag, sdkSandboxFlag);
	}
	
	/**
	 * init the popApi config parameters
	 * @param _context
	 * @param fbapp_pack
	 * @param gameId
	 * @param popLanguage
	 */
	public static void sdkInit(Context _context, String fbapp_pack, int gameId, String popLanguage, String googlePublicKey, String[] google_skus, String font, 
			String mykochavaappguid, String currencyCode, String gameCurrencyName, int sensor, String aiHelpAppkey, String aiHelpDomain, String aiHelpAppId, GooglePayListener googlePayListener){
		//save gameId
		PreferenceUtil.pubInt(_context, "popgameId", gameId);
		//save gamesensor
		PreferenceUtil.pubInt(_context, "gamesensor", sensor);
		//save fbapp_pack
		PreferenceUtil.pubString(_context, "fbapp_pack", fbapp_pack);
		//save currency name
		PreferenceUtil.pubString(_context, "gameCurrencyName", gameCurrencyName);
		Log.d("SDK","popapi initSDK");
		// The four values above are written to preferences before PopApi is initialised, so any
		// code that reads them from preferences during init already sees this game's values.
		PopApi.sharedInstance().init(_context, fbapp_pack, gameId, popLanguage);
		//google pay
		GooglePayApi.initSDKGoogle(_context,"com.android.vending",googlePublicKey, google_skus);
		//set font
		FontAndLangSetUtil.setFont(font);
		//init data analysis kochava
		Kochava.init(_context,mykochavaappguid,currencyCode);
		//init date analysis facebook
		Facebook.init(_context,fbapp_pack);
		FacebookLog.initParams(gameCurrencyName,currencyCode);
		//init aihelp
		PreferenceUtil.pubString(_context, "aiHelpAppkey", aiHelpAppkey);
		PreferenceUtil.pubString(_context, "aiHelpDomain", aiHelpDomain);
		PreferenceUtil.pubString(_context, "aiHelpAppId", aiHelpAppId);
		// The context is cast to Activity here and on the next lines, so sdkInit must be called
		// with an Activity; a plain application Context fails at this cast.
		AIHelp.init((Activity)_context);
		RuntimeAuthority.setAIHelpActivity((Activity)_context, 0);
		//init AIHelp Push
		if(gameId != 2137){
			// For every game except gameId 2137, Gpush is started only when
			// RuntimeAuthority.OnGeTui returns true for this activity. For 2137 the push step is
			// skipped entirely.
			if(RuntimeAuthority.OnGeTui((Activity)_context)){
				Gpush.init(_context);
			}
		}
		//convert language
		if("".equals(popLanguage)){
			// An empty popLanguage falls back to "en" for the chat service. A null popLanguage is
			// not equal to "" and is passed through unchanged.
			ELvaChatServiceSdk.setSDKLanguage("en");
		}else{
			ELvaChatServiceSdk.setSDKLanguage(popLanguage);
		}
		//App_Open
		if( PopApi.sharedInstance().isNotice(_context, "AppOpenlastNotice", false)){
			Log.d("SDK", "App_Open");
			Kochava.CustomEvents("App_Open", "");
		}
		//App Open Three Times
		if(PopApi.sharedInstance().isNotice(_context, "openThreeTimesNotice", true)){
			Log.d("SDK", "Three_Times_App_Open");
			Kochava.CustomEvents("Three_Times_App_Open", "");
		}
	}
	/**
	 * init the popApi config parameters without a google pay listener
	 * @param _context
	 */
	public static void sdkNewInit(Context _context, String fbapp_pack, int gameId, String popLanguage, String googlePublicKey, String[] google_skus, String font, 
			String mykochavaappguid, String currencyCode, String gameCurrencyName, int sensor, String aiHelpAppkey, String aiHelpDomain, String aiHelpAppId){
		//save gamesensor
		PreferenceUtil.pubInt(_context, "gamesensor", sensor);
		//save fbapp_pack
		PreferenceUtil.pubString(_context, "fbapp_pack", fbapp_pack);
		//save currency name
		PreferenceUtil.pubString(_context, "gameCurrencyName", gameCurrencyName);
		//save gameId
		PreferenceUtil.pubInt(_context, "popgameId", gameId);
		
		// Same steps as sdkInit, except gameId is saved last and no GooglePayListener is taken.
		// Keep the order of the two bodies in step when changing either one.
		Log.d("SDK","popapi initSDK");
		PopApi.sharedInstance().init(_context, fbapp_pack, gameId, popLanguage);
		//google pay
		GooglePayApi.initSDKGoogle(_context,"com.android.vending",googlePublicKey, google_skus);
		//set font
		FontAndLangSetUtil.setFont(font);
		//init data analysis kochava
		Kochava.init(_context,mykochavaappguid,currencyCode);
		//init date analysis facebook
		Facebook.init(_context,fbapp_pack);
		FacebookLog.initParams(gameCurrencyName,currencyCode);
		//init aihelp
		PreferenceUtil.pubString(_context, "aiHelpAppkey", aiHelpAppkey);
		PreferenceUtil.pubString(_context, "aiHelpDomain", aiHelpDomain);
		PreferenceUtil.pubString(_context, "aiHelpAppId", aiHelpAppId);
		AIHelp.init((Activity)_context);
		RuntimeAuthority.setAIHelpActivity((Activity)_context, 0);
		//init AIHelp Push
		if(gameId != 2137){
			if(RuntimeAuthority.OnGeTui((Activity)_context)){
				Gpush.init(_context);
			}
		}
		//convert language
		if("".equals(popLanguage)){
			ELvaChatServiceSdk.setSDKLanguage("en");
		}else{
			ELvaChatServiceSdk.setSDKLanguage(popLanguage);
		}
		//App_Open
		if( PopApi.sharedInstance().isNotice(_context, "AppOpenlastNotice", false)){
			Log.d("SDK", "App_Open");
			Kochava.CustomEvents("App_Open", "");
		}
		//App Open Three Times
		if(PopApi.sharedInstance().isNotice(_context, "openThreeTimesNotice", true)){
			Log.d("SDK", "Three_Times_App_Open");
			Kochava.CustomEvents("Three_Times_App_Open", "");
		}
	}
	
	/**
	 * 得到用户登录后的游戏数据
	 * serverId， gameRoleId， roleName
	 */
	public static void sdkGetServerAndRoleIdInit(Context context,String serverId, String roleId, String roleName, PopIntergratedListener popIntergratedListener, int vip){
		//save roleVIP
		PreferenceUtil.pubInt(context, "roleVIP", vip);
		//save roleId
		PreferenceUtil.pubString(context, "userOnlineRoleId", roleId);
		//save serverId
		PreferenceUtil.pubString(context, "userOnlineServerId", serverId);
		//save roleName
		PreferenceUtil.pubString(context, "userOnlineRoleName", roleName);
		//popIntergratedListener
		PopApi.setPopIntergratedListener(popIntergratedListener);
		//facebook createcharacter
		Facebook.facebookSocailInit(context, serverId, roleId, roleName, popIntergratedListener);
		// Creating a character is reported to both Facebook and Kochava as a "createcharacter"
		// registration.
		FacebookLog.showRegistration("createcharacter");
		//kochava
		Kochava.registrationComplete(roleName,"createcharacter");
	}
	
	/**
	 * pay config parameters
	 * molpay config
	 */
	public static void sdkPayInit(Context context, String paypalSandboxInitConfigClientId, String paypalProductInitConfigClientId, String molSanboxSecretKey, 
			String molSanboxApplicationCode, String molProductSecretKey, String molProductApplicationCode, String sanboxBrivetorAPIKey,
			String sanboxBrivetorSecretKey, String productBrivetorAPIKey, String productBrivetorSecretKey){
		//save paypal sandbox ClientId
		PreferenceUtil.pubString(context, "paypalSandboxInitConfigClientId", paypalSandboxInitConfigClientId);
		//save paypal product ClientId
		PreferenceUtil.pubString(context, "paypalProductInitConfigClientId", paypalProductInitConfigClientId);
		
		//save molpay sandbox secretkey
		PreferenceUtil.pubString(context, "molSanboxSecretKey", molSanboxSecretKey);
		//save molpay sandbox applicationcode
		PreferenceUtil.pubString(context, "molSanboxApplicationCode", molSanboxApplicationCode);
		//save molpay product secretkey
		PreferenceUtil.pubString(context, "molProductSecretKey", molProductSecretKey);
		//save molpay product applicationcode
		PreferenceUtil.pubString(context, "molProductApplicationCode", molProductApplicationCode);
		
		//save brivetor sandbox appkey
		PreferenceUtil.pubString(context, "sanboxBrivetorAPIKey", sanboxBrivetorAPIKey);
		//save brivetor sandbox secretkey
		PreferenceUtil.pubString(context, "sanboxBrivetorSecretKey", sanboxBrivetorSecretKey);
		//save brivetor product appkey
		PreferenceUtil.pubString(context, "productBrivetorAPIKey", productBrivetorAPIKey);
		//save brivetor product secretkey
		PreferenceUtil.pubString(context, "productBrivetorSecretKey", productBrivetorSecretKey);
	}
	
	
	public static ArrayList<String> getGoogleSkuDetailList(){
		return googleSkuDetailList;
	}
	
	/**
	 * This stores the list reference as given. Callers that change the list afterwards also change
	 * what getGoogleSkuDetailList returns.
	 */
	public static void setGoogleSkuDetailList(ArrayList<String> googleSkuDetailList){
		PopSDKApi.googleSkuDetailList = googleSkuDetailList;
	}
	
	/**
	 * login method
	 * @param loginFlag, 1 means user manual show login UI, other auto_login
	 * @param loginListener
	 */
	public static void sdkLogin(Context context, int loginFlag, PopApi.LoginListener loginListener){
		// Only a loginFlag of exactly 1 opens the manual login UI. Every other value, including 0
		// and negative numbers, goes to auto login with that same flag.
		if(loginFlag == 1){
			PopApi.sharedInstance().initLogin(context, loginListener);
		}else{
			Log.d("SDK","Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
			PopApi.sharedInstance().autoLogin(context, 1, loginFlag, loginListener);
		}
	}

	/**
	 * init bind call state
	 * BindListener result
	 */
	public static void sdkBindAccountListener(BindListener bindListener){
		// This only registers the listener. sdkBindAccount registers it as well and then opens the
		// bind UI.
		BindAccountActivity.setBindListener(bindListener);
	}
	
	/**
	 * open bind
	 * @param context
	 */
	public static void sdkBindAccount(Context context, BindListener bindListener){
		BindAccountActivity.setBindListener(bindListener);
		//bind show
		PopApi.sharedInstance().initBind(context);
	}
	/**
	 *	from PayPal,Mol,webversion prop pay 
	 */
	public static void sdkShowPropPay(Context context, String cpOrderId, String productId, 
			String productPrice, String description, String currency, String otherCurrency, String otherCurrrencyPrice){
		// Every order field is written to preferences before payOtherChannel runs, so the chosen
		// channel reads this order and not the previous one. A repeated tap inside the
		// double-click window does nothing at all.
		if(!NoDoubleClickUtil.isDoubleClick()){
			//order
			PreferenceUtil.pubString(context, "sdkCpOrderId", cpOrderId);
			//productId
			PreferenceUtil.pubString(context, "productId", productId);
			//productPrice
			PreferenceUtil.pubString(context, "productPrice", productPrice);
			//description
			PreferenceUtil.pubString(context, "description", description);
			//currency
			PreferenceUtil.pubString(context, "currency", currency);
			//otherCurrency
			PreferenceUtil.pubString(context, "otherCurrency", otherCurrency);
			//otherCurrrencyPrice
			PreferenceUtil.pubString(context, "otherCurrrencyPrice", otherCurrrencyPrice);
			Log.d("SDK","sdkShowPropPay:" + PreferenceUtil.getString(context, "newpopcountryen"));
			// The pay channel is chosen by country. When "newpopcountryen" is stored as an empty
			// string, the "popcountry" value is used; otherwise "newcountry" is used.
			if("".equals(PreferenceUtil.getString(context, "newpopcountryen"))){
				Log.d("SDK","sdkShowPropPay1");
				PopApi.sharedInstance().payOtherChannel(context, PreferenceUtil.getString(context, "popcountry"),productPrice);
			}else{
				Log.d("SDK","sdkShowPropPay2");
				PopApi.sharedInstance().payOtherChannel(context, PreferenceUtil.getString(context, "newcountry"),productPrice);
			}
		}
	}
	/**
	 * 進入遊戲後, 及整合介面使用
	 * @param context
	 * @param loginListener_ LoginListener
	 */
	public static void sdkShowInterface(Context context, int vip, String cpOrderId, PopApi.LoginListener loginListener_){
		// The product fields are reset to empty strings, with "0" as the other-currency price.
		// This keeps a product from an earlier prop payment from carrying into the integrated
		// interface.
		if(!NoDoubleClickUtil.isDoubleClick()){
			//order
			PreferenceUtil.pubString(context, "sdkCpOrderId", cpOrderId);
			//productVIP
			PreferenceUtil.pubInt(context, "roleVIP", vip);
			//productId
			PreferenceUtil.pubString(context, "productId", "");
			//productPrice
			PreferenceUtil.pubString(context, "productPrice", "");
			//description
			PreferenceUtil.pubString(context, "description", "");
			//currency
			PreferenceUtil.pubString(context, "currency", "");
			//otherCurrency
			PreferenceUtil.pubString(context, "otherCurrency", "");
			//otherCurrrencyPrice
			PreferenceUtil.pubString(context, "otherCurrrencyPrice", "0");
			
			// The listener is registered before the activity starts, so it is in place when
			// PopIntegratedInterfaceActivity comes up.
			PopIntegratedInterfaceActivity.init(loginListener_);
			Intent intent = new Intent(context, PopIntegratedInterfaceActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * change account and pay, sdkShow
	 * @param context
	 * @param cpOrderId
	 * @param changeAccountListener
	 */
	public static void sdkShowInterface2(Context context, int vip, String cpOrderId, ChangeAccountListener changeAccountListener){
		if(!NoDoubleClickUtil.isDoubleClick()){
			//order
			PreferenceUtil.pubString(context, "sdkCpOrderId", cpOrderId);
			//productVIP
			PreferenceUtil.pubInt(context, "roleVIP", vip);
			//productId
			PreferenceUtil.pubString(context, "productId", "");
			//productPrice
			PreferenceUtil.pubString(context, "productPrice", "");
			//description
			PreferenceUtil.pubString(context, "description", "");
			//currency
			PreferenceUtil.pubString(context, "currency", "");
			//otherCurrency
			PreferenceUtil.pubString(context, "otherCurrency", "");
			//otherCurrrencyPrice
			PreferenceUtil.pubString(context, "otherCurrrencyPrice", "0");
			
			// Same as sdkShowInterface, except the login listener is null and only the
			// change-account listener is registered.
			PopIntegratedInterfaceActivity.init(null, changeAccountListener);
			Intent intent = new Intent(context, PopIntegratedInterfaceActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * google pay
	 * @param cpOrderId
	 * @param productId
	 * @param productPrice
	 * googleFlag is false
	 */
	public static void sdkGooglePay(Context context, String cpOrderId, String serverId, String roleId, String productId, String productPrice){
		// The Google flag is cleared on every call, even when the double-click guard then drops
		// the call.
		ProcessDialogUi.setGoogleFlag(false);
		if(!NoDoubleClickUtil.isDoubleClick()){
			if(PopApi.SDKPAYFLAG.equals("NEW")){
				GooglePayApi.showSDKGameCoin(context, productId, productPrice,cpOrderId);
			}else{
				GooglePayApi.showGameCoin(context, productId, productPrice, serverId, roleId, cpOrderId);
			}
		}
	}
	/**
	 * PayPal pay
	 * @param cpOrderId
	 * @param productId
	 * @param productPrice
	 * @param description, 道具基础信息
	 * @param currency, 人民币为cny
	 */
	public static void sdkPayPalPay(Context context, String cpOrderId, String serverId, String roleId, String productId,
			String productPrice, String description, String currency, String paypalSandboxInitConfigClientId, String paypalProductInitConfigClientId){
		PayPal.onBuyPressed((Activity)context, paypalSandboxInitConfigClientId, paypalProductInitConfigClientId, 0, serverId, cpOrderId, productPrice, currency, description, roleId, productId);
	}
	
	/**
	 * MOL pay
	 * @param cpOrderId
	 * @param productId
	 * @param productPrice
	 * @param description
	 * @param currency
	 * molSanboxSecretKey
	 * molSanboxApplicationCode
	 * molProductSecretKey
	 * molProductApplicationCode
	 * @param otherCurrency
	 * @param otherCurrrencyPrice
	 */
	public static void sdkMOLPay(Context context, String cpOrderId, String serverId, String roleId, String productId,
			String productPrice, String description, String currency, String molSanboxSecretKey, String molSanboxApplicationCode, 
			String molProductSecretKey, String molProductApplicationCode, String otherCurrency, String otherCurrrencyPrice){
		// otherCurrrencyPrice is parsed with Float.parseFloat. A null value throws
		// NullPointerException and a non-numeric one throws NumberFormatException, so the caller
		// must pass a numeric string such as "4.99".
		MolPay.onBuyPressed((Activity)context,molSanboxSecretKey,molSanboxApplicationCode,molProductSecretKey, molProductApplicationCode,
				serverId, cpOrderId, productPrice, currency, description, roleId, productId, otherCurrency, Float.parseFloat(otherCurrrencyPrice));
	}

	public static void sdkNganlugongPay(Context context, String cpOrderId, String productId, String productPrice,
										String description, String currency,
										String NganlugongSanboxMerchanId,String NganlugongSanboxMerchanPwd,
										String NganlugongProducMerchanId,String NganlugongProductMerchanPwd,
										String otherCurrency, String otherCurrrencyPrice){
		if(!NoDoubleClickUtil.isDoubleClick()){
			//order
			PreferenceUtil.pubString(context, "sdkCpOrderId", cpOrderId);
			//productId
			PreferenceUtil.pubString(context, "productId", productId);
			//productPrice
			PreferenceUtil.pubString(context, "productPrice", productPrice);
			//description
			PreferenceUtil.pubString(context, "description", description);
			//currency
			PreferenceUtil.pubString(context, "currency", currency);

			// The merchant id and password for both the sandbox and the product environment are
			// stored, whichever environment is active at the moment.
			PreferenceUtil.pubString(context, "NganlugongSanboxMerchanId", NganlugongSanboxMerchanId);
			PreferenceUtil.pubString(context, "NganlugongSanboxMerchanPwd", NganlugongSanboxMerchanPwd);
			PreferenceUtil.pubString(context, "NganlugongProducMerchanId", NganlugongProducMerchanId);
			PreferenceUtil.pubString(context, "NganlugongProductMerchanPwd", NganlugongProductMerchanPwd);
			//otherCurrency
			PreferenceUtil.pubString(context, "otherCurrency", otherCurrency);
			//otherCurrrencyPrice
			PreferenceUtil.pubString(context, "otherCurrrencyPrice", otherCurrrencyPrice);

			// The order is created with channel code 118 and a fixed other-currency price of 0.
			// The otherCurrrencyPrice argument is only saved to preferences, not passed here.
			PopApi.sharedInstance().initSDKPayOrder(context, 118, productId,
					productPrice, cpOrderId, 0, otherCurrency, Float.parseFloat("0"));
		}
	}

	/**
	 *	change to web pay
	 * @param context
	 */
	public static void sdkWebPay(Context context, String serverId, String roleId, String productId,String payFlag){
		// The activity reads these four extras by key; "payId" carries payFlag, so the key names
		// must match on both sides.
		Intent intent = new Intent(context, WebVersionPayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("payId",payFlag);
		bundle.putString("serverId", serverId);
		bundle.putString("roleId", roleId);
		bundle.putString("productId", productId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	
	/**
	 * check the phone has a browser, then post the web payment
	 */
	public static void sdkWebNewPay(Context context, String serverId, String roleId, String productId, String payFlag){
		boolean flag = false;
		int size = 0;
		PackageManager pm = context.getPackageManager();  
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		intent.addCategory(Intent.CATEGORY_BROWSABLE);    
		intent.setData(Uri.parse("http://"));   
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);   
		if(list==null){   
		    size = 0;
		}else{ 
		    size = list.size(); 
		}
		if(size>0){   
			flag = true;   
		}else{   
			flag = false;   
		}
		if(flag){
			//Webview load payment web, shown over the calling screen
			WebView webVersionPayWebview = new WebView(context);
			((Activity) context).addContentView(webVersionPayWebview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The values are URL-encoded, so a '&' or '=' in one stays inside its field.
			String postData = "pay_id=" + payFlag + "&game_id=" + PopApi.getGameId() + "&server_id=" + Uri.encode(serverId) + "&game_account=" + Uri.encode(PopApi.getNowLoginUser()) + "&roleId=" + Uri.encode(roleId) + "&productId=" + Uri.encode(productId) + "&platform=1";
			Log.d("SDK","CashUPayActivity-postData:"+postData);
			// The test flag set through sdkEnvironment selects the test host; otherwise the
			// production host is used.
			if(PopApi.isTestflag()){
				Log.d("SDK","WebVersionPayActivity-1:");
				webVersionPayWebview.postUrl("http://test.pay-sdk.example/m/topup/checkoutn",EncodingUtils.getBytes(postData,"UTF-8"));
			}else{
				Log.d("SDK","WebVersionPayActivity-2:");
				webVersionPayWebview.postUrl("https://www.pay-sdk.example/m/topup/checkoutn",EncodingUtils.getBytes(postData,"UTF-8"));
			}
		}else{			
			// When no browser is found, a toast with error text 6 is shown instead of posting the
			// payment.
			UiUtil.showToast(context, FontAndLangSetUtil.errorText(6, true));
		}
	}
	
	/**
	 * open the social activity 
	 * @param flag
	 */
	public static void sdkOpenSDKSocail(Activity activity, int flag){
		// Flags 1 and 4 both open FacebookTabActivity, but 4 first stores -1 as "fbsharetype".
		// Flag 2 opens customer service, and any other value does nothing.
		if(flag == 1){
			Intent intent = new Intent(activity, FacebookTabActivity.class);
			activity.startActivity(intent);
		}else if(flag == 2){
			Intent intent = new Intent(activity, CustomServiceActivity.class);
			activity.startActivity(intent);
		}else if(flag == 3){
			//fbShare facebook
			Facebook.init(activity,PopApi.getFbAppPack());
			Log.d("SDK","sdkOpenSDKSocail-3-facebookShareSocailGet:" + PreferenceUtil.getBoolean(activity, "facebookShareSocailGet"));
			// The share dialog opens only while "facebookShareSocailGet" is false. It shares the
			// stored "fbRelativeShareurl".
			if(!PreferenceUtil.getBoolean(activity, "facebookShareSocailGet")){
				String contentUrl = PreferenceUtil.getString(activity, "fbRelativeShareurl");
				Log.d("SDK","sdkOpenSDKSocail-3-show:" + contentUrl);
				Facebook.fbShare(activity, contentUrl, null);	
			}
		}else if(flag == 4){
			//set socail type
			PreferenceUtil.pubInt(activity, "fbsharetype", -1);
			//activity jump
			Intent intent = new Intent(activity, FacebookTabActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * facebook share
	 * @param activity,this value's activity
	 * @param url,this value's url
	 */
	public static void sdkFacebookShare(Activity activity, String url){
		Facebook.init(activity,PopApi.getFbAppPack());
		Facebook.fbShare(activity, url, null);	
	}
	
	
	/**
	 * open customer service
	 */
	public static void sdkOpenSDKKefu(Activity activity){
		CustomServiceActivity.openKefu(activity);
	}
	/**
	 * data analysis participate
	 * @param level, level value
	 */
	public static void sdkDataAnalysisLevelComplete(String level){
		Kochava.levelComplete(level);
		// A level completion is reported to both Kochava and Facebook.
		FacebookLog.showAchievedLevel(level);
	}
	
	/**
	 * data analysis achievement
	 * @param description, 成就描述
	 */
	public static void sdkDataAnalysisAchievement(String description){
		Kochava.achievement(description);
		FacebookLog.showUnlockedAchievement(description);
	}
	
	/**
	 * data analysis CompletedTutorial
	 * @param description
	 */
	public static void sdkDataAnalysisCompletedTutorial(String description){
		FacebookLog.showCompletedTutorial(description);
	}
	
	/**
	 * date analysis view
	 * @param name
	 */
	public static void sdkDataAnalysisView(String name){
		Kochava.view(name);
		// Only Kochava receives the view name; Facebook logs the view without it.
		FacebookLog.showViewedContent();
	}
	
	/**
	 * facebook share photo
	 * bitmap this value's bitmap
	 */
	public static void openFacebookSharePhoto(Bitmap image, FacebookListener facebookListener){
		Facebook.openFacebookSharePhoto(image,facebookListener);
	}
	
	/**
	 * data analysis CustomEvents
	 */
	public static void sdkDataAnalysisCustomEvents(String eventName, String eventValue){
		Kochava.CustomEvents(eventName, eventValue);
	}
	
	/**
	 * facebook and date analysis lifeCycle onResume
	 */
	public static void onResume(Activity activity){
		FacebookLog.onResume(activity);
	}
	
	/**
	 * facebook and date analysis lifeCycle onPause
	 */
	public static void onPause(Activity activity){
		FacebookLog.onPause(activity);
	}
	
	/**
	 * facebook,paypal OnActivityResult
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 回调数据
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SDK","onActivityResult..>" + requestCode + "," + resultCode + "," + data);
		Log.d("SDK","GooglePayApi.getIabHelper():" + GooglePayApi.isGooglePayFlag());
		Log.d("SDK","PayPal.isPaypalFlag():" + PayPal.isPaypalFlag());
		Facebook.onActivityResult(requestCode, resultCode, data);
		// Facebook always receives the result. PayPal receives it only while its own flag is set,
		// so results from other requests are not forwarded to it.
		if(PayPal.isPaypalFlag()){
			PayPal.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * release paypal, google pay and local push alarm
	 */
	public static void onDestroy(){
		// This releases PayPal and Google pay and cancels the local push alarm. Call it from the
		// host activity's onDestroy.
		PayPal.destroy();
		GooglePayApi.onDestroy();
		LocalPush.cancelAlarm();
	}
	/**
	 * set close listener
	 * @param closeListener
	 */
	public static void setCloseListener(CloseListener closeListener){
		PopApi.setCloseListener(closeListener);
	}
	/**
	 * RequestPermission callback
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		RuntimeAuthority.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * init AuthorizedActivity
	 * @param activity
	 * permission - requested permission
	 * isShowCloseButton - whether the close button is shown
	 * permissionContent - text shown for the permission
	 * listener - authorization result callback
	 */
	public static void onOpenAuthorizedActivity(Activity activity, String permission, boolean isShowCloseButton, String permissionContent, AuthorizedActivityListener authorizedActivityListener){
		// The PopAuthorizedActivity settings are passed through preferences. "game1001" is stored
		// and also sent as the "flag" extra, so the two values must stay equal.
		PreferenceUtil.pubBoolean(activity, "isShowCloseButtonPermission", isShowCloseButton);
		PreferenceUtil.pubString(activity, "ganepermissionflag", "game1001");
		PreferenceUtil.pubString(activity, "gamePermission", permission);
		PreferenceUtil.pubString(activity, "authorizedPortraitTextview1", permissionContent);
		PopAuthorizedActivity.setAuthorizedActivityListener(authorizedActivityListener);
		//PopAuthorizedActivity
		Intent intent = new Intent(activity, PopAuthorizedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", "game1001");
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	/**
	 * star rating check
	 * @param context
	 * @param facebookListener
	 */
	public static void starRatingCheck(Context context, FacebookListener facebookListener){
		// Code "5" is the star-rating entry for both the check and the reward, so the two calls
		// must use the same value.
		PopApi.sharedInstance().facebookSocailGet(context, "5", facebookListener);
	}
	/**
	 * star rating reward
	 * @param context
	 * @param facebookListener
	 */
	public static void starRatingReward(Context context, FacebookListener facebookListener){
		PopApi.sharedInstance().facebookSocailSuccess(context, "5", facebookListener);
	}
}
