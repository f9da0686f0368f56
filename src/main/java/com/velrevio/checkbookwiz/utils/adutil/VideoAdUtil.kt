/*
 * Wraps a Google Mobile Ads rewarded video for one Activity. Construction starts loading an ad,
 * and showRewardAd plays it only once it has loaded. A failed load triggers another load through
 * getVideoAd, and closing a shown ad loads a fresh one. An optional listener, set through
 * setAdSucessable, is told when an ad finishes loading and when the user earns a reward.
 */
package com.velrevio.checkbookwiz.utils.adutil

import android.app.Activity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.utils.LogUtils

class VideoAdUtil(mActivity: Activity) {

    var TAG: String = javaClass.name
    /**
     * Replaced on every reload, so showRewardAd and isLoaded always act on the newest ad object.
     */
    private lateinit var mRewardedAd: RewardedAd
    lateinit var adLoadCallback: RewardedAdLoadCallback
    lateinit var sucessable: AdSucessable
    lateinit var activity: Activity

    init {
        activity = mActivity
        mRewardedAd = getVideoAd()
    }

    private fun getVideoAd(): RewardedAd {
        LogUtils.d(TAG, "videoUtils")
        var rewardedAd = RewardedAd(activity, "ca-app-pub-0000000000000000/0000000000")
        adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // Ad successfully loaded.
                LogUtils.d(TAG, "loaded")
                // The listener is optional; this check avoids UninitializedPropertyAccessException
                // if an ad loads before setAdSucessable is called.
                if (this@VideoAdUtil::sucessable.isInitialized) {
                    sucessable.adLoaded()
                }
            }

            override fun onRewardedAdFailedToLoad(adError: Int) {
                // Ad failed to load; retry while the shared attempt counter is below 30.
                LogUtils.d(TAG, "FailedToLoad")
                // The counter lives in Constants, so retries are shared across instances: at 29
                // one more load runs, and at 30 loading stops retrying.
                if (Constants.getVideoNum.toInt() < 30) {
                    Constants.getVideoNum = Constants.getVideoNum.toInt() + 1
                    // Assigned inside the callback, so mRewardedAd moves to the new ad even though
                    // the outer getVideoAd call already returned the failed one.
                    mRewardedAd = getVideoAd()
                }
            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
        return rewardedAd
    }

    fun showRewardAd() {
        // Calling this before loading finishes does nothing and reports no error.
        if (mRewardedAd.isLoaded) {
            val adCallback = object : RewardedAdCallback() {
                override fun onRewardedAdOpened() {
                    LogUtils.d(TAG, "Opened")
                }

                override fun onRewardedAdClosed() {
                    // A rewarded ad can be shown only once, so a new one is loaded for the next
                    // call.
                    mRewardedAd = getVideoAd()
                }

                override fun onUserEarnedReward(reward: RewardItem) {
                    LogUtils.d(TAG, "Reward")
                    if (this@VideoAdUtil::sucessable.isInitialized) {
                        sucessable.adRewarded()
                    }
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    LogUtils.d(TAG, "Failed")
                }
            }
            mRewardedAd.show(activity, adCallback)
        }
    }

    fun isLoaded(): Boolean {
        return mRewardedAd.isLoaded
    }

    interface AdSucessable {
        fun adRewarded()
        fun adLoaded()
    }

    fun setAdSucessable(adSucessable: AdSucessable) {
        sucessable = adSucessable
    }

}
