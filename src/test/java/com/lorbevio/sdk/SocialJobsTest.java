package com.lorbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.kochava.base.Tracker;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.facebook.FacebookListener;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Role, comment reward, picture share, Facebook page, customer service. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends WithBackend {

	private static int players;

	@Before
	public void reset() {
		// These recorders are static and would carry messages over from earlier tests, so each
		// test starts them empty.
		UnityPlayer.messages.clear();
		Tracker.events.clear();
		AppEventsLogger.events.clear();
		ELvaChatServiceSdk.calls.clear();
		// With null, a share the test has not primed comes back cancelled, as the last dialog in
		// the share tests expects.
		ShareDialog.setNextSharePosted(null);
	}

	/** Starts the game and signs up a new player, who then reports role r1 on server s1. */
	static GameRun playerWithRole() throws Exception {
		GameRun host = new GameRun();
		host.start();
		host.step("idle");
		// The pre-increment makes the first address player1, not player0.
		host.signUpWithRole("player" + (++players) + "@example.com");
		return host;
	}

	/**
	 * Does nothing on any callback, so facebookSocailSuccess can be called without a page to
	 * answer.
	 */
	private static final FacebookListener NO_LISTENER = new FacebookListener() {
		public void onSuccess(int type) { }
		public void onFailed(int type, String error) { }
		public void check(int type, boolean flag) { }
	};

	@Test
	public void roleIsStoredReportedAndRedPointFollowsThePayReward() throws Exception {
		GameRun host = playerWithRole();
		Activity game = host.top();
		assertEquals("s1", PreferenceUtil.getString(game, "userOnlineServerId"));
		assertEquals("r1", PreferenceUtil.getString(game, "userOnlineRoleId"));
		assertEquals("Hero", PreferenceUtil.getString(game, "userOnlineRoleName"));
		assertEquals(3, PreferenceUtil.getInt(game, "roleVIP"));
		List<String> asked = GameRun.backend.requests();
		// Only requests since the latest login are counted, since players from earlier tests
		// logged in against the same backend.
		asked = asked.subList(asked.lastIndexOf("/api/user/login"), asked.size());
		// The pay-reward state must be asked exactly four times after this login; a change in how
		// often the game asks breaks this count.
		assertEquals(4, Collections.frequency(asked, "/api.php?op=pay&type=reward&a=get"));
		// Right after sign-up the last Unity message is the red point on (1), since the pay reward
		// is not yet had.
		assertEquals("GameManager showLorbevioRedPoint 1", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertTrue(Tracker.events.contains("event standard:8 {name=Hero, userId=null, registrationMethod=createcharacter}"));
		assertTrue(AppEventsLogger.events.contains("event fb_mobile_complete_registration {fb_registration_method=createcharacter}"));

		// Once the pay reward (type 4) is had, the red point goes out.
		PopApi.sharedInstance().facebookSocailSuccess(game, "4", NO_LISTENER);
		host.step("idle");
		// The role is reported again with the sign-up values (s1, r1, Hero, VIP 3), so the red
		// point is sent anew after the reward change.
		host.step("call getServerAndRoleId s1 r1 Hero 3");
		host.step("idle");
		assertEquals("GameManager showLorbevioRedPoint 0", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}

	/** The player leaves for the store page; the customer-service screen stands in for the store. */
	private static void visitStore(GameRun host, long awayMillis) throws Exception {
		Activity game = host.top();
		// googleComment marks the start of the store visit; commentTime is then moved back by
		// awayMillis, so the visit seems that long without waiting.
		host.step("call googleComment x");
		ReflectionHelpers.setField(game, "commentTime", System.currentTimeMillis() - awayMillis);
		// Opening and closing the service screen brings the game activity back to the front, as
		// returning from the store would.
		host.step("call CallBackBtnPopService");
		host.step("back");
		host.step("idle");
	}

	@Test
	public void commentRewardIsSentAfterALongEnoughStoreVisitAndThenReported() throws Exception {
		GameRun host = playerWithRole();
		// Before any store visit, no comment reward counts as sent.
		host.step("call checkSendCommentReward");
		host.step("idle");
		assertFalse(UnityPlayer.messages.contains("GameManager setHasSendCommentReward 1"));

		// Requests so far, so that only those made during the short visit are checked.
		int asked = GameRun.backend.requests().size();
		// Worked case: 3000 ms away gives onCommentResult 0 and no reward request, while 9000 ms
		// away gives 1, so the required time lies between 3 and 9 seconds.
		visitStore(host, 3000);
		assertEquals("GameManager onCommentResult 0", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertFalse(GameRun.backend.requests().subList(asked, GameRun.backend.requests().size()).contains("/api.php?op=pay&type=reward&a=reward"));

		visitStore(host, 9000);
		assertEquals("GameManager onCommentResult 1", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		// A second claim is refused by the backend: Unity hears 0.
		visitStore(host, 9000);
		assertEquals("GameManager onCommentResult 0", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

		// After the successful claim, checkSendCommentReward tells Unity the reward was sent.
		host.step("call checkSendCommentReward");
		host.step("idle");
		assertEquals("GameManager setHasSendCommentReward 1", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}

	@Test
	public void picturesAreSharedToFacebookAndOnlyAPostedShareIsReported() throws Exception {
		GameRun host = new GameRun();
		host.start();
		File picture = File.createTempFile("share", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 20x10 PNG, so its dialogs can be told apart from the 128x128 picture that
			// ShareLocalPicToWX shares.
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// ShareDialog.shown is not cleared by reset, so only entries after this index are checked.
		int shown = ShareDialog.shown.size();
		ShareDialog.setNextSharePosted("p1");
		host.step("call ShareScreenPicToWx " + picture);
		// A path with no file shows no dialog: five share calls give four entries.
		host.step("call ShareScreenPicToWx " + picture + ".missing");
		ShareDialog.setNextSharePosted("p2");
		host.step("call ShareLocalPicToWX");
		ShareDialog.setNextSharePosted("p3");
		((UnityPlayerActivity) host.top()).ShareLocalPicByte(java.nio.file.Files.readAllBytes(picture.toPath()));
		host.step("call ShareLocalPicToWX");
		assertEquals(List.of("photos 20x10 -> posted p1", "photos 128x128 -> posted p2", "photos 20x10 -> posted p3",
				"photos 128x128 -> cancelled"), ShareDialog.shown.subList(shown, ShareDialog.shown.size()));
		List<String> shares = new ArrayList<>(UnityPlayer.messages);
		// Three of the four dialogs were posted, so OnShareResult 0 must appear exactly three
		// times; the cancelled dialog and the missing file add none.
		shares.retainAll(List.of("GameManager OnShareResult 0"));
		assertEquals(3, shares.size());
		picture.delete();
	}

	@Test
	public void facebookPageShowsTheActivitiesClaimsTheShareAndShowsTheLike() throws Exception {
		GameRun host = playerWithRole();
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkOpenSDKSocail 1");
		host.step("idle");
		Activity page = host.top();
		assertTrue(page instanceof FacebookTabActivity);
		View like = page.findViewById(R.id.pop_facebook_tab_like);
		View share = page.findViewById(R.id.pop_facebook_tab_share);
		assertEquals(View.VISIBLE, page.findViewById(R.id.pop_facebook_tab_share_layout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.pop_facebook_tab_invite).getVisibility());

		// Requests counted so that only the share's own reward claim is looked for.
		int asked = GameRun.backend.requests().size();
		ShareDialog.setNextSharePosted("p1");
		host.step("tap pop_facebook_tab_share");
		host.step("idle");
		assertTrue(GameRun.backend.requests().subList(asked, GameRun.backend.requests().size()).contains("/api.php?op=pay&type=reward&a=reward"));
		// A posted share claims its reward, stores facebookShareSocailGet and disables the share
		// button; like stays enabled because the like reward is not had yet.
		assertTrue(PreferenceUtil.getBoolean(page, "facebookShareSocailGet"));
		assertFalse(share.isEnabled());
		assertTrue(like.isEnabled());

		// The backend has the like (type 3): the page hears it through its listener when it shows again.
		PopApi.sharedInstance().facebookSocailSuccess(page, "3", NO_LISTENER);
		host.step("idle");
		host.step("tap pop_facebook_tab_close");
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkOpenSDKSocail 4");
		host.step("idle");
		// Reopened with flag 4 after the like reward, the page shows like disabled and no share
		// section.
		page = host.top();
		assertFalse(page.findViewById(R.id.pop_facebook_tab_like).isEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.pop_facebook_tab_share_layout).getVisibility());

		// Flag 3 shares the configured link only while its reward is not had.
		host.step("back");
		// Only the dialogs after this index are checked.
		int shown = ShareDialog.shown.size();
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkOpenSDKSocail 3");
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkFacebookShare https://game.example/event");
		// Exactly one link dialog appears; it comes back cancelled because p1 was used up and
		// nothing new was primed.
		assertEquals(List.of("link https://game.example/event -> cancelled"), ShareDialog.shown.subList(shown, ShareDialog.shown.size()));
	}

	@Test
	public void customerServiceShowsFaqAndNewsAndOpensTheChat() throws Exception {
		GameRun host = playerWithRole();
		host.step("call CallBackBtnPopService");
		host.step("idle");
		Activity service = host.top();
		assertTrue(service instanceof CustomServiceActivity);
		ListView list = service.findViewById(R.id.pop_custom_service_list);
		// The list starts with three FAQ entries; tapping news refills the same list with news
		// entries.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("How do I bind my account?", list.getAdapter().getItem(0));
		host.step("tap pop_custom_service_news");
		assertEquals("Welcome to Throne of elves", list.getAdapter().getItem(0));
		host.step("tap pop_custom_service_chat");
		host.step("tap pop_custom_service_close");
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkOpenSDKKefu");
		// The chat is opened twice, once by the chat button and once through sdkOpenSDKKefu. Init
		// and language are recorded once, then two showConversation calls carry the stored role
		// name, role id and server id.
		assertEquals(List.of("init appKey=YOUR_AIHELP_APP_KEY domain=YOUR_AIHELP_DOMAIN appId=YOUR_AIHELP_APP_ID",
				"setSDKLanguage en",
				"showConversation user=Hero userId=r1 serverId=s1",
				"showConversation user=Hero userId=r1 serverId=s1"), ELvaChatServiceSdk.calls);
	}
}
