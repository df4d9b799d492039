/*
 * Drives the SDK's account flows end to end. Each test starts a GameRun and feeds it script lines:
 * calls into the game activity, taps and typing by view name, back, touches outside, static calls
 * and idle. It then checks the activity on top, the last UnityPlayer message, toasts, saved
 * preferences and counts of backend request paths. reset clears the SDK's statics both from
 * startGame and after each test. The request log is reached through the static GameRun.backend, so
 * tests compare counts taken before and after a step instead of absolute counts.
 */
package com.lorbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.integratedinterface.PopIntegratedInterfaceActivity;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The account jobs, through the game activity and the SDK's screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends WithBackend {

	/**
	 * The run of the current test; helpers below read views, extras and preferences from whatever
	 * activity it has on top.
	 */
	private GameRun host;
	/**
	 * Close-listener calls, recorded as "from/all" strings so a whole sequence compares as one
	 * list.
	 */
	private final List<String> heard = new ArrayList<>();

	@Before
	public void startGame() throws Exception {
		// Runs first as well, so a test starts from cleared statics whatever ran before it in the
		// same process.
		reset();
		host = new GameRun();
		host.start();
		// Lets the game activity's queued start-up work finish before the test's first step.
		host.step("idle");
	}

	/** The SDK's and the stand-ins' statics, which outlive a test in the sandbox. */
	@After
	public void reset() {
		// Puts the language back to English, since the Russian and Arabic test switches it through
		// sdkNewInit and other tests compare English toasts and strings.
		ReflectionHelpers.setStaticField(PopApi.class, "popLanguage", "en");
		PopApi.setCloseListener(null);
		PopApi.sharedInstance().getActivityList().clear();
		// Clears the integrated interface's saved state and the pending Google and Facebook
		// accounts, so a login button only signs in where a test sets an account itself.
		PopIntegratedInterfaceActivity.init(null, null);
		NoDoubleClickUtil.initLastClickTime();
		GoogleSignIn.setAccountToSignIn(null, null);
		LoginManager.setAccountToSignIn(null);
		AccessToken.setCurrentAccessToken(null);
		UnityPlayer.messages.clear();
	}

	private void steps(String... lines) throws Exception {
		// Runs the lines in order; an exception in any line fails the test at that line.
		for (String line : lines) host.step(line);
	}

	private void register(String email, String password) throws Exception {
		// Opens the login screen, switches to sign-up, fills both fields and submits; the closing
		// idle lets the backend reply and its callbacks run before the caller checks results.
		steps("call changeAccount", "tap signUpBtn", "type reg_account " + email, "type reg_passWord " + password, "tap reg_page_btn", "idle");
	}

	private String lastUnity() {
		// Returns null rather than throwing when nothing has been sent to Unity yet.
		return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	private int count(String path) {
		int n = 0;
		// Counts exact matches only: a log of "/api/user/open", "/api/user/login",
		// "/api/user/open" gives 2 for "/api/user/open".
		for (String r : GameRun.backend.requests()) n += r.equals(path) ? 1 : 0;
		return n;
	}

	private String pref(String key) {
		// Reads from the preferences of the activity currently on top, which share storage with
		// the game activity's in these tests.
		return PreferenceUtil.getString(host.top(), key);
	}

	private View view(int id) {
		return host.top().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private Class<?> top() {
		return host.top().getClass();
	}

	private String extra(String key) {
		return host.top().getIntent().getStringExtra(key);
	}

	@Test
	public void autoLoginFollowsTheLastLoginPlatform() throws Exception {
		register("auto@example.com", "secret1");
		// A success message has the form "GameManager loginsuccess <account>", so the third
		// space-separated word is the account id.
		String account = lastUnity().split(" ")[2];
		UnityPlayer.messages.clear();
		steps("call doSdkLogin true false", "idle");
		assertEquals("a saved password logs in silently", "GameManager loginsuccess " + account, lastUnity());
		assertEquals(UnityPlayerActivity.class, top());

		// With the saved password blank, auto login no longer signs in silently and shows the
		// login screen instead.
		PreferenceUtil.pubString(host.top(), "popuserpwd", "");
		steps("call doSdkLogin true false", "idle");
		assertEquals(LoginDialogActivity.class, top());
		steps("back");

		// With Facebook as the last platform and a Facebook account ready, auto login makes
		// exactly one /api/user/open request and lands on a different account from the email one.
		PreferenceUtil.pubString(host.top(), "lastLoginPlat", AccountSession.USER_CHAN.FACEBOOK.getName());
		LoginManager.setAccountToSignIn("fb-auto");
		UnityPlayer.messages.clear();
		int opens = count("/api/user/open");
		steps("call doSdkLogin true false", "idle");
		assertEquals(opens + 1, count("/api/user/open"));
		assertTrue(lastUnity().startsWith("GameManager loginsuccess "));
		assertNotEquals("GameManager loginsuccess " + account, lastUnity());
	}

	@Test
	public void loginScreenChecksFieldsAndKeepsTheRightPassword() throws Exception {
		register("hero@example.com", "secret1");
		String success = lastUnity();
		UnityPlayer.messages.clear();
		// Both fields empty gives error 2; an account with an empty password gives error 3 on the
		// next tap.
		steps("call changeAccount", "type login_text_account", "type login_text_pw", "tap loginInBtn");
		assertEquals(FontAndLangSetUtil.errorText(2, true), ShadowToast.getTextOfLatestToast());
		steps("type login_text_account hero@example.com", "tap loginInBtn");
		assertEquals(FontAndLangSetUtil.errorText(3, true), ShadowToast.getTextOfLatestToast());

		steps("type login_text_pw wrong-password", "tap loginInBtn", "idle");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		// A rejected password is not saved, and nothing is sent to Unity.
		assertEquals("", pref("popuserpwd"));
		assertEquals(LoginDialogActivity.class, top());
		assertTrue(UnityPlayer.messages.isEmpty());

		// Blanking lastLoginPlat first shows that the successful login below writes it again, as
		// PLAT.
		PreferenceUtil.pubString(host.top(), "lastLoginPlat", "");
		steps("type login_text_pw secret1", "tap loginInBtn", "idle");
		assertEquals(success, lastUnity());
		assertEquals("closed by PopApi.exitPopSDK", UnityPlayerActivity.class, top());
		assertEquals("hero@example.com", pref("popusername"));
		assertEquals("secret1", pref("popuserpwd"));
		assertEquals(AccountSession.USER_CHAN.PLAT.getName(), pref("lastLoginPlat"));
	}

	@Test
	public void registerRefusesBadInputAndBackKeepsTheMode() throws Exception {
		int logins = count("/api/user/login");
		steps("call changeAccount", "tap signUpBtn");
		// Each row is email, password and expected error code: an empty or malformed email gives
		// 2, a valid email with an empty or five-character password gives 3, while "123456" below
		// is accepted.
		String[][] refused = {{"", "", "2"}, {"not-an-email", "", "2"}, {"new@example.com", "", "3"}, {"new@example.com", "12345", "3"}};
		for (String[] r : refused) {
			steps("type reg_account " + r[0], "type reg_passWord " + r[1], "tap reg_page_btn");
			assertEquals(r[0] + "/" + r[1], FontAndLangSetUtil.errorText(Integer.parseInt(r[2]), true), ShadowToast.getTextOfLatestToast());
		}
		// Refused input never makes a login request.
		assertEquals(logins, count("/api/user/login"));
		steps("type reg_passWord 123456", "tap reg_page_btn", "idle");
		assertEquals("new@example.com,Registration successful", ShadowToast.getTextOfLatestToast());
		assertTrue(lastUnity().startsWith("GameManager loginsuccess "));

		// Registering the same email a second time brings the backend's duplicate message as a
		// toast.
		register("new@example.com", "123456");
		assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());
		steps("back");
		assertEquals(LoginDialogActivity.class, top());
		// The login screen opened for plain login carries bindPoPLogin "0"; reached through the
		// bind screen it carries "1". Backing out of sign-up returns to a login screen with the
		// same mode.
		assertEquals("0", extra("bindPoPLogin"));
		steps("back", "static com.lorbevio.sdk.PopSDKApi.sdkBindAccount", "tap bindPopBtn", "tap signUpBtn", "back");
		assertEquals(LoginDialogActivity.class, top());
		assertEquals("1", extra("bindPoPLogin"));
	}

	@Test
	public void forgotPasswordAsksTheBackendOnlyForAnEmail() throws Exception {
		int asked = count("/api/user/forgetpassword");
		// An empty email and a malformed one both give error 2 but with different text, chosen by
		// errorText's second argument, and neither reaches the backend.
		steps("call changeAccount", "tap forgot_password_text", "type reg_account", "tap reg_page_btn");
		String empty = ShadowToast.getTextOfLatestToast();
		steps("type reg_account lost-at-example", "tap reg_page_btn");
		String malformed = ShadowToast.getTextOfLatestToast();
		assertEquals(FontAndLangSetUtil.errorText(2, true), empty);
		assertEquals(FontAndLangSetUtil.errorText(2, false), malformed);
		assertNotEquals(empty, malformed);
		assertEquals(asked, count("/api/user/forgetpassword"));
		steps("type reg_account nobody@example.com", "tap reg_page_btn", "idle");
		assertEquals(asked + 1, count("/api/user/forgetpassword"));
		assertEquals("This account does not exist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestLoginSignsInWithGoogleAndCancelLogsNobodyIn() throws Exception {
		int opens = count("/api/user/open");
		steps("call doSdkLogin true false", "idle");
		// With no saved platform and no Google account set, auto login cancels and the game stays
		// on top.
		assertEquals("auto login without a saved platform, cancelled", UnityPlayerActivity.class, top());
		// With no Google account ready, the guest button leaves the login screen open, sends
		// nothing to Unity and makes no open request.
		steps("call changeAccount", "tap btn_login_guest", "idle");
		assertEquals(LoginDialogActivity.class, top());
		assertTrue(UnityPlayer.messages.isEmpty());
		assertEquals(opens, count("/api/user/open"));

		// Once an account is set, the guest button signs in through Google and saves GOOGLE as the
		// platform and the Google id under "ggid".
		GoogleSignIn.setAccountToSignIn("g-1001", "guest@gmail.example");
		steps("tap btn_login_guest", "idle");
		assertTrue(lastUnity().startsWith("GameManager loginsuccess "));
		assertEquals(UnityPlayerActivity.class, top());
		assertEquals(AccountSession.USER_CHAN.GOOGLE.getName(), pref("lastLoginPlat"));
		assertEquals("g-1001", pref("ggid"));
	}

	@Test
	public void facebookLoginSignsInThroughTheFacebookStandIn() throws Exception {
		// The Facebook button behaves alike: nothing without an account, a login and a FACEBOOK
		// platform once one is set.
		steps("call changeAccount", "tap btn_login_fb", "idle");
		assertEquals(LoginDialogActivity.class, top());
		assertTrue(UnityPlayer.messages.isEmpty());
		LoginManager.setAccountToSignIn("fb-2001");
		steps("tap btn_login_fb", "idle");
		assertTrue(lastUnity().startsWith("GameManager loginsuccess "));
		assertEquals(UnityPlayerActivity.class, top());
		assertEquals(AccountSession.USER_CHAN.FACEBOOK.getName(), pref("lastLoginPlat"));
	}

	@Test
	public void bindReportsEachBackendStateOnTheUpdateScreen() throws Exception {
		register("taken@example.com", "secret1");
		GoogleSignIn.setAccountToSignIn("g-3001", "guest3@gmail.example");
		steps("call changeAccount", "tap btn_login_guest", "idle");
		final List<String> bound = new ArrayList<>();
		// Records the channel of each successful bind, so an empty list shows that a failed bind
		// never called the listener.
		BindListener listener = session -> bound.add(session.getUserChan());

		PopSDKApi.sdkBindAccount(host.top(), listener);
		steps("idle", "tap bindPopBtn");
		assertEquals(LoginDialogActivity.class, top());
		// In bind mode the guest and other-platform sections are hidden and the login button reads
		// login_bind.
		assertEquals(View.GONE, view(R.id.pop_login_dialog_guest).getVisibility());
		assertEquals(View.GONE, view(R.id.pop_login_dialog_other).getVisibility());
		assertEquals(host.top().getString(R.string.login_bind), text(R.id.loginInBtn));
		steps("type login_text_account taken@example.com", "type login_text_pw secret1", "tap loginInBtn", "idle");
		assertEquals(UpdateFailActivity.class, top());
		// Assertion messages name the backend state of each case: -12 for binding by login to a
		// taken account, -11 for registering a taken email. Both show flag 2.
		assertEquals("-12", "2", extra("bindFailFlag"));
		steps("tap update_fail_close");
		PopSDKApi.sdkBindAccount(host.top(), listener);
		steps("idle", "tap bindPopBtn", "tap signUpBtn", "type reg_account taken@example.com", "type reg_passWord secret1", "tap reg_page_btn", "idle");
		assertEquals("-11", "2", extra("bindFailFlag"));
		assertTrue(bound.isEmpty());
		steps("tap update_fail_close");

		PopSDKApi.sdkBindAccount(host.top(), listener);
		steps("idle", "tap bindPopBtn", "type login_text_account mine@example.com", "type login_text_pw secret2", "tap loginInBtn", "idle");
		// Binding a new email account shows flag 3, calls the listener with "plat" and saves the
		// new user name.
		assertEquals("3", extra("bindFailFlag"));
		assertEquals("mine@example.com", pref("popusername"));
		LoginManager.setAccountToSignIn("fb-3001");
		steps("tap update_fail_close");
		PopSDKApi.sdkBindAccount(host.top(), listener);
		steps("idle", "tap bindFbBtn", "idle");
		assertEquals("3", extra("bindFailFlag"));
		// A Facebook bind also shows flag 3 and adds "facebook", so the listener has seen two
		// successful binds.
		assertEquals("[plat, facebook]", bound.toString());
		steps("tap update_fail_close");
		PopSDKApi.sdkBindAccount(host.top(), listener);
		steps("idle", "tap bindFbBtn", "idle");
		// Binding the same Facebook account again is state -13, flag 1, and the listener gets no
		// third call.
		assertEquals("-13", "1", extra("bindFailFlag"));
		assertEquals(2, bound.size());
	}

	@Test
	public void switchAccountAsksUnityOrOpensTheLoginScreen() throws Exception {
		// Opens the integrated interface with the game activity as its callback.
		PopSDKApi.sdkShowInterface(host.top(), 0, "order-1", (UnityPlayerActivity) host.top());
		steps("idle", "tap pop_sdk_integrated_interface_switchacc");
		assertEquals(LoginDialogActivity.class, top());
		// After the game calls CallBackBtnPop with these values, switch account sends QuiteLogin
		// to Unity instead of opening the login screen.
		steps("back", "call CallBackBtnPop 3 s1 u1", "tap pop_sdk_integrated_interface_switchacc");
		assertEquals("GameManager QuiteLogin changeAccount", lastUnity());
		assertEquals(UnityPlayerActivity.class, top());
	}

	@Test
	public void closingTheLoginScreensTellsTheCloseListener() throws Exception {
		// Each close reports where it came from and the flag passed with it.
		PopSDKApi.setCloseListener((from, all) -> heard.add(from + "/" + all));
		steps("call changeAccount", "back");
		steps("call changeAccount", "tap signUpBtn", "outside");
		steps("call changeAccount", "tap forgot_password_text", "outside");
		// Back on the login screen and an outside touch on the sign-up and forgot-password screens
		// each report 1/true and return to the game.
		assertEquals("[1/true, 1/true, 1/true]", heard.toString());
		assertEquals(UnityPlayerActivity.class, top());
		steps("call changeAccount", "outside");
		assertEquals("login mode ignores a touch outside", LoginDialogActivity.class, top());
		steps("back");
		heard.clear();

		// In bind mode, back on the bind login screen returns to the bind screen rather than
		// closing.
		steps("static com.lorbevio.sdk.PopSDKApi.sdkBindAccount", "tap bindPopBtn", "back");
		assertEquals(BindAccountActivity.class, top());
		steps("tap bindPopBtn", "tap signUpBtn", "outside");
		// An outside touch on sign-up in bind mode closes without a report.
		assertTrue("bind mode register: no close call", heard.isEmpty());
		steps("static com.lorbevio.sdk.PopSDKApi.sdkBindAccount", "tap bindPopBtn");
		assertTrue("a floating window that is told of touches outside", host.top().getWindow().isFloating()
				&& (host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0);
		steps("outside");
		assertEquals("[1/true]", heard.toString());
		assertEquals(UnityPlayerActivity.class, top());
	}

	@Test
	public void russianAndArabicScreensUseTheirStrings() throws Exception {
		Activity game = host.top();
		// Arguments shared by both sdkNewInit calls below, which differ only in language, "ru"
		// then "ar", both with game id 2135.
		String[] init = {"com.lorbevio.toe", "key", "com.toe.lorbevio.01", "fonts/ITCAVANTGARDESTD-DEMI.OTF", "guid", "USD", "Gems"};
		PopSDKApi.sdkNewInit(game, init[0], 2135, "ru", init[1], new String[] {init[2]}, init[3], init[4], init[5], init[6], 0, "k", "d", "i");
		steps("idle", "call changeAccount");
		assertEquals(game.getString(R.string.login_ru), text(R.id.loginInBtn));
		steps("tap signUpBtn");
		assertEquals(game.getString(R.string.login_bind_sing_up_ru), text(R.id.register_title));
		steps("back", "tap forgot_password_text");
		assertEquals(game.getString(R.string.forgot_pw_title_ru), text(R.id.register_title));
		steps("back", "back", "static com.lorbevio.sdk.PopSDKApi.sdkBindAccount");
		assertEquals(game.getString(R.string.bind_title_ru), text(R.id.bind_title));
		steps("back");

		PopSDKApi.sdkNewInit(game, init[0], 2135, "ar", init[1], new String[] {init[2]}, init[3], init[4], init[5], init[6], 0, "k", "d", "i");
		steps("idle", "call changeAccount");
		assertEquals(game.getString(R.string.login_ar), text(R.id.loginInBtn));
		// Arabic hides the usual forgot-password link and shows its own variant.
		assertEquals(View.GONE, view(R.id.forgot_password_text).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.forgot_password_text_ar).getVisibility());
		steps("tap forgot_password_text_ar");
		assertEquals(game.getString(R.string.forgot_pw_title_ar), text(R.id.register_title));
		steps("back", "tap signUpBtn");
		assertEquals(game.getString(R.string.login_bind_sing_up_ar), text(R.id.register_title));
		steps("back", "back", "static com.lorbevio.sdk.PopSDKApi.sdkBindAccount");
		assertEquals(game.getString(R.string.bind_title_ar), text(R.id.bind_title));
		steps("tap bindPopBtn");
		assertEquals(game.getString(R.string.login_bind_ar), text(R.id.loginInBtn));
	}
}
