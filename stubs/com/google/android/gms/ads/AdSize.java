// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls,
// answering like the SDK's test mode, every callback posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The height of an anchored banner, in dp. */
    private static final int BANNER_HEIGHT = 50;

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }

    public int getHeightInPixels(Context context) {
        return Math.round(BANNER_HEIGHT * context.getResources().getDisplayMetrics().density);
    }
}
