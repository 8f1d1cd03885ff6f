/*
 * Runs the main screen: it drives audio effects on the global output mix and the music stream
 * volume, and shows a banner ad only when consent allows it. onCreate starts the consent lookup,
 * wires the buttons, loads preferences, rebuilds the bass boost, equalizer and loudness enhancer
 * on session 0, and then sets up the two circular seek bars and their labels. The bass bar feeds
 * setBassStrength, while the volume bar and the volume keys feed AudioManager. On pause the bass
 * percent is saved to the powerbassdata preferences, a notification is posted and PowerbassService
 * is started, and the service rebuilds the effects from that saved value. onResume recreates the
 * effects and restores the bar.
 */
package com.lanlabex.powerbass;

import android.app.AlertDialog;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class Powerbass extends AppCompatActivity {
	protected static final String LOG_TAG = Powerbass.class.getSimpleName();
	/**
	 * Owned by this activity; initAudioEffects releases each one before creating its replacement.
	 */
	private BassBoost bassBoost;
	private Equalizer equalizer;
	private LoudnessEnhancer loudnessEnhancer;
	private AudioManager audioManager = null;
	/**
	 * Equalizer level range in millibels; initAudioEffects overwrites it from getBandLevelRange,
	 * so 0..100 holds only until then.
	 */
	int minBandLevel = 0, maxBandLevel = 100;
	/**
	 * The equalizer and loudness enhancer setup read band and gain values from this, so it must be
	 * assigned before the first initAudioEffects call.
	 */
	SharedPreferences prefs;
	public TextView bassLabel;
	public TextView volumeLabel;
	/**
	 * Progress is shown as a percent and multiplied by 10 into BassBoost strength, whose range is
	 * 0 to 1000.
	 */
	public CircularSeekBar bassSeekBar;
	/**
	 * Works in raw STREAM_MUSIC steps: setupSeekBars sets its max to the stream's maximum, and the
	 * labels convert to percent.
	 */
	public CircularSeekBar volumeSeekBar;

	/**
	 * Assigned only once consent allows ads; computeAdSize reads its width, which is why the
	 * banner is built inside the container's post.
	 */
	FrameLayout adContainer;
	AdView adView;

	// Ad size derived from the container width (or the screen width if not laid out yet), in dp
	final AdSize computeAdSize()
	{
		// API 30 and later read window bounds from WindowMetrics; older levels fall back to the
		// deprecated Display metrics.
		if(Build.VERSION.SDK_INT >= 30)
		{
			WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
			Rect bounds = windowMetrics.getBounds();
			float adWidthPixels = adContainer.getWidth();
			// A width of 0 means the container has not been laid out yet, so the full window width
			// is used instead.
			if(adWidthPixels == 0.0f)
			{
				adWidthPixels = bounds.width();
			}
			// Pixels are divided by density to get dp: a 1080 px container at density 2.75 gives
			// 392 dp after truncation.
			int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		}
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;
		float adWidthPixels = adContainer.getWidth();
		if(adWidthPixels == 0.0f)
		{
			adWidthPixels = outMetrics.widthPixels;
		}
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Null until initConsent runs; every later consent check reads status from it.
	 */
	private ConsentInformation consentInformation;
	private ConsentForm consentForm;


	/**
	 * Reopens the consent form only when the consent SDK reports that one is available; otherwise
	 * the answer does nothing.
	 */
	private void onConsentDialogYes(DialogInterface d, int id) {
		if (consentInformation != null && consentInformation.isConsentFormAvailable()) {
			loadConsentForm();
		}
	}

	/**
	 * Only cancels the dialog and leaves consent as it was.
	 */
	private static void onConsentDialogNo(DialogInterface d, int id) {
		d.cancel();
	}

	/**
	 * Asks for confirmation before any form is reloaded; the dialog is cancelable, so the back key
	 * behaves like No.
	 */
	private void showConsentDialog(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Change or Manage Consent given by you")
				.setCancelable(true)
				.setPositiveButton("Yes", (d, id) -> onConsentDialogYes(d, id))
				.setNegativeButton("No", (d, id) -> onConsentDialogNo(d, id));

		AlertDialog alert = builder.create();
		alert.setTitle("Manage Consent");
		alert.show();
	}

	/**
	 * Runs from the consent update callback, so the status is current. Ads load only when consent
	 * is OBTAINED or NOT_REQUIRED, and the consent button is visible only for OBTAINED or
	 * REQUIRED. For example, NOT_REQUIRED loads an ad and hides the button, and UNKNOWN loads
	 * nothing and hides it.
	 */
	private void initAds() {
		if(consentInformation.getConsentStatus() == ConsentStatus.OBTAINED || consentInformation.getConsentStatus() == ConsentStatus.NOT_REQUIRED){
			MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			adContainer = findViewById(R.id.adContainer_pb);
			// post moves creation to the UI thread's queue, after layout has had a chance to give
			// the container a width; if the width is still 0, computeAdSize uses the window width.
			adContainer.post(new Runnable() {
				@Override
				public void run() {
					adView = new AdView(getApplicationContext());
					adView.setAdUnitId("BANNER_AD_UNIT_ID");
					// Clearing first keeps a repeated initAds call from stacking a second banner
					// in the container.
					adContainer.removeAllViews();
					adContainer.addView(adView);
					// The size is set after the view is attached and before loadAd, because the
					// ads library needs a size before it loads.
					AdSize adSize = computeAdSize();
					adView.setAdSize(adSize);

					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			});

		}
		if(consentInformation.getConsentStatus() == ConsentStatus.OBTAINED || consentInformation.getConsentStatus() == ConsentStatus.REQUIRED){
			consentButton.setVisibility(View.VISIBLE);
		}
		else{consentButton.setVisibility(View.GONE);}
	}


	/**
	 * Shown or hidden by initAds according to the consent status.
	 */
	private ImageButton consentButton;

	private static void onConsentInfoError(FormError error) {
	}

	private static void onConsentFormDismissError(FormError error) {
	}

	private static void onConsentFormError(FormError error) {
	}

	/**
	 * Keeps the form and shows it only for OBTAINED or REQUIRED, the same statuses for which
	 * initAds shows the consent button.
	 */
	private void onConsentFormLoaded(ConsentForm form) {
		consentForm = form;
		if (consentInformation.getConsentStatus() == ConsentStatus.OBTAINED || consentInformation.getConsentStatus() == ConsentStatus.REQUIRED){
			consentForm.show(this, error -> onConsentFormDismissError(error));
		}
	}



	/**
	 * Starts an asynchronous consent status refresh; initAds runs only on success, so a failed
	 * update loads no ad and leaves the button with whatever visibility the layout gives it.
	 */
	private void initConsent() {
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this, params, () ->
		{
			initAds();
		}, error -> onConsentInfoError(error));
	}

	/**
	 * Maps a percent to strength, so 65 becomes 650; failures, such as a bassBoost that was never
	 * created, are only logged.
	 */
	private void setBassStrength(int strength) {
		try {
			bassBoost.setStrength((short)(strength*10.0));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error Setting bassboost on activity",e);
		}
	}

	/**
	 * Posts a dismissible notification showing the current bass percent; tapping it reopens this
	 * activity. The fixed id means each call replaces the previous notification instead of adding
	 * another.
	 */
	private void showNotification() {
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_notif)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.icon))
						.setContentTitle(getString(R.string.service_start_notification_title))
						.setContentText(getString(R.string.show_bass_percent)+bassSeekBar.getProgress()+"%")
						.setOngoing(false);
		// On Android 12 and later every PendingIntent must declare mutability, so FLAG_IMMUTABLE
		// is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Powerbass.class), PendingIntent.FLAG_IMMUTABLE));
		} else {
			mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Powerbass.class), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Android 8 and later need a channel for a notification to appear; creating the same
		// channel id again is allowed, so every pause can run this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel("my_channel_powerbass", "Power Bass", NotificationManager.IMPORTANCE_LOW);
			channel.enableLights(false);
			channel.enableVibration(false);
			mNotificationManager.createNotificationChannel(channel);
			mBuilder.setChannelId("my_channel_powerbass");
		}
		mNotificationManager.notify(125489, mBuilder.build());
	}
	/**
	 * Releases the previous effect instances and creates new ones on audio session 0 with
	 * priority 9. Each effect has its own try, so one failure leaves the others in place.
	 */
	public void initAudioEffects() {
		try {
			if (bassBoost != null) { bassBoost.release(); }
			bassBoost = new BassBoost(9, 0);
			bassBoost.setEnabled(true);
			// Syncs the bar from the effect's actual strength, so 650 shows as 65; on the call
			// from onCreate the bar is still null, so this step is skipped.
			if (bassSeekBar != null) { bassSeekBar.setProgress(bassBoost.getRoundedStrength() /10); }
		} catch (Exception e) {
				Log.e(LOG_TAG, "error enabling bassboost on activity",e);
		}
		try {
			if (equalizer != null) { equalizer.release(); }
			equalizer = new Equalizer(9, 0);
			equalizer.setEnabled(true);

			short[] mBandLevelRange = equalizer.getBandLevelRange();
			minBandLevel = mBandLevelRange[0]; maxBandLevel = mBandLevelRange[1];

			// Saved band values are percentages of the equalizer's level range
			int b0 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b0", 100) / 100));
			// Integer arithmetic truncates before Math.round, which already receives an int: with
			// a range of -1500..1500 and b1's default 60, 3000*60/100 = 1800, so the level is
			// -1500 + 1800 = 300.
			int b1 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b1", 60) / 100));
			int b2 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b2", 50) / 100));
			int b3 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b3", 50) / 100));
			int b4 = Math.round(minBandLevel + ((maxBandLevel - minBandLevel) * prefs.getInt("b4", 60) / 100));

			// Only bands 0 to 4 are set; an equalizer with fewer bands throws at the first missing
			// index, and that exception is caught and logged below.
			equalizer.setBandLevel((short)0, (short)b0);
			equalizer.setBandLevel((short)1, (short)b1);
			equalizer.setBandLevel((short)2, (short)b2);
			equalizer.setBandLevel((short)3, (short)b3);
			equalizer.setBandLevel((short)4, (short)b4);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "error enabling Equalizer on activity",e);
		}
		try{
			if (loudnessEnhancer != null) { loudnessEnhancer.release(); }
			// The constructor takes only a session id, and session 0 is used here as for the other
			// two effects.
			loudnessEnhancer = new LoudnessEnhancer(0);
			loudnessEnhancer.setEnabled(true);
			// Target gain is in millibels, so the default 1500 is 15 dB.
			loudnessEnhancer.setTargetGain(prefs.getInt("L", 1500));
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "error enabling LE on activity",e);
		}
	}

	/**
	 * Assigns consentButton, which initAds later shows or hides; a tap opens the confirmation
	 * dialog.
	 */
	public void setupConsentButton() {
		consentButton = findViewById(R.id.consentButton_pb);
		consentButton.setOnClickListener(v ->
		{
			showConsentDialog(v);
		});
	}
	
	/**
	 * Must run after setupSeekBars, which assigns both bars and sets the volume max. It also
	 * assigns the label fields that both bar listeners write to. With a max of 15 and volume 7,
	 * the label reads 7*100/15 = 46%.
	 */
	public void updateLabels() {
		bassLabel = findViewById(R.id.bassLabel_pb);
		bassLabel.setText(bassSeekBar.getProgress()+"%");
		volumeLabel = findViewById(R.id.volumeLabel_pb);
		volumeLabel.setText(volumeSeekBar.getProgress() * 100 / volumeSeekBar.getMax() + "%");
	}
	
	/**
	 * The volume max and progress are set before the listener is attached, so this initial sync
	 * never calls setStreamVolume.
	 */
	public void setupSeekBars() {
		bassSeekBar = findViewById(R.id.bassSeekBar_pb);
		volumeSeekBar = findViewById(R.id.volumeSeekBar_pb);
		bassSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(CircularSeekBar seekBar , int bassprogress, boolean fromUser) {
				// fromUser is not checked, so every progress change this listener receives is
				// applied to the effect.
				setBassStrength(bassprogress);
				bassLabel.setText(bassprogress+"%");
			}
		});
		// Makes the hardware volume keys on this screen act on the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
				 
			}

			@Override
			public void onProgressChanged(CircularSeekBar seekBar , int volumeprogress, boolean fromUser) {
				// Progress is a raw stream step; flag 0 sets the volume without showing the system
				// volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeprogress, 0);
				volumeLabel.setText(volumeprogress * 100 / seekBar.getMax() + "%");
			}
		});
	}

	/**
	 * The loaded form is shown by onConsentFormLoaded only when the status permits; load errors
	 * are dropped.
	 */
	public void loadConsentForm() {
		UserMessagingPlatform.loadConsentForm(this,form -> onConsentFormLoaded(form),error -> onConsentFormError(error));
	}
	
	/**
	 * Opens the store listing, first through the market scheme and, if no app handles that,
	 * through the web page; the outer catch drops any other failure.
	 */
	public void setupRateButton() {
		Button rateButton = findViewById(R.id.ratebtn_pb);
		rateButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String marketUrl = "market://details?id=com.lanlabex.powerbasspro";
			try {		
				Uri uri = Uri.parse(marketUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY means the store screen is not kept once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No store app installed: open the store page in a browser
					String webUrl = "http://play.google.com/store/apps/details?id=com.lanlabex.powerbasspro";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
				}
			} catch (Exception e) {}
		}
	});
	}
	
	
    /**
     * Order matters: prefs must be set before initAudioEffects reads band values, and
     * setupSeekBars must run before updateLabels reads both bars. The effects are built before the
     * bars exist, so the bass bar is first synced in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powerbass);
		initConsent();
        setupConsentButton();
        setupRateButton();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initAudioEffects();
        setupSeekBars();
        updateLabels();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is applied here, as the system would, so the bar reads the new volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			// Reads the volume back instead of stepping the bar, so the bar matches the stream
			// even at its limits.
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Returning true consumes the key, so the system does not change the volume a second
			// time.
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * The bass percent goes to a separate powerbassdata file, which PowerbassService reads in
     * onStartCommand; commit writes synchronously, so the value is stored before the service
     * starts.
     */
    @Override
    protected void onPause() {
		super.onPause();
		SharedPreferences bassData = getSharedPreferences("powerbassdata", 0);
		SharedPreferences.Editor editor = bassData.edit();
		editor.putInt("pbdata", bassSeekBar.getProgress());
		editor.commit();
		showNotification();
		// Up to Android 11 a refused background start throws IllegalStateException, and later
		// versions throw BackgroundServiceStartNotAllowedException; in either case that start is
		// skipped.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			try {
				Intent intent = new Intent(this.getBaseContext(), PowerbassService.class);
				this.startService(intent);
			} catch (IllegalStateException e) {}
		} else {
			try {
				Intent intentBg = new Intent(this.getBaseContext(), PowerbassService.class);
				this.startService(intentBg);
			} catch (BackgroundServiceStartNotAllowedException e) {}
		}
    }

    /**
     * The effects are rebuilt first, so the bar briefly shows the new effect's strength and is
     * then overwritten with the saved percent; with nothing saved it becomes 0.
     */
    @Override
    protected void onResume() {
		initAudioEffects();
		super.onResume();	
		
        SharedPreferences bassData = getSharedPreferences("powerbassdata", 0);
		int progress = bassData.getInt("pbdata", 0);
		bassSeekBar.setProgress(progress);
    }

	@Override
	protected void onStart() 
	{
		super.onStart();
		// The AppStartHelper calls run after the framework's onStart, with onStart before
		// afterStart.
		AppStartHelper.onStart(this);
		AppStartHelper.afterStart(this);
	}
}
