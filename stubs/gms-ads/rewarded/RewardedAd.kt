// Stand-in for Google Mobile Ads 19.x rewarded ads (see ../Placeholder.kt): showing a loaded ad
// reports the reward at once; closing the placeholder reports the close.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.Placeholder

interface RewardItem {
    val type: String
    val amount: Int
}

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(errorCode: Int) {}
}

class RewardedAd(private val context: Context, private val adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        Placeholder.main.post {
            isLoaded = true
            callback.onRewardedAdLoaded()
        }
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) return
        isLoaded = false
        Placeholder.fullScreen(activity, "Rewarded ad") { callback.onRewardedAdClosed() }
        callback.onRewardedAdOpened()
        // The reward is always 1 of type reward. Real rewards carry the type and amount set for
        // the ad unit.
        callback.onUserEarnedReward(object : RewardItem {
            override val type = "reward"
            override val amount = 1
        })
    }
}
