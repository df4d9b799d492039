package com.lorbevio.sdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests that start the game: the backend stand-in runs for the whole class, as for the start command. */
public abstract class WithBackend {

	@BeforeClass
	public static void startBackend() throws Exception {
		GameRun.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		GameRun.stopBackend();
	}
}
