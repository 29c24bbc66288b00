/*
 * Loads three sound resources into one shared SoundPool on the first initSoundManager call and
 * plays them by the ids that load returned. releaseResources frees the pool, and after that play
 * calls do nothing until init runs again.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.ellebex.net.R;

/**
 * Short sounds of the trade screens (res/raw): put/call tap, won and lost.
 */
public final class SoundManager {

	private static SoundPool soundPool = null;
	private static int callPutSoundId;
	private static int wonSoundId;
	private static int lostSoundId;

	public static void initSoundManager(Context context) {
		if (soundPool != null) {
			return;
		}
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		// At most two sounds play at once.
		soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
		Context appContext = context.getApplicationContext();
		callPutSoundId = soundPool.load(appContext, R.raw.call_put_sound, 1);
		wonSoundId = soundPool.load(appContext, R.raw.won_sound, 1);
		lostSoundId = soundPool.load(appContext, R.raw.lost_sound, 1);
	}

	public static void playCallPutSound() {
		play(callPutSoundId);
	}

	public static void playWonSound() {
		play(wonSoundId);
	}

	public static void playLostSound() {
		play(lostSoundId);
	}

	public static void releaseResources() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	private static void play(int soundId) {
		// 0 is the ids' default before initSoundManager runs, so calls made before then are
		// skipped.
		if (soundPool != null && soundId != 0) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}
}
