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

/**
 * Launch screen that starts the consent check and rotates an image. When the animation ends it
 * opens Powerbass, going through the interstitial when one has loaded.
 */
public class Splash extends AppCompatActivity
{
    private InterstitialAd interstitialAd;

    private e1.c_2 consentInformation;
    private e1.b_2 consentForm;

    private static void onConsentInfoError(e1.e_2 error) {
    }

    /**
     * Runs only from the consent-info success callback set in onCreate.
     */
    private void checkConsentAndLoad() {
        if (consentInformation.a()) {
            requestConsent();
        }

        if(consentInformation.c() == 1 || consentInformation.c() == 3) {
            loadInterstitialAd();
        }
    }

    private static void onConsentFormError(e1.e_2 error) {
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
                                        interstitialAd = null;
                                    }
                                });
                    }
                });
    }

    
    /**
     * The error argument is ignored, so Powerbass opens whatever the form reports.
     */
    private void proceedToMain(e1.e_2 error) {
        startActivity(new Intent(getApplicationContext(), Powerbass.class));
        finish();
    }

    private void onConsentFormLoaded(e1.b_2 form) {
        consentForm = form;
        if (consentInformation.c() == 2){
            consentForm.a(this, p0 -> proceedToMain(p0));
        }
    }


    public void requestConsent() {
        e1.f_2.b(this,form -> onConsentFormLoaded(form),p0 -> onConsentInfoError(p0));
    }

    
            @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        e1.d_2 params = new e1.d_2.a_2()
                .b(false)
                .a();

        // This is assigned before the animation starts, so onAnimationEnd never sees a null
        // consentInformation.
        consentInformation = e1.f_2.a(this);
        consentInformation.b(this, params, () ->
        {
            checkConsentAndLoad();
        }, p0 -> onConsentFormError(p0));
			
		final ImageView splas = findViewById(R.id.wait_pb);
        Animation animFadein = AnimationUtils.loadAnimation(getBaseContext(),
													   R.anim.rotate_splash_pb);
		splas.startAnimation(animFadein);
		animFadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation p1) {	
			}

			@Override
			public void onAnimationEnd(Animation p1) {
			    // Leave the splash unless a consent form is still pending
			    if(!consentInformation.a() || consentForm == null || consentInformation.c() == 3
                        || consentInformation.c() == 1) {
                    // When this test fails, the splash is left only through proceedToMain, called
                    // from the form shown in onConsentFormLoaded.
                    showAdOrStart();
                    finish();
                }
        }

			@Override
			public void onAnimationRepeat(Animation p1) {
			}});
	}

}
