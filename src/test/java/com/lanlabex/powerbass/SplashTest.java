/*
 * Launches the app as the launcher does and checks that Splash initialises ads, waits out its
 * animation and then starts Powerbass. Each test varies whether consent is required and whether an
 * interstitial loads. resetStandIns sets the static consent and ads flags back to their defaults,
 * and PowerbassTest's setUp calls it too. nextStarted returns the started intent and fails the
 * test unless it targets Powerbass.
 */
package com.lanlabex.powerbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    static void resetStandIns() {
        ConsentInformation.status = ConsentStatus.NOT_REQUIRED;
        ConsentInformation.formAvailable = false;
        InterstitialAd.fill = false;
        InterstitialAd.shown = false;
        MobileAds.initialized = false;
    }

    @Before
    public void setUp() {
        resetStandIns();
    }

    private static Splash launch() throws Exception {
        // Uses the launch intent from the package manager, so the test follows whichever activity
        // is the launcher rather than naming Splash; asSubclass fails if that activity is not a
        // Splash.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanlabex.powerbass");
        Class<? extends Splash> splash = Class.forName(launcher.getComponent().getClassName()).asSubclass(Splash.class);
        return Robolectric.buildActivity(splash, launcher).setup().get();
    }

    private static Intent nextStarted(Splash splash) {
        // Each call takes the next recorded intent that has not been read yet, so every started
        // activity is checked once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Powerbass.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The start: runs the app as Android does and prints what the main screen shows. */
    @Test
    public void launchRunsTheSplashAndOpensPowerbass() throws Exception {
        long start = SystemClock.uptimeMillis();
        Splash splash = launch();
        // Splash leaves only when its animation has turned to the end
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertTrue(MobileAds.initialized);
        assertTrue(splash.isFinishing());
        // Robolectric records started activities without creating them, so the intent Splash sent
        // is used to build Powerbass here.
        ActivityController<Powerbass> main = Robolectric.buildActivity(Powerbass.class, nextStarted(splash)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Powerbass p = main.get();
        assertEquals(Lifecycle.State.RESUMED, p.getLifecycle().getCurrentState());
        FrameLayout ads = p.findViewById(R.id.adContainer_pb);
        View banner = ads.getChildAt(0);
        // Prints the labels, the consent button's visibility and the banner size for whoever reads
        // the test output.
        System.out.println("Powerbass resumed\nbass label: " + ((TextView) p.findViewById(R.id.bassLabel_pb)).getText()
                + "\nvolume label: " + ((TextView) p.findViewById(R.id.volumeLabel_pb)).getText()
                + "\nconsent button visible: " + (p.findViewById(R.id.consentButton_pb).getVisibility() == View.VISIBLE)
                + "\nbanner: " + banner.getWidth() + "x" + banner.getHeight() + " px");
    }

    @Test
    public void requiredConsentShowsTheFormAndItsDismissalOpensPowerbass() throws Exception {
        ConsentInformation.status = ConsentStatus.REQUIRED;
        ConsentInformation.formAvailable = true;
        Splash splash = launch();
        // Only showing the form sets OBTAINED, so this shows the form was shown during launch; its
        // dismissal then leads to Powerbass.
        assertEquals(ConsentStatus.OBTAINED, ConsentInformation.status);
        nextStarted(splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interstitialIsShownAtTheAnimationEndAndItsDismissalOpensPowerbass() throws Exception {
        InterstitialAd.fill = true;
        Splash splash = launch();
        // With fill on, the interstitial loads and is shown, and its posted dismissal leads on to
        // Powerbass.
        assertTrue(InterstitialAd.shown);
        nextStarted(splash);

        // The reset turns fill off, so the load fails and Splash must open Powerbass with nothing
        // shown.
        resetStandIns();
        splash = launch();
        assertFalse(InterstitialAd.shown);
        nextStarted(splash);
    }
}
