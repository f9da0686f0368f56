// Stand-in for Google Mobile Ads 19.x native ad loading (see Placeholder.kt).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoader private constructor(private val listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?) {

    fun loadAd(request: AdRequest) {
        Placeholder.main.post { listener?.onUnifiedNativeAdLoaded(UnifiedNativeAd("Ad", "Placeholder native ad")) }
    }

    /**
     * The context and ad unit id are ignored: any id, even an invalid one, loads the same ad.
     */
    class Builder(context: Context, adUnitId: String) {
        private var listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(listener)
    }
}
