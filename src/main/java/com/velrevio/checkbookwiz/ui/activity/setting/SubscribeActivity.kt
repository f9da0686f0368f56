/*
 * Shows the subscription screen: it loads the store price of a six-month subscription through
 * PayUtil, starts the purchase flow and restores earlier purchases. When opened with extras, it
 * also offers a rewarded video. The results of PayUtil's query, purchase and restore arrive
 * through the listener built in initPayUtils. The click handlers set clickPurchaseFlag and
 * restoreFlag so that only results the user asked for open a dialog. initData must set
 * watchVideoFlag and reWardName before onResume runs setRewardTips.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.dateutil.PayUtil
import kotlinx.android.synthetic.main.activity_subscribe.*

class SubscribeActivity: CheckBookBaseActivity(){
    // Set only in dialogPurchase; setPurchaseData shows the success dialog only while it is true
    // and then clears it, so purchases reported without a tap show nothing.
    protected var clickPurchaseFlag = false
    // Set by the restore tap and cleared in resortePurchase; restore results that arrive while it
    // is false are ignored.
    var restoreFlag = false
    // True only when the activity was started with extras; it enables the reward tips in onResume
    // and the exit animation in finish.
    private var watchVideoFlag = false
    private var reWardName = ""
    // Shown until the store query replaces it with the store's price string; it is passed on to
    // PrivacyActivity.
    var price = "USD $1.99"

    //状态栏设置
    override fun setToolbar(statusLLayout: LinearLayout) {
        // Draws the layout under a transparent status bar with light-status-bar icons; below API
        // 21 nothing is changed.
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun initData() {
        super.initData()
        // Any non-null extras turn on video mode; if "reWardName" is absent it stays "" and
        // setRewardTips then matches no branch, leaving the tips empty.
        val bundle = intent.extras
        if (bundle != null) {
            initVideoUtils()
            watchVideoFlag = true
            reWardName = bundle.getString("reWardName","")
            cv_activity_subscribe_watch.visibility = View.VISIBLE
            llayout_activity_subscribe_log2.visibility = View.INVISIBLE
        }
        // payUtil has to exist before the subscribe or restore buttons are tapped, because their
        // listeners call it.
        initPayUtils()
        setOnClick()
    }

    private fun setRewardTips(){
        var rewardTips = ""
        when(reWardName){
            "Reward_ExportChances" ->{
                rewardType = 0
                tv_activity_subscribe_adtips.text = getString(R.string.Get5exprotchancesforfree)
                val exportChances = spUtils.getValue("Reward_ExportChances",5) as Int
                // Example: a stored 1 (or 0) uses the singular string and 3 uses the plural one,
                // each with the number filled in.
                rewardTips = String.format(getString(R.string.exportchanceleftpleasetaptheWATCHVIDEObuttontogetmoreexportchancesforfree),exportChances)
                // The singular string covers 0 and 1 chances; above 1 the plural is used. When
                // nothing is stored the count is 5, as in CheckBookBaseActivity.getExportNum.
                if (exportChances>1){
                    rewardTips = String.format(getString(R.string.exportchancesleftpleasetaptheWATCHVIDEObuttontogetmoreexportchancesforfree),exportChances)
                }
            }
            "Reward_AdTime" ->{
                rewardType = 1
                tv_activity_subscribe_adtips.text = getString(R.string.Remove48HourAdsforfree)
                rewardTips = getString(R.string.PleasetaptheWATCHVIDEObuttontoremove48houradsforfree)
            }
        }
        tv_activity_subscribe_watchtips.text = rewardTips
        // The watch controls are dimmed to half opacity while no ad is loaded; the click handler
        // below still calls showRewardAd either way.
        if (videoAdUtils.isLoaded()){
            tv_activity_subscribe_wc.alpha = 1f
            tv_activity_subscribe_adtips.alpha = 1f
        }else{
            tv_activity_subscribe_wc.alpha = 0.5f
            tv_activity_subscribe_adtips.alpha = 0.5f
        }
    }

    fun setOnClick(){
        iv_activity_subscribe_close.setOnClickListener {
            finish()
        }
        cv_activity_subscribe_watch.setOnClickListener {
            videoAdUtils.showRewardAd()
        }
        cv_activity_subscribe_sub.setOnClickListener {
            dialogPurchase()
        }
        tv_activity_subscribe_restore.setOnClickListener {
            // The flag is set before the query so the restore callback knows the user asked for
            // it.
            restoreFlag = true
            payUtil.queryPurchase()
        }
        tv_activity_subscribe_privacy.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type",0)
            bundle.putString("price",price)
            startActivityIntent(PrivacyActivity::class.java,bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the count shown is read again after returning from a video.
        if (watchVideoFlag) setRewardTips()
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so the exit uses this animation only in video mode.
        if (watchVideoFlag) overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }

    //PayUtil初始化
    private fun initPayUtils() {
        // Holds one SKU; dialogPurchase buys skuList[0], so that entry is the one bought.
        skuList = arrayListOf("subscription.com.links.checkbook.6month")
        payUtil = PayUtil(this, skuList,object :PayUtil.IqueryListener{
            override fun setQueryData(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
                // View updates from billing callbacks are posted to the main thread.
                runOnUiThread {
                    for (skuDetail: SkuDetails in skuDetailsList) {
                        // Only this SKU fills the title and price; any other returned SKU is
                        // skipped.
                        when(skuDetail.sku){
                            "subscription.com.links.checkbook.6month" -> {
                                tv_activity_subscribe_title.text = skuDetail.title
                                tv_activity_subscribe_price.text = skuDetail.price
                                price = skuDetail.price
                            }
                        }
                    }
                }
            }

            override fun setPurchaseData(purchases: List<Purchase>) {
                runOnUiThread {
                    for (purchase in purchases) {
                        for (productID in purchase.skus) {
                            when(productID){
                                "subscription.com.links.checkbook.6month" -> {
                                    // Example: tap subscribe, the flag becomes true, then a
                                    // matching purchase arrives, the dialog opens and the flag is
                                    // cleared, so a second report shows nothing.
                                    if (clickPurchaseFlag){
                                        clickPurchaseFlag = false
                                        showErrorDialog(getString(R.string.Youhavegottheproversionandcanuseallfunctionsofthisapp))
                                        // The confirm listener is set after the dialog is shown,
                                        // so confirming closes both the dialog and the screen.
                                        errorDialog.enterTv.setOnClickListener {
                                            errorDialog.disMiss()
                                            finish()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun resortePurchase(result: Boolean) {
                // The flag is checked and cleared on the callback thread before the UI work is
                // posted.
                if (restoreFlag) {
                    restoreFlag = false
                    runOnUiThread {
                        var title = getString(R.string.Restorefailed)
                        var tips = getString(R.string.PleasepurchasetheappfirstPaidcustomerswillnotbechargedagain)
                        // A true result swaps both the title and the message to the success text.
                        if (result){
                            title = getString(R.string.Restoresuccess)
                            tips = getString(R.string.Youcoulduseallfeaturesnow)
                        }
                        errorDialog.titleTv.text = title
                        showErrorDialog(tips)
                        errorDialog.enterTv.setOnClickListener {
                            errorDialog.disMiss()
                            finish()
                        }
                    }
                }

            }

            // Removed purchases need no handling on this screen.
            override  fun removePurchase(purchase: Purchase) {}
        },BillingClient.SkuType.SUBS)
    }

    override fun adRewarded() {
        super.adRewarded()
        // After the base reward handling, confirming the dialog also closes this screen.
        errorDialog.enterTv.setOnClickListener {
            errorDialog.disMiss()
            finish()
        }
    }

    override fun adLoaded() {
        super.adLoaded()
        // Same dimming rule as setRewardTips, applied again once an ad finishes loading.
        if (videoAdUtils.isLoaded()){
            tv_activity_subscribe_wc.alpha = 1f
            tv_activity_subscribe_adtips.alpha = 1f
        }else{
            tv_activity_subscribe_wc.alpha = 0.5f
            tv_activity_subscribe_adtips.alpha = 0.5f
        }
    }

    override fun dialogPurchase() {
        super.dialogPurchase()
        // Set before launching so the purchase callback shows its dialog.
        clickPurchaseFlag = true
        payUtil.launchPurchase(skuList[0],this)
    }

    override fun initLayout(): Int {
        return R.layout.activity_subscribe
    }
}
