/*
 * Covers the activity's content area with a loading overlay during a countdown, then hands control
 * to the app-open ad manager. loadAppOpen must run first, because it sets the activity, views and
 * timer that every other method reads. Each timer tick writes a percentage to the progress text.
 * When the countdown ends, the overlay is removed once the ad closes or loads, and listeners are
 * told loading finished. onStop removes the overlay and notifies listeners at once, while onPause
 * cancels the countdown.
 */
package com.quanotra.helpers

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.quanotra.NativeWallpaperApplication
import com.quanotra.R

class LoadingManager {
    private val handler = Handler()

    private lateinit var timer: CountDownTimer
    private lateinit var interstitialAD: InterstitialAd

    private lateinit var activity: Activity

    internal lateinit var rootView: ViewGroup

    private lateinit var progressTv: TextView
    private var loaderIv: ImageView? = null
    lateinit var loadingScreen: View

    var maxTime: Long = 0
    private var isPaused = false

    fun addLoadingScreenListener(loadingScreenListener: LoadingScreenListener) {
        loadingScreenListeners.add(loadingScreenListener)
    }

    interface LoadingScreenListener {
        fun loadingFinished()
    }

    private val loadingScreenListeners = ArrayList<LoadingScreenListener>()

    /**
     * Replaces the global app-open manager with a fresh instance before building the overlay, so
     * the countdown's finish uses the new one.
     */
    fun loadAppOpen(newActivity: Activity) {
        // The previous manager is let go of, so that it no longer holds its screen's views.
        NativeWallpaperApplication.appOpenManager?.let {
            NativeWallpaperApplication.INSTANCE.unregisterActivityLifecycleCallbacks(it)
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        NativeWallpaperApplication.appOpenManager = AppOpenManager()

        activity = newActivity
        loadingScreen = View.inflate(activity, R.layout.loading, null)
        isPaused = false

        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView.addView(loadingScreen)

        progressTv = activity.findViewById(R.id.progres)

        maxTime = activity.resources.getInteger(R.integer.loadingScreenMaxWaitTimeMillis).toLong()

        // Ticks every 650 ms across maxTime, which comes from an integer resource.
        timer = object : CountDownTimer(maxTime, 650) {
            override fun onFinish() {
                // If no app-open manager exists at finish, the overlay stays and no listener is
                // notified.
                if (NativeWallpaperApplication.appOpenManager != null) {
                    NativeWallpaperApplication.appOpenManager!!.showIfAvailable(activity)
                    // The overlay stays until the ad is closed, or until an ad that was not ready yet
                    // loads, but listeners are notified right after showIfAvailable without waiting
                    // for that.
                    NativeWallpaperApplication.appOpenManager!!.setAdClosedCallback {
                        rootView.removeView(
                            loadingScreen
                        )
                    }
                    NativeWallpaperApplication.appOpenManager!!.setOnAdLoadedCallback { rootView.removeView(loadingScreen) }

                    for (loadingScreenListener in loadingScreenListeners) {
                        loadingScreenListener.loadingFinished()
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Example: with maxTime 5000 and 2000 ms left, (5000 - 2000) / 5000 * 100 gives
                // 60, shown as "60/100%".
                var progress = ((maxTime - millisUntilFinished).toFloat() / maxTime * 100).toInt()
                // Shows 100 once fewer than 500 ms remain, since no tick is guaranteed to land
                // exactly at zero.
                val progressText = (if (millisUntilFinished < 500) 100.toString() else progress.toString()) + "/100%"
                progressTv.text = progressText
            }
        }

        timer.start()
    }

    /**
     * Needs loadAppOpen to have run, because rootView and loadingScreen are lateinit.
     */
    fun onStop() {
        rootView.removeView(loadingScreen)
        for (loadingScreenListener in loadingScreenListeners) {
            loadingScreenListener.loadingFinished()
        }
    }

    /**
     * Cancelling stops both ticks and onFinish, and onResume only clears the flag without
     * restarting the timer.
     */
    fun onPause() {
        isPaused = true
        timer.cancel()
        handler.removeCallbacks(showStartInterstitialRunnable)
    }

    fun onResume() {
        isPaused = false
    }

    /**
     * A finishing or paused activity gets the overlay removed and listeners notified instead of an
     * interstitial.
     */
    private val showStartInterstitialRunnable: () -> Unit = {
        if (activity.isFinishing || isPaused) {
            rootView.removeView(loadingScreen)
            for (loadingScreenListener in loadingScreenListeners) {
                loadingScreenListener.loadingFinished()
            }
        } else {
            interstitialAD.show(activity)
        }
    }
}
