/*
 * Drives the home screen: a day-by-day transaction list with a navigation grid, a date header and
 * ad-driven dialogs. The day shown is always dateTime plus dayNum steps of Constants.DAYTIME.
 * Arrow clicks, header taps, calendar results, item edits and onResume each re-run
 * mainViewModel.queryTransactionList with that sum. The observer registered in initData copies the
 * result into zTransactionList and zcbCategoryList, rewrites the header and empty-state texts,
 * then refreshes the adapter. updateFlag is raised before leaving for screens that may change
 * data, so onResume knows to query again.
 */
package com.velrevio.checkbookwiz.ui.activity.home

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.HomegvAdapter
import com.velrevio.checkbookwiz.adapter.TransactionAdapter
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYear
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.accounts.AccountsActivity
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity
import com.velrevio.checkbookwiz.ui.activity.calendar.CalendarActivity
import com.velrevio.checkbookwiz.ui.activity.recurring.RecurringActivity
import com.velrevio.checkbookwiz.ui.activity.reports.ReportsActivity
import com.velrevio.checkbookwiz.ui.activity.search.SearchActivity
import com.velrevio.checkbookwiz.ui.activity.setting.SettingsActivity
import com.velrevio.checkbookwiz.ui.activity.setting.SubscribeActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.adutil.AdUtils
import com.velrevio.checkbookwiz.viewmodel.MainViewModel
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 *账户首页
 */

class MainActivity : CheckBookBaseActivity() {
    /**
     * Raised before opening any screen that may change data. onResume queries again only while it
     * is true and then lowers it. onActivityResult lowers it for the calendar result because it
     * runs its own query.
     */
    var updateFlag: Boolean = false
    /**
     * Offset from dateTime in steps of Constants.DAYTIME, and negative values go backwards. For
     * example, two taps on the previous arrow give -2, which queries dateTime - 2 *
     * Constants.DAYTIME. It is reset to 0 by a header tap or a calendar pick.
     */
    var dayNum: Int = 0
    /**
     * Shared by reference with the adapter and the swipe-menu callbacks, which index it by row
     * position. It must therefore be cleared and refilled in place, never replaced.
     */
    var zTransactionList = arrayListOf<ZCB_TRANSACTION>()
    var zcbCategoryList = arrayListOf<ZCB_CATEGORY>()
    /**
     * Anchor day for navigation, which a header tap or a calendar result can replace. currentTime
     * is captured once, when the activity is created, and is what decides whether the header reads
     * Today.
     */
    var dateTime: Long = System.currentTimeMillis()
    var currentTime: Long = System.currentTimeMillis()
    var calendar= Calendar.getInstance()
    /**
     * Used only when the shown day falls in the same year as currentTime. Other years go through
     * toYearDay.
     */
    var dateFormat=SimpleDateFormat("MM/dd")
    lateinit var adapter: TransactionAdapter
    /**
     * Holds the same label list that initData hands to the grid adapter.
     */
    lateinit var gvStringList: ArrayList<String>
    lateinit var mainViewModel: MainViewModel

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        val labels =
            arrayListOf(
                getString(R.string.AddEntry), getString(R.string.Accounts), getString(R.string.Recurring),
                getString(R.string.Search), getString(R.string.Reports), getString(R.string.Settings)
            )
        gvStringList = labels
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Runs on every query result. The adapter holds these list objects, so refilling them in
        // place before updateRecyclerView is what makes new rows appear.
        mainViewModel.transactionList.observe(this, object : Observer<ArrayList<ZCB_TRANSACTION>> {
            override fun onChanged(list: ArrayList<ZCB_TRANSACTION>) {
                zTransactionList.clear()
                zTransactionList.addAll(list)
                zcbCategoryList.clear()
                zcbCategoryList.addAll(mainViewModel.getCategoryList())
                // The empty-day message is shown only when the query returned no rows. The branch
                // below may override this.
                if (zTransactionList.size > 0) {
                    findViewById<TextView>(R.id.tv_home_nodata).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_home_nodata).visibility = View.VISIBLE
                }
                // When the view model reports hidden cleared rows, the notice about them replaces
                // the empty-day message, and that message is hidden whatever the list size.
                if (mainViewModel.showClearTipFlag) {
                    findViewById<TextView>(R.id.tv_home_showcleared).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_home_nodata).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_home_showcleared).text=getString(R.string.TheReconciledtransactionshavebeenhiddenifyouwanttoviewthemjustturnofftheHideReconciledswitchinSettingspage)
                    // The header picks one of three forms. It reads Today when both times share a
                    // toStartTime. Otherwise it uses MM/dd (such as 03/07) when the years match,
                    // and toYearDay for any other year.
                    if (currentTime.toStartTime() == (dateTime + dayNum * Constants.DAYTIME).toStartTime()) {
                        findViewById<TextView>(R.id.tv_home_time).text = getString(R.string.Today)
                    } else {
                        if ((currentTime.toYear() == (dateTime + dayNum * Constants.DAYTIME).toYear())) {
                            findViewById<TextView>(R.id.tv_home_time).text = dateFormat.format(
                                (dateTime + dayNum * Constants.DAYTIME)
                            )
                        } else {
                            findViewById<TextView>(R.id.tv_home_time).text = (dateTime + dayNum * Constants.DAYTIME).toYearDay(
                                this@MainActivity
                            )
                        }
                    }
                }else{
                    findViewById<TextView>(R.id.tv_home_showcleared).visibility = View.GONE
                    if (currentTime.toStartTime() == (dateTime + dayNum * Constants.DAYTIME).toStartTime()) {
                        findViewById<TextView>(R.id.tv_home_time).text = getString(R.string.Today)
                        // On an empty today the message uses the word today. The else branch
                        // instead names the day through toYearDay.
                        findViewById<TextView>(R.id.tv_home_nodata).text = getString(
                            R.string.Notransactionon,
                            getString(R.string.today)
                        ) + "\n" + getString(R.string.addonewiththebuttonbelowthepage)
                    } else {
                        if ((currentTime.toYear() == (dateTime + dayNum * Constants.DAYTIME).toYear())) {
                            findViewById<TextView>(R.id.tv_home_time).text = dateFormat.format(
                                (dateTime + dayNum * Constants.DAYTIME)
                            )
                        } else {
                            findViewById<TextView>(R.id.tv_home_time).text = (dateTime + dayNum * Constants.DAYTIME).toYearDay(
                                this@MainActivity
                            )
                        }
                        findViewById<TextView>(R.id.tv_home_nodata).text = getString(
                            R.string.Notransactionon,
                            (dateTime + dayNum * Constants.DAYTIME).toYearDay(
                                this@MainActivity
                            )
                        ) + "\n" + getString(R.string.addonewiththebuttonbelowthepage)
                    }
                }
                // Called only after both lists are refilled, so the adapter never draws a
                // half-updated state.
                updateRecyclerView()
            }
        })
        // Grid positions 0 to 5 follow the order of labels. The when block in setOnclick relies on
        // that order.
        val mainGVAdapter = HomegvAdapter(labels, this)
        findViewById<GridView>(R.id.gv_home).setAdapter(mainGVAdapter)
        initImgList()
        initRateData()
    }

    override fun initView() {
        initTitle()
        initAdUtils(findViewById(R.id.flayout_ad))
        // Initial header and empty text, shown until the first query result arrives through the
        // observer.
        findViewById<TextView>(R.id.tv_home_time).text = getString(R.string.Today)
        findViewById<TextView>(R.id.tv_home_nodata).text = getString(
            R.string.Notransactionon,
            getString(R.string.today)
        ) + "\n" + getString(R.string.addonewiththebuttonbelowthepage)

        setOnclick()
        initRecyclerView()
        initCustomDialog()
    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        // The confirm button leads to the subscription screen with a reWardName extra. It raises
        // updateFlag so the list is queried again on return.
        customDialog.rightTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                updateFlag = true
                customDialog.disMiss()
                val bundle = Bundle()
                bundle.putString(
                    "reWardName", "Reward_AdTime"
                )
                startActivityIntent(SubscribeActivity::class.java, bundle)
                doneIn()
            }
        })
        customDialog.leftTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                customDialog.disMiss()
            }
        })
    }

    override fun initAdUtils(frameLayout: FrameLayout?) {
        super.initAdUtils(frameLayout)
        adUtils?.apply {
            this.setADLoadedable(object : AdUtils.ADLoadedable {
                override fun loaded() {

                }

                // After an interstitial closes, an upgrade dialog opens. Its buttons are wired in
                // initCustomDialog.
                override fun InterstitialAdClosed() {
                    //插屏广告结束后回调方法
                    var one_title = getString(R.string.Timetoupgrade)
                    var one_message = getString(R.string.Removeadsandunlockprofeatures)
                    var cancelword = getString(R.string.Later)
                    var confirmword = getString(R.string.Ok)
                    showCustomDialog(one_title, one_message, cancelword, confirmword)
                }

                override fun noloadedAd() {

                }
            })
        }

    }


    private fun initTitle() {
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText(
            getString(R.string
                .CHECKBOOKWIZ)
        )
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_help2x))
        findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_calendar2x))
    }


    private fun setOnclick() {
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The interstitial is requested only when adUtils exists. Help opens in either
                // case.
                if (adUtils != null) {
                    adUtils!!.showInterstitialAd()
                }
                startActivityIntent(HelpActivity::class.java)
                overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
            }
        })
        findViewById<ImageView>(R.id.titleright_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (adUtils != null) {
                    adUtils!!.showInterstitialAd()
                }
                updateFlag = true
                // Opened for a result with code 1001, which onActivityResult matches.
                startActivityResult(CalendarActivity::class.java, 1001)
                doneIn()
            }
        })

        findViewById<ImageView>(R.id.iv_home_last).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Steps one day back and queries that day. The observer then redraws the header.
                dayNum--
                mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
            }
        })

        findViewById<ImageView>(R.id.iv_home_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dayNum++
                mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
            }
        })

        findViewById<TextView>(R.id.tv_home_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Tapping the header returns to the present by resetting both the anchor and the
                // offset.
                dayNum = 0
                dateTime = System.currentTimeMillis()
                mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
            }
        })

        findViewById<GridView>(R.id.gv_home).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Both flags stay false when adUtils is null, which lets navigation proceed. When
                // an interstitial is both loaded and shown, the click does nothing further.
                var showADFlag = false
                var adLoadedFlag = false
                adUtils?.apply {
                    val showAd = adUtils!!.showInterstitialAd()
                    adLoadedFlag = adUtils!!.getInterstitialAdLoad()
                    showADFlag = showAd
                }
                LogShow(this@MainActivity, "点击shuju$adLoadedFlag|||$showADFlag")
                if (adLoadedFlag && showADFlag) {

                } else {
                    when (position) {
                        0 -> {
                            // Adding an entry needs at least one account. Otherwise an error
                            // dialog appears, and its enter button leads to account creation.
                            if (mainViewModel.getAccountSize() > 0) {
                                updateFlag=true
                                val bundle = Bundle()
                                // activityType 1 opens the entry screen for a new transaction.
                                // Edit and copy use 2.
                                bundle.putInt("activityType", 1)
                                startActivityIntent(AddTransactionActivity::class.java, bundle)
                            } else {
                                showErrorDialog(getString(R.string.Youneedtoaddanaccountfirst))
                                errorDialog.enterTv.setOnClickListener(object : View.OnClickListener {
                                    override
                                    fun onClick(view: View?) {
                                        errorDialog.disMiss()
                                        startActivityIntent(
                                            AddAccountActivity::class.java
                                        )
                                        doneIn()
                                    }
                                })
                            }
                        }
                        1 -> {
                            updateFlag=true
                            startActivityIntent(AccountsActivity::class.java)
                        }
                        2 -> {
                            updateFlag=true
                            startActivityIntent(RecurringActivity::class.java)
                        }
                        3 -> {
                            updateFlag=true
                            startActivityIntent(SearchActivity::class.java)
                        }
                        4 -> {
                            updateFlag=true
                            startActivityIntent(ReportsActivity::class.java)
                        }
                        5 -> {
                            updateFlag=true
                            startActivityIntent(SettingsActivity::class.java)
                        }
                    }
                }
            }
        })
    }

    private fun initRecyclerView() {
        findViewById<SwipeRecyclerView>(R.id.srv_home).setSwipeMenuCreator(object : SwipeMenuCreator {
            override fun onCreateMenu(leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, position: Int) {
                // Rows whose adFlag is set get no menu items, so they cannot be copied or deleted.
                if (!(zTransactionList[position]).adFlag) {
                    val copyItem = SwipeMenuItem(this@MainActivity)
                    copyItem.setBackgroundColor(Color.parseColor("#43E462"))
                    copyItem.setImage(getDrawable(R.drawable.cell_btn_copy_ios11))
                    // Each button is 0.2 of the display width, so the two together take 40
                    // percent.
                    copyItem.setWidth((DensityUtil.getDisplayMetricsWidth(this@MainActivity) * 0.2).toInt())
                    copyItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    rightMenu!!.addMenuItem(copyItem)
                    val deleteItem = SwipeMenuItem(this@MainActivity)
                    deleteItem.setImage(getDrawable(R.drawable.cell_btn_delete_ios11))
                    deleteItem.setBackgroundColor(Color.RED)
                    deleteItem.setWidth((DensityUtil.getDisplayMetricsWidth(this@MainActivity) * 0.2).toInt())
                    deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    rightMenu.addMenuItem(deleteItem)
                }
            }
        })
        findViewById<SwipeRecyclerView>(R.id.srv_home).setOnItemMenuClickListener(object : OnItemMenuClickListener {
            override fun onItemClick(bridge: SwipeMenuBridge, position: Int) {
                bridge.closeMenu()
                // Copy was added to the menu first, so menu position 0 copies. Any other position
                // deletes.
                if (bridge.getPosition() == 0) {
                    copyTransaction(position)
                } else {
                    deleteTransaction(position)
                }
            }
        })
        adapter = TransactionAdapter(
            this, zTransactionList, null, null, imgArrayList, imgNameList,
            zcbCategoryList
        )
        adapter.apply {
            this.addListener(object : TransactionAdapter.TransactionListener {
                override fun clearIvClick(zpk: Int) {
                    // zpk must belong to a loaded row, or first() throws NoSuchElementException.
                    // ZISCLEARED maps 0 to 1 and any other value to 0. The change is then saved
                    // and the same day queried again, so the hidden-cleared rule is applied anew.
                    var zcbTransaction = zTransactionList.filter { it.Z_PK == zpk }.first()
                    zcbTransaction.apply {
                        zcbTransaction.ZISCLEARED = if (this.ZISCLEARED == 0) 1 else 0
                    }
                    mainViewModel.updateZcbTransaction(zcbTransaction)
                    mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
                }

                // Opens the entry screen in mode 2 for this row's key, and raises updateFlag so
                // the list is queried on return.
                override fun transactionItemClick(zpk: Int) {
                    updateFlag=true
                    val bundle = Bundle()
                    bundle.putInt("activityType", 2)
                    bundle.putInt("zpk", zpk)
                    startActivityIntent(AddTransactionActivity::class.java, bundle)
                }
            })
        }
        findViewById<SwipeRecyclerView>(R.id.srv_home).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.srv_home).adapter = adapter
        // Keeps up to 12 off-screen row views for reuse.
        findViewById<SwipeRecyclerView>(R.id.srv_home).setItemViewCacheSize(12)

        // dayNum is still 0 here, so dateTime alone selects today. mainViewModel must already be
        // set by initData.
        mainViewModel.queryTransactionList(dateTime)
    }

    /**
     * Uses the same edit mode as a row tap, with copyFlag added. The entry screen receives the
     * source row's Z_PK.
     */
    private fun copyTransaction(adapterPosition: Int) {
        updateFlag=true
        val bundle = Bundle()
        bundle.putInt("activityType", 2)
        var zcbTransaction = zTransactionList[adapterPosition]
        bundle.putInt("zpk", zcbTransaction.Z_PK)
        bundle.putBoolean("copyFlag", true)
        startActivityIntent(AddTransactionActivity::class.java, bundle)
    }

    private fun deleteTransaction(adapterPosition: Int) {
        var zcbTransaction = zTransactionList[adapterPosition]
        // When the row has a ZATTRIBUTE, the image stored under that value plus .p is deleted
        // before the database record.
        zcbTransaction.ZATTRIBUTE?.apply {
            imgUtils.deleteBitmap(this + ".p")
        }
        mainViewModel.deleteZcbTransaction(zcbTransaction.Z_PK)
        // Queries again so the deleted row leaves the list.
        mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
    }


    private fun updateRecyclerView() {
        // Redraws the whole list, since the observer replaces its entire contents.
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        if (updateFlag) {
            // Either of two purchase flags turns Constants.Have_AdFlag off. This is checked only
            // on returns that raised updateFlag.
            if (SystemUtil.getADFlag("com.velrevio.checkbookwiz.ads", this) || SystemUtil.getADFlag(
                    "subscription.com.links.checkbook.6month",
                    this
                )
            ) {
                Constants.Have_AdFlag = false
            }

            mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
            updateFlag = false
        }
        // The tip image is shown only on the first resume ever. The flag is written false at once,
        // so every later resume hides it.
        if (spUtils.getValue("mainFirst", true)) {
            spUtils.putValue("mainFirst", false)
            findViewById<ImageView>(R.id.iv_home_tips).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_home_tips).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when the result code equals the request code and both are 1001. selectTime
        // becomes the new anchor and falls back to the current dateTime if missing. updateFlag is
        // lowered so onResume does not query a second time.
        if (requestCode==resultCode){
            if (resultCode == 1001) {
                updateFlag = false
                dateTime = data!!.getLongExtra("selectTime", dateTime)
                dayNum = 0
                mainViewModel.queryTransactionList(dateTime + dayNum * Constants.DAYTIME)
            }
        }
    }
}
