// Stand-in for Google Mobile Ads 19.x: requests, sizes, listeners, MobileAds (see Placeholder.kt).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    /**
     * The context is ignored, so the height is the same in either orientation and on any screen,
     * unlike the real SDK.
     */
    companion object {
        /** A banner as wide as [width] dp, 15% of it high, between 50 and 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, (width * 15 / 100).coerceIn(50, 90))
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLeftApplication() {}
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdShowedFullScreenContent() {}
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Placeholder.main.post { listener.onInitializationComplete(InitializationStatus()) }
    }
}
