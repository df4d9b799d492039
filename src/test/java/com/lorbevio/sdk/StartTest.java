/*
 * A single start-up test: GameRun starts the app, the idle step lets start-up work run against the
 * backend that WithBackend keeps up, and the checks read the Robolectric application, the top
 * activity and the backend's request log.
 */
package com.lorbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.CrashCatchApplication;
import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game starts as Android starts it, talks to the backend stand-in, and changeAccount opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {

	@Test
	public void gameStartsAndChangeAccountOpensLogin() throws Exception {
		GameRun host = new GameRun();
		host.start();
		host.step("idle");

		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashCatchApplication);
		assertTrue(host.top() instanceof UnityPlayerActivity);
		assertTrue("the game reported its start to the backend stand-in",
				GameRun.backend.requests().contains("/api/game/activate"));

		// No idle step follows, so the login screen must already be on top when the call returns.
		host.step("call changeAccount");
		assertEquals(LoginDialogActivity.class, host.top().getClass());
	}
}
