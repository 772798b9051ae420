package com.quanotra.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.quanotra.NativeWallpaperApplication
import com.quanotra.R

/** Loads and shows app open ads. */
class AppOpenManager :
    Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private var appOpenAd: AppOpenAd? = null
    private var currentActivity: Activity? = null

    private var onAdClosedCallback: (() -> Unit)? = null
    private var onAdLoadedCallback: (() -> Unit)? = null

    private val loadCallback: AppOpenAd.AppOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

        /**
         * Called when an app open ad has loaded.
         *
         * @param ad the loaded app open ad.
         */
        override fun onAdLoaded(ad: AppOpenAd) {
            appOpenAd = ad
            onAdLoadedCallback?.invoke()
        }

        /**
         * Called when an app open ad has failed to load.
         *
         * @param loadAdError the error.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Handle the error.
            onAdClosedCallback?.invoke()
            // On failure, both callbacks run, so callers waiting on either one still continue.
            onAdLoadedCallback?.invoke()
            Log.e(LOG_TAG, "onAdFailedToLoad: ${loadAdError.responseInfo} ")
        }
    }

    fun setOnAdLoadedCallback(callback: () -> Unit) {
        onAdLoadedCallback = callback
    }

    /**
     * True from onAdShowedFullScreenContent until dismissal; this blocks a second show.
     */
    private var isShowingAd = false

    fun fetchAd() {
        // Only one ad is held, so no new load starts while one is available.
        if (isAdAvailable()) {
            return
        }
        val request = getAdRequest()
        AppOpenAd.load(
            NativeWallpaperApplication.INSTANCE, NativeWallpaperApplication.INSTANCE.getString(R.string.admob_app_open), request,
            loadCallback
        )
    }

    /**
     * Creates and returns ad request.
     */
    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Checks whether an ad has been loaded.
     */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    /**
     * Shows the ad if one is loaded and none is showing, otherwise loads one.
     */
    fun showIfAvailable(activity: Activity) {
        // With no ad, or one already on screen, nothing shows now; a load starts instead.
        if (appOpenAd != null && !isShowingAd) {
            // The callback is attached before show so that dismissal clears the ad.
            appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
            appOpenAd?.show(activity)
        } else {
            fetchAd()
        }
    }

    /**
     * Sets the callback to be invoked when the ad is closed.
     */
    fun setAdClosedCallback(onAdClosedCallback: (() -> Unit)?) {
        this.onAdClosedCallback = onAdClosedCallback
    }

    /**
     * Creates a full screen content callback.
     */
    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            /** Called when fullscreen content is dismissed. */
            override fun onAdDismissedFullScreenContent() {

                // An ad is single-use. Clearing it lets the next showIfAvailable load a fresh one
                // before the caller resumes.
                isShowingAd = false
                appOpenAd = null
                onAdClosedCallback?.invoke()
            }

            override fun onAdShowedFullScreenContent() {
                isShowingAd = true
            }
        }

    /**
     * Constructing an instance registers for activity and process lifecycle events and starts the
     * first load, so NativeWallpaperApplication.INSTANCE must already be set.
     */
    init {
        // Register callbacks for application lifecycle events.
        NativeWallpaperApplication.INSTANCE.registerActivityLifecycleCallbacks(this)
        // Register lifecycle observer for ProcessLifecycleOwner.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        fetchAd()
    }

    /** ActivityLifecycleCallback methods. */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                   // not used
    }

    /**
     * Tracks the most recently started or resumed activity.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
               // not used
    }

    override fun onActivityPaused(activity: Activity) {
               // not used
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
                    // not used
    }

    override fun onActivityDestroyed(activity: Activity) {
        // not used
    }
}
