/*
 * Keeps one static MediaPlayer, so starting a track stops and releases the previous one first.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 背景音乐（同时只放一首）。
 */
public class Music {

	private static MediaPlayer player;

	public static void play(Context context, int resId, boolean looping) {
		stop();
		// MediaPlayer.create returns null when the resource can't be prepared, and then nothing
		// plays.
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.setLooping(looping);
			player.start();
		}
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			// Release frees the player's native resources, and clearing the field makes a second
			// stop do nothing.
			player.release();
			player = null;
		}
	}
}
