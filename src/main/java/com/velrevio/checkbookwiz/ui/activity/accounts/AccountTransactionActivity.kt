/*
 * Lists one account's transactions in a swipeable list under sticky month-and-year headers, with
 * cleared and uncleared totals, a foldable chart, and actions to add, edit, copy, delete or toggle
 * the cleared state of an entry. initData wires observers on the AccountViewModel LiveData
 * streams, and initRecyclerView then fires the first account and transaction queries.
 * initRecyclerView uses accountViewModel and accountZpk, so initData must have run first. Every
 * transaction result is copied into zcbTransactionList, which the adapter, the swipe menu and the
 * header callbacks all index by position. Folded headers are kept as date labels in
 * goneRecurringList and re-applied after each reload.
 */
package com.velrevio.checkbookwiz.ui.activity.accounts

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.AccountTransactionAdapter
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.viewmodel.AccountViewModel
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_accounttransaction.*
import java.text.SimpleDateFormat

class AccountTransactionActivity : CheckBookBaseActivity() {
    /**
     * Key of the shown account, read from the intent in initData; stays 0 until then.
     */
    var accountZpk = 0

    /**
     * True while the chart and tip row are hidden; set when the account loads and flipped by the
     * fold button.
     */
    var foldFlag = false

    lateinit var accountViewModel: AccountViewModel

    lateinit var zcbSetting: ZCB_SETTING

    /**
     * Set before opening AddTransactionActivity so that onResume reloads the transactions once on
     * return.
     */
    var updateFlag = false

    lateinit var adapter: AccountTransactionAdapter

    /**
     * Kept so the previous sticky-header decoration can be removed before a new one is added on
     * each refresh.
     */
    var decoration: PowerfulStickyDecoration? = null

    /**
     * Placeholder symbol used until the account's currency is read.
     */
    var moneyUnit = "$"

    var zcbAccount = ZCB_ACCOUNT()

    /**
     * Passed to the adapter by reference, so this list and zcbTransactionList are cleared and
     * refilled in place, never reassigned.
     */
    var zcbCategoryList = ArrayList<ZCB_CATEGORY>()

    var zcbTransactionList = ArrayList<ZCB_TRANSACTION>()
    /**
     * Month-and-year labels of folded header groups; it outlives reloads, so folds persist while
     * the screen is open.
     */
    var goneRecurringList = ArrayList<String>()
    /**
     * Replaced in initData; group names, fold keys and the goneFlag matching all use this one
     * format, so their labels always compare equal.
     */
    var dateFormat = SimpleDateFormat()

    override fun initLayout(): Int = R.layout.activity_accounttransaction

    override fun initData() {
        super.initData()

        // Must be set before any observer formats transaction dates.
        dateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
        initImgList()
        // Throws if the activity was started without extras.
        accountZpk = intent.extras!!.getInt("zpk")

        accountViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        accountViewModel.accountData.observe(this, object : Observer<ZCB_ACCOUNT> {
            override fun onChanged(t: ZCB_ACCOUNT) {
                titletoolbar_tv.text = t.ZNAME
                zcbAccount = t
                // The currency is stored as "--"-separated parts; the third one is the symbol
                moneyUnit = zcbAccount.ZCURRENCY!!.split("--")[2]
                tv_account_amount.text = String.format(getString(R.string.Amount),moneyUnit)
                zcbSetting = accountViewModel.getZsetting()
                // A setting value of "NO" opens the screen folded; null or any other value leaves
                // the chart as laid out.
                if (zcbSetting.ZATTRIBUTE1 != null && zcbSetting.ZATTRIBUTE1.equals("NO")) {
                    foldFlag = true
                    chart_account_transaction.visibility = View.GONE
                    llayout_account_tip.visibility = View.GONE
                    iv_account_fold.setImageDrawable(getDrawable(R.drawable.accountname_reports_fold2x))
                } else {
                    foldFlag = false
                    iv_account_fold.setImageDrawable(getDrawable(R.drawable.accountname_reports_unfold2x))
                }
            }

        })
        // Every emission replaces the shared list contents and then redraws the list and headers.
        accountViewModel.transactionsData.observe(this, object : Observer<java.util.ArrayList<ZCB_TRANSACTION>> {
            override fun onChanged(t: java.util.ArrayList<ZCB_TRANSACTION>) {
                zcbTransactionList.clear()
                zcbTransactionList.addAll(t)

                zcbCategoryList.clear()
                zcbCategoryList.addAll(accountViewModel.getCategoryList())

                // The adapter was built with the placeholder "$" before the account loaded, so the
                // symbol is pushed again on each batch.
                adapter.moneyUnit = moneyUnit
                if (zcbTransactionList.size > 0) {
                    tv_account_transaction_nodata.visibility = View.GONE
                } else {
                    tv_account_transaction_nodata.visibility = View.VISIBLE
                    tv_account_transaction_nodata.text = getString(R.string.Notransaction)+"\n"+
                            getString(R.string.addonewiththebutton)
                }
                // Runs after the empty check, so the hidden-reconciled notice replaces the empty
                // text and shows even when the list has rows.
                if (accountViewModel.showClearTipFlag){
                    tv_account_transaction_nodata.visibility = View.VISIBLE
                    tv_account_transaction_nodata.text = getString(R.string.TheReconciledtransactionshavebeenhiddenifyouwanttoviewthemjustturnofftheHideReconciledswitchinSettingspage)
                }

                // Freshly queried transactions carry no goneFlag. Any whose date formats to a
                // label in goneRecurringList is marked again, so a folded group stays folded after
                // a reload.
                if (goneRecurringList.size > 0){
                    val list = zcbTransactionList.filter {
                        val creadDate = dateFormat.format(it.ZDATE.iosToJavaTime())
                        goneRecurringList.contains(creadDate)
                    }
                    list.forEach {
                        it.goneFlag = true
                    }
                }

                updateRecyclerView()
            }

        })
        // Reads five values by index: cleared income, uncleared income, cleared expense, uncleared
        // expense, balance; a shorter list throws.
        accountViewModel.amountsData.observe(this, object : Observer<ArrayList<Double>> {
            override fun onChanged(t: ArrayList<Double>) {
                tv_account_clearedincome.text = getMoneyNumSize(t[0], moneyUnit)
                tv_account_unclearedincome.text = getMoneyNumSize(t[1], moneyUnit)
                tv_account_clearedexpense.text = getMoneyNumSize(t[2], moneyUnit)
                tv_account_unclearedexpense.text = getMoneyNumSize(t[3], moneyUnit)
                tv_account_balanaccount.text = getMoneyNumSize(t[4], moneyUnit)
            }

        })
        accountViewModel.chartData.observe(this, object : Observer<ArrayList<AccountTransactionEntity>> {
            override fun onChanged(t: ArrayList<AccountTransactionEntity>) {
                chart_account_transaction.setData(t)
            }
        })
    }

    override fun initView() {
        super.initView()
        initTitle()
        initAdUtils(findViewById(R.id.flayout_ad))
        initRecyclerView()
        setOnClick()
    }

    private fun setOnClick() {
        // Hides or shows the chart and tip row together and swaps the icon, then inverts foldFlag.
        llayout_account_fold.setOnClickListener {
            if (!foldFlag) {
                chart_account_transaction.visibility = View.GONE
                llayout_account_tip.visibility = View.GONE
                iv_account_fold.setImageDrawable(getDrawable(R.drawable.accountname_reports_fold2x))
            } else {
                chart_account_transaction.visibility = View.VISIBLE
                llayout_account_tip.visibility = View.VISIBLE
                iv_account_fold.setImageDrawable(getDrawable(R.drawable.accountname_reports_unfold2x))
            }
            foldFlag = !foldFlag
        }
    }

    private fun initTitle() {
        titleleft_tv.text = getString(R.string.Back)
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))

        titleleft_llayout.setOnClickListener {
            finish()
        }
        // activityType 3 with accountZpk opens the add screen for a new entry in this account.
        titleright_llayout.setOnClickListener {
            updateFlag = true
            val bundle = Bundle()
            bundle.putInt("activityType", 3)
            bundle.putInt("accountZpk", accountZpk)
            startActivityIntent(AddTransactionActivity::class.java, bundle)
        }
    }

    private fun initRecyclerView() {

        // Called per row position and indexes zcbTransactionList, so positions must line up with
        // the adapter's list.
        srv_account_transaction.setSwipeMenuCreator {
            _, rightMenu, position ->
            val addItem: SwipeMenuItem
            val closeItem: SwipeMenuItem

            // Ad rows get no swipe menu
            if (!zcbTransactionList[position].adFlag) {
                addItem = SwipeMenuItem(this).apply {
                    val drawable = getDrawable(R.drawable.cell_btn_copy_ios11)
                    setBackgroundColor(Color.parseColor("#43E462"))
                    setImage(drawable)
                    // Each button is a fifth of the screen width; for example 1080 px wide gives
                    // 216 px.
                    setWidth((DensityUtil.getDisplayMetricsWidth(this@AccountTransactionActivity) * 0.2).toInt())
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu!!.addMenuItem(addItem)
                closeItem = SwipeMenuItem(this).apply {
                    val drawable = getDrawable(R.drawable.cell_btn_delete_ios11)
                    setImage(drawable)
                    setBackgroundColor(Color.RED)
                    setWidth((DensityUtil.getDisplayMetricsWidth(this@AccountTransactionActivity) * 0.2).toInt())
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }
                rightMenu.addMenuItem(closeItem)
            }
        }
        srv_account_transaction.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // Position 0 is the first item added, the copy button; any other position deletes. Ad
            // rows have no items, so neither action is reached for them.
            if (menuBridge.position == 0) {
                copyTransaction(adapterPosition)
            } else {
                deleteTransaction(adapterPosition)
            }
        }

        // accountZpk and moneyUnit are copied in here; moneyUnit is refreshed later by the
        // transactions observer.
        adapter = AccountTransactionAdapter(this, zcbTransactionList, imgArrayList, imgNameList, zcbCategoryList, accountZpk, moneyUnit)
        adapter.addListener(object : AccountTransactionAdapter.TransactionListener {
            override fun clearIvClick(zpk: Int) {
                // first() throws if no row has this key.
                zcbTransactionList.filter {
                    it.Z_PK == zpk
                }.first().apply {
                    // Toggle the cleared state; a missing value counts as cleared
                    ZISCLEARED = if (ZISCLEARED != null) {
                        if (ZISCLEARED == 0) 1 else 0
                    } else {
                        0
                    }
                    // The row is saved and then the transactions are re-queried, so the list is
                    // rebuilt from stored data and not from this edited object.
                    accountViewModel.updateZcbTransaction(this)
                    accountViewModel.queryTransactionsData(accountZpk)
                }
            }

            // activityType 2 with the row key opens the same screen in edit mode.
            override fun transactionItemClick(zpk: Int) {
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("activityType", 2)
                bundle.putInt("zpk", zpk)
                startActivityIntent(AddTransactionActivity::class.java, bundle)
            }

        })
        srv_account_transaction.layoutManager = LinearLayoutManager(this)
        srv_account_transaction.adapter = adapter
        // First loads; their results arrive through the observers registered in initData.
        accountViewModel.queryAccountData(accountZpk)
        accountViewModel.queryTransactionsData(accountZpk)
    }

    private fun copyTransaction(adapterPosition: Int) {
        updateFlag = true
        val bundle = Bundle()
        bundle.putInt("activityType", 2)
        bundle.putInt("zpk", zcbTransactionList[adapterPosition].Z_PK)
        // The same edit-mode bundle as a row tap, with copyFlag added.
        bundle.putBoolean("copyFlag",true)
        startActivityIntent(AddTransactionActivity::class.java, bundle)

    }

    private fun deleteTransaction(adapterPosition: Int) {
        val zcbTransaction = zcbTransactionList[adapterPosition]
        // An attached picture, stored under ZATTRIBUTE plus ".p", is removed before the record is
        // deleted.
        if (zcbTransaction.ZATTRIBUTE != null){
            imgUtils.deleteBitmap(zcbTransaction.ZATTRIBUTE + ".p")
        }
        accountViewModel.deleteZcbTransaction(zcbTransaction.Z_PK)
        // Reloading rebuilds the list, totals path and headers through the transactions observer.
        accountViewModel.queryTransactionsData(accountZpk)
    }

    private fun updateRecyclerView() {
        adapter.notifyDataSetChanged()
        // The header decoration is rebuilt after every data change so its callbacks read the
        // current list.
        initItemDecoration()
    }

    private fun initItemDecoration() {
        val groupListener: PowerGroupListener = object : PowerGroupListener {
            // The formatted month and year of the row's date is the label that groups rows under
            // one header.
            override fun getGroupName(position: Int): String {
                val zcbTransaction = zcbTransactionList[position]
                return dateFormat.format(zcbTransaction.ZDATE.iosToJavaTime())
            }

            override fun getGroupView(position: Int): View? {
                // A new header view is inflated on each call; its fold icon reflects whether the
                // label is in goneRecurringList.
                val view = LayoutInflater.from(this@AccountTransactionActivity).inflate(R.layout.decoration_recurring, null, false)
                val tv_recurringitem_name= view.findViewById<TextView>(R.id.tv_recurringitem_name)
                val iv_recurringitem_fold= view.findViewById<ImageView>(R.id.iv_recurringitem_fold)
                val zcbTransaction = zcbTransactionList[position]
                val creadDate = dateFormat.format(zcbTransaction.ZDATE.iosToJavaTime())
                tv_recurringitem_name.text = creadDate
                if (goneRecurringList.contains(creadDate)){
                    iv_recurringitem_fold.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                }else{
                    iv_recurringitem_fold.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                }
                return view
            }
        }

        // Without removing the old decoration, each refresh would stack another set of headers.
        if (decoration != null) {
            srv_account_transaction.removeItemDecoration(decoration!!)
        }


        val builder = PowerfulStickyDecoration.Builder.init(groupListener)
        builder.setOnClickListener(object : OnGroupClickListener {
            // i is the item position of the tapped header. Its label is toggled in
            // goneRecurringList, and goneFlag is set to match on every row with that label.
            override fun onClick(i: Int, id: Int) {
                val view = LayoutInflater.from(this@AccountTransactionActivity).inflate(R.layout.decoration_recurring, null, false)
                val tv_recurringitem_name= view.findViewById<TextView>(R.id.tv_recurringitem_name)
                val iv_recurringitem_fold= view.findViewById<ImageView>(R.id.iv_recurringitem_fold)
                val zcbTransaction = zcbTransactionList[i]
                val creadDate = dateFormat.format(zcbTransaction.ZDATE.iosToJavaTime())
                tv_recurringitem_name.text = creadDate
                if (!goneRecurringList.contains(creadDate)){

                    // Folding: every row in this month is marked gone.
                    goneRecurringList.add(creadDate)
                    iv_recurringitem_fold.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                    zcbTransactionList.filter {
                        dateFormat.format(it.ZDATE.iosToJavaTime()).equals(creadDate)
                    }.forEach {
                        it.goneFlag = true
                    }
                }else{
                    // Unfolding: the marks are cleared again.
                    goneRecurringList.remove(creadDate)
                    iv_recurringitem_fold.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                    zcbTransactionList.filter {
                        dateFormat.format(it.ZDATE.iosToJavaTime()).equals(creadDate)
                    }.forEach {
                        it.goneFlag = false
                    }
                }
                // decoration is assigned right after the builder is configured, so it is set by
                // the time any header can be tapped.
                decoration!!.notifyRedraw(srv_account_transaction,view,i)
                adapter.notifyDataSetChanged()
            }
        })
        // The 41 dp header height is converted to pixels for the current screen density.
        decoration = builder
            .setGroupHeight(DensityUtil.dip2px(this, 41f))
            .setGroupBackground(Color.parseColor("#EAEAEA"))
            .build()
        srv_account_transaction.addItemDecoration(decoration!!)
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset first, so a single return causes exactly one reload.
        if (updateFlag) {
            updateFlag = false
            accountViewModel.queryTransactionsData(accountZpk)
        }
    }
}
