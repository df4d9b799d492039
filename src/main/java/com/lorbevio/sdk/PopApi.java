/*
 * Wraps an SDK for a game client that talks to a remote server through HttpConnection for account
 * login and binding, server entry, payment orders and their confirmations, social reward checks
 * and caching of remote content. Almost all state lives in static fields shared by every caller of
 * the singleton, and init must run first: it stores gameId and language, loads the advertising id,
 * requests activity and news data, reports activation, replays saved payment confirmations and
 * hashes the package file into sha. A successful login sets nowLoginUser, which later requests
 * send as game_account. Payments take two steps: an init-order call records a local row and
 * obtains order_id before handing off to a payment channel, and a success call signs the channel
 * data and posts the confirmation, keeping a local copy for retry until the server answers. Every
 * callback treats the literal reply "fail" from HttpConnection as a failed request.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mol.payment.MOLPayment;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookListener;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.integratedinterface.PopIntergratedListener;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.kochava.KochavaEventByGame;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.nganlugong.ui.activity.MainActivity;
import com.lorbevio.sdk.payinterface.PaySelectOtherCountryActivity;
import com.lorbevio.sdk.payinterface.PaySelectOtherMehodActivity;
import com.lorbevio.sdk.payinterface.PaySelectProductActivity;
import com.lorbevio.sdk.payinterface.PaySuccessfullyRewardActivity;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.brivetor.BrivetorPayActivity;
import com.lorbevio.sdk.ui.MD5AndSHAUtil;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.HttpConnection;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PayMakeUpUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopApi {

	/**
	 * Public and mutable; every Log call in this class uses it as its tag.
	 */
	public static String SDK_TAG = "SDK";
	public static final String SDKPAYFLAG = "NEW";

	/**
	 * Read from the lorbevio.popUrl system property with a fixed default; init swaps in the test
	 * host when testflag is already true, so setTestflag must be called before init to take
	 * effect.
	 */
	private static String POP_URL = System.getProperty("lorbevio.popUrl", "https://www.lorbevio.com");
	/**
	 * Set by init and returned by getFbAppPack, which autoLogin passes to Facebook.init.
	 */
	private static String FB_APP_PACK = "";

	/**
	 * Starts at 2135 and is replaced by init or setGameId; it is sent in most requests and picks
	 * the game-specific tracking branches in the payment callbacks.
	 */
	private static int gameId = 2135;

	/**
	 * Sent as the code parameter in bind logins, server entry, online reports and activation;
	 * crashLog sends a fixed text instead when it is null or empty.
	 */
	private static String code = "";
	/**
	 * Shared, live list handed out by getActivityList; exitPopSDK finishes each non-null activity
	 * in it.
	 */
	private static List<Activity> activityList = new LinkedList<>();
	/**
	 * Starts empty; sent as imei in login, server entry, activation and crash requests.
	 */
	private static String imei = "";
	/**
	 * Starts empty; sent as mac alongside imei.
	 */
	private static String mac = "";

	/**
	 * Created lazily by sharedInstance and then reused for the life of the process.
	 */
	private static PopApi instance;
	/**
	 * Static listener; lorbevioPaySuccess calls onTip(true) on it after a confirmed Google Play
	 * purchase.
	 */
	private static PopIntergratedListener popIntergratedListener;
	private static CloseListener closeListener;

	public static void setPopIntergratedListener(
			PopIntergratedListener popIntergratedListener_) {
		popIntergratedListener = popIntergratedListener_;
	}



	public static PopIntergratedListener getPopIntergratedListener() {
		return popIntergratedListener;
	}

	/**
	 * Hex SHA-1 of the installed package file, filled by getSHA; it stays empty until that runs,
	 * and the login and forgot-password requests add it only after logging their parameters, so it
	 * never reaches the log.
	 */
	private static String sha = "";
	/**
	 * When true, init points POP_URL at the test host and the MOL payment path switches on its
	 * test mode.
	 */
	private static boolean testflag = false;

	/**
	 * Appended to the end of the sign string in loginPlat and otherLoginPlat.
	 */
	private static final String POP_KEY = "POP_KEY_PLACEHOLDER";
	/**
	 * Appended to the end of the sign string in the order-init and pay-success requests.
	 */
	private static final String INIT_ORDER_SECRET = "INIT_ORDER_SECRET_PLACEHOLDER";

	/**
	 * Instance flag set to true by each successful login; read through isBindStatus.
	 */
	private boolean bindStatus = true;

	/**
	 * Cached in the "adid" preference so later inits skip the lookup; sent as other_id in logins.
	 */
	private static String advertisingId = "";
	/**
	 * Defaults to "en"; login and forgot-password requests send "zh" when it is "zh_CN", and
	 * initPayOrder uses it to pick the error toast text.
	 */
	private static String popLanguage = "en";

	/**
	 * Returns the game account from the last successful login, or "" before any login.
	 */
	public static String getNowLoginUser() {
		return nowLoginUser;
	}

	public static int getGameId() {
		return gameId;
	}

	public static void setGameId(int gameId) {
		PopApi.gameId = gameId;
	}

	/**
	 * Set from the game_account field of a successful login reply; order, online and reward
	 * requests send it as game_account.
	 */
	private static String nowLoginUser = "";

	/**
	 * Written on the AsyncTask background thread in getAdid and read there right after the lookup.
	 */
	private AdvertisingIdClient.Info adInfo = null;

	public static void setCloseListener(CloseListener closeListener) {
		PopApi.closeListener = closeListener;
	}

	public static CloseListener getCloseListener() {
		return closeListener;
	}

	private PopApi() {

	}

	/**
	 * Lazy singleton; the first call builds the instance and later calls return the same one, so
	 * init state held in static fields is shared by every caller.
	 */
	public static PopApi sharedInstance() {
		if (null == instance) {
			Log.i("SDK", "popapi instance is null ");
			instance = new PopApi();
		}
		return instance;
	}

	/**
	 * The context must be an Activity, since LocalPush.onlineInit, runOnUiThread and later flows
	 * cast it; network requests here start before the pending-payment replay, and the package hash
	 * runs last on the UI thread.
	 */
	public PopApi init(final Context _context, String fbAppPack, int gameId, String popLanguage) {

		Log.d(PopApi.SDK_TAG, "popapi init");
		// Facebook SDK and app-event logging are started before any request so the Facebook paths
		// below can use them.
		FacebookSdk.sdkInitialize(_context);
		AppEventsLogger.activateApp(_context);
		// Prepares the local payment store that the replay loop further down reads.
		PayMakeUpUtil.create(_context);

		// Only takes effect if setTestflag(true) ran before this call.
		if (testflag) {
			POP_URL = "http://test.lorbevio.com";
		}

		// Assigns the static gameId through the instance, so the value applies to every later
		// call; it is also saved to preferences.
		this.gameId = gameId;
		PreferenceUtil.pubInt(_context, "gameId", gameId);

		// A non-empty cached "adid" is used as is; otherwise getAdid looks it up in the
		// background, so advertisingId may still be empty for requests sent right after init.
		if (!"".equals(PreferenceUtil.getString(_context, "adid"))) {
			advertisingId = PreferenceUtil.getString(_context, "adid");
		} else {
			getAdid(_context);
		}

		FB_APP_PACK = fbAppPack;

		facebookRelative(_context);
		searchLorbevioNews(_context);

		LocalPush.onlineInit((Activity) _context);

		// An empty language argument keeps the previous value, "en" by default.
		if (!"".equals(popLanguage)) {
			this.popLanguage = popLanguage;
		}

		gameActivate(_context);



		// Each saved, unconfirmed payment row is re-posted through payMakeUpStart, spaced 3 s
		// apart: with three rows the posts run after 0, 3000 and 6000 ms. The Handler binds to the
		// calling thread's looper, so init must be called on a looper thread such as the main
		// thread.
		final List<Map<String, Object>> listmap = PayMakeUpUtil
				.queryInitAndPayAll(_context);
		Log.d(PopApi.SDK_TAG, "PayMakeUpUtil-init:" + listmap.size());
		if (listmap != null && listmap.size() > 0) {
			for (int i = 0; i < listmap.size(); i++) {
				if (listmap.get(i) != null) {
					final Map<String, Object> map = listmap.get(i);
					new Handler().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									payMakeUpStart(_context, map);
								}
							}, i * 3000);
				}
			}
		}

		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hashes the package file on the UI thread after init's other work is queued;
				// requests that go out before this finishes carry an empty sha.
				getSHA(_context);
			}

		});

		return this;
	}

	/**
	 * Looks up the advertising id on an AsyncTask; any of the caught exceptions leaves adInfo
	 * null, so advertisingId and the "adid" preference stay unchanged and the next init tries
	 * again.
	 */
	private void getAdid(final Context _context) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(_context);
				} catch (IllegalStateException e) {
					Log.d(PopApi.SDK_TAG, "IllegalStateException:" + e.getMessage());
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					Log.d(PopApi.SDK_TAG, "GooglePlayServicesRepairableException:" + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Log.d(PopApi.SDK_TAG, "IOException:" + e.getMessage());
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.d(PopApi.SDK_TAG, "GooglePlayServicesNotAvailableException:" + e.getMessage());
					e.printStackTrace();
				}
				// Only a successful lookup is cached, so the preference is never written with a
				// null id.
				if (adInfo != null) {
					advertisingId = adInfo.getId();
					PreferenceUtil.pubString(_context, "adid", advertisingId);
					Log.d(PopApi.SDK_TAG, "adid:" + advertisingId);
				}
				return "";
			}

			@Override
			protected void onPostExecute(String token) {

			}
		};
		task.execute();

	}



	/**
	 * Callback given the AccountSession built from a successful login reply.
	 */
	public interface LoginListener {
		void onLoginFinished(AccountSession session);
	}

	/**
	 * Picks the login route from the "lastLoginPlat" preference: empty or the Google channel opens
	 * GoogleLoginActivityApi; the platform channel with a saved password calls loginPlat with type
	 * 1 and no bind; the platform channel without one opens the login dialog; the Facebook channel
	 * calls Facebook.login. Any other stored value starts nothing.
	 */
	public void autoLogin(final Context context, int serverId, final int flag,
			LoginListener loginListener_) {

		String lastLoginPlat = PreferenceUtil.getString(context, "lastLoginPlat");
		Log.i(PopApi.SDK_TAG, "getLastLoginPlat:"+lastLoginPlat);
		// Casts the context, so autoLogin also requires an Activity.
		FacebookLog.init((Activity)context);
		if (!StringUtil.isNull(lastLoginPlat) && !lastLoginPlat.equals(AccountSession.USER_CHAN.GOOGLE.getName())) {
			if (lastLoginPlat.equals(AccountSession.USER_CHAN.PLAT.getName())) {
				String oldUserName = PreferenceUtil.getString(context, "popusername");
				String oldPassWord = PreferenceUtil.getString(context, "popuserpwd");
				if (!"".equals(oldPassWord)) {
					sharedInstance().loginPlat(context, oldUserName, oldPassWord, 1, 0, loginListener_, null);
				} else {
					sharedInstance().initLogin(context, loginListener_);
				}
			} else if (lastLoginPlat.equals(AccountSession.USER_CHAN.FACEBOOK.getName())) {
				Facebook.init(context, getFbAppPack());
				Facebook.login(context, 0, 0, loginListener_, null);
			}
		}else {
			// The Google activity reads its flag and listener from static setters, so both must be
			// set before it starts.
			GoogleLoginActivityApi.setLoginFlag(0);
			GoogleLoginActivityApi.setLoginListener_(loginListener_);
			Intent intent = new Intent(context, GoogleLoginActivityApi.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Hands the listener to LoginDialogActivity through a static setter and opens it with
	 * bindPoPLogin "0".
	 */
	public void initLogin(Context context, LoginListener loginListener_) {
		LoginDialogActivity.setLoginListener(loginListener_);
		Intent intent = new Intent(context, LoginDialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bindPoPLogin", "0");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Opens the bind screen; setBindListener must run first for a result to be delivered.
	 */
	public void initBind(Context context) {

		Intent intent = new Intent(context, BindAccountActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Stores the listener statically on BindAccountActivity, so it applies to the next bind screen
	 * opened.
	 */
	public void setBindListener(BindListener bindListener_) {
		BindAccountActivity.setBindListener(bindListener_);
	}

	/**
	 * Logs in with email and password. type is sent to the server and signed; isBind 1 adds the
	 * code parameter and reports through bindListener instead of loginListener_. The reply is
	 * handled on HttpConnection's callback.
	 */
	public void loginPlat(final Context context, final String userName,
			final String userPwd, final int type, final int isBind,
			final LoginListener loginListener_, final BindListener bindListener) {

		Log.d(PopApi.SDK_TAG, "loginPlat...userName");
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("email", userName);
		paramMap.put("password", userPwd);
		paramMap.put("game_id", PopApi.gameId);
		// Unix seconds; the same value goes into both the parameter map and the sign string.
		long time = System.currentTimeMillis()/1000;
		paramMap.put("time", time);
		if ("zh_CN".equals(popLanguage)) {
			paramMap.put("lang","zh");
		}else {
			paramMap.put("lang", popLanguage);
		}
		paramMap.put("type", type);
		// sign string: parameters in ASCII order, followed by the key
		String signInfo = "email=" + userName + "&" + "game_id=" + PopApi.gameId + "&" + "lang=" + paramMap.get("lang").toString() + "&"
				+ "password=" + userPwd + "&" + "time=" + time + "&" + "type=" + type
				+ PopApi.POP_KEY;

		// Stays empty if SHA1 is unavailable, and the request is sent anyway. Example: email a@b,
		// game 2135, lang en, password p, time 100, type 1 signs
		// "email=a@b&game_id=2135&lang=en&password=p&time=100&type=1" followed by POP_KEY.
		String sign = "";
		try {
			sign = MD5AndSHAUtil
					.hexString(MD5AndSHAUtil.digest(signInfo, "SHA1"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		paramMap.put("sign", sign);
		// code, imei, mac, other_id and sha are sent but are not part of the signed string.
		if (isBind == 1) {
			paramMap.put("code", PopApi.code);
		}

		paramMap.put("imei", imei);
		paramMap.put("mac", mac);

		paramMap.put("other_id", advertisingId);

		// A copy without the password is logged, while the original map keeps it for the request.
		Map<String, Object> logMap = new HashMap<>(paramMap);
		logMap.remove("password");
		Log.d(PopApi.SDK_TAG, "paramMap-" + logMap);

		paramMap.put("sha", sha);

		// Game 2134 gets no progress dialog; the callback applies the same check before hiding it.
		if (2134 != getGameId()) {
			ProcessDialogUi.show(context);
		}

		new HttpConnection().create(context, 1, POP_URL, "/api/user/login",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "loginPlat-json:" + json);
						if (2134 != getGameId()) {
							ProcessDialogUi.hide();
						}

						// The toast shows the HTTP status code that HttpConnection stores in the
						// "HttpConnectionStatusCode" preference.
						if (json.equals("fail")) {
							UiUtil.showToast(context,
									FontAndLangSetUtil.errorText(1, true)
											+ "-----statusCode:" + PreferenceUtil.getInt(context, "HttpConnectionStatusCode"));
						} else {

							try {
								JSONObject jsonObject = new JSONObject(
										json);

								// state 0 is success; -11 or -12 open UpdateFailActivity with
								// bindFailFlag "2"; -13 with "1"; -5 shows msg and clears the
								// saved password so autoLogin falls back to the login dialog; any
								// other state only shows msg.
								int status = jsonObject.optInt("state");
								String msg = "";
								// optString yields "" for a missing key, so msg and area default
								// to empty strings.
								if (jsonObject.optString("msg") != null) {
									msg = jsonObject.optString("msg");
								}

								String area = "";
								if (jsonObject.optString("area") != null) {
									area = jsonObject.optString("area");
								}

								AccountSession accountSession = new AccountSession();

								if (status == 0) {
									bindStatus = true;
									accountSession.setIsBound(1);
									accountSession.setAndroidId(advertisingId);
									accountSession.setUserChan(AccountSession.USER_CHAN.PLAT
											.getName());
									accountSession.setArea(area);

									// Country names from the reply are cached in preferences for
									// other screens.
									PreferenceUtil.pubString(context, "popcountry",
											jsonObject.optString("country"));
									PreferenceUtil.pubString(context, "popcountryen",
											jsonObject.optString("countryen"));

									// Saving the channel, email and password here is what lets
									// autoLogin log in again without the dialog.
									PreferenceUtil.pubString(context, "lastLoginPlat", AccountSession.USER_CHAN.PLAT.getName());
									PreferenceUtil.pubString(context, "popusername",userName);
									PreferenceUtil.pubString(context, "popuserpwd",userPwd);

									// In bind mode the listener is called and then
									// UpdateFailActivity opens with bindFailFlag "3"; with a null
									// bindListener nothing is shown.
									if (isBind == 1) {
										if (null != bindListener) {
											bindListener.onBindFinished(accountSession);
											Intent intent = new Intent(
													context, UpdateFailActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("bindFailFlag", "3");
											intent.putExtras(bundle);
											context.startActivity(intent);
										}
									} else {

										// nowLoginUser is only updated in the login path, so a
										// bind keeps the previous account.
										nowLoginUser = "" + jsonObject.optString("game_account");
										accountSession.setUserName("" + jsonObject.optString("game_account"));
										Log.d(PopApi.SDK_TAG, "------------loginListener:" + loginListener_);
										// loginListener_ must be non-null in the non-bind path,
										// since it is called without a check.
										loginListener_
												.onLoginFinished(accountSession);

										UiUtil.showToast(context, userName + "," + msg);

									}
									// Finishes every activity registered in activityList once the
									// login or bind has been handled.
									PopApi.exitPopSDK();
								} else if (status == -11 || status == -12) {
									PopApi.exitPopSDK();
									Intent intent = new Intent(
											context,
											UpdateFailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("bindFailFlag", "2");
									intent.putExtras(bundle);
									context.startActivity(intent);
								} else if (status == -13) {
									PopApi.exitPopSDK();
									Intent intent = new Intent(
											context,
											UpdateFailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("bindFailFlag", "1");
									intent.putExtras(bundle);
									context.startActivity(intent);
								}else if (status == -5) {
									UiUtil.showToast(context, msg);
									PreferenceUtil.pubString(context, "popuserpwd","");
								}else {
									UiUtil.showToast(context, msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				});

	}

	/**
	 * Asks the server to reset the password for an email; unlike login it sends no time or sign,
	 * and whatever msg the reply holds is shown as a toast.
	 */
	public void forgetPwPlat(final Context context, final String email) {


		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("email", email);
		if ("zh_CN".equals(popLanguage)) {
			paramMap.put("lang", "zh");
		} else {
			paramMap.put("lang", popLanguage);
		}


		if (2134 != getGameId()) {
			ProcessDialogUi.show(context);
		}

		Log.d(PopApi.SDK_TAG, "paramMap-" + paramMap);
		paramMap.put("sha", sha);
		new HttpConnection().create(context, 1, POP_URL, "/api/user/forgetpassword",
				paramMap, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String json) {

				Log.d(PopApi.SDK_TAG, "forgetPwPlat-json:" + json);
				if (2134 != getGameId()) {
					ProcessDialogUi.hide();
				}

				if (json.equals("fail")) {
					UiUtil.showToast(context,
							FontAndLangSetUtil.errorText(1, true)
									+ "-----statusCode:" + PreferenceUtil.getInt(context, "HttpConnectionStatusCode"));
				} else {

					try {

						String msg = "";
						JSONObject jsonObject = new JSONObject(
								json);
						msg = jsonObject.optString("msg");

						UiUtil.showToast(context, msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		});

	}

	/**
	 * Logs in with a third-party id: type 1 records the Facebook channel and type 2 the Google
	 * channel; with state 0 and any other type only bindStatus changes and no listener is called.
	 * Bind handling matches loginPlat.
	 */
	public void otherLoginPlat(final Context context, final String openid,
			final int type, final int isBind,
			final LoginListener loginListener_, final BindListener bindListener) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("type", type);
		paramMap.put("openid", openid);
		if ("zh_CN".equals(popLanguage)) {
			paramMap.put("lang","zh");
		}else {
			paramMap.put("lang", popLanguage);
		}

		long time = System.currentTimeMillis()/1000;
		paramMap.put("time", time);
		if (isBind == 1) {
			paramMap.put("code", PopApi.code);
		}

		// The sign covers game_id, lang, openid, time and type in that order plus POP_KEY; code,
		// device fields, other_id and sha are sent unsigned.
		String signInfo = "game_id=" + PopApi.gameId + "&" + "lang=" + paramMap.get("lang").toString() + "&"
				+ "openid=" + openid + "&" + "time=" + time + "&" + "type=" + type
				+ PopApi.POP_KEY;

		String sign = "";
		try {
			sign = MD5AndSHAUtil
					.hexString(MD5AndSHAUtil.digest(signInfo, "SHA1"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		paramMap.put("sign", sign);
		paramMap.put("imei", imei);
		paramMap.put("mac", mac);

		paramMap.put("other_id", advertisingId);

		// Unlike loginPlat, the whole map is logged, since it holds no password.
		Log.d(SDK_TAG, "XXparamMap-" + paramMap);
		paramMap.put("sha", sha);

		if (2134 != getGameId()) {
			ProcessDialogUi.show(context);
		}

		new HttpConnection().create(context, 1, POP_URL, "/api/user/open",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "otherLoginPlat-json:" + json);

						if (2134 != getGameId()) {
							ProcessDialogUi.hide();
						}

						if (json.equals("fail")) {
							UiUtil.showToast(context,
									FontAndLangSetUtil.errorText(1, true)
											+ "-----statusCode:" + PreferenceUtil.getInt(context, "HttpConnectionStatusCode"));
						} else {

							try {

								JSONObject jsonObject = new JSONObject(
										json);

								int status = jsonObject.optInt("state");
								String msg = jsonObject.optString("msg");

								String area = "";
								if (jsonObject.optString("area") != null) {
									area = jsonObject.optString("area");
								}

								AccountSession accountSession = new AccountSession();

								if (status == 0) {
									Log.d(PopApi.SDK_TAG, "otherLoginPlat-status-"+status);
									bindStatus = true;

									accountSession.setIsBound(1);
									accountSession.setAndroidId(advertisingId);

									Log.d(PopApi.SDK_TAG, "otherLoginPlat-type-"+type);
									// The chosen channel is saved as "lastLoginPlat", which
									// autoLogin reads on the next start.
									if (type == 1 || type == 2) {

										if (type == 1) {
											accountSession.setUserChan(AccountSession.USER_CHAN.FACEBOOK.getName());
											PreferenceUtil.pubString(context, "lastLoginPlat", AccountSession.USER_CHAN.FACEBOOK.getName());
										} else if (type == 2) {
											accountSession.setUserChan(AccountSession.USER_CHAN.GOOGLE.getName());
											PreferenceUtil.pubString(context, "lastLoginPlat", AccountSession.USER_CHAN.GOOGLE.getName());
										}
										accountSession.setArea(area);
										PreferenceUtil.pubString(context, "popcountry",
												jsonObject.optString("country"));
										PreferenceUtil.pubString(context, "popcountryen",
												jsonObject.optString("countryen"));
										Log.d(PopApi.SDK_TAG, "XXX-isBind:"+isBind);
										if (isBind == 1) {

											Log.d(PopApi.SDK_TAG, "XXX-bindListener:"+bindListener);
											if (null != bindListener) {
												bindListener
														.onBindFinished(accountSession);
												Intent intent = new Intent(
														context,
														UpdateFailActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("bindFailFlag", "3");
												intent.putExtras(bundle);
												context.startActivity(intent);
											}
										} else {

											// Records the account for later order and reward
											// requests, as loginPlat does.
											nowLoginUser = "" + jsonObject.optString("game_account");
											accountSession
													.setUserName(jsonObject
															.optString("game_account"));

											Log.d(PopApi.SDK_TAG, "------------loginListener:" + loginListener_);
											loginListener_
													.onLoginFinished(accountSession);

											UiUtil.showToast(context, openid + "," + msg);

										}
										// Runs for both bind and login once type is 1 or 2,
										// closing the SDK activities.
										PopApi.exitPopSDK();
									}

								} else if (status == -11 || status == -12) {
									PopApi.exitPopSDK();
									Intent intent = new Intent(
											context,
											UpdateFailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("bindFailFlag", "2");
									intent.putExtras(bundle);
									context.startActivity(intent);
								} else if (status == -13) {
									PopApi.exitPopSDK();
									Intent intent = new Intent(
											context,
											UpdateFailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("bindFailFlag", "1");
									intent.putExtras(bundle);
									context.startActivity(intent);
								} else {
									UiUtil.showToast(context, msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				});

	}

	/**
	 * Reports the current server and role for the logged-in account; the reply is only logged, and
	 * no signature is sent.
	 */
	public void gameUserOnline(final Context context, final String serverId, final String roleId) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", serverId);
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("code", PopApi.code);
		paramMap.put("imei", imei);
		paramMap.put("mac", mac);
		paramMap.put("role_id",roleId);

		Log.d(PopApi.SDK_TAG, "paramMap-" + paramMap);

		new HttpConnection().create(context, 1, POP_URL,
				"/api/gameuser/online", paramMap,
				new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "gameUserOnline-----json:" + json);
					}

				});

	}

	/**
	 * Reports entry into a game server with the same fields as gameUserOnline minus role_id; the
	 * reply is only logged.
	 */
	public void intoTheAreaService(final Context context, final String serverId) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", serverId);
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("code", PopApi.code);
		paramMap.put("imei", imei);
		paramMap.put("mac", mac);

		Log.d(PopApi.SDK_TAG, "paramMap-" + paramMap);

		new HttpConnection().create(context, 1, POP_URL,
				"/api/gameuser/login", paramMap,
				new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "intoTheAreaService-----json:" + json);

					}

				});

	}

	/**
	 * Creates a payment order. The sign string lists cpOrderId, game_account, game_id, pay_id,
	 * productId, roleId and time in that order, then INIT_ORDER_SECRET. With flag 0 a local row of
	 * type 0 holding the signed fields and price is saved before the request; any other flag skips
	 * that insert.
	 */
	public void initPayOrder(final Context context, final int payId, String serverId,
			final String productId, final String productPrice, String roleId, String cpOrderId, int flag, String otherCurrency, Float otherCurrrencyPrice) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("pay_id", payId);
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", serverId);
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("productId", productId);
		paramMap.put("roleId", roleId);
		paramMap.put("cpOrderId",cpOrderId);

		// Unix seconds, stored as a Long and read back through toString for both the sign and the
		// local row.
		paramMap.put("time", System.currentTimeMillis()/1000);



		String signInfo = "cpOrderId=" + cpOrderId + "&" + "game_account=" + nowLoginUser + "&" + "game_id=" + PopApi.gameId + "&"
				+ "pay_id=" + payId  + "&" + "productId=" + productId  + "&" + "roleId=" + roleId  + "&" + "time=" + paramMap.get("time").toString()
				+ INIT_ORDER_SECRET;

		String sign = "";
		try {
			sign = MD5AndSHAUtil
					.hexString(MD5AndSHAUtil.digest(signInfo, "SHA1"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		paramMap.put("sign", sign);

		Log.d(PopApi.SDK_TAG, "initPayOrder=post:" + paramMap.toString() + "----productPrice:" + productPrice);

		if (flag == 0) {
			PayMakeUpUtil.insertInitAndPay(context, payId, PopApi.gameId, serverId,
					paramMap.get("game_account").toString(), productId, roleId, cpOrderId, paramMap.get("time").toString(), sign, 0, "","", productPrice);
		}

		// Shown here and hidden as the first step of the callback.
		ProcessDialogUi.show(context);
		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=pay&type=init",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "initPayOrder-----json:" + json);

						ProcessDialogUi.hide();

						try {
							if ("fail".equals(json)) {
								UiUtil.showToast(context, FontAndLangSetUtil.errorText(1, true));
							} else {
								JSONObject newJson = new JSONObject(json);
								int state = newJson.optInt("state");
								// On state 0 the local row gets the server order_id, then payId
								// picks the channel: 2 PayPal, 9 Google Play, 16 MOL. Other payIds
								// get no hand-off here.
								if (state == 0) {

									String orderId = newJson.optString("order_id");
									PayMakeUpUtil.updateInitAndPay(context, cpOrderId, orderId, 0);
									PayMakeUpUtil.queryInitAndPay(
											context, cpOrderId, 0);
									if (payId == 2) {
										PayPal.payGameCoin((Activity)context, cpOrderId, orderId, productPrice);
									} else if (payId == 9) {
										// The Google Play hand-off runs while holding the
										// context's monitor, so two callbacks on the same context
										// cannot start it at the same time.
										synchronized (context) {
											GooglePayApi.payGameCoin((Activity)context, productId, productPrice, orderId, cpOrderId);
										}
									} else if (payId == 16) {
										MOLPayment.setTestMode(testflag);
										// productPrice must parse as a float here or a
										// NumberFormatException escapes the callback, since only
										// JSONException is caught.
										MolPay.showMolPay((Activity)context, orderId, cpOrderId, Float.parseFloat(productPrice), String.valueOf(roleId), otherCurrency, otherCurrrencyPrice);
									}
								} else {
									// For "ru" only the fixed toast is shown and the activity
									// stays open; otherwise the error code and msg are shown and
									// the calling activity is finished.
									if ("ru".equals(popLanguage)) {
										UiUtil.showToast(context, "запрос не удался!");
									} else {
										UiUtil.showToast(context, "order error code:" + state + "  ,msg:"+ newJson.optString("msg"));
										((Activity)context).finish();
									}

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Same signing and local-row logic as initPayOrder, but server id and role id come from the
	 * "userOnlineServerId" and "userOnlineRoleId" preferences, the request goes to
	 * /api/recharge/init, and more channels are routed.
	 */
	public void initSDKPayOrder(final Context context, final int payId, final String productId,
								 final String productPrice, String cpOrderId,  final int flag,  String otherCurrency, Float otherCurrrencyPrice) {

		String serverId = PreferenceUtil.getString(context, "userOnlineServerId");
		String roleId = PreferenceUtil.getString(context, "userOnlineRoleId");
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("pay_id", payId);
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", serverId);
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("productId", productId);
		paramMap.put("roleId", roleId);
		paramMap.put("cpOrderId",cpOrderId);

		paramMap.put("time", System.currentTimeMillis()/1000);



		String signInfo = "cpOrderId=" + cpOrderId + "&" + "game_account=" + nowLoginUser + "&" + "game_id=" + PopApi.gameId + "&"
				+ "pay_id=" + payId  + "&" + "productId=" + productId  + "&" + "roleId=" + roleId  + "&" + "time=" + paramMap.get("time").toString()
				+ INIT_ORDER_SECRET;

		String sign = "";
		try {
			sign = MD5AndSHAUtil
					.hexString(MD5AndSHAUtil.digest(signInfo, "SHA1"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		paramMap.put("sign", sign);

		Log.d(PopApi.SDK_TAG, "initPayOrder=post:" + paramMap.toString() + "----productPrice:" + productPrice);

		if (flag == 0) {
			PayMakeUpUtil.insertInitAndPay(context, payId, PopApi.gameId, serverId,
					paramMap.get("game_account").toString(), productId, roleId, cpOrderId, paramMap.get("time").toString(), sign, 0, "","", productPrice);
		}

		ProcessDialogUi.show(context);

		// Resets the double-click guard before the request so the next tap is accepted once the
		// order flow starts.
		NoDoubleClickUtil.initLastClickTime();
		new HttpConnection().create(context, 1, POP_URL, "/api/recharge/init",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "initPayOrder-----json:" + json);

						ProcessDialogUi.hide();

						try {
							if ("fail".equals(json)) {
								UiUtil.showToast(context, FontAndLangSetUtil.errorText(1, true));
							} else {
								JSONObject newJson = new JSONObject(json);
								int state = newJson.optInt("state");
								if (state == 0) {

									String orderId = newJson.optString("order_id");
									PayMakeUpUtil.updateInitAndPay(context, cpOrderId, orderId, 0);
									PayMakeUpUtil.queryInitAndPay(
											context, cpOrderId, 0);
									if (payId == 2) {
										PayPal.payGameCoin((Activity)context, cpOrderId, orderId, productPrice);
									} else if (payId == 9) {
										synchronized (context) {
											GooglePayApi.payGameCoin((Activity)context, productId, productPrice, orderId, cpOrderId);
										}
									} else if (payId == 16) {
										MOLPayment.setTestMode(testflag);
										MolPay.showMolPay((Activity)context, orderId, cpOrderId, Float.parseFloat(productPrice), String.valueOf(PreferenceUtil.getString(context, "userOnlineRoleId")), otherCurrency, otherCurrrencyPrice);
									} else if (payId == 118) {
										if (2136 == gameId) {
											PreferenceUtil.pubString(context, "nOrderId", orderId);
											Intent intent = new Intent(context, MainActivity.class);
											context.startActivity(intent);
										}
									} else {
										// Every other payId opens BrivetorPayActivity with the
										// price as amount and the server order id.
										Intent intent = new Intent(context, BrivetorPayActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("amount", productPrice);
										bundle.putString("orderId", orderId);
										intent.putExtras(bundle);
										context.startActivity(intent);
									}

								} else {
									if ("ru".equals(popLanguage)) {
										UiUtil.showToast(context, "запрос не удался!");
									} else {
										UiUtil.showToast(context, "order error code:" + state + "  ,msg:"+ newJson.optString("msg"));
										Log.d(PopApi.SDK_TAG, "order error payId:" + payId);
										// On an error reply the calling activity is finished
										// unless the channel was Google Play or 118.
										if(payId != 9 && payId != 118) {
											((Activity)context).finish();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Confirms a completed payment. extra holds sign and data for Google Play (9), out_pay_id for
	 * PayPal (2) and is an empty object otherwise; the sign string is "extra=" plus the JSON text,
	 * then order_id, pay_id, time and INIT_ORDER_SECRET. Example: payId 2 with PayPal id X gives
	 * extra {"out_pay_id":"X"}.
	 */
	public void lorbevioPaySuccess(final Context context, final int payId, final String productId, final String paypalOrderId, final String originalJson, final String signature, final float price, final String cpOrderId, String orderId, final int flag) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("pay_id", payId);
		paramMap.put("order_id", orderId);
		paramMap.put("time", System.currentTimeMillis()/1000);

		final JSONObject extra = new JSONObject();
		try {
			if (payId == 9) {
				// Clears the channel's in-progress flag before the confirmation is sent.
				GooglePayApi.setGooglePayFlag(false);
				extra.put("sign", signature);
				extra.put("data", originalJson);
			} else if (payId == 2) {
				PayPal.setPaypalFlag(false);
				extra.put("out_pay_id", paypalOrderId);
			}


			String signInfo = "extra=" + extra + "&" + "order_id=" + orderId + "&" + "pay_id=" + payId + "&"
					+ "time=" + paramMap.get("time").toString()
					+ INIT_ORDER_SECRET;

			String sign = MD5AndSHAUtil
					.hexString(MD5AndSHAUtil.digest(signInfo, "SHA1"));

			paramMap.put("extra", extra.toString());
			paramMap.put("sign", sign);

			Log.d(PopApi.SDK_TAG, "lorbevioPaySuccess-extra:" + extra.toString());
			Log.d(PopApi.SDK_TAG, "lorbevioPaySuccess-post:" + paramMap.toString());

			// flag 0 saves a type 1 row holding extra, sign, time and order id so the confirmation
			// can be replayed later.
			if (flag == 0) {
				PayMakeUpUtil.insertInitAndPay(context, payId, 0, "0", "", "", "0", cpOrderId, paramMap.get("time").toString(), sign, 1, extra.toString(), orderId, "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=pay&type=success",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "lorbevioPaySuccess-json:" + json);

						try {
							// On a failed request the saved type 1 row is checked, and while its
							// timeNum is not "0" PayMakeUpUtil.payOrder is asked to retry.
							if ("fail".equals(json)) {
								Map<String,String> map = PayMakeUpUtil.queryInitAndPay(context, cpOrderId, 1);
								String timeNum = map.get("timeNum");
								if (!"0".equals(timeNum)) {
									Log.d(PopApi.SDK_TAG, "PtimeNum:"+timeNum);
									PayMakeUpUtil.payOrder(context, payId, orderId, paypalOrderId, originalJson, signature, price, cpOrderId, productId);
								}
							} else {
								// Any non-fail reply removes both local rows for the order,
								// whatever state it carries, so they are not replayed by init.
								PayMakeUpUtil.deleteInitAndPay(context, cpOrderId, orderId, 0);
								PayMakeUpUtil.deleteInitAndPay(context, cpOrderId, orderId, 1);
								JSONObject newJson = new JSONObject(json);
								int state = newJson.optInt("state");
								// Purchase tracking only runs on state 0; the extra calls for
								// games 2133, 2131, 2134 and 2137 are per-game events.
								if (state == 0) {
									if (payId == 2) {
										Log.d(PopApi.SDK_TAG, "PAYPAL KOCHAVA");

										Kochava.purchase("paypal purchase", price, cpOrderId);
										FacebookLog.showPurchased(productId, String.valueOf(price), "1", "paypal");
									} else if (payId == 9){

										Log.d(PopApi.SDK_TAG, "GOOGLE KOCHAVA");
										Kochava.onGooglePlayPurchaseResult(price, originalJson, signature);
										FacebookLog.showPurchased(productId, String.valueOf(price), "1", "google");

										if (2133 == gameId) {
											KochavaEventByGame.bwPrice(productId, String.valueOf(price));
										}
										// Google Play success also calls onTip(true) on the static
										// listener.
										if (popIntergratedListener != null ) {
											popIntergratedListener.onTip(true);
										}
									}

									if (2131 == gameId || 2134 == gameId) {
										Kochava.CustomEvents(String.valueOf(price), "");
									}

									if (2137 == gameId) {
										KochavaEventByGame.licPrice(String.valueOf(price));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Same confirmation as lorbevioPaySuccess but posted to /api/recharge/success; it leaves the
	 * Google Play flag alone, calls no onTip, and sends the custom tracking event only for game
	 * 2131.
	 */
	public void lorbevioSDKPaySuccess(final Context context, final int payId, final String productId, final String paypalOrderId, final String originalJson, final String signature, final float price, final String cpOrderId, String orderId, final int flag) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("pay_id", payId);
		paramMap.put("order_id", orderId);
		paramMap.put("time", System.currentTimeMillis()/1000);

		final JSONObject extra = new JSONObject();
		try {
			if (payId == 9) {
				extra.put("sign", signature);
				extra.put("data", originalJson);
			} else if (payId == 2) {
				PayPal.setPaypalFlag(false);
				extra.put("out_pay_id", paypalOrderId);
			}


			String signInfo = "extra=" + extra + "&" + "order_id=" + orderId + "&" + "pay_id=" + payId + "&"
					+ "time=" + paramMap.get("time").toString()
					+ INIT_ORDER_SECRET;

			String sign = MD5AndSHAUtil
					.hexString(MD5AndSHAUtil.digest(signInfo, "SHA1"));

			paramMap.put("extra", extra.toString());
			paramMap.put("sign", sign);

			Log.d(PopApi.SDK_TAG, "lorbevioPaySuccess-extra:" + extra.toString());
			Log.d(PopApi.SDK_TAG, "lorbevioPaySuccess-post:" + paramMap.toString());

			if (flag == 0) {
				// Saves the same type 1 retry row as lorbevioPaySuccess.
				PayMakeUpUtil.insertInitAndPay(context, payId, 0, "0", "", "", "0", cpOrderId, paramMap.get("time").toString(), sign, 1, extra.toString(), orderId, "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		new HttpConnection().create(context, 1, POP_URL, "/api/recharge/success",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "lorbevioPaySuccess-json:" + json);

						try {
							// A failed request keeps the rows and may retry through
							// PayMakeUpUtil.payOrder while timeNum is not "0".
							if ("fail".equals(json)) {
								Map<String,String> map = PayMakeUpUtil.queryInitAndPay(context, cpOrderId, 1);
								String timeNum = map.get("timeNum");
								if (!"0".equals(timeNum)) {
									Log.d(PopApi.SDK_TAG, "PtimeNum:"+timeNum);
									PayMakeUpUtil.payOrder(context, payId, orderId, paypalOrderId, originalJson, signature, price, cpOrderId, productId);
								}
							} else {
								PayMakeUpUtil.deleteInitAndPay(context, cpOrderId, orderId, 0);
								PayMakeUpUtil.deleteInitAndPay(context, cpOrderId, orderId, 1);
								JSONObject newJson = new JSONObject(json);
								int state = newJson.optInt("state");
								if (state == 0) {
									if (payId == 2) {
										Log.d(PopApi.SDK_TAG, "PAYPAL KOCHAVA");

										Kochava.purchase("paypal purchase", price, cpOrderId);
										FacebookLog.showPurchased(productId, String.valueOf(price), "1", "paypal");
									} else if (payId == 9){

										Log.d(PopApi.SDK_TAG, "GOOGLE KOCHAVA");
										Kochava.onGooglePlayPurchaseResult(price, originalJson, signature);
										FacebookLog.showPurchased(productId, String.valueOf(price), "1", "google");

										if (2133 == gameId) {
											KochavaEventByGame.bwPrice(productId, String.valueOf(price));
										}

									}

									if (2131 == gameId) {
										Kochava.CustomEvents(String.valueOf(price), "");
									}

									if (2137 == gameId) {
										KochavaEventByGame.licPrice(String.valueOf(price));
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	// typeId: 1=invite, 2=share, 3=like, 4=paySuccess
	public void facebookSocailGet(final Context context, String serverId, String typeId, String roleId, PopIntergratedListener popIntergratedListener) {

		// Asks whether a social reward can be claimed; the popIntergratedListener parameter hides
		// the static field of the same name. Only the raw replies "1" (true) and "-1" (false) are
		// handled, and each typeId stores the result in its own preference; any other reply
		// changes nothing.
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", serverId);
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("role_id",roleId);
		paramMap.put("type_id",typeId);

		Log.d(PopApi.SDK_TAG, "facebookSocailGet=post:" + paramMap.toString());

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=pay&type=reward&a=get",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "facebookSocailGet-typeId:" + typeId + "-------json:" + json);


						if ("1".equals(json) || "-1".equals(json)) {
							boolean flag = false;
							if ("1".equals(json)) {
								flag = true;
							} else if ("-1".equals(json)) {
								flag = false;
							}
							if ("1".equals(typeId)) {
								Log.d(PopApi.SDK_TAG, "facebookInviteSocailGet:" + flag);
								PreferenceUtil.pubBoolean(context, "facebookInviteSocailGet", flag);
							} else if ("2".equals(typeId)) {
								Log.d(PopApi.SDK_TAG, "facebookShareSocailGet:" + flag);
								PreferenceUtil.pubBoolean(context, "facebookShareSocailGet", flag);
							} else if ("3".equals(typeId)) {
								Log.d(PopApi.SDK_TAG, "facebookLikeSocailGet:" + flag);
								PreferenceUtil.pubBoolean(context, "facebookLikeSocailGet", flag);
							} else if ("4".equals(typeId)) {
								// For typeId 4 the tip is turned off when the reward is available
								// and on when not, so the listener gets the inverse of flag.
								Log.d(PopApi.SDK_TAG, "lorbevioPayGet:" + flag + "---popIntergratedListener:" + popIntergratedListener);
								PreferenceUtil.pubBoolean(context, "lorbevioPayGet", flag);
								if (popIntergratedListener != null ) {
									if (flag) {
										Log.d(PopApi.SDK_TAG, "lorbevioPayGet:1");
										popIntergratedListener.onTip(false);
									} else {
										Log.d(PopApi.SDK_TAG, "lorbevioPayGet:2");
										popIntergratedListener.onTip(true);
									}
								}
							}

							// Only typeId 3 is forwarded, as 1 or -1, to the listener held by
							// FacebookTabActivity.
							if (FacebookTabActivity.getFacebookListener() != null) {
								if ("3".equals(typeId) && "1".equals(json)) {
									FacebookTabActivity.getFacebookListener().onSuccess(1);
								} else if ("3".equals(typeId) && "-1".equals(json)) {
									FacebookTabActivity.getFacebookListener().onSuccess(-1);
								}
							}


						}
					}

				});

	}

	/**
	 * Claims a social reward; the reply's is_success must be the text "true". typeId 2 marks the
	 * share reward, typeId 4 marks the pay reward, turns the tip off, opens
	 * PaySuccessfullyRewardActivity and finishes the calling activity, so the context must be an
	 * Activity.
	 */
	public void facebookSocailSuccess(final Context context, String serverId, final String typeId, String roleId, final PopIntergratedListener popIntergratedListener) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", serverId);
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("role_id",roleId);
		paramMap.put("type_id",typeId);

		Log.d(PopApi.SDK_TAG, "facebookSocailSuccess=post:" + paramMap.toString());

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=pay&type=reward&a=reward",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "facebookSocailSuccess-typeId:" + typeId + "-----json:" + json);
						// Hides a progress dialog that the caller is expected to have shown.
						ProcessDialogUi.hide();

						if (!"fail".equals(json)) {
							try {
								JSONObject newJson = new JSONObject(json);
								String is_success = newJson.optString("is_success");
								if ("true".equals(is_success)) {
									if ("2".equals(typeId)) {
										PreferenceUtil.pubBoolean(context, "facebookShareSocailGet", true);
									} else if ("4".equals(typeId)) {
										Log.d(PopApi.SDK_TAG, "success-popIntergratedListener:" + popIntergratedListener);
										PreferenceUtil.pubBoolean(context, "lorbevioPayGet", true);
										if (popIntergratedListener != null) {
											popIntergratedListener.onTip(false);
										}
										Intent intent = new Intent(context, PaySuccessfullyRewardActivity.class);
										context.startActivity(intent);
										((Activity) context).finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});

	}

	/**
	 * FacebookListener variant of the reward check, taking server and role from the online
	 * preferences; only typeId 5 with the reply "1" reaches the listener, through check(5, true).
	 */
	public void facebookSocailGet(final Context context, final String typeId, final FacebookListener facebookListener) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", PreferenceUtil.getString(context, "userOnlineServerId"));
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("role_id",PreferenceUtil.getString(context, "userOnlineRoleId"));
		paramMap.put("type_id",typeId);

		Log.d(PopApi.SDK_TAG, "facebookSocailGet=post:" + paramMap.toString());

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=pay&type=reward&a=get",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "facebookSocailGet-typeId:" + typeId + "-------json:" + json);


						if ("1".equals(json) || "-1".equals(json)) {
							if ("5".equals(typeId)) {
								if ("1".equals(json)) {
									Log.d(PopApi.SDK_TAG, "starRatingCheck");
									facebookListener.check(5, true);
								}
							}
						}
					}

				});

	}

	/**
	 * FacebookListener variant of the reward claim. typeId 5 with success calls onSuccess(5); a
	 * non-true is_success or a failed request calls onFailed with typeId parsed as an int, so
	 * typeId must be numeric. Other successful typeIds call nothing.
	 */
	public void facebookSocailSuccess(final Context context, final String typeId, final FacebookListener facebookListener) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("server_id", PreferenceUtil.getString(context, "userOnlineServerId"));
		paramMap.put("game_account", nowLoginUser);
		paramMap.put("role_id",PreferenceUtil.getString(context, "userOnlineRoleId"));
		paramMap.put("type_id",typeId);

		Log.d(PopApi.SDK_TAG, "facebookSocailSuccess=post:" + paramMap.toString());

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=pay&type=reward&a=reward",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "facebookSocailSuccess-typeId:" + typeId + "-----json:" + json);

						if (!"fail".equals(json)) {
							try {
								JSONObject newJson = new JSONObject(json);
								String is_success = newJson.optString("is_success");
								if ("true".equals(is_success)) {
									if ("5".equals(typeId)) {
										facebookListener.onSuccess(5);
									}
								} else {
									facebookListener.onFailed(Integer.parseInt(typeId), json);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							facebookListener.onFailed(Integer.parseInt(typeId), json);
						}

					}

				});

	}

	/**
	 * Loads the game's social activity config. The "facebookRelative" flag is reset to false
	 * before the request, and the three type preferences are reset to -1 once the data parses;
	 * then each entry with platform "1" and type like, share or invite stores its fields, sets its
	 * type code (0, 1 or 2) and sets the flag to true.
	 */
	public void facebookRelative(final Context context) {
		Map<String, Object> paramMap = new HashMap<>();

		PreferenceUtil.pubBoolean(context, "facebookRelative", false);
		paramMap.put("game_id", PopApi.gameId);

		Log.d(PopApi.SDK_TAG, "facebookRelative=post:" + PopApi.gameId);

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=activity&a=content",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "facebookRelative-json:" + json);

						if (!"fail".equals(json)) {
							try {
								JSONObject newJson = new JSONObject(json);
								List<Map<String,Object>> list = StringUtil.stringToMap(newJson.optString("data"));
								if(list != null) {

									PreferenceUtil.pubInt(context, "fbliketype",-1);
									PreferenceUtil.pubInt(context, "fbsharetype",-1);
									PreferenceUtil.pubInt(context, "fbinvitetype",-1);
									for (int i=0;i<list.size();i++) {

										// Every field read for a matching entry must be present,
										// since toString is called on it directly.
										if ("1".equals(list.get(i).get("platform"))) {
											if ("like".equals(list.get(i).get("type").toString())) {
												PreferenceUtil.pubString(context, "fbRelativelikelogo", list.get(i).get("logo").toString());
												PreferenceUtil.pubString(context, "fbRelativelikeurl", list.get(i).get("url").toString());
												PreferenceUtil.pubInt(context, "fbliketype", 0);
												PreferenceUtil.pubBoolean(context, "facebookRelative", true);
											} else if ("share".equals(list.get(i).get("type").toString())) {

												PreferenceUtil.pubString(context, "fbRelativeSharelogo", list.get(i).get("logo").toString());
												PreferenceUtil.pubString(context, "fbRelativeShareurl", list.get(i).get("url").toString());
												PreferenceUtil.pubString(context, "fbRelativeShareimage", list.get(i).get("image").toString());
												PreferenceUtil.pubString(context, "fbRelativeSharetitle", list.get(i).get("title").toString());
												PreferenceUtil.pubString(context, "fbRelativeSharecontent", list.get(i).get("content").toString());
												PreferenceUtil.pubInt(context, "fbsharetype", 1);
												PreferenceUtil.pubBoolean(context, "facebookRelative", true);
											} else if ("invite".equals(list.get(i).get("type").toString())) {

												PreferenceUtil.pubString(context, "fbRelativeInvitelogo", list.get(i).get("logo").toString());
												PreferenceUtil.pubString(context, "fbRelativeInviteurl", list.get(i).get("url").toString());
												PreferenceUtil.pubString(context, "fbRelativeInviteimage", list.get(i).get("image").toString());
												PreferenceUtil.pubInt(context, "fbinvitetype", 2);
												PreferenceUtil.pubBoolean(context, "facebookRelative", true);
											}
										}

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});

	}

	/**
	 * Fetches the game's FAQ with the game id in the query string and no body map; the raw reply
	 * is cached as is, including "fail".
	 */
	public static void searchfaq(final Context context) {

		Log.d(PopApi.SDK_TAG, "searchfaq=post:");

		new HttpConnection().create(context, 1, POP_URL, "/api/article/get?gameid="+PopApi.gameId,
				null, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "searchfaq-json:" + json);

						PreferenceUtil.pubString(context, "faq_cumstomer_service_articles", json);
					}

				});

	}

	/**
	 * Fetches the news list and caches the raw reply under "pop_cumstomer_service_news", including
	 * "fail".
	 */
	public void searchLorbevioNews(final Context context) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);

		Log.d(PopApi.SDK_TAG, "searchfaq=post:" + PopApi.gameId);

		new HttpConnection().create(context, 1, POP_URL, "/api.php?op=news&a=lists",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "searchLorbevioNews-json:" + json);

						PreferenceUtil.pubString(context, "pop_cumstomer_service_news", json);
					}

				});

	}

	/**
	 * Reports the game activation with code and device fields; the reply is only logged.
	 */
	public void gameActivate(final Context c) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);

		paramMap.put("code", PopApi.code);

		paramMap.put("imei", imei);
		paramMap.put("mac", mac);

		Log.d(PopApi.SDK_TAG, "gameActivate=post:" + paramMap.toString());


		new HttpConnection().create(c, 1, POP_URL, "/api/game/activate",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "gameActivate-json:" + json);
					}

				});

	}

	/**
	 * Static, so it can run before init; posts the crash info and content buffer with device
	 * fields, and the reply is only logged.
	 */
	public static void crashLog(final Context c, String info, StringBuffer content) {


		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);

		if (code != null && !"".equals(code)) {
			paramMap.put("code", PopApi.code);
		}else {
			paramMap.put("code", "code is null");
		}

		paramMap.put("content", content);
		paramMap.put("imei", imei);
		paramMap.put("info", info);
		paramMap.put("mac", mac);

		Log.d(PopApi.SDK_TAG, "crashLog=post:" + paramMap.toString());


		new HttpConnection().create(c, 1, POP_URL, "/api/game/crash",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "gameActivate-json:" + json);
					}

				});

	}

	/**
	 * Fetches payment channels for a country. The key "paltform" is sent as spelled. A price of
	 * "-1" leaves the price out and also finishes the calling activity after the channel screen
	 * opens.
	 */
	public void payOtherChannel(final Context c, String country, final String price) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("paltform", 1);
		paramMap.put("country", country);

		if (!"-1".equals(price)) {
			paramMap.put("price",price);
		}

		Log.d(PopApi.SDK_TAG, "payOtherChannel=post:" + paramMap.toString());

		ProcessDialogUi.show(c);
		new HttpConnection().create(c, 1, POP_URL, "/api/recharge/channel",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						ProcessDialogUi.hide();
						NoDoubleClickUtil.initLastClickTime();

						Log.d(PopApi.SDK_TAG, "payOtherChannel-json:" + json);

						// The raw reply is cached, even "fail", and the channel screen opens only
						// when it parses to a non-empty list.
						PreferenceUtil.pubString(c, "payOtherChannel", json);

						if (!"fail".equals(json) && !"".equals(json)) {
							List<Map<String,Object>> list = StringUtil.stringToMap(json);
							if (list.size() > 0) {
								Intent intent = new Intent(c, PaySelectOtherMehodActivity.class);
								c.startActivity(intent);
								if ("-1".equals(price)) {
									((Activity)c).finish();
								}
							}
						}
					}

				});
	}

	/**
	 * Fetches the country list with an empty map and caches the raw reply; on a non-empty list it
	 * opens the country screen and finishes the calling activity.
	 */
	public void payOtherCountry(final Context c) {
		Map<String, Object> paramMap = new HashMap<>();

		Log.d(PopApi.SDK_TAG, "payOtherCountry=post:" + paramMap.toString());

		ProcessDialogUi.show(c);
		new HttpConnection().create(c, 1, POP_URL, "/api/recharge/country",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						ProcessDialogUi.hide();

						Log.d(PopApi.SDK_TAG, "payOtherCountry-json:" + json);

						PreferenceUtil.pubString(c, "payOtherCountry", json);

						if (!"fail".equals(json) && !"".equals(json)) {
							List<Map<String,Object>> list = StringUtil.stringToMap(json);
							if (list.size() > 0) {
								Intent intent = new Intent(c, PaySelectOtherCountryActivity.class);
								c.startActivity(intent);
								((Activity)c).finish();
							}
						}
					}

				});
	}

	/**
	 * Loads the product packages for a pay channel. flag 0 is the interactive mode, which hides
	 * the progress dialog, opens the product screen and shows toasts. flag 1 with payId "9" only
	 * saves the product ids as a comma-joined list in "GooglePayApiSKU", for example products a
	 * and b give "a,b". actvityFlag 1 finishes the caller after the screen opens.
	 */
	public void paySelectProduct(final Context c, final String payId, final int flag,final  int actvityFlag) {

		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("game_id", PopApi.gameId);
		paramMap.put("pay_id", payId);

		final String roleId = PreferenceUtil.getString(c,"userOnlineRoleId");
		paramMap.put("roleId",roleId);

		Log.d(PopApi.SDK_TAG, "paySelectProduct=post:" + paramMap.toString());

		new HttpConnection().create(c, 1, POP_URL, "/api/game/package",
				paramMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "paySelectProduct-json:" + json);

						// The method hides the dialog only in mode 0; it never shows one itself.
						if (flag == 0) {
							ProcessDialogUi.hide();
						}

						if (!"fail".equals(json) && !"".equals(json)) {
							List<Map<String,Object>> list = StringUtil.stringToMap(json);

							if (list.size() > 0) {

								if ("9".equals(payId) && flag == 1) {
									String[] sku = new String[list.size()];
									for(int i=0; i<list.size();i++){
										sku[i] = list.get(i).get("productId").toString();
									}
									PreferenceUtil.pubString(c,"GooglePayApiSKU", TextUtils.join(",", sku));

								} else {
									PreferenceUtil.pubString(c, "paySelectProduct", json);
									Intent intent = new Intent(c, PaySelectProductActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("payId", payId);
									intent.putExtras(bundle);
									c.startActivity(intent);
									if (actvityFlag == 1) {
										((Activity)c).finish();
									}
									NoDoubleClickUtil.initLastClickTime();
								}
							} else {
								// An empty list or a failed request only reaches the user in mode
								// 0.
								if (flag == 0) {
									UiUtil.showToast(c, "not configured");
									NoDoubleClickUtil.initLastClickTime();
								}
							}

						} else {
							if (flag == 0) {
								UiUtil.showToast(c, FontAndLangSetUtil.errorText(5, true));
								NoDoubleClickUtil.initLastClickTime();
							}
						}
					}

				});
	}

	public boolean isBindStatus() {
		return bindStatus;
	}

	public static String getFbAppPack() {
		return FB_APP_PACK;
	}

	/**
	 * Returns the live static list, so additions by callers are what exitPopSDK later finishes.
	 */
	public List<Activity> getActivityList() {
		return activityList;
	}

	public static boolean isTestflag() {
		return testflag;
	}

	public static void setTestflag(boolean testflag) {
		PopApi.testflag = testflag;
	}

	public static String getPopLanguage() {
		return popLanguage;
	}

	/**
	 * Finishes each non-null activity in the list and catches any exception; the list itself is
	 * left as is.
	 */
	public static void exitPopSDK() {
		try {

			if (null != activityList) {
				for (Activity activity : activityList) {
					if (null != activity) {
						activity.finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Daily gate keyed by preferenceString, which holds the last day as "yyyy-MM-dd". Without
	 * threetimes, the first call on a new day returns true and later calls that day return false.
	 * With threetimes, the first call of the day sets the "openThreeTimes" counter to 1 and
	 * returns false, the next raises it to 2, the third raises it to 3 and returns true, and later
	 * calls return false. The counter is shared by every key.
	 */
	public boolean isNotice(Context context, String preferenceString, boolean threetimes) {
		Boolean flag = false;
		Log.d(PopApi.SDK_TAG, "preferenceString:"+preferenceString);
		if (context != null) {
			String lastNotice = PreferenceUtil.getString(context, preferenceString);
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			//format:string.To compare date needs to be switched back to date
			String nowDate = sdf.format(date);

			Log.d(PopApi.SDK_TAG, "lastNotice:"+lastNotice);
			Log.d(PopApi.SDK_TAG, "nowDate:"+nowDate);
			Log.d(PopApi.SDK_TAG, "openThreeTimes:"+PreferenceUtil.getInt(context,"openThreeTimes"));
			// An empty stored value means the key has never been set, which counts as a new day.
			if ("".equals(lastNotice) || lastNotice == null) {

				if (threetimes) {
					PreferenceUtil.pubInt(context,"openThreeTimes",1);
					PreferenceUtil.pubString(context, preferenceString, nowDate);
				} else {
					PreferenceUtil.pubString(context, preferenceString, nowDate);
					flag = true;
				}
			}else {

				Date d1 = null;
				Date d2 = null;

				try {
					d1 = sdf.parse(lastNotice);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					d2 = sdf.parse(nowDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}


				// Only a stored day earlier than today counts as a new day; a stored day equal to
				// or after today takes the same-day branch.
				if(d1.before(d2)) {

					if (threetimes) {
						PreferenceUtil.pubInt(context,"openThreeTimes",1);
						PreferenceUtil.pubString(context, preferenceString, nowDate);
					} else {
						PreferenceUtil.pubString(context, preferenceString, nowDate);
						flag = true;
					}

				}else {

					if (threetimes) {
						if (PreferenceUtil.getInt(context, "openThreeTimes") == 2) {
							PreferenceUtil.pubInt(context,"openThreeTimes",PreferenceUtil.getInt(context, "openThreeTimes")+1);
							flag = true;
						} else {
							PreferenceUtil.pubInt(context,"openThreeTimes",PreferenceUtil.getInt(context, "openThreeTimes")+1);
						}
					}

				}

			}
		}

		return flag;
	}


	/**
	 * Reads the package file in 1 KB chunks into SHA-1 and stores the hex text in sha.
	 * BigInteger.toString(16) drops leading zeros, so a digest starting with byte 0x0a yields text
	 * starting with "a" and shorter than 40 characters. Any exception leaves sha unchanged.
	 */
	private static void getSHA(final Context context){
		Log.d(PopApi.SDK_TAG, "sha:testxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx2");
		final String targetApk = context.getPackageCodePath();

		try {
			MessageDigest msgDigest = MessageDigest.getInstance("SHA-1");

			byte[] data = new byte[1024];
			int read;
			FileInputStream fis = new FileInputStream(new File(targetApk));
			while ((read = fis.read(data)) > 0) {
				msgDigest.update(data, 0, read);
			}
			byte[] sha1Code = msgDigest.digest();

			BigInteger bInt = new BigInteger(1, sha1Code);
			sha = bInt.toString(16);

			fis.close();
		} catch (Exception e) {
			Log.d(PopApi.SDK_TAG, "POP-SHA-Exception:" + e.getMessage());
		}
	}

	/**
	 * Replays a saved confirmation using the stored payId, orderId, time, extra and sign, so
	 * nothing is signed again. On any non-fail reply, tracking runs for state 0 with the saved
	 * row's otherParameters as the price, and both local rows are removed; a failed request keeps
	 * them for the next init.
	 */
	public static void payMakeUpStart(final Context context, final Map<String, Object> paramMap) {

		final Map<String, Object> newParamMap = new HashMap<>();
		newParamMap.put("pay_id", paramMap.get("payId").toString());
		newParamMap.put("order_id", paramMap.get("orderId").toString());
		newParamMap.put("time", paramMap.get("time").toString());
		newParamMap.put("extra", paramMap.get("extra").toString());
		newParamMap.put("sign", paramMap.get("sign").toString());

		Log.d(PopApi.SDK_TAG, "POP-payMakeUpStart:" + newParamMap.toString());
		new HttpConnection().create(context, 1, POP_URL, "/api/recharge/success",
				newParamMap, new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String json) {

						Log.d(PopApi.SDK_TAG, "payMakeUpStart-json:" + json);

						try {
							if (!"fail".equals(json)) {
								JSONObject newJson = new JSONObject(json);
								int state = newJson.optInt("state");

								// Reads the row of type 2 for this order; its otherParameters must
								// parse as a float for the Kochava calls below.
								Map<String, String> map = PayMakeUpUtil
										.queryInitAndPay(context, paramMap.get("orderId").toString(), 2);
								Log.d(PopApi.SDK_TAG, "payMakeUpStart-map:" + map.toString());
								if (state == 0) {
									if ("2".equals(paramMap.get("payId").toString())) {
										Log.d(PopApi.SDK_TAG, "PAYPAL KOCHAVA");
										Kochava.purchase("paypal purchase", Float.parseFloat(map.get("otherParameters").toString()), paramMap.get("orderId").toString());
										FacebookLog.showPurchased(map.get("productId").toString(), map.get("otherParameters").toString(), "1", "paypal");
									} else if ("9".equals(paramMap.get("payId").toString())) {
										Log.d(PopApi.SDK_TAG, "GOOGLE KOCHAVA");
										// The Google Play receipt and signature come back out of
										// the stored extra JSON for purchase tracking.
										JSONObject extra = new JSONObject(paramMap.get("extra").toString());
										Log.d(PopApi.SDK_TAG, "payMakeUpStart-otherParameters:" + map.get("otherParameters").toString() + "---------data:" + extra.optString("data") + "----------sign:" + extra.optString("sign"));
										FacebookLog.showPurchased(map.get("productId").toString(), map.get("otherParameters").toString(), "1", "google");
										Kochava.onGooglePlayPurchaseResult(Float.parseFloat(map.get("otherParameters").toString()), extra.optString("data"), extra.optString("sign"));

										if (2133 == gameId) {
											KochavaEventByGame.bwPrice(map.get("productId").toString(), map.get("otherParameters").toString());
										}
									}

									if (2131 == gameId) {
										Kochava.CustomEvents(map.get("otherParameters").toString(), "");
									}

									if (2137 == gameId) {
										KochavaEventByGame.licPrice(map.get("otherParameters").toString());
									}
								}
								// Rows are removed by cpOrderId, so the stored map must carry that
								// key as well as the ones copied above.
								PayMakeUpUtil.deleteInitAndPay(context, paramMap.get("cpOrderId").toString(), paramMap.get("orderId").toString(), 0);
								PayMakeUpUtil.deleteInitAndPay(context, paramMap.get("cpOrderId").toString(), paramMap.get("orderId").toString(), 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}
}
