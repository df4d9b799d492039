/*
 * Hosts a Unity player as the Activity's only view and links the game to a platform SDK
 * (PopSDKApi) for login, Google Play payments, Facebook photo sharing, store rating rewards and
 * analytics events. onCreate starts Unity, then runs the SDK's general init and then its payment
 * init, so every later SDK call finds both ready. Public methods wrap the SDK calls, often on the
 * UI thread, and send results back as strings to a Unity object named GameManager through
 * UnitySendMessage. Lifecycle, permission, activity-result and input events go to both Unity and
 * the SDK. googleComment and onResume share commentTime to decide whether a store visit earns a
 * rating reward.
 */
package com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.lorbevio.sdk.ChangeAccountListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.facebook.FacebookListener;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.integratedinterface.PopIntergratedListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Implements the SDK login callback, so the activity passes itself to sdkLogin and receives the
 * result in onLoginFinished.
 */
public class UnityPlayerActivity extends Activity implements PopApi.LoginListener {

	/**
	 * These four values are read in onCreate and passed to sdkNewInit, except app_id, which no
	 * shown code reads.
	 */
	public static String app_name = "Throne of elves";
	public static String app_id = "YOUR_FACEBOOK_APP_ID";
	public static String app_pack = "com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games";
	public static String googleKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

	public static final int THUMB_SIZE = 150;
	public static final String Tag = "jlwz_english";
	protected UnityPlayer mUnityPlayer;

	/**
	 * Epoch milliseconds when googleComment opened the store page; 0 means no store visit is
	 * waiting to be checked by onResume.
	 */
	private long commentTime = 0;

	/**
	 * Product IDs handed to sdkNewInit for Google Play billing; the order is not numeric, and a
	 * productId passed to pay presumably has to be one of these.
	 */
	protected String[] google_skus = { "com.toe.lorbevio.12",
			"com.toe.lorbevio.11", "com.toe.lorbevio.10", "com.toe.lorbevio.09",
			"com.toe.lorbevio.08", "com.toe.lorbevio.07", "com.toe.lorbevio.13",
			"com.toe.lorbevio.14", "com.toe.lorbevio.15", "com.toe.lorbevio.16",
			"com.toe.lorbevio.17", "com.toe.lorbevio.18", "com.toe.lorbevio.19",
			"com.toe.lorbevio.20", "com.toe.lorbevio.21", "com.toe.lorbevio.22",
			"com.toe.lorbevio.05", "com.toe.lorbevio.06", "com.toe.lorbevio.36",
			"com.toe.lorbevio.37", "com.toe.lorbevio.38", "com.toe.lorbevio.39",
			"com.toe.lorbevio.40", "com.toe.lorbevio.41", "com.toe.lorbevio.01",
			"com.toe.lorbevio.02", "com.toe.lorbevio.03", "com.toe.lorbevio.23",
			"com.toe.lorbevio.24", "com.toe.lorbevio.25", "com.toe.lorbevio.26",
			"com.toe.lorbevio.27", "com.toe.lorbevio.28", "com.toe.lorbevio.04",
			"com.toe.lorbevio.29", "com.toe.lorbevio.30", "com.toe.lorbevio.31",
			"com.toe.lorbevio.32", "com.toe.lorbevio.33", "com.toe.lorbevio.34",
			"com.toe.lorbevio.35" };

	// setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The Unity view fills the whole window and takes focus so that key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		final boolean isLog = false;
		// Sets the SDK environment before sdkNewInit, which is the order the SDK calls follow
		// here.
		PopSDKApi.sdkEnvironment(isLog);

		// (1)SDK init
		PopSDKApi.sdkNewInit(this, app_pack, 2135, "en", googleKey,
				google_skus, "fonts/ITCAVANTGARDESTD-DEMI.OTF",
				"YOUR_TRACKING_APP_ID", "USD", app_name,
				0, "YOUR_AIHELP_APP_KEY", "YOUR_AIHELP_DOMAIN", "YOUR_AIHELP_APP_ID");
		// Payment init runs after the general init so that pay has a configured billing setup.
		PopSDKApi.sdkPayInit(
				this,
				"YOUR_PAY_PARAM_1",
				"YOUR_PAY_PARAM_2",
				"YOUR_PAY_PARAM_3",
				"YOUR_PAY_PARAM_4",
				"YOUR_PAY_PARAM_5",
				"YOUR_PAY_PARAM_6", "YOUR_PAY_PARAM_7",
				"YOUR_PAY_PARAM_8", "YOUR_PAY_PARAM_9",
				"YOUR_PAY_PARAM_10");
		Log.i(Tag, "onCreate");
	}

	/**
	 * 获取服务器、角色和当前等级等数据
	 */
	public void getServerAndRoleId(final String serverId, final String roleId,
			final String roleName, final int vipLevel) {
		// Posts the SDK call to the UI thread whatever thread the caller is on; the values are
		// captured as final for the Runnable.
		runOnUiThread(new Runnable() {
			public void run() {
				// (3)sdk 初始化紧跟初始化
				PopSDKApi.sdkGetServerAndRoleIdInit(UnityPlayerActivity.this,
						serverId, roleId, roleName,
						new PopIntergratedListener() {

							@Override
							public void onTip(boolean showPopRedPoint) {
								// UnitySendMessage only carries strings, so the red-point flag is
								// sent as "1" or "0".
								int flag = showPopRedPoint ? 1 : 0;
								Log.i(Tag, "showPopRedPoint = "
										+ showPopRedPoint);
								UnityPlayer.UnitySendMessage("GameManager",
										"showLorbevioRedPoint",
										Integer.toString(flag));
							}
						}, vipLevel);
			}
		});

	}

	/**
	 * 登录
	 */
	public void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		runOnUiThread(new Runnable() {
			// Mode 0 is the first login, while changeAccount uses mode 1; both report back through
			// onLoginFinished. The two boolean arguments are not read.
			public void run() {

				// (4)登录
				com.lorbevio.sdk.PopSDKApi.sdkLogin(UnityPlayerActivity.this, 0,
						UnityPlayerActivity.this);

			}
		});

	}

	/**
	 * 切换账号接口
	 */
	public void changeAccount() {
		Log.i(Tag, "changeAccount !");
		runOnUiThread(new Runnable() {
			public void run() {
				com.lorbevio.sdk.PopSDKApi.sdkLogin(UnityPlayerActivity.this, 1,
						UnityPlayerActivity.this);
			}
		});
	}

	/**
	 * 检测玩家是否已经对游戏进行了评论奖励
	 */
	public int HasSendCommentReward = 0;

	/**
	 * Asks the SDK whether the rating reward was already given; only the check callback does
	 * anything here.
	 */
	public void checkSendCommentReward() {
		Log.i(Tag, "checkSendCommentReward");
		PopSDKApi.starRatingCheck(this, new FacebookListener() {
			@Override
			public void onSuccess(int type) {

			}

			@Override
			public void onFailed(int type, String error) {

			}

			@Override
			public void check(int type, boolean sendPoints) {
				Log.d("SDK", "starRatingCheck-i：" + type);
				// 5--评价，sendPoints为true 说明已经给过奖励
				if ((type == 5) && sendPoints) {
					Log.i(Tag, "HasSendCommentReward");
					HasSendCommentReward = 1;
					UnityPlayer.UnitySendMessage("GameManager", "setHasSendCommentReward",
							"1");
				}

			}
		});
	}

	/**
	 * 玩家对游戏进行评论并发送奖励
	 */
	public void sendCommentReward() {
		Log.i(Tag, "sendCommentReward");

		// Called from onResume when the player stayed on the store page for more than 8 seconds;
		// type 5 is the rating event on both success and failure.
		PopSDKApi.starRatingReward(this, new FacebookListener() {
			@Override
			public void onSuccess(int type) {
				Log.d("SDK", "starRatingReward-i：" + type);
				if (type == 5) {
					HasSendCommentReward = 1;
					Log.i(Tag, "onCommentResult 0");
					UnityPlayer.UnitySendMessage("GameManager", "onCommentResult", "1");
				}
			}

			@Override
			public void onFailed(int type, String error) {
				if (type == 5) {
					Log.d("SDK", "starRatingCheck-s:" + error);
					Log.i(Tag, "onCommentResult 1");
					UnityPlayer.UnitySendMessage("GameManager", "onCommentResult", "0");
				}

			}

			@Override
			public void check(int type, boolean sendPoints) {

			}
		});
	}

	/***
	 * 展示悬浮按钮
	 */
	public void CallBackBtnPop(final int vipLevel, final String serverId,
			final String userId) {
		// Builds an order ID from user, server and current time, then adds an event tag and the
		// server again, so user "u1", server "s2" and time 123456789 give "u1s2123456789-0-s2".
		String cpOrderId = String.format("%s%s%s", userId, serverId,
				System.currentTimeMillis());
		String eventStr = "0";
		cpOrderId += String.format("-%s-%s", eventStr, serverId);

		Log.i(Tag, "CallBackBtnPop vipLevel = " + vipLevel + " , cpOrderId = "
				+ cpOrderId);
		// The listener fires when the player picks account switching in the floating button's
		// menu; Unity is told to log out with reason "changeAccount".
		PopSDKApi.sdkShowInterface2(this, vipLevel, cpOrderId,
				new ChangeAccountListener() {
					@Override
					public void onClick() {
						Log.i(Tag, "切换账号接口调用");
						UnityPlayer.UnitySendMessage("GameManager", "QuiteLogin",
								"changeAccount");
					}
				});
	}

	// 展示客服

	public void CallBackBtnPopService() {
		Log.i(Tag, "CallBtnService !!!");
		PopSDKApi.sdkOpenSDKSocail(this, 2);
	}

	// 微信
	public void loginWX(boolean isLandScape, boolean isBgTransparent) {

	}

	// qq
	public void loginQQ(boolean isLandScape, boolean isBgTransparent) {

	}

	// guest登
	public void loginGuest(boolean isLandScape, boolean isBgTransparent) {

	}

	public void pay(final String serverId, final String userId,
			final String roleId, final String productId, final String price,
			final String extString) {

		// Order IDs join user, server and the millisecond time, then add extString after an
		// underscore, so "u1", "s2", 123456789 and "gold" give "u1s2123456789_gold".
		final String cpOrderId = String.format("%s%s%s", userId, serverId,
				System.currentTimeMillis())
				+ "_" + extString;

		Log.i(Tag, "cpOrderId = " + cpOrderId + " , productId =" + productId);
		runOnUiThread(new Runnable() {
			public void run() {
				PopSDKApi.sdkGooglePay(UnityPlayerActivity.this, cpOrderId,
						serverId, roleId, productId, price);
			}
		});

	}

	public void googleComment(String str) {
		Log.i(Tag, "googleComment");
		// Records when the player left for the store so onResume can measure how long they stayed.
		commentTime = System.currentTimeMillis();

		// The market: scheme opens this package's page in the Play Store app rather than in a
		// browser.
		String mAddress = "market://details?id=" + getPackageName();

		Log.i(Tag, "googleComment mAddress:" + mAddress);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(mAddress));
		startActivity(marketIntent);
	}

	public void sdkDataAnalysisCustomEvents(String eventName) {
		Log.i(Tag, "sdkDataAnalysisCustomEvents eventName = " + eventName);
		PopSDKApi.sdkDataAnalysisCustomEvents(eventName, "");
	}

	public void sdkDataAnalysisLevelComplete() {
		Log.i(Tag, "sdkDataAnalysisLevelComplete !!!");

		// These three analytics calls always send fixed arguments, whatever the game state.
		PopSDKApi.sdkDataAnalysisLevelComplete("25");
	}

	public void sdkDataAnalysisAchievement() {
		Log.i(Tag, "sdkDataAnalysisAchievement !!!");
		PopSDKApi.sdkDataAnalysisAchievement("firstbag");
	}

	public void sdkDataAnalysisCompletedTutorial() {
		Log.i(Tag, "sdkDataAnalysisCompletedTutorial !!!");
		PopSDKApi.sdkDataAnalysisCompletedTutorial("level 8");
	}

	public void openRealNameVertify() {
	}

	/**
	 * 分享到FB
	 */
	public void ShareScreenPicToWx(String dir) {
		Log.i(Tag, "ShareScreenPicToWx:" + dir);
		final String path = dir;
		File file = new File(path);
		// A missing file is only logged, so Unity gets no OnShareResult for it.
		if (!file.exists()) {
			String tip = "图片不存在";
			Log.i(Tag, tip);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// The file is decoded on the UI thread just before sharing; BitmapFactory
					// returns null if it cannot decode the file.
					PopSDKApi.openFacebookSharePhoto(BitmapFactory
							.decodeFile(path), new FacebookListener() {

						@Override
						public void onSuccess(int type) {
							// Only type 1 counts as success, and it reports "0" to Unity.
							// Failures send nothing.
							if (type == 1) {
								Log.i(Tag, "share success: ");
								UnityPlayer.UnitySendMessage("GameManager", "OnShareResult",
										"0");
							}
						}

						@Override
						public void onFailed(int type, String error) {
						}

						@Override
						public void check(int type, boolean flag) {
						}
					});
				}
			});
		}
	}

	public void ShareLocalPicToWX() {
		Log.i(Tag, "ShareLocalPicToWX");
		runOnUiThread(new Runnable() {
			public void run() {
				// Shares a fixed image bundled as a drawable resource instead of a file from disk.
				PopSDKApi.openFacebookSharePhoto(BitmapFactory.decodeResource(
						getResources(), R.drawable.share3),
						new FacebookListener() {

							@Override
							public void onSuccess(int type) {
								if (type == 1) {
									Log.i(Tag, "share success: ");
									UnityPlayer.UnitySendMessage("GameManager",
											"OnShareResult", "0");
								}
							}

							@Override
							public void onFailed(int type, String error) {
							}

							@Override
							public void check(int type, boolean flag) {
							}
						});
			}
		});
	}

	public void ShareLocalPicByte(byte[] data) {
		Log.i(Tag, "SharePicBytes");
		final byte[] picData = data;
		runOnUiThread(new Runnable() {
			public void run() {
				// Decodes the whole byte array, from offset 0 to its length, as one image.
				PopSDKApi.openFacebookSharePhoto(BitmapFactory
						.decodeByteArray(picData, 0, picData.length),
						new FacebookListener() {

							@Override
							public void onSuccess(int type) {
								if (type == 1) {
									Log.i(Tag, "share success: ");
									UnityPlayer.UnitySendMessage("GameManager",
											"OnShareResult", "0");
								}
							}

							@Override
							public void onFailed(int type, String error) {
							}

							@Override
							public void check(int type, boolean flag) {
							}
						});
			}
		});
	}

	// Quit Unity
	@Override
	protected void onDestroy() {
		// Unity is shut down before the Activity finishes its own destroy, and the SDK is told
		// last.
		mUnityPlayer.quit();
		super.onDestroy();
		PopSDKApi.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		PopSDKApi.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unity and the SDK resume after the framework's resume, in the reverse order of onPause.
		mUnityPlayer.resume();
		PopSDKApi.onResume(this);

		// 评论送钻逻辑
		if (commentTime != 0) {
			long currentTime = System.currentTimeMillis();
			// Compares whole seconds, so times are truncated first: leaving at 10,000 ms and
			// returning at 17,500 ms gives 17 − 10 = 7, which is 8 or less and reports "0";
			// returning at 19,200 ms gives 9 and requests the reward.
			if ((currentTime / 1000 - commentTime / 1000) <= 8) {
				UnityPlayer.UnitySendMessage("GameManager", "onCommentResult", "0");
			} else {
				sendCommentReward();
			}
			// Clearing the timestamp means only the first resume after a store visit is checked.
			commentTime = 0;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// When Google Pay is active, a null billing helper returns before
		// PopSDKApi.onActivityResult is reached. super.onActivityResult runs only if the helper
		// handled the result. Any exception is dropped and the SDK still gets the result.
		if (GooglePayApi.isGooglePayFlag()) {
			if (GooglePayApi.getIabHelper() == null)
				return;
			try {
				if (GooglePayApi.getIabHelper().handleActivityResult(
						requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {
			}
		}

		PopSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results go to the framework first and then to the SDK, which may have asked
		// for them.
		PopSDKApi.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unity must see configuration changes such as rotation so it can adjust its surface.
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE key events go straight to Unity; the rest go through normal
		// dispatch, which still reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key, touch and generic motion events go to Unity, and its result tells Android whether
		// the event was used.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// 登录成功回调
	@Override
	public void onLoginFinished(AccountSession accountSession) {
		// Only the user name is sent to Unity's loginsuccess handler; the channel value is read
		// but not used.
		String userName = accountSession.getUserName();
		accountSession.getUserChan();
		Log.i(Tag, "onLoginFinished userName = " + userName);
		UnityPlayer.UnitySendMessage("GameManager", "loginsuccess", userName);
	}

}
