// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls,
// answering like the SDK's test mode, every callback posted to the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** What the interstitial, app-open and rewarded ads share in this stand-in. */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad, runs the reward if there is one, then dismisses it. */
    protected void present(Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
