/*
 * Declares a Unity entry activity that inherits all behaviour from UnityPlayerActivity, and its
 * onCreate only hands off to the superclass.
 */
package com.example.copytext2;

import android.os.Bundle;

import com.lorbevio.toe.dragon.souls.anime.brave.mmorpg.action.blades.arpg.online.games.UnityPlayerActivity;

/**
 * Uinty默认使用Activity作为程序入口。
 * 此类为继承 UnityPlayerActivity 的用户自定义Activity。
 */
public class CopyTextActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
