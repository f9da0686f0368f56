/*
 * Shows the in-app purchase settings screen for two products: the ads id and the export id.
 * initView sets up the title bar and row click handlers, then builds skuList and a PayUtil with a
 * listener. Row taps call launchPurchase with one id; restore calls queryPurchase; reset calls
 * consumeTestCommodity. Listener results are moved onto the UI thread. Query results fill each
 * row's label with title and price. Purchase results put a check image on owned rows and, after a
 * tap, show one already-owned dialog.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.graphics.Color
import android.view.View

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.dateutil.PayUtil

import kotlinx.android.synthetic.main.activity_purchase.*

class PurchaseActivity: CheckBookBaseActivity() {

    override fun initData() {
        super.initData()

    }

    override fun initView() {
        initTitle()
        // Runs after initTitle, but the click handlers read skuList and payUtil only when tapped,
        // so they use the values set here.
        initPayUtils()
    }

    override fun initLayout(): Int {
        return R.layout.activity_purchase
    }
    private fun initTitle() {
        titleright_iv.visibility = View.GONE
        titletoolbar_tv.text = getString(R.string.InAppPurchase)
        titleleft_tv.text = getString(R.string.Settings)
        titleleft_iv.setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_llayout.setOnClickListener {
            finish()
        }

        // The index must match the order in skuList, so 0 is the ads id. clickFlag marks that the
        // next purchase result follows a tap, so only that result shows a dialog.
        sv_purchase_sku.setOnClickListener {
            clickFlag = true
            payUtil.launchPurchase(skuList[0], this)
        }
        sv_purchase_sku1.setOnClickListener {
            clickFlag = true
            payUtil.launchPurchase(skuList[1], this)
        }
        cv_purchase_restore.setOnClickListener {
            payUtil.queryPurchase()
        }
        // Nothing on screen is updated here.
        cv_purchase_reset.setOnClickListener {
            payUtil.consumeTestCommodity()
        }
    }

    private fun initPayUtils() {
        skuList = arrayListOf("com.velrevio.checkbookwiz.ads", "com.velrevio.checkbookwiz.export")
        payUtil  = PayUtil(this,skuList,object : PayUtil.IqueryListener{
            override fun setPurchaseData(purchases: List<Purchase>) {
                runOnUiThread(object : Runnable{
                    override fun run() {
                        // Each id in each purchase is checked. If one result holds both ids after
                        // a tap, the first match shows its dialog and clears clickFlag, so the
                        // second only gets its check image.
                        purchases.forEach{
                            it.skus.forEach {
                                when(it){
                                    "com.velrevio.checkbookwiz.ads" -> {
                                        sv_purchase_sku.setRightImg(getDrawable(R.drawable.cell_right_select2x)!!)
                                        if(clickFlag){
                                            clickFlag = false
                                            showErrorDialog(getString(R.string.YouhavealreadyownedRemoveAdsfeature))
                                        }
                                    }
                                    "com.velrevio.checkbookwiz.export" -> {
                                        sv_purchase_sku1.setRightImg(getDrawable(R.drawable.cell_right_select2x)!!)
                                        if(clickFlag){
                                            clickFlag = false
                                            // Only the export branch calls initErrorDialog before
                                            // showing the dialog.
                                            initErrorDialog()
                                            showErrorDialog(getString(R.string.YouhavealreadyownedExportDatamodule))
                                        }
                                    }
                                }
                            }

                        }
                    }
                })

            }

            override fun setQueryData(billingResult: BillingResult,skuDetailsList: List<SkuDetails>) {
                runOnUiThread(object : Runnable{
                    override fun run() {
                        // For example, a title and price give a label of the title, three spaces,
                        // then the price. Any other id is ignored.
                        skuDetailsList.forEach {skuDetails ->
                            when(skuDetails.sku){
                                "com.velrevio.checkbookwiz.ads" -> {
                                    sv_purchase_sku.setLeftText(skuDetails.title +"   "+skuDetails.price)
                                }
                                "com.velrevio.checkbookwiz.export" -> {
                                    sv_purchase_sku1.setLeftText(skuDetails.title +"   "+skuDetails.price)
                                }
                            }
                        }
                    }
                })
            }

            // Removal and restore results change nothing on this screen.
            override fun removePurchase(purchase: Purchase) {
            }
            override fun resortePurchase(result: Boolean) {
            }
        })
    }
}
