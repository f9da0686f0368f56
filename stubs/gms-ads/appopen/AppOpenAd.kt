// Stand-in for Google Mobile Ads 19.x app-open ads (see ../Placeholder.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.Placeholder

class AppOpenAd private constructor() {

    /**
     * Each call shows the ad again, where a real app-open ad is used up by one show.
     */
    fun show(activity: Activity, callback: FullScreenContentCallback) {
        Placeholder.fullScreen(activity, "App open ad") { callback.onAdDismissedFullScreenContent() }
        callback.onAdShowedFullScreenContent()
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAppOpenAdLoaded(ad: AppOpenAd) {}
        open fun onAppOpenAdFailedToLoad(errorCode: Int) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            Placeholder.main.post { callback.onAppOpenAdLoaded(AppOpenAd()) }
        }
    }
}
