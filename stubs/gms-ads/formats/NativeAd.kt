// Stand-in for Google Mobile Ads 19.x unified native ads (see ../Placeholder.kt).
package com.google.android.gms.ads.formats

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.Placeholder

class UnifiedNativeAd(val headline: String, val body: String) {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

/** Where the ad's main image or video goes; filled by UnifiedNativeAdView.setNativeAd. */
class MediaView(context: Context) : FrameLayout(context)

class UnifiedNativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var bodyView: View? = null
    var mediaView: MediaView? = null

    fun setNativeAd(ad: UnifiedNativeAd) {
        // The media view gets the headline as text instead of the ad's image or video.
        mediaView?.addView(Placeholder.view(context, ad.headline),
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
