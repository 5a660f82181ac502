/*
 * Keeps one shared SoundPool and its sound ids in static fields, so the static play methods work
 * from anywhere once getInstance has built an instance. Each constructor releases any earlier pool
 * and then starts a SoundLoader task, which creates the pool and loads the raw sounds off the main
 * thread. Each play method checks soundEnabled and whether the pool exists, then plays the sound
 * once at the music stream's current volume ratio. getVolumeRatio reads audioManager, which only
 * the Context constructor sets.
 */
package com.selnozo.rummy;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

public class SoundManager {
	/**
	 * Master switch read by every play method; while it is false, no sound plays.
	 */
	static Boolean soundEnabled = false;
	private static SoundPool soundPool;
	private static int dealtCardSoundId;
	private static int userTurnSoundId;
	private static SoundManager instance;
	private static int winnerSoundId;
	private static int buttonClickSoundId;
	private static Context appContext;
	private static AudioManager audioManager;
	private static int cardPickDiscardSoundId;
	private static int meldSoundId;
	private static int discardSoundId;
	public SoundManager() {
		try {
			// An existing instance means an older pool may still be live, so it is released before
			// a new one is loaded.
			if(instance != null){
				releaseSoundPool();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		appContext = appContext.getApplicationContext();
		try {
			if(soundPool != null)
				soundPool.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new SoundLoader().execute();
	}
	
	
	private SoundManager(Context context) {
		try {
			if(instance != null){
				releaseSoundPool();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the application context is kept in the static field, so the loads do not hold on to
		// the caller's activity.
		appContext = context;
		appContext = appContext.getApplicationContext();
		try {
			if(soundPool != null)
			soundPool.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Loading runs in the background; until createSoundPool assigns the pool, soundPool stays
		// null and the play methods skip.
		new SoundLoader().execute();
	}

	private static class SoundLoader extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			createSoundPool();
			loadSounds();
			return null;
		}
		
		private static void createSoundPool() {
			// Up to 10 streams play at once on the music stream; the source quality argument is 0.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}
		private void loadSounds() {
			try {
				if (soundPool != null && appContext != null) {
					// Each load returns the id that play later uses; every sound gets priority 1.
					dealtCardSoundId = soundPool.load(appContext, R.raw.dealtcard, 1);
					userTurnSoundId = soundPool.load(appContext, R.raw.userturn, 1);
					winnerSoundId = soundPool.load(appContext, R.raw.winner, 1);
					buttonClickSoundId = soundPool.load(appContext, R.raw.buttonclick, 1);
					cardPickDiscardSoundId = soundPool.load(appContext, R.raw.cardpickdiscard, 1);
					meldSoundId = soundPool.load(appContext, R.raw.collect, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void playButtonClick() {
		if (soundEnabled && soundPool != null) {
			// Same ratio for left and right, priority 1, loop 0 (plays once), rate 1f (normal
			// speed).
			soundPool.play(buttonClickSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}
	
	static void playDealtCard() {
		try {
			if (soundEnabled && soundPool != null) {
				soundPool.play(dealtCardSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static void playCardPickDiscard() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(cardPickDiscardSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}
	
	static void playMeld() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(meldSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}
	
	/**
	 * Returns the existing instance when there is one, so only the first call constructs.
	 */
	public static SoundManager getInstance() {
		if(instance == null)
			instance = new SoundManager();
		return instance;
	}
	
	/**
	 * The context only matters on the first call; later calls return the instance already built.
	 */
	public static SoundManager getInstance(Context context){
		if(instance == null)
			instance = new SoundManager(context);
		return instance;
	}

	private static float getVolumeRatio() {
		// The float cast comes before the division so it is not integer division; for example,
		// volume 7 of a maximum of 15 gives about 0.47.
		return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	static void playUserTurn() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(userTurnSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}
	
	static void releaseSoundPool(){
		try {
			if(soundPool != null){
			    soundPool.release();
				// Nulling the field makes the play methods skip and stops a second release.
				soundPool = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void playDiscard() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(discardSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}
	
	static void playTurnStart() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(userTurnSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}

	static void playWinner() {
		if (soundEnabled && soundPool != null) {
			soundPool.play(winnerSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
		}
	}
}
