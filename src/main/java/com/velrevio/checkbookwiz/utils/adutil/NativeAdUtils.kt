/*
 * Loads a native ad and builds its view in code: a vertical column with the headline, optionally
 * the body and optionally a media view, wrapped in a UnifiedNativeAdView and put into frameLayout
 * in place of whatever it held. The listener, if set by then, hears true after each ad is placed,
 * so setListener has to come before the load finishes.
 */
package com.velrevio.checkbookwiz.utils.adutil

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.velrevio.checkbookwiz.constant.Constants

/**
 * Loads one native ad into [frameLayout]; [heightPx] is the height of the ad view (0 = wrap).
 */
class NativeAdUtils(var context: Context, var frameLayout: FrameLayout, var heightPx: Float = 0f) {

    /**
     * Null until setListener; after that it is told only of ads that were placed.
     */
    private var listener: LoadListener? = null

    /** A list-row ad: the headline, and with [flag] also the body line. */
    fun getAdLoader(flag: Boolean = false) {
        load(flag, false)
    }

    /** A larger ad with its media (report page). */
    fun getMediaAdLoader() {
        load(true, true)
    }

    private fun load(showBody: Boolean, showMedia: Boolean) {
        // Each call builds a new loader, so every call requests a fresh ad.
        AdLoader.Builder(context, Constants.NativeAdID)
            .forUnifiedNativeAd { ad -> showAd(ad, showBody, showMedia) }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun showAd(ad: UnifiedNativeAd, showBody: Boolean, showMedia: Boolean) {
        val adView = UnifiedNativeAdView(context)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val headlineTv = TextView(context)
        headlineTv.text = ad.headline
        content.addView(headlineTv)
        adView.headlineView = headlineTv
        if (showBody) {
            val bodyTv = TextView(context)
            bodyTv.text = ad.body
            content.addView(bodyTv)
            adView.bodyView = bodyTv
        }
        if (showMedia) {
            val mediaView = MediaView(context)
            // Height 0 with weight 1 lets the media take the space left under the text.
            content.addView(mediaView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            adView.mediaView = mediaView
        }
        adView.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The asset views are registered before setNativeAd so the SDK can tie the ad to them.
        adView.setNativeAd(ad)
        frameLayout.removeAllViews()
        // heightPx is truncated to whole pixels, so 180.7 becomes 180; 0 or less wraps the
        // content.
        frameLayout.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            if (heightPx > 0) heightPx.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT))
        listener?.sucessAble(true)
    }

    fun setListener(loadListener: LoadListener) {
        listener = loadListener
    }

    interface LoadListener {
        fun sucessAble(flag: Boolean)
    }
}
