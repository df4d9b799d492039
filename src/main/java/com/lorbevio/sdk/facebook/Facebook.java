package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lorbevio.sdk.BindListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.integratedinterface.PopIntergratedListener;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.Arrays;

/**
 * Facebook login, sharing and the social reward states, over the Facebook SDK.
 */
public class Facebook {

	private static CallbackManager callbackManager;
	private static Activity activity;

	public static void init(Context context, String fbAppPack) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(context.getApplicationContext());
		}
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}
		if (context instanceof Activity) {
			Facebook.activity = (Activity) context;
		}
		Log.d("SDK", "Facebook-init:" + fbAppPack);
	}

	/**
	 * Signs in with Facebook, then with that Facebook id into the backend (PopApi.otherLoginPlat, type 1).
	 *
	 * @param loginFlag 1 the player chose Facebook, 0 auto login (an existing Facebook session is reused);
	 *                  a cancelled or failed sign-in logs nobody in
	 * @param isBind    1 binds the Facebook id to the signed-in account, 0 logs in
	 */
	public static void login(final Context context, final int loginFlag, final int isBind,
			final PopApi.LoginListener loginListener, final BindListener bindListener) {
		Log.d("SDK", "Facebook-login-loginFlag:" + loginFlag + "---isBind:" + isBind);
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (loginFlag == 0 && accessToken != null) {
			PopApi.sharedInstance().otherLoginPlat(context, accessToken.getUserId(), 1, isBind, loginListener, bindListener);
			return;
		}
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String userId = loginResult.getAccessToken().getUserId();
				Log.d("SDK", "Facebook-login-onSuccess:" + userId);
				PopApi.sharedInstance().otherLoginPlat(context, userId, 1, isBind, loginListener, bindListener);
			}

			@Override
			public void onCancel() {
				Log.d("SDK", "Facebook-login-onCancel");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("SDK", "Facebook-login-onError:" + error.getMessage());
				UiUtil.showToast(context, FontAndLangSetUtil.errorText(1, true));
			}
		});
		LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Asks the backend which social rewards this role has had: 1 invite, 2 share, 3 like, 4 pay reward.
	 */
	public static void facebookSocailInit(Context context, String serverId, String roleId, String roleName,
			PopIntergratedListener popIntergratedListener) {
		Log.d("SDK", "Facebook-facebookSocailInit-roleName:" + roleName);
		for (int typeId = 1; typeId <= 4; typeId++) {
			PopApi.sharedInstance().facebookSocailGet(context, serverId, String.valueOf(typeId), roleId, popIntergratedListener);
		}
	}

	/**
	 * Shares a link on Facebook. A posted share claims the share reward (type 2) for the online role;
	 * the listener, if any, gets onSuccess(1), or onFailed(-1, reason).
	 */
	public static void fbShare(final Activity activity, String url, final FacebookListener facebookListener) {
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("SDK", "Facebook-fbShare-onSuccess:" + result.getPostId());
				PopApi.sharedInstance().facebookSocailSuccess(activity,
						PreferenceUtil.getString(activity, "userOnlineServerId"), "2",
						PreferenceUtil.getString(activity, "userOnlineRoleId"), PopApi.getPopIntergratedListener());
				if (facebookListener != null) {
					facebookListener.onSuccess(1);
				}
			}

			@Override
			public void onCancel() {
				Log.d("SDK", "Facebook-fbShare-onCancel");
				if (facebookListener != null) {
					facebookListener.onFailed(-1, "cancel");
				}
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("SDK", "Facebook-fbShare-onError:" + error.getMessage());
				if (facebookListener != null) {
					facebookListener.onFailed(-1, error.getMessage());
				}
			}
		});
		shareDialog.show(content);
	}

	/**
	 * Shares a picture on Facebook, from the screen on top; the listener gets onSuccess(1) when it
	 * was posted, or onFailed(-1, reason).
	 */
	public static void openFacebookSharePhoto(Bitmap image, final FacebookListener facebookListener) {
		Activity current = activity;
		if (current == null || current.isFinishing()) {
			Activity top = StringUtil.getCurrentActivity();
			if (top != null) {
				current = top;
			}
		}
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		ShareDialog shareDialog = new ShareDialog(current);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d("SDK", "Facebook-sharePhoto-onSuccess:" + result.getPostId());
				facebookListener.onSuccess(1);
			}

			@Override
			public void onCancel() {
				Log.d("SDK", "Facebook-sharePhoto-onCancel");
				facebookListener.onFailed(-1, "cancel");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d("SDK", "Facebook-sharePhoto-onError:" + error.getMessage());
				facebookListener.onFailed(-1, error.getMessage());
			}
		});
		shareDialog.show(content);
	}
}
