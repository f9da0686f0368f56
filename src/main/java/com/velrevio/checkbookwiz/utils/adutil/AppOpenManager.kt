/*
 * Loads one app-open ad when constructed and shows it over the current activity, either as soon as
 * it loads while the welcome screen still waits or when the app comes back to the foreground.
 * Lifecycle callbacks track the current activity and how many activities are started.
 * Constants.isShowingOpenAd and Constants.welcomeAdFlag are shared with the welcome screen. Once
 * an ad is dismissed it is dropped and the next one is fetched.
 */
package com.velrevio.checkbookwiz.utils.adutil

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.utils.SystemUtil

/**
 * The app-open ad: loaded at process start and shown on the welcome screen (which waits while
 * Constants.isShowingOpenAd) and whenever the app comes back to the foreground. Not shown when
 * the ads or subscription purchase is owned, nor inside the 48 h reward window.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var currentActivity: Activity? = null
    /**
     * Activities started but not yet stopped; 0 means the app is in the background.
     */
    private var startedNum = 0

    init {
        // a new process: no ad showing yet, the welcome screen's one still to come
        Constants.isShowingOpenAd = false
        Constants.welcomeAdFlag = true
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        // Only one ad is held at a time, and none is loaded while ads are removed.
        if (appOpenAd != null || adsRemoved()) return
        AppOpenAd.load(application, Constants.OPENAD_ID, AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // the welcome screen is still waiting for it
                    if (Constants.welcomeAdFlag) showAdIfAvailable()
                }
            })
    }

    private fun showAdIfAvailable() {
        val ad = appOpenAd
        val activity = currentActivity
        // Skips when an ad is already on screen, nothing is loaded yet, no activity is known or
        // ads are removed; a skipped show keeps the ad for the next return to the foreground.
        if (Constants.isShowingOpenAd || ad == null || activity == null || adsRemoved()) return
        ad.show(activity, object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Constants.isShowingOpenAd = true
            }

            override fun onAdDismissedFullScreenContent() {
                // An app-open ad shows once, so it is dropped before the next is loaded.
                appOpenAd = null
                Constants.isShowingOpenAd = false
                // the welcome screen has had its ad; the next one waits for a return to the app
                Constants.welcomeAdFlag = false
                fetchAd()
            }
        })
    }

    /**
     * Reward_Time holds the end of the reward window in epoch milliseconds, so a value later than
     * now means the window is still open.
     */
    private fun adsRemoved(): Boolean =
        SystemUtil.getADFlag(Constants.SKU_AD, application) || SystemUtil.getADFlag(Constants.SKU_SUBS, application) ||
                application.getSharedPreferences(application.packageName, 0).getLong(Constants.Reward_Time, 0) > System.currentTimeMillis()

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        // back in the foreground after every screen had stopped
        if (startedNum++ == 0) showAdIfAvailable()
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        startedNum--
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the one held, so a newer activity that
        // started earlier is kept.
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
