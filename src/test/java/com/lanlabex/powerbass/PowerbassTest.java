/*
 * Drives the Powerbass activity under Robolectric and checks what reaches the platform: effect
 * strengths and band levels, the music stream volume, saved preferences, the notification, the
 * service, store intents, the banner, the consent button and the rate prompt. Private effect
 * fields are read by reflection. Each test first resets the static consent and ads flags. Each
 * test starts the activity through start(), which drains the main looper so that startup callbacks
 * have run before any assertion.
 */
package com.lanlabex.powerbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PowerbassTest {

    /** An equalizer with a level range of -1500..1500 instead of Robolectric's 0..0. */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        /**
         * The parameter id arrives as a four-byte buffer. Only the level-range query is answered
         * here, as two shorts, lower then upper, in native byte order. flip makes the shorts
         * readable from the start of the buffer.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                        .putShort((short) -1500).putShort((short) 1500).flip());
            }
            return super.getDefaultParameter(param);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        // Sets consent to not required, with no form, no interstitial fill and ads not
        // initialised.
        SplashTest.resetStandIns();
    }

    private static ActivityController<Powerbass> start() {
        // setup takes the activity to resumed; the idle then runs the tasks posted to the main
        // looper during startup, such as the consent and ads-initialisation answers.
        ActivityController<Powerbass> controller = Robolectric.buildActivity(Powerbass.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void touch(View view, int action, float x, float y) {
        // Goes through dispatchTouchEvent as a real touch would, with the current uptime as its
        // event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static String text(Powerbass p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void touchOnTheBassBarSetsBassBoostAndLabel() {
        Powerbass p = start().get();
        // The right edge at mid height is 90 degrees clockwise from the top, a quarter of 100, so
        // the progress is 25; the boost strength is ten times that.
        touch(p.bassSeekBar, MotionEvent.ACTION_DOWN, p.bassSeekBar.getWidth(), p.bassSeekBar.getHeight() / 2f);
        touch(p.bassSeekBar, MotionEvent.ACTION_UP, p.bassSeekBar.getWidth(), p.bassSeekBar.getHeight() / 2f);
        assertEquals(25, p.bassSeekBar.getProgress());
        BassBoost bass = ReflectionHelpers.getField(p, "bassBoost");
        assertEquals(250, bass.getRoundedStrength());
        assertEquals("25%", text(p, R.id.bassLabel_pb));
    }

    @Test
    public void volumeBarFollowsAndSetsTheMusicStream() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Powerbass p = start().get();
        assertEquals(5, p.volumeSeekBar.getProgress());
        touch(p.volumeSeekBar, MotionEvent.ACTION_DOWN, p.volumeSeekBar.getWidth() / 2f, p.volumeSeekBar.getHeight());
        // Bottom of the ring: half of the stream's maximum of 15
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 8 of the stream's 15 steps is 53.3 percent, shown as 53%.
        assertEquals("53%", text(p, R.id.volumeLabel_pb));
        // The activity handles the key (it returns true) and lowers the stream by one step, and
        // the bar follows.
        assertTrue(p.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, p.volumeSeekBar.getProgress());
    }

    @Test
    @Config(shadows = RangedEqualizer.class)
    public void equalizerBandsAndLoudnessComeFromSavedSettings() {
        // commit writes both values synchronously, before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("b2", 80).putInt("L", 900).commit();
        Powerbass p = start().get();
        Equalizer eq = ReflectionHelpers.getField(p, "equalizer");
        // Band 2 was saved as 80 and reads 900, which is 80 percent of the way up the -1500..1500
        // range: -1500 + 0.8 * 3000; the other bands have no saved value here.
        short[] expected = {1500, 300, 900, 0, 300};
        for (short band = 0; band < 5; band++) {
            assertEquals(expected[band], eq.getBandLevel(band));
        }
        LoudnessEnhancer loudness = ReflectionHelpers.getField(p, "loudnessEnhancer");
        // The saved L value reaches the loudness enhancer unchanged.
        assertEquals(900, loudness.getTargetGain(), 0);
    }

    @Test
    public void pauseKeepsTheBassSettingAndResumePutsItBack() {
        ActivityController<Powerbass> controller = start();
        controller.get().bassSeekBar.setProgress(40);
        controller.pause();
        // Pausing saves the bass progress under pbdata in the powerbassdata preferences.
        assertEquals(40, app.getSharedPreferences("powerbassdata", 0).getInt("pbdata", 0));
        Powerbass p = controller.get();
        AudioEffect[] before = {ReflectionHelpers.getField(p, "bassBoost"),
                ReflectionHelpers.getField(p, "equalizer"), ReflectionHelpers.getField(p, "loudnessEnhancer")};
        // Resume releases all three effects and creates new ones. A released AudioEffect throws
        // IllegalStateException when used, and each check below relies on that.
        controller.resume();
        for (AudioEffect effect : before) {
            assertThrows("the replaced effect is released", IllegalStateException.class, effect::getEnabled);
        }
        assertEquals(40, controller.get().bassSeekBar.getProgress());
        BassBoost bass = ReflectionHelpers.getField(controller.get(), "bassBoost");
        // The new boost is built from the restored progress: 40 gives a strength of 400.
        assertEquals(400, bass.getRoundedStrength());
    }

    @Test
    public void pausePostsTheStatusNotification() {
        ActivityController<Powerbass> controller = start();
        controller.get().bassSeekBar.setProgress(30);
        controller.pause();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id it was posted under; its text is the
        // bass-percent string followed by the progress and a percent sign.
        Notification n = shadowOf(nm).getNotification(125489);
        assertEquals("my_channel_powerbass", n.getChannelId());
        assertEquals(app.getString(R.string.service_start_notification_title), shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.show_bass_percent) + "30%", shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Powerbass.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pauseStartsTheServiceWhichKeepsTheBassApplied() {
        ActivityController<Powerbass> controller = start();
        controller.get().bassSeekBar.setProgress(60);
        controller.pause();
        // Robolectric only records started services, so this intent is used to build and run the
        // service by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PowerbassService.class.getName(), intent.getComponent().getClassName());
        ServiceController<PowerbassService> service = Robolectric.buildService(PowerbassService.class, intent).create();
        // START_STICKY asks the system to restart a killed service with a null intent, which the
        // second call below imitates.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(intent, 0, 1));
        BassBoost bass = ReflectionHelpers.getField(service.get(), "bassBoost");
        assertEquals(600, bass.getRoundedStrength());
        // A null-intent restart releases the boost read above and stores a new one, which destroy
        // then releases.
        service.get().onStartCommand(null, 0, 2);
        assertThrows("a restart releases the earlier effects", IllegalStateException.class, bass::getRoundedStrength);
        bass = ReflectionHelpers.getField(service.get(), "bassBoost");
        service.destroy();
        assertThrows(IllegalStateException.class, bass::getRoundedStrength);
    }

    @Test
    public void serviceWithNoSavedBassCreatesNoEffects() {
        // Nothing is saved for the bass in this test, so the service starts but leaves bassBoost
        // null.
        ServiceController<PowerbassService> service = Robolectric.buildService(PowerbassService.class).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        assertNull(ReflectionHelpers.getField(service.get(), "bassBoost"));
        service.destroy();
    }

    @Test
    public void storeButtonOpensTheStoreOrFallsBackToTheWebPage() {
        Powerbass p = start().get();
        p.findViewById(R.id.ratebtn_pb).performClick();
        // This button targets the com.lanlabex.powerbasspro package, not the app's own package
        // that the rate prompt uses.
        assertEquals(Uri.parse("market://details?id=com.lanlabex.powerbasspro"),
                shadowOf(p).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.lanlabex.powerbasspro");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // Only the web intent resolves now, and with activity checking on, the market intent
        // throws ActivityNotFoundException, which drives the fallback.
        shadowOf(app).checkActivities(true);
        p.findViewById(R.id.ratebtn_pb).performClick();
        assertEquals(web, shadowOf(p).getNextStartedActivity().getData());
    }

    @Test
    public void bannerFillsTheContainerWhenConsentAllowsAds() {
        Powerbass p = start().get();
        assertTrue(MobileAds.initialized);
        FrameLayout container = p.findViewById(R.id.adContainer_pb);
        assertEquals(1, container.getChildCount());
        View banner = container.getChildAt(0);
        assertEquals(container.getWidth(), banner.getWidth());
        // The banner is 50 dp high, converted to pixels with the screen density and rounded.
        assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), banner.getHeight());
        // loadAd gives the banner a background, so having one shows that an ad was requested.
        assertNotNull("an ad was requested", banner.getBackground());
        // With consent not required there is nothing to manage, so the button stays hidden.
        assertEquals(View.GONE, p.findViewById(R.id.consentButton_pb).getVisibility());
    }

    @Test
    public void consentButtonManagesRequiredConsent() {
        ConsentInformation.status = ConsentStatus.REQUIRED;
        ConsentInformation.formAvailable = true;
        Powerbass p = start().get();
        // While consent is required and not yet given, ads are not initialised at startup.
        assertFalse(MobileAds.initialized);
        View button = p.findViewById(R.id.consentButton_pb);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Manage Consent", shadowOf(dialog).getTitle());
        // The negative button closes the dialog without loading a form, so the status stays
        // REQUIRED.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.REQUIRED, ConsentInformation.status);

        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button loads the consent form and shows it, and showing it sets OBTAINED;
        // the idle runs the posted form load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the form was shown", ConsentStatus.OBTAINED, ConsentInformation.status);
    }

    @Test
    public void rateDialogComesAfterEnoughStartsUntilAnswered() {
        // The start count lives in shared preferences, so it grows across these activities within
        // one test.
        for (int i = 1; i < AppStartHelper.STARTS_BEFORE_RATE_PROMPT; i++) {
            start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling is not an answer, so the prompt returns on the next start; reset clears the
        // recorded dialog so the next lookup sees only a new one.
        dialog.cancel();
        ShadowAlertDialog.reset();
        Powerbass p = start().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rating opens the store entry for the app's own package name.
        assertEquals(Uri.parse("market://details?id=com.lanlabex.powerbass"), shadowOf(p).getNextStartedActivity().getData());
        ShadowAlertDialog.reset();
        // Once the prompt is answered, later starts show no dialog.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
