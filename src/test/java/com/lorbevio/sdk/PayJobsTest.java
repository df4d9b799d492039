/*
 * Drives the SDK's pay flows end to end: each test starts the game through a fresh GameRun host,
 * signs up a new player with a role, then runs script steps or calls the SDK directly and checks
 * the backend server's recorded requests and orders, the local pay rows kept by PayMakeUpUtil, and
 * the calls recorded by the payment libraries' static lists. Request counts are taken only from
 * requests made after the sign-in began, and the recorded lists are cleared before each test, so
 * list indices such as purchaseFlows.get(2) count from the current test.
 */
package com.lorbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.integratedinterface.PopIntegratedInterfaceActivity;
import com.lorbevio.sdk.nganlugong.ui.activity.MainActivity;
import com.lorbevio.sdk.payinterface.PaySelectOtherCountryActivity;
import com.lorbevio.sdk.payinterface.PaySelectOtherMehodActivity;
import com.lorbevio.sdk.payinterface.PaySelectProductActivity;
import com.lorbevio.sdk.payinterface.PaySuccessfullyRewardActivity;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PayMakeUpUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.webversionpayment.WebVersionPayActivity;
import com.mol.payment.MOLPayment;
import com.paypal.android.sdk.payments.PayPalCheckout;
import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The pay jobs, through the game's activity and the SDK's screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends WithBackend {

	private static int players;
	private GameRun host;
	private Activity game;
	/**
	 * The backend address in use when the test began, kept so tests that point POP_URL at an
	 * address where requests fail can put it back.
	 */
	private String url;
	/**
	 * Size of the backend's request list when the test began; requests() counts only entries after
	 * this index.
	 */
	private int seen;

	/** Starts the game and signs up a new player who enters server s1 as role r1 (VIP 3). */
	@Before
	public void signIn() throws Exception {
		// Static recorders and the double-click guard survive between tests in the same class
		// loader, so they are reset before anything runs.
		IabHelper.resetForTests();
		NoDoubleClickUtil.initLastClickTime();
		UnityPlayer.messages.clear();
		Tracker.events.clear();
		AppEventsLogger.events.clear();
		// Read from PopApi itself rather than the system property, because the class has already
		// loaded and holds its own copy.
		url = ReflectionHelpers.getStaticField(PopApi.class, "POP_URL");
		seen = GameRun.backend.requests().size();
		host = new GameRun();
		host.start();
		game = host.top();
		// Leaves the game's activity on top with the player in server s1 as role r1, which every
		// test takes as its starting point.
		host.signUpWithRole("payer" + (++players) + "@example.com");
	}

	/**
	 * Counts exact path matches among the requests made since the test began; with seen 12 and 15
	 * requests recorded, only the last 3 are checked.
	 */
	private long requests(String path) {
		List<String> all = GameRun.backend.requests();
		return all.subList(seen, all.size()).stream().filter(path::equals).count();
	}

	/**
	 * Takes the last key in the iteration order of orders() as the newest order; with no order yet
	 * the array is empty and indexing it throws.
	 */
	private String lastOrderId() {
		Object[] ids = GameRun.backend.orders().keySet().toArray();
		return (String) ids[ids.length - 1];
	}

	private Map<String, String> lastOrder() {
		return GameRun.backend.orders().get(lastOrderId());
	}

	/** The pay ids of the channels on the screen on top. */
	private String channels() {
		// Each list item is a map, and its "pay_id" entry is joined with spaces, giving a string
		// such as "9 2 120" that tests compare whole.
		ListView list = host.top().findViewById(R.id.pop_sel_other_pay_listView);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) ids.append(((Map<?, ?>) list.getItemAtPosition(i)).get("pay_id")).append(' ');
		return ids.toString().trim();
	}

	/** A key pair whose public half the game's billing set-up takes, as the game's Play licence key. */
	private KeyPair playKeys() throws Exception {
		// The private half is later handed to IabHelper.setNextPurchasePaid, so a purchase it
		// reports as paid carries a signature this public key accepts.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// The public key goes in X.509 encoding as Base64 text, with no product ids in the last
		// argument.
		GooglePayApi.initSDKGoogle(game, "com.android.vending", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), new String[0]);
		return keys;
	}

	/** Lets the game run (on the test's clock too) until done holds, for at most 20 s. */
	private void await(java.util.function.BooleanSupplier done) throws Exception {
		// The limit is wall-clock time and a timeout returns quietly, so callers assert the
		// condition afterwards to get a clear failure.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// An idle step also runs the main looper and settles screens, which a plain sleep
			// would not, so posted work and backend replies are processed between checks.
			host.step("idle");
		}
	}

	private String timeNum() {
		List<Map<String, Object>> rows = PayMakeUpUtil.queryInitAndPayAll(game);
		// Returns null when no pay row is left, so an await on a given value keeps waiting rather
		// than throwing.
		return rows.isEmpty() ? null : (String) rows.get(0).get("timeNum");
	}

	private void pick(String list, int index) throws Exception {
		// Without the reset a second pick soon after the first could be dropped by the
		// double-click guard.
		NoDoubleClickUtil.initLastClickTime();
		host.step("pick " + list + " " + index);
		host.step("idle");
	}

	@Test
	public void googlePlayOrderIsKeptUnpaidAndReportedOncePaid() throws Exception {
		KeyPair keys = playKeys();
		// No purchase has been marked paid yet, so the purchase flow ends cancelled and the order
		// must stay on the backend unpaid while a local row keeps its order id and a 40-digit hex
		// signature.
		host.step("call pay s1 u1 r1 com.toe.lorbevio.04 4.99 ext1");
		host.step("idle");
		Map<String, String> order = lastOrder();
		assertEquals("9", order.get("pay_id"));
		assertTrue(IabHelper.purchaseFlows.get(0).endsWith("cancelled"));
		assertEquals(0, requests("/api/recharge/success"));
		Map<String, String> row = PayMakeUpUtil.queryInitAndPay(game, order.get("cpOrderId"), 0);
		assertEquals(lastOrderId(), row.get("orderId"));
		assertTrue(row.get("sign").matches("[0-9a-f]{40}"));

		NoDoubleClickUtil.initLastClickTime();
		// From here the next purchase returns paid, signed with the matching private key, so the
		// report reaches /api/recharge/success and the local row is removed.
		IabHelper.setNextPurchasePaid("GPA.1", keys.getPrivate());
		host.step("call pay s1 u1 r1 com.toe.lorbevio.04 4.99 ext2");
		host.step("idle");
		order = lastOrder();
		assertEquals("paid", order.get("state"));
		assertTrue(order.get("extra").contains("GPA.1") && order.get("extra").contains("\"sign\""));
		assertTrue(Tracker.events.toString().contains("receiptSignature"));
		assertTrue(AppEventsLogger.events.toString().contains("pay_channel=google"));
		assertTrue(PayMakeUpUtil.queryInitAndPayAll(game).isEmpty());
		assertNull(PayMakeUpUtil.queryInitAndPay(game, order.get("cpOrderId"), 0));
		assertEquals(1, requests("/api/recharge/success"));

		// From the channel screen (prop pay, then google); the same product again, as the first was consumed.
		NoDoubleClickUtil.initLastClickTime();
		IabHelper.setNextPurchasePaid("GPA.3", keys.getPrivate());
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkShowPropPay A-0-B com.toe.lorbevio.04 4.99 Pack USD MYR 20.5");
		host.step("idle");
		pick("pop_sel_other_pay_listView", 0);
		// Index 2 is the third purchase flow since the reset: the cancelled one, the paid one
		// above, and this one started from the channel list.
		assertTrue(IabHelper.purchaseFlows.get(2).endsWith("paid GPA.3"));
		assertEquals("paid", lastOrder().get("state"));
		assertEquals(2, requests("/api/recharge/success"));
		// Consumed too: the next start finds nothing left to report.
		GooglePayApi.initSDKGoogle(game, "com.android.vending", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), new String[0]);
		host.step("idle");
		assertEquals(2, requests("/api/recharge/success"));
	}

	@Test
	public void integratedScreenButtons() throws Exception {
		// Each case pairs a button suffix with the activity expected on top after the tap; null
		// means the integrated screen closed and the game's activity is back on top.
		String[][] cases = { { "service", CustomServiceActivity.class.getName() }, { "facebook", FacebookTabActivity.class.getName() },
				{ "switchacc", null }, { "close", null }, { "discounts", PaySelectOtherMehodActivity.class.getName() } };
		for (String[] c : cases) {
			NoDoubleClickUtil.initLastClickTime();
			host.step("call CallBackBtnPop 3 s1 u1");
			assertTrue(host.top() instanceof PopIntegratedInterfaceActivity);
			host.step("tap pop_sdk_integrated_interface_" + c[0]);
			host.step("idle");
			assertEquals(c[0], c[1] == null ? game.getClass().getName() : c[1], host.top().getClass().getName());
			// Discounts is the last case and is left open, so the channel list it shows can be
			// read after the loop.
			if (c[1] != null && !"discounts".equals(c[0])) host.step("back");
		}
		assertTrue(UnityPlayer.messages.contains("GameManager QuiteLogin changeAccount"));
		// Only the discounts button fetched channels, hence exactly one channel request.
		assertEquals(1, requests("/api/recharge/channel"));
		assertEquals("9 2 120", channels());
	}

	@Test
	public void channelListPaysAtOnceWithAProductElseAsksForProducts() throws Exception {
		host.step("call CallBackBtnPop 3 s1 u1");
		host.step("tap pop_sdk_integrated_interface_discounts");
		host.step("idle");
		// Index 1 is the second channel; opening it from the list with no product chosen leads to
		// the product screen instead of a payment.
		pick("pop_sel_other_pay_listView", 1);
		assertTrue(host.top() instanceof PaySelectProductActivity);
		host.step("back");
		host.step("tap pop_sel_other_pay_country_textview");
		host.step("idle");
		assertTrue(host.top() instanceof PaySelectOtherCountryActivity);
		host.step("back");

		// prop pay: Google, PayPal and the bank card channel each make an order and end unpaid
		String[] payIds = { "9", "2", "120" };
		// Indices 0 to 2 of the channel list match payIds in order, and every order keeps the
		// game's own order id A-0-B.
		for (int i = 0; i < 3; i++) {
			NoDoubleClickUtil.initLastClickTime();
			host.step("static com.lorbevio.sdk.PopSDKApi.sdkShowPropPay A-0-B com.toe.lorbevio.04 4.99 Pack USD MYR 20.5");
			host.step("idle");
			pick("pop_sel_other_pay_listView", i);
			assertEquals(payIds[i], lastOrder().get("pay_id"));
			assertEquals("A-0-B", lastOrder().get("cpOrderId"));
		}
		// Only the Google pick starts a store purchase flow; the other two channels make orders
		// without one.
		assertEquals(1, IabHelper.purchaseFlows.size());
		assertTrue(PayPalCheckout.payments.get(PayPalCheckout.payments.size() - 1).endsWith("cancelled"));
		assertEquals("Payment not completed.", ShadowToast.getTextOfLatestToast());

		// MOL (Malaysia's channels) asks for its permission first and pays once it is granted
		PreferenceUtil.pubString(game, "newpopcountryen", "Malaysia");
		PreferenceUtil.pubString(game, "newcountry", "MY");
		NoDoubleClickUtil.initLastClickTime();
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkShowPropPay A-0-B com.toe.lorbevio.04 4.99 Pack USD MYR 20.5");
		host.step("idle");
		// The order count before the first MOL pick, which must not change while the phone-state
		// permission is missing.
		long orders = GameRun.backend.orders().size();
		pick("pop_sel_other_pay_listView", 2);
		assertEquals(orders, GameRun.backend.orders().size());
		host.step("grant android.permission.READ_PHONE_STATE");
		// After the grant the same pick goes through and makes the order with pay id 16.
		pick("pop_sel_other_pay_listView", 2);
		assertEquals("16", lastOrder().get("pay_id"));
		assertTrue(MOLPayment.payments.get(MOLPayment.payments.size() - 1).endsWith("declined"));
		assertEquals(0, requests("/api/recharge/success"));
	}

	@Test
	public void countryListFiltersAndReloadsChannels() throws Exception {
		host.step("call CallBackBtnPop 3 s1 u1");
		host.step("tap pop_sdk_integrated_interface_discounts");
		host.step("idle");
		host.step("tap pop_sel_other_pay_country_textview");
		host.step("idle");
		ListView countries = host.top().findViewById(R.id.pop_sel_other_country_listView);
		// Five countries at first; the text "ia" leaves two, and the first of them is Malaysia, as
		// the stored country values show.
		assertEquals(5, countries.getCount());
		host.step("type search_pop_sel_other_country_text ia");
		countries = host.top().findViewById(R.id.pop_sel_other_country_listView);
		assertEquals(2, countries.getCount());
		pick("pop_sel_other_country_listView", 0);
		assertEquals("MY", PreferenceUtil.getString(game, "newcountry"));
		assertEquals("Malaysia", PreferenceUtil.getString(game, "newpopcountryen"));
		assertTrue(host.top() instanceof PaySelectOtherMehodActivity);
		// Choosing a country returns to the channel list and reloads it, so the third channel is
		// now 16 rather than 120.
		assertEquals("9 2 16", channels());
	}

	@Test
	public void productListRewritesTheOrderIdAndPaysThroughTheChannel() throws Exception {
		host.step("call CallBackBtnPop 3 s1 u1");
		host.step("tap pop_sdk_integrated_interface_discounts");
		host.step("idle");
		pick("pop_sel_other_pay_listView", 0);
		// Index 11 is the twelfth product, whose id ends in .12; the order id written for it
		// follows u1s1, digits, then _101-0-s1, and is also stored under sdkCpOrderId.
		pick("pop_sel_product_listView", 11);
		Map<String, String> order = lastOrder();
		assertEquals("com.toe.lorbevio.12", order.get("productId"));
		assertEquals("9", order.get("pay_id"));
		assertTrue(order.get("cpOrderId"), order.get("cpOrderId").matches("u1s1\\d+_101-0-s1"));
		assertEquals(order.get("cpOrderId"), PreferenceUtil.getString(game, "sdkCpOrderId"));
		assertEquals(lastOrderId(), PayMakeUpUtil.queryInitAndPay(game, null, 0).get("orderId"));

		// Google's product ids are kept for the store, as ids.
		PopApi.sharedInstance().paySelectProduct(game, "9", 1, 0);
		// The product list for this channel is fetched in the background, so the test waits until
		// the stored SKU text is no longer empty.
		await(() -> !"".equals(PreferenceUtil.getString(game, "GooglePayApiSKU")));
		assertTrue(PreferenceUtil.getString(game, "GooglePayApiSKU"), PreferenceUtil.getString(game, "GooglePayApiSKU").startsWith("com.toe.lorbevio.01,"));
	}

	@Test
	public void propPayChannelsReachTheirStandInsAndEndUnpaid() throws Exception {
		PreferenceUtil.pubString(game, "newpopcountryen", "Malaysia");
		PreferenceUtil.pubString(game, "newcountry", "MY");
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkShowPropPay A-0-B com.toe.lorbevio.04 4.99 Pack USD MYR 20.5");
		host.step("idle");
		// With Malaysia chosen beforehand the prop pay screen already lists 16 in third place, and
		// the local-currency price from the call is stored.
		assertEquals("9 2 16", channels());
		assertEquals("20.5", PreferenceUtil.getString(game, "otherCurrrencyPrice"));
		host.step("back");

		host.step("static com.lorbevio.sdk.PopSDKApi.sdkPayPalPay A-0-C s1 r1 com.toe.lorbevio.04 4.99 Pack USD sb pr");
		host.step("idle");
		assertEquals("2", lastOrder().get("pay_id"));
		assertTrue(PayPalCheckout.payments.get(PayPalCheckout.payments.size() - 1).endsWith("cancelled"));

		host.step("static com.lorbevio.sdk.PopSDKApi.sdkWebPay s1 r1 com.toe.lorbevio.04 120");
		assertTrue(host.top() instanceof WebVersionPayActivity);
		host.step("back");
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkWebNewPay s1 r1 com.toe.lorbevio.04 120");
		// No activity resolves a browsable http intent yet, so the SDK reports a missing browser
		// with a toast.
		assertEquals("No browser was found on this device.", ShadowToast.getTextOfLatestToast());
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// With this entry a browser resolves, and the second call logs its payment query and adds
		// a WebView over the game's content.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(browse, browser);
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkWebNewPay s1 r1 com.toe.lorbevio.04 120");
		assertTrue(ShadowLog.getLogsForTag("SDK").toString().contains(
				"pay_id=120&game_id=2135&server_id=s1&game_account=" + Uri.encode(PopApi.getNowLoginUser()) + "&roleId=r1&productId=com.toe.lorbevio.04&platform=1"));
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue("the payment page is shown", content.getChildAt(content.getChildCount() - 1) instanceof WebView);

		host.step("static com.lorbevio.sdk.PopSDKApi.sdkNganlugongPay A-0-F com.toe.lorbevio.04 4.99 Pack USD m p m p VND 115000");
		host.step("idle");
		assertEquals("118", lastOrder().get("pay_id"));
		assertFalse(host.top() instanceof MainActivity);
		// With game id 2135 the call makes an order but shows no screen; after switching to 2136
		// the same call opens MainActivity.
		PopApi.setGameId(2136);
		NoDoubleClickUtil.initLastClickTime();
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkNganlugongPay A-0-G com.toe.lorbevio.04 4.99 Pack USD m p m p VND 115000");
		host.step("idle");
		assertTrue(host.top() instanceof MainActivity);
		host.step("back");

		// MOL last: after its answer it closes the screen it was called from (here the game's).
		host.step("static com.lorbevio.sdk.PopSDKApi.sdkMOLPay A-0-D s1 r1 com.toe.lorbevio.04 4.99 Pack USD sk ac sk ac MYR 20.5");
		host.step("idle");
		assertTrue(MOLPayment.payments.get(MOLPayment.payments.size() - 1).contains("amount=2050 currencyCode=MYR"));
		PopSDKApi.sdkMOLPay(game, "A-0-E", "s1", "r1", "com.toe.lorbevio.04", "4.99", "Pack", "USD", "sk", "ac", "sk", "ac", "", "0");
		host.step("idle");
		assertTrue(MOLPayment.payments.get(MOLPayment.payments.size() - 1).contains("amount=499 currencyCode=USD"));
		assertTrue(MOLPayment.payments.get(MOLPayment.payments.size() - 1).endsWith("declined"));
		// Neither MOL payment was paid, so no success report of either kind may have been sent.
		assertEquals(0, requests("/api/recharge/success") + requests("/api.php?op=pay&type=success"));
	}

	@Test
	public void dailyGiftIsClaimedOnce() throws Exception {
		host.step("call CallBackBtnPop 3 s1 u1");
		host.step("tap pop_sdk_integrated_interface_discounts");
		host.step("idle");
		// The claim request fails, and the test checks that the waiting dialog is dismissed
		// instead of staying up.
		ReflectionHelpers.setStaticField(PopApi.class, "POP_URL", "http://127.0.0.1:9");
		host.step("tap pop_sdk_integrated_interface_daily_gift");
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		ReflectionHelpers.setStaticField(PopApi.class, "POP_URL", url);
		assertFalse("no endless wait after a failed claim", ShadowDialog.getLatestDialog().isShowing());

		host.step("tap pop_sdk_integrated_interface_daily_gift");
		host.step("idle");
		// The failed claim never reached the backend, so one reward request means the second tap
		// claimed it.
		assertEquals(1, requests("/api.php?op=pay&type=reward&a=reward"));
		assertTrue(host.top() instanceof PaySuccessfullyRewardActivity);
		assertEquals("GameManager showLorbevioRedPoint 0", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		host.step("tap pay_reward_ok");
		host.step("call CallBackBtnPop 3 s1 u1");
		host.step("tap pop_sdk_integrated_interface_discounts");
		host.step("idle");
		// Once claimed, the gift button has no click listener on the reopened screen.
		assertFalse(host.top().findViewById(R.id.pop_sdk_integrated_interface_daily_gift).hasOnClickListeners());
	}

	@Test
	public void leftPaymentReportsAreResentAndCountedDown() throws Exception {
		// Two reports left over (their orders made on the backend) are re-sent at the next start, 3 s apart.
		String[] orderIds = new String[2];
		// Each round makes a real order on the backend, then stores a local pay row for it with
		// signature and data JSON, as if its report had never gone out.
		for (int i = 0; i < 2; i++) {
			NoDoubleClickUtil.initLastClickTime();
			host.step("call pay s1 u1 r1 com.toe.lorbevio.04 4.99 ext" + i);
			host.step("idle");
			orderIds[i] = lastOrderId();
			PayMakeUpUtil.insertInitAndPay(game, 9, 0, "0", "", "", "0", "left" + i, "1", "s", 1, "{\"sign\":\"s1\",\"data\":\"d" + i + "\"}", orderIds[i], "");
		}
		// Restart finishes and destroys the whole stack and starts the launcher activity again, so
		// the new game instance must be read from the host.
		host.step("restart");
		game = host.top();
		await(() -> PayMakeUpUtil.queryInitAndPayAll(game).isEmpty());
		assertEquals("paid", GameRun.backend.orders().get(orderIds[0]).get("state"));
		assertEquals("paid", GameRun.backend.orders().get(orderIds[1]).get("state"));
		assertTrue(Tracker.events.toString().contains("receiptData=d1"));
		// The second order's row is gone after the re-send, so querying it returns null.
		assertNull(PayMakeUpUtil.queryInitAndPay(game, orderIds[1], 2));
		assertEquals(2, requests("/api/recharge/success"));

		// A paid purchase whose report fails: the pay row stays and is re-sent, one try less each time.
		KeyPair keys = playKeys();
		IabHelper.setNextPurchasePaid("GPA.2", keys.getPrivate());
		NoDoubleClickUtil.initLastClickTime();
		int before = GameRun.backend.requests().size();
		((UnityPlayerActivity) game).pay("s1", "u1", "r1", "com.toe.lorbevio.05", "9.99", "ext2");
		// Waits up to about 20 s (1000 rounds of 20 ms) for the pay call's first request and for
		// the backend to go quiet before its address is changed.
		for (int i = 0; i < 1000 && (GameRun.backend.requests().size() == before || GameRun.backend.isBusy()); i++) Thread.sleep(20);
		ReflectionHelpers.setStaticField(PopApi.class, "POP_URL", "http://127.0.0.1:9");
		// With reports failing, the pay row is kept and its try counter drops until it reads "7".
		await(() -> "7".equals(timeNum()));
		assertEquals("7", timeNum());
		ReflectionHelpers.setStaticField(PopApi.class, "POP_URL", url);
		// Once the address is restored, the next re-send succeeds and the row is deleted.
		await(() -> PayMakeUpUtil.queryInitAndPayAll(game).isEmpty());
		assertEquals("paid", lastOrder().get("state"));
		assertTrue(PayMakeUpUtil.queryInitAndPayAll(game).isEmpty());
	}
}
