/*
 * Builds the settings screen: it loads the stored setting row through SettingViewModel, shows home
 * currency, the cleared-items switch, the forecast end date and the reminder state, and opens a
 * separate screen for each row. Data flows through LiveData: setData fills the views and then asks
 * for reminder data, and the reminder result sets its own label. updateFlag is raised before
 * opening screens that can change settings, so onResume re-queries only when needed. The export
 * and remove-ads rows put a single SKU into skuList and build PayUtil before the reward video
 * dialog, and dialogPurchase later buys that SKU, so initPayUtil must run first.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toTestTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.service.RecurringService
import com.velrevio.checkbookwiz.ui.activity.setting.categories.CategoriesActivity
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.DefaultSetupActivity
import com.velrevio.checkbookwiz.ui.activity.setting.defaultsetup.ForeCastActivity
import com.velrevio.checkbookwiz.ui.activity.setting.dropbox.DropboxActivity
import com.velrevio.checkbookwiz.ui.activity.setting.exchangerate.ExchangeRateActivity
import com.velrevio.checkbookwiz.ui.activity.setting.export.ExportFilterActivity
import com.velrevio.checkbookwiz.ui.activity.setting.passcode.PassCodeActivity
import com.velrevio.checkbookwiz.ui.activity.setting.payee.PayeeActivity
import com.velrevio.checkbookwiz.utils.SmsUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.utils.dateutil.PayUtil
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : CheckBookBaseActivity() {
    // Raised before opening child screens that may edit settings; onResume lowers it and reloads
    // the setting row once.
    var updateFlag = true
    lateinit var settingViewModel: SettingViewModel
    // Assigned only in the setData observer, so initSettiingView and the show-cleared listener
    // depend on that first emission having arrived.
    lateinit var zcbSetting: ZCB_SETTING

    override fun initData() {
        super.initData()
        settingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        // The reminder query is chained here so the reminder label reloads every time the setting
        // row is reloaded.
        settingViewModel.setData.observe(this@SettingsActivity, Observer {
            zcbSetting = it
            initSettiingView()
            settingViewModel.queryReminderData()
        })
        settingViewModel.reminderLiveData.observe(this@SettingsActivity, Observer {
            // Only a status of 1 shows ON; any other value shows OFF.
            if (it.ZSWITCHSTATUS == 1) {
                sv_set_reminder.rightTv.text = getString(R.string.ON)
            } else {
                sv_set_reminder.rightTv.text = "OFF"
            }

        })
        settingViewModel.querySettingData()
    }

    // Points the base-class purchase views at this screen's subscribe banner and builds a new
    // PayUtil for whatever skuList holds at this moment; each export or remove-ads tap rebuilds
    // it.
    private fun initPayUtil() {
        purchaseAdLLayout = llayout_fragment_settings_subscribe
        purchaseTv = tv_fragment_settings_subscribe
        payUtil = PayUtil(this, skuList, object : PayUtil.IqueryListener {

            override fun setQueryData(
                billingResult: BillingResult,
                skuDetailsList: List<SkuDetails>
            ) {
                // Each returned product shows the banner with its price appended to the Purchase
                // text; with the one-SKU list set by the tap handlers only that product is shown,
                // and an empty list changes nothing.
                for (skuDetails in skuDetailsList) {
                    if (null == skuDetails) {
                        purchaseAdLLayout.visibility = View.GONE
                    } else {
                        purchaseAdLLayout.visibility = View.VISIBLE
                        val price = skuDetails.price
                        purchaseTv.text = getString(R.string.Purchase) + price
                    }
                }
            }

            override fun setPurchaseData(purchases: List<Purchase>) {

                // Any owned purchase containing the remove-ads or export SKU hides the matching
                // row; clickFlag, set outside this class, limits the "already owned" dialog to one
                // showing until it is raised again.
                for (purchase in purchases) {
                    for (it in purchase.skus) {
                        when (it) {
                            "com.velrevio.checkbookwiz.ads" -> {//移除广告
                                var llayout =
                                    findViewById<LinearLayout>(R.id.llayout_set_removead)
                                llayout.visibility = View.GONE
                                if (clickFlag) {
                                    clickFlag = false
                                    showErrorDialog(getString(R.string.YouhavealreadyownedRemoveAdsfeature))
                                }
                            }
                            "com.velrevio.checkbookwiz.export" -> {//开通无限导出报表的权限
                                var llayout =
                                    findViewById<LinearLayout>(R.id.llayout_set_export)
                                llayout.visibility = View.GONE
                                if (clickFlag) {
                                    clickFlag = false
                                    showErrorDialog(getString(R.string.YouhavealreadyownedExportDatamodule))
                                }
                            }
                        }
                    }
                }
            }

            override fun removePurchase(purchase: Purchase) {
            }

            override fun resortePurchase(outTime: Boolean) {
            }
        })
    }

    private fun initSettiingView() {
        // The stored currency must hold two parts joined by "--", for example "USD--US Dollar",
        // which is shown as "USD - US Dollar".
        val zhomecurrency = zcbSetting.ZHOMECURRENCY!!
        val strs = zhomecurrency.split("--")
        sv_set_homecurrency.setRightText(strs[0] + " - " + strs[1])
        // The mapping is inverted: a stored 0 checks the switch and 1 unchecks it; the listener in
        // setOnclick writes back the same mapping.
        if (zcbSetting.ZSHOWCLEARED == 0) {
            iv_setting_showclear.isChecked = true
        } else {
            iv_setting_showclear.isChecked = false
        }
        if (zcbSetting.ZATTRIBUTE3.isNullOrBlank()) {
            sv_default_forecast.setRightText("OFF")
        } else {
            LogShow(this, "|||时间" + zcbSetting.ZATTRIBUTE3)
            // The stored text may carry a fraction, so it is parsed as a Double and truncated to
            // Long, for example "700000000.5" becomes 700000000, before iosToJavaTime and year-day
            // formatting.
            val timeString = zcbSetting.ZATTRIBUTE3!!.toDouble().toLong()
            val forecastEndDate = toYearDay(iosToJavaTime(timeString), this)
            sv_default_forecast.setRightText(getString(R.string.To) + " " + forecastEndDate)
        }

    }

    override fun initView() {
        // Ad banner and reward video helpers are prepared here because the reward rows and
        // adRewarded rely on them.
        initAdUtils(findViewById<FrameLayout>(R.id.flayout_ad))
        initVideoUtils()
        titletoolbar_tv.text = getString(R.string.Settings)
        titleleft_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_home2x))
        setOnclick()
    }

    private fun setOnclick() {
        titleleft_iv.setOnClickListener {
            finish()
        }
        sv_set_print.setOnClickListener {
            startActivityIntent(ExportFilterActivity::class.java)
        }
        //应用锁
        sv_set_passcode.setOnClickListener {
            startActivityIntent(PassCodeActivity::class.java)
        }
        //设置分类
        sv_set_categories.setOnClickListener {
            startActivityIntent(CategoriesActivity::class.java)
        }
        //设置收入方
        sv_set_payee.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("adapterType", 3)
            startActivityIntent(PayeeActivity::class.java, bundle)

        }
        //设置默认账户
        sv_set_setup.setOnClickListener {
            updateFlag = true
            startActivityIntent(DefaultSetupActivity::class.java)
        }
        //首页币种
        sv_set_homecurrency.setOnClickListener {
            updateFlag = true
            // Request code 1001 is the one onActivityResult checks when this screen returns.
            startActivityResult(HomeCurrencyActivity::class.java, 1001)
        }
        //汇率设置
        sv_set_exchangerate.setOnClickListener {
            updateFlag = true
            startActivityIntent(ExchangeRateActivity::class.java)
        }
        // Every state change saves the whole setting row at once; a programmatic isChecked change
        // that alters the state also reaches this listener.
        iv_setting_showclear.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                zcbSetting.ZSHOWCLEARED = 0
            } else {
                zcbSetting.ZSHOWCLEARED = 1
            }
            settingViewModel.updateSetting(zcbSetting)
        }
        //设置提醒
        sv_set_reminder.setOnClickListener {
            updateFlag = true
            startActivityIntent(ReminderActivity::class.java)
        }

        //默认预测
        sv_default_forecast.setOnClickListener {
            updateFlag = true
            startActivityIntent(ForeCastActivity::class.java)
        }
        //付费
        sv_set_purchase.setOnClickListener {//内购
            startActivityIntent(PurchaseActivity::class.java)
        }
        //dropbox
        sv_set_dropbox.setOnClickListener {//云备份
            updateFlag = true
            startActivityIntent(DropboxActivity::class.java)
        }
        //反馈
        sv_set_feedback.setOnClickListener {//去反馈页面
            startActivityIntent(FeedbackActivity::class.java)
        }
        //推荐给朋友
        sv_set_tell.setOnClickListener {//推荐给朋友
            SmsUtils.sendSms(this, packageName)
        }
        sv_set_rate.setOnClickListener {//去好评
            SmsUtils.launchAppDetail(this, packageName)
        }

        llayout_set_export.setOnClickListener {//无限导出功能
            // The list is reset to one SKU so PayUtil queries only the export product and
            // dialogPurchase buys skuList[0]; the string passed to showVideoDialog is the same
            // preference key initRewardText reads.
            skuList.clear()
            skuList.add("com.velrevio.checkbookwiz.export")
            initPayUtil()
            showVideoDialog("Reward_ExportChances", false)
        }
        llayout_set_removead.setOnClickListener {//去除广告功能
            skuList.clear()
            skuList.add("com.velrevio.checkbookwiz.ads")
            initPayUtil()
            showVideoDialog("Reward_AdTime", false)
        }

    }

    override fun onResume() {
        super.onResume()
        // Reward counts and ownership rows are redrawn on every resume, since rewards or purchases
        // may change while another screen is open.
        initRewardText()
        if (updateFlag) {
            updateFlag = false
            settingViewModel.querySettingData()
        }
        // A global one-shot flag: it is cleared here before starting RecurringService so the
        // service starts once per raise.
        if (Constants.DropboxUpdateFlag) {
            Constants.DropboxUpdateFlag = false
            startService(Intent(this, RecurringService::class.java))
        }
        //应用锁文字刷新
        if (spUtils.getValue("zAutolock", 0) as Int == 0) {
            sv_set_passcode.setRightText("OFF")
        } else
            sv_set_passcode.setRightText(getString(R.string.ON))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result carrying code 1001 for request 1001 is handled; data must then be
        // non-null, and a missing or false networkFlag shows the rate progress dialog.
        if (requestCode == 1001 && resultCode == 1001) {
            if (!data!!.getBooleanExtra("networkFlag", false)) {
                showRateProgressDialog(false)
            }
        }
    }

    override fun adRewarded() {
        // A finished reward changes the stored counts, so the labels are redrawn right away.
        super.adRewarded()
        initRewardText()
    }

    private fun initRewardText() {
        // With no stored value the user has 5 export chances; a stored ad time of 0 means no
        // ad-free time, which shows the tap prompt instead.
        var exportChance = spUtils.getValue("Reward_ExportChances", 5) as Int//默认5次导出机会
        tv_set_exportnum.text = exportChance.toString()
        var adTime = spUtils.getValue("Reward_AdTime", 0L) as Long
        if (adTime != 0L) {
            tv_set_freetime.text = toTestTime(adTime)
        } else {
            tv_set_freetime.text = getString(R.string.Taptoremoveadsforfree)
        }
        val export = SystemUtil.getADFlag("com.velrevio.checkbookwiz.export", this)
        val ad = SystemUtil.getADFlag("com.velrevio.checkbookwiz.ads", this)
        val subscribe = SystemUtil.getADFlag("subscription.com.links.checkbook.6month", this)
        // When neither product is owned the purchase row is hidden and the subscribe banner shown;
        // when both are owned the banner is hidden; with exactly one owned the earlier visibility
        // stays.
        if (!export && !ad) {
            sv_set_purchase.visibility = View.GONE
            llayout_fragment_settings_subscribe.visibility = View.VISIBLE
            tv_fragment_settings_subscribe.visibility = View.VISIBLE
        } else if (export && ad) {
            llayout_fragment_settings_subscribe.visibility = View.GONE
            tv_fragment_settings_subscribe.visibility = View.GONE
        }
        // An active subscription hides the purchase block and shows the start date, defaulting to
        // now when purchaseDate is absent, and turns the banner tap into an information dialog.
        if (subscribe) {
            llayout_purchase.visibility = View.GONE
            tv_fragment_settings_subdate.visibility = View.VISIBLE
            val purchaseDate =
                spUtils.getValue("purchaseDate", System.currentTimeMillis()) as Long
            tv_fragment_settings_subtitle.text = getString(R.string.BeingSubscribed)
            val sdf = DateFormatUtils.getYeartoDay(this)
            var dateString = sdf.format(purchaseDate)
            tv_fragment_settings_subdate.text = getString(R.string.Starting, dateString)
            iv_fragment_settings_subicon.visibility = View.VISIBLE
            llayout_fragment_settings_subscribe.setOnClickListener {
                errorDialog.titleTv.text = getString(R.string.Note)
                errorDialog.enterTv.text = getString(R.string.Ok)
                showErrorDialog(getString(R.string.Yourecurrentlyubscribedtothis))
            }
        } else {
            llayout_purchase.visibility = View.VISIBLE
            iv_fragment_settings_subicon.visibility = View.GONE
            if (export) {
                llayout_set_export.visibility = View.GONE
            } else {
                llayout_set_export.visibility = View.VISIBLE
            }
            if (ad) {
                llayout_set_removead.visibility = View.GONE
            } else {
                llayout_set_removead.visibility = View.VISIBLE
            }
            // Without a subscription the banner opens SubscribeActivity with request code 1003.
            llayout_fragment_settings_subscribe.setOnClickListener {
                startActivityResult(SubscribeActivity::class.java, 1003)
            }
        }
    }

    override fun dialogPurchase() {
        super.dialogPurchase()
        // Buys the single SKU put into skuList by the last export or remove-ads tap, using the
        // PayUtil built by initPayUtil in that same tap.
        payUtil.launchPurchase(skuList[0], this)
    }

    override fun initLayout(): Int = R.layout.activity_settings
}
