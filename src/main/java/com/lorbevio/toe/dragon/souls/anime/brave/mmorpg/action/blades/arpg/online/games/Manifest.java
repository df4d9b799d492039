/*
 * Holds a custom permission name as a string constant, laid out like Android's generated Manifest
 * class.
 */
package com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games;

public final class Manifest {

	public static final class permission {

		public static final String games = "getui.permission.GetuiService.com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games";

	}
}
