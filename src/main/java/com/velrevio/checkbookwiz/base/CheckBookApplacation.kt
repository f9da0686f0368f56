/*
 * Application class that prepares the app at process start: it initialises mobile ads, records
 * launch statistics in shared preferences, makes sure the bundled SQLite database exists on disk,
 * and checks in-app purchases. Database readiness is published through Constants.copyDbFlag, which
 * is set on every path through copyDb. Billing first queries the one-time ads product and builds a
 * second PayUtil for the six-month subscription when that product is not found.
 */
package com.velrevio.checkbookwiz.base

import android.content.Intent

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.MobileAds
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.service.RecurringService
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.AppOpenManager
import com.velrevio.checkbookwiz.utils.dateutil.PayUtil
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils
import com.velrevio.checkbookwiz.utils.fileutil.SharedPreferencesUtils

import java.io.File

class CheckBookApplacation : MultiDexApplication() {
    /**
     * Holds the PayUtil of the most recent query, since initPayUtilsSubs overwrites it.
     */
    private var payUtil: PayUtil? = null
    lateinit var spUtils: SharedPreferencesUtils
    /**
     * Asset file name copied into the databases directory under the same name.
     */
    internal var resourceName: String = "Checkbook_Wiz.sqlite"
    private var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this);

        MobileAds.initialize(this) {}
        // spUtils is lateinit and only assigned in initPreferences, so this call must come before
        // anything reads spUtils.
        initPreferences()
        copyDb()
        initPayUtils()
        appOpenManager = AppOpenManager(this)
    }

    private fun initPreferences() {
        spUtils = SharedPreferencesUtils(this)
        // Runs on the first start only, so versionCode and startTime keep their first values.
        if (spUtils.getValue("IsFirst", true)) {
            spUtils.putValue("versionCode", SystemUtil.getVersionCode(this))
            spUtils.putValue("startTime", System.currentTimeMillis())
            spUtils.putValue("IsFirst", false)
        }

        // Opens are counted only while "isRate" is false; a stored openNum of 3 becomes 4 on this
        // start.
        if (!spUtils.getValue("isRate", false)) {
            val openNum = spUtils.getValue("openNum", 0)
            spUtils.putValue("openNum", openNum + 1)

            // Fills in startTime when it still reads as the default 0L.
            if (spUtils.getValue("startTime", 0L) == 0L) {
                spUtils.putValue("startTime", System.currentTimeMillis())
            }

        }
    }

    private fun copyDb() {
        val mFile = File("/data/data/com.velrevio.checkbookwiz/databases")
        // Checks the exact target file, so the copy from assets happens only when the database is
        // absent.
        if (!File("/data/data/com.velrevio.checkbookwiz/databases/Checkbook_Wiz.sqlite").exists()) {
            if (!mFile.exists()) {
                // mkdir creates only the last directory level, not any missing parents.
                mFile.mkdir()
            }
            FileUtils.getInstance(this).apply {
                copyAssetsToSD(resourceName, "/data/data/com.velrevio.checkbookwiz/databases/Checkbook_Wiz.sqlite")
                setFileOperateCallback(object : FileUtils.FileOperateCallback {
                    override fun onSuccess() {
                        Constants.copyDbFlag = true
                        // a helper made while the copy ran holds no (or a partial) database
                        CheckBookSqliteOpenHelper.getInstance()!!.updateDatabase()
                        LogShow(this, "成功")
                        // The exchange-rate plist is built only after a successful database copy.
                        copyPlist()
                    }

                    override fun onFailed(error: String?) {
                        Constants.copyDbFlag = false
                        LogShow(this, "失败$error")
                    }
                })

            }
        } else {
            // The database already exists, so it is marked ready and RecurringService is started;
            // the copy path does not start it.
            Constants.copyDbFlag = true
            startService(Intent(this, RecurringService::class.java))
        }
    }

    private fun copyPlist() {
        // Reads the exchange rates through the parser and writes them back out with
        // creatExchangeRatePlist.
        val pListParser: ParseCurrencyPList = ParseCurrencyPList(this, 1)
        val rateList = pListParser.getExchangeRate()
        pListParser.creatExchangeRatePlist(rateList)


    }

    private fun initPayUtils() {
        LogShow(this, "调用内购")
        payUtil = PayUtil(this, arrayListOf("com.velrevio.checkbookwiz.ads"), object : PayUtil.IqueryListener {
            override fun setPurchaseData(purchases: List<Purchase>) {

                var adsPurchased = false
                // Any purchase that lists the ads SKU sets the flag, e.g. purchases with SKUs
                // ["x"] and ["com.velrevio.checkbookwiz.ads"] yield true and skip the subscription
                // query.
                for (purchase in purchases) {
                    val skus = purchase.skus
                    for (sku in skus) {
                        if (sku == "com.velrevio.checkbookwiz.ads") {
                            adsPurchased = true
                        }
                    }
                }
                // Without the one-time purchase, query the subscription instead
                if (!adsPurchased) {
                    initPayUtilsSubs()
                }

            }

            override fun removePurchase(purchase: Purchase) {

            }

            // Ignores result and relies on the stored flags instead: if export is true but ads is
            // false, the subscription query still runs.
            override fun resortePurchase(result: Boolean) {
                val mExport = SystemUtil.getADFlag("com.velrevio.checkbookwiz.export", this@CheckBookApplacation)
                val mBuy = SystemUtil.getADFlag("com.velrevio.checkbookwiz.ads", this@CheckBookApplacation)

                if(!mExport||!mBuy) {
                    initPayUtilsSubs()
                }
            }

            override fun setQueryData(
                billingResult: BillingResult,
                skuDetailsList: List<SkuDetails>
            ) {
            }

        })
    }
    private fun initPayUtilsSubs() {
        // Replaces payUtil with a SUBS-type query for the six-month subscription; every callback
        // is empty, so nothing from this query is handled here.
        payUtil = PayUtil(this, arrayListOf("subscription.com.links.checkbook.6month"), object : PayUtil.IqueryListener {
            override fun setPurchaseData(purchases: List<Purchase>) {

            }

            override fun removePurchase(purchase: Purchase) {

            }

            override fun resortePurchase(result: Boolean) {

            }

            override fun setQueryData(
                billingResult: BillingResult,
                skuDetailsList: List<SkuDetails>
            ) {

            }
        }, BillingClient.SkuType.SUBS)
    }
}
