/*
 * Keeps at most one loaded AdMob interstitial in a process-wide singleton and shows it on request.
 * load starts a request unless an ad is already held or a request is in flight. showInterstitial
 * shows the held ad and reloads after it is dismissed; when none is ready, it starts a load and
 * returns false. mInterstitialAd, isLoading and interstitialId are shared by both paths and by the
 * ad callbacks.
 */
package com.quanotra.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitialHelper {
    private static final String TAG = "InterstitialManager";
    private static AdMobInterstitialHelper INSTANCE = null;

    private AdMobInterstitialHelper() {
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized AdMobInterstitialHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdMobInterstitialHelper();
        }
        return INSTANCE;
    }

    public interface InterstitialListener {
        void onInterstitialAdDismissedFullScreenContent();

        void onInterstitialAdFailedToShowFullScreenContent();
    }

    private InterstitialAd mInterstitialAd;
    private boolean isLoading = false;
    private String interstitialId = "";

    public void load(Context context, String interstitialId) {
        // The id is stored before the guard, so reloads after a dismissal use the most recently
        // passed id even when this call loads nothing.
        this.interstitialId = interstitialId;
        if (mInterstitialAd != null || isLoading) {
            return;
        }
        // Set before the request, so calls that arrive while it runs return at the guard instead
        // of starting a second one.
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, interstitialId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                isLoading = false;
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                isLoading = false;
                // Clearing the flag lets the next load or showInterstitial call retry.
                mInterstitialAd = null;
            }
        });
    }


    /**
     * Returns true only when a loaded ad was handed to show; a null listener is allowed.
     */
    public boolean showInterstitial(Activity activity, InterstitialListener listener) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    if (listener != null) {
                        listener.onInterstitialAdDismissedFullScreenContent();
                    }
                    // Loading here means a later showInterstitial can find an ad ready.
                    load(activity, interstitialId);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show. Error: " + adError.getMessage());
                    // This path neither clears mInterstitialAd nor starts a load.
                    if (listener != null) {
                        listener.onInterstitialAdFailedToShowFullScreenContent();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
            mInterstitialAd.show(activity);
            return true;
        } else {
            // With no ad ready, the call only starts a load, so the caller goes on without an ad
            // this time.
            load(activity, interstitialId);
            return false;
        }
    }
}
