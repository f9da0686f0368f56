// Stand-in for Google Mobile Ads 19.x initialization types (see ../Placeholder.kt).
package com.google.android.gms.ads.initialization

/**
 * Carries no adapter statuses, unlike the real class.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
