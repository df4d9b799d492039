/*
 * Lays out the like, share and invite rows, hides each one the backend turned off, and keeps their
 * buttons in step with the stored reward states. Share and invite states are read from preferences
 * and redrawn when those preferences change. The like state comes in through the static
 * facebookListener, which other code fetches with getFacebookListener while this screen lives.
 * onResume asks the backend again for each shown row, and onActivityResult hands results to
 * Facebook so the share dialog's callback runs.
 */
package com.lorbevio.sdk.facebook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookListener;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * The Facebook activities the backend configures (PopApi.facebookRelative): like the game's page,
 * share its link, invite friends. Each shows whether its reward was had ("facebook*SocailGet",
 * refreshed from the backend whenever the screen shows). A posted share claims the share reward;
 * the like and invite open their pages, and the backend tells their state afterwards.
 */
public class FacebookTabActivity extends Activity {

	/**
	 * Static so code outside this screen can reach it. onCreate sets it to this instance's
	 * likeListener, and onDestroy clears it only if it is still that one.
	 */
	private static FacebookListener facebookListener;

	private Button likeButton;
	private Button shareButton;
	private Button inviteButton;
	/**
	 * These flags are fixed in onCreate and reused by onResume, so the backend is asked only for
	 * the states that are on screen.
	 */
	private boolean likeShown;
	private boolean shareShown;
	private boolean inviteShown;
	private FacebookListener likeListener;

	/** While this screen is open: told the like state, onSuccess(1) liked, onSuccess(-1) not. */
	public static FacebookListener getFacebookListener() {
		return facebookListener;
	}

	/**
	 * Watches only the share and invite states; the like state is redrawn through likeListener,
	 * not from preferences.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
					if ("facebookShareSocailGet".equals(key) || "facebookInviteSocailGet".equals(key)) {
						showStates();
					}
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any share, so Facebook has its CallbackManager and this activity when
		// fbShare registers its callback.
		Facebook.init(this, PopApi.getFbAppPack());
		setContentView(R.layout.pop_facebook_tab);
		TextView title = (TextView) findViewById(R.id.pop_facebook_tab_title);
		TextView empty = (TextView) findViewById(R.id.pop_facebook_tab_empty);
		Button closeButton = (Button) findViewById(R.id.pop_facebook_tab_close);
		View shareLayout = findViewById(R.id.pop_facebook_tab_share_layout);
		TextView shareTitle = (TextView) findViewById(R.id.pop_facebook_tab_share_title);
		TextView shareContent = (TextView) findViewById(R.id.pop_facebook_tab_share_content);
		likeButton = (Button) findViewById(R.id.pop_facebook_tab_like);
		shareButton = (Button) findViewById(R.id.pop_facebook_tab_share);
		inviteButton = (Button) findViewById(R.id.pop_facebook_tab_invite);

		title.setText(text(R.string.pop_facebook_tab_title, R.string.pop_facebook_tab_title_ru, R.string.pop_facebook_tab_title_ar));
		closeButton.setText(text(R.string.pop_facebook_tab_close, R.string.pop_facebook_tab_close_ru, R.string.pop_facebook_tab_close_ar));
		empty.setText(text(R.string.pop_facebook_tab_empty, R.string.pop_facebook_tab_empty_ru, R.string.pop_facebook_tab_empty_ar));

		boolean relative = PreferenceUtil.getBoolean(this, "facebookRelative");
		// A row shows only when facebookRelative is true and its type is not -1. For example,
		// relative true with fbliketype -1 hides the like button while share and invite still
		// show, and the empty text stays hidden. Relative false hides all three rows and shows the
		// empty text.
		likeShown = relative && PreferenceUtil.getInt(this, "fbliketype") != -1;
		shareShown = relative && PreferenceUtil.getInt(this, "fbsharetype") != -1;
		inviteShown = relative && PreferenceUtil.getInt(this, "fbinvitetype") != -1;
		Log.d("SDK", "FacebookTabActivity-like:" + likeShown + "---share:" + shareShown + "---invite:" + inviteShown);
		likeButton.setVisibility(likeShown ? View.VISIBLE : View.GONE);
		shareLayout.setVisibility(shareShown ? View.VISIBLE : View.GONE);
		inviteButton.setVisibility(inviteShown ? View.VISIBLE : View.GONE);
		empty.setVisibility(likeShown || shareShown || inviteShown ? View.GONE : View.VISIBLE);
		shareTitle.setText(PreferenceUtil.getString(this, "fbRelativeSharetitle"));
		shareContent.setText(PreferenceUtil.getString(this, "fbRelativeSharecontent"));
		// This is the like state stored so far; later changes arrive through likeListener.
		setLiked(PreferenceUtil.getBoolean(this, "facebookLikeSocailGet"));
		showStates();

		likeListener = new FacebookListener() {
			@Override
			public void onSuccess(int type) {
				// Any type but 1, such as -1, marks the page as not liked and enables the button
				// again.
				setLiked(type == 1);
			}

			@Override
			public void onFailed(int type, String error) {
			}

			@Override
			public void check(int type, boolean flag) {
			}
		};
		facebookListener = likeListener;
		getSharedPreferences("popuserinfo", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);

		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(PreferenceUtil.getString(FacebookTabActivity.this, "fbRelativelikeurl"));
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No listener is passed here. The share reward claim is made inside
				// Facebook.fbShare, and the button changes when the share state preference does.
				Facebook.fbShare(FacebookTabActivity.this, PreferenceUtil.getString(FacebookTabActivity.this, "fbRelativeShareurl"), null);
			}
		});
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(PreferenceUtil.getString(FacebookTabActivity.this, "fbRelativeInviteurl"));
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the backend for the reward states again, e.g. after the player came back from a page.
		String serverId = PreferenceUtil.getString(this, "userOnlineServerId");
		String roleId = PreferenceUtil.getString(this, "userOnlineRoleId");
		// The numbers are the backend's social types: 1 invite, 2 share, 3 like.
		if (inviteShown) {
			PopApi.sharedInstance().facebookSocailGet(this, serverId, "1", roleId, PopApi.getPopIntergratedListener());
		}
		if (shareShown) {
			PopApi.sharedInstance().facebookSocailGet(this, serverId, "2", roleId, PopApi.getPopIntergratedListener());
		}
		if (likeShown) {
			PopApi.sharedInstance().facebookSocailGet(this, serverId, "3", roleId, PopApi.getPopIntergratedListener());
		}
	}

	/**
	 * Picks the string for the current language and falls back to English for anything but "ru"
	 * and "ar".
	 */
	private int text(int en, int ru, int ar) {
		if ("ru".equals(PopApi.getPopLanguage())) {
			return ru;
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			return ar;
		}
		return en;
	}

	/**
	 * A done action shows its done text and disables its button.
	 */
	private void setLiked(boolean liked) {
		likeButton.setEnabled(!liked);
		likeButton.setText(liked
				? text(R.string.pop_facebook_tab_liked, R.string.pop_facebook_tab_liked_ru, R.string.pop_facebook_tab_liked_ar)
				: text(R.string.pop_facebook_tab_like, R.string.pop_facebook_tab_like_ru, R.string.pop_facebook_tab_like_ar));
	}

	private void showStates() {
		boolean shared = PreferenceUtil.getBoolean(this, "facebookShareSocailGet");
		shareButton.setEnabled(!shared);
		shareButton.setText(shared
				? text(R.string.pop_facebook_tab_shared, R.string.pop_facebook_tab_shared_ru, R.string.pop_facebook_tab_shared_ar)
				: text(R.string.pop_facebook_tab_share, R.string.pop_facebook_tab_share_ru, R.string.pop_facebook_tab_share_ar));
		boolean invited = PreferenceUtil.getBoolean(this, "facebookInviteSocailGet");
		inviteButton.setEnabled(!invited);
		inviteButton.setText(invited
				? text(R.string.pop_facebook_tab_invited, R.string.pop_facebook_tab_invited_ru, R.string.pop_facebook_tab_invited_ar)
				: text(R.string.pop_facebook_tab_invite, R.string.pop_facebook_tab_invite_ru, R.string.pop_facebook_tab_invite_ar));
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Checks for an app that can open the link, because startActivity would throw with none.
		// If there is none, the player gets error text 6.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			UiUtil.showToast(this, FontAndLangSetUtil.errorText(6, true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needed for a share dialog started from this screen: the Facebook CallbackManager calls
		// fbShare's callback only once it receives this result.
		Facebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it is still this screen's, so a newer instance that already
		// replaced it keeps its listener.
		if (facebookListener == likeListener) {
			facebookListener = null;
		}
		getSharedPreferences("popuserinfo", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}
}
