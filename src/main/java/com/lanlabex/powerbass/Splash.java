/*
 * Splash screen that runs a rotation animation while it refreshes consent status and, when ads are
 * allowed, preloads an interstitial. The consent callback may load a consent form, and it loads
 * the ad once consent is obtained or not required. When the animation ends, the screen moves on to
 * Powerbass through the interstitial if one has loaded, then finishes itself. The ad's dismissal
 * callback and a dismissed consent form also start Powerbass. The animation and the network
 * callbacks race, so which path runs depends on which finishes first.
 */
package com.lanlabex.powerbass;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class Splash extends AppCompatActivity
{
    /**
     * Set only in onAdLoaded and cleared once the ad has shown; null makes showAdOrStart open
     * Powerbass directly.
     */
    private InterstitialAd interstitialAd;

    private ConsentInformation consentInformation;
    /**
     * Non-null only after a form has loaded; onAnimationEnd uses it to tell whether a form is
     * pending.
     */
    private ConsentForm consentForm;

    private static void onConsentInfoError(FormError error) {
    }

    /**
     * Both checks run, so a form load and an ad load can start in the same call; with REQUIRED or
     * UNKNOWN status no ad request starts from here.
     */
    private void checkConsentAndLoad() {
        if (consentInformation.isConsentFormAvailable()) {
            requestConsent();
        }

        if(consentInformation.getConsentStatus() == ConsentStatus.NOT_REQUIRED || consentInformation.getConsentStatus() == ConsentStatus.OBTAINED) {
            loadInterstitialAd();
        }
    }

    private static void onConsentFormError(FormError error) {
    }


    /**
     * interstitialAd stays null until its load callback arrives, so an animation that ends first
     * opens Powerbass directly. With an ad, Powerbass is started instead by the dismissal callback
     * set in onAdLoaded.
     */
    private void showAdOrStart() {
        if (interstitialAd != null) {
            interstitialAd.show(Splash.this);
        } else {
            startActivity(new Intent(getApplicationContext(), Powerbass.class));
        }
    }

    private void loadInterstitialAd() {
        // Initialization is started but not awaited; the load request below is sent right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        String adId = "INTERSTITIAL_AD_UNIT_ID";
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                adId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Leaves the field null, so the splash goes straight to Powerbass when the
                        // animation ends.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Intent nextScreen = new Intent(getApplicationContext(), Powerbass.class);
                                        startActivity(nextScreen);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared as soon as the ad appears, so a later
                                        // showAdOrStart cannot show an ad that has already been
                                        // used.
                                        interstitialAd = null;
                                    }
                                });
                    }
                });
    }

    
    /**
     * Runs when the consent form is dismissed; the error argument is ignored, so Powerbass opens
     * either way and the splash closes.
     */
    private void proceedToMain(FormError error) {
        startActivity(new Intent(getApplicationContext(), Powerbass.class));
        finish();
    }

    /**
     * Shows the form only while the status is REQUIRED; in any other status the form is just
     * stored.
     */
    private void onConsentFormLoaded(ConsentForm form) {
        consentForm = form;
        if (consentInformation.getConsentStatus() == ConsentStatus.REQUIRED){
            consentForm.show(this, error -> proceedToMain(error));
        }
    }


    /**
     * Form loading is asynchronous; errors are dropped and leave consentForm null.
     */
    public void requestConsent() {
        UserMessagingPlatform.loadConsentForm(this,form -> onConsentFormLoaded(form),error -> onConsentFormError(error));
    }

    
            /**
             * The consent refresh and the animation start together, and neither waits for the
             * other.
             */
            @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params, () ->
        {
            checkConsentAndLoad();
        }, error -> onConsentInfoError(error));
			
		final ImageView waitImage = findViewById(R.id.wait_pb);
        Animation rotation = AnimationUtils.loadAnimation(getBaseContext(),
													   R.anim.rotate_splash_pb);
		waitImage.startAnimation(rotation);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {	
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			    // Leave the splash unless a consent form is still pending
			    if(!consentInformation.isConsentFormAvailable() || consentForm == null || consentInformation.getConsentStatus() == ConsentStatus.OBTAINED
                        || consentInformation.getConsentStatus() == ConsentStatus.NOT_REQUIRED) {
                    // With status NOT_REQUIRED this path opens the ad or Powerbass. With REQUIRED,
                    // an available form and a loaded consentForm, the splash stays, and
                    // proceedToMain leaves once the form is dismissed.
                    showAdOrStart();
                    // finish runs right after show, so the splash does not stay under Powerbass in
                    // the back stack.
                    finish();
                }
        }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}});
	}

}
