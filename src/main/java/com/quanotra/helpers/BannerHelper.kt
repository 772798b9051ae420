/*
 * Loads an anchored adaptive banner into a RelativeLayout holder and controls its lifecycle.
 * loadBannerInContainer resumes an existing child if there is one; otherwise it sizes the holder
 * from getBannerAdSize, creates an AdView, requests an ad and slides the banner in once it loads.
 * The other methods act only on the holder's first child, and only when it is an AdView, so
 * callers pass the same holder through resume, pause and destroy.
 */
package com.quanotra.helpers

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

object BannerHelper {

    fun loadBannerInContainer(bannerHolder: RelativeLayout, bannerPlacement: String) {
        // If the container already has a banner, just resume it
        if (bannerHolder.childCount != 0) {
            // Any existing child is treated as the banner; resumeBanner itself checks that the
            // child is an AdView.
            resumeBanner(bannerHolder)
            return
        }
        
        // Give the holder the banner's height when it is known
        val adSize = getBannerAdSize(bannerHolder)
        // Reserving the height before the ad arrives keeps the layout from jumping; this is
        // skipped when the size is null or the height is not positive.
        adSize?.getHeightInPixels(bannerHolder.context)?.takeIf { it > 0 }?.let { height ->
            bannerHolder.layoutParams.height = height
        }

        // Create a new ad view
        val adView = AdView(bannerHolder.context).apply {
            this.adUnitId = bannerPlacement
            // The size is computed again from the same holder and display, so it matches the
            // height set above.
            getBannerAdSize(bannerHolder)?.let { setAdSize(it) }
        }


        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        bannerHolder.addView(adView)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Posting waits until after a layout pass, so adView.height is measured before the
                // slide-in reads it.
                adView.post {
                    // Start the animation when the banner is ready to be shown
                    animateBannerSlideIn(bannerHolder)
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Nothing to do when the banner fails to load
            }
        }
    }

    private fun getBannerAdSize(bannerHolder: RelativeLayout?): AdSize? {
        return bannerHolder?.let {
            val displayMetrics = DisplayMetrics()
            // API 30 and above read real metrics from the context's display; older versions use
            // the WindowManager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bannerHolder.context?.display?.let { it.getRealMetrics(displayMetrics) }
            } else {
                val windowManager = bannerHolder.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(displayMetrics)
            }
            val windowDensity = displayMetrics.density
            // The width is 0 before the holder is laid out, so the full screen width is used
            // instead.
            val adWidthPixels = if (bannerHolder.width == 0) {
                displayMetrics.widthPixels.toFloat()
            } else {
                bannerHolder.width.toFloat()
            }
            // The width is converted to dp; for example, 1080 px at density 2.75 gives 392 dp.
            val adWidth = (adWidthPixels / windowDensity).toInt()
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(bannerHolder.context, adWidth)
        }
    }

    /**
     * Animates the banner from 0 to its full height (sliding up)
     */
    fun animateBannerSlideIn(bannerContainer: RelativeLayout) {
        if (bannerContainer.childCount > 0 && bannerContainer.getChildAt(0) is AdView) {
            val adView = bannerContainer.getChildAt(0) as AdView

            // Each frame writes the animated value into the AdView's layout height and requests a
            // layout, growing it from 0 to its measured height.
            val anim = ValueAnimator.ofInt(0, adView.height).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    val layoutParams = adView.layoutParams
                    layoutParams.height = value
                    adView.requestLayout()
                }
            }

            // The AnimatorSet carries the interpolator; its duration is left at the default.
            AnimatorSet().apply {
                interpolator = AccelerateDecelerateInterpolator()
                play(anim)
                start()
            }
        }
    }

    fun resumeBanner(container: RelativeLayout) {
        if (container.childCount > 0 && container.getChildAt(0) is AdView) {
            val adView = container.getChildAt(0) as AdView
            adView.resume()
        }
    }

    fun pauseBanner(container: RelativeLayout) {
        if (container.childCount > 0 && container.getChildAt(0) is AdView) {
            val adView = container.getChildAt(0) as AdView
            adView.pause()
        }
    }

    fun destroyBanner(container: RelativeLayout) {
        if (container.childCount > 0 && container.getChildAt(0) is AdView) {
            val adView = container.getChildAt(0) as AdView
            adView.destroy()
            // Clearing the holder makes the next loadBannerInContainer create a fresh banner
            // instead of resuming the destroyed one.
            container.removeAllViews()
        }
    }
}
