/*
 * Background service that rebuilds the bass boost, equalizer and loudness enhancer on the global
 * output mix from saved settings. Each onStartCommand reads the bass percent that Powerbass saved
 * on pause; a nonzero value recreates all three effects and applies it, while 0 leaves any
 * existing effects untouched. START_STICKY asks the system to restart it after it is killed,
 * onDestroy releases whatever effects exist, and binding returns no interface.
 */
package com.lanlabex.powerbass;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class PowerbassService extends Service {
	protected static final String LOG_TAG = PowerbassService.class.getSimpleName();
	/**
	 * Stays null until onStartCommand sees a nonzero saved percent.
	 */
	private BassBoost bassBoost;
	private Equalizer equalizer;
	private LoudnessEnhancer loudnessEnhancer;
	/**
	 * Overwritten with the equalizer's real range before any band level is computed.
	 */
	int minBandLevel = 0, maxBandLevel = 100;
	SharedPreferences prefs;
	
	/**
	 * Uses the same scaling as the activity: 40 becomes a strength of 400.
	 */
	private void setBassStrength(int bassprogress) {
		try {
			bassBoost.setStrength((short)(bassprogress*10.0));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error Setting bassboost",e);
		}
	}
	
	/**
	 * Releases the previous effects, then uses the same band and gain scaling as
	 * Powerbass.initAudioEffects, from the same default preferences.
	 */
	public void initAudioEffects() {
		try {
			if (bassBoost != null) { bassBoost.release(); }
			// No bar is synced here; onStartCommand sets the strength right after this method
			// returns.
			bassBoost = new BassBoost(9, 0);
			bassBoost.setEnabled(true);
		} catch (Exception e) {
				Log.e(LOG_TAG, "Error enabling bassboost",e);
		}
		try {
			if (equalizer != null) { equalizer.release(); }
			equalizer = new Equalizer(9, 0);
			equalizer.setEnabled(true);
			
			short[] mBandLevelRange = equalizer.getBandLevelRange();
			minBandLevel = mBandLevelRange[0]; maxBandLevel = mBandLevelRange[1];
			
			// Saved band values are percentages of the equalizer's level range
			int b0 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b0", 100) / 100));
			// With a range of -1200..1200 and b1's default 60, 2400*60/100 = 1440, giving a level
			// of -1200 + 1440 = 240.
			int b1 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b1", 60) / 100));
			int b2 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b2", 50) / 100));
			int b3 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b3", 50) / 100));
			int b4 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b4", 60) / 100));
			
			equalizer.setBandLevel((short)0, (short)b0);
			equalizer.setBandLevel((short)1, (short)b1);
			equalizer.setBandLevel((short)2, (short)b2);
			equalizer.setBandLevel((short)3, (short)b3);
			equalizer.setBandLevel((short)4, (short)b4);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Error enabling Equalizer",e);
		}
		try{
			if (loudnessEnhancer != null) { loudnessEnhancer.release(); }
			loudnessEnhancer = new LoudnessEnhancer(0);
			loudnessEnhancer.setEnabled(true);
			loudnessEnhancer.setTargetGain(prefs.getInt("L", 1500));
			
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Error enabling LE",e);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Effects are null when onStartCommand saw a saved progress of 0, or when creating them
		// failed.
		try
		{
		  // The three releases share one try, so they run in order and the first exception ends
		  // the sequence.
		  if (bassBoost != null) { bassBoost.release(); }
		  if (equalizer != null) { equalizer.release(); }
		  if (loudnessEnhancer != null) { loudnessEnhancer.release(); }
		} catch(Exception e)
		{
			Log.e(LOG_TAG, "Error Releasing Basseffets",e);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// prefs is assigned here rather than in onCreate, and before initAudioEffects reads band
		// values from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences sharedPrefs = getSharedPreferences("powerbassdata", 0);
		int bassprogress = sharedPrefs.getInt("pbdata", 0);
		// A saved 0, which is also the default when nothing was saved, skips setup, so a later
		// start with 0 keeps any effects from an earlier start.
		if(bassprogress != 0)
		{
			initAudioEffects();
			setBassStrength(bassprogress);
		}
		// After a restart the system may pass a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}
}
