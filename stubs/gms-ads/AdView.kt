// Stand-in for Google Mobile Ads 19.x banner and interstitial (see Placeholder.kt).
package com.google.android.gms.ads

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/** A banner: loading puts a placeholder of the ad size into the view. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        Placeholder.main.post {
            isLoading = false
            removeAllViews()
            // A missing adSize falls back to 50 dp, and adUnitId is never checked. The real AdView
            // throws when either is unset at loadAd.
            val height = ((adSize?.height ?: 50) * resources.displayMetrics.density).toInt()
            addView(Placeholder.view(context, "Ad"), LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
            adListener?.onAdLoaded()
        }
    }
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Placeholder.main.post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    /** Shows the loaded ad once; closing it reports onAdClosed. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Placeholder.fullScreen(context, "Interstitial ad") { adListener?.onAdClosed() }
        adListener?.onAdOpened()
    }
}
