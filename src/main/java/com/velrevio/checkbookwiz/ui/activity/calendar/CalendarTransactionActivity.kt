/*
 * Shows one month's transactions of a single kind, expense or income, narrowed by cleared state,
 * in a swipeable list with three totals. initData reads the Intent extras, gets the view model and
 * observes its transaction list and totals; initRecyclerView then builds the adapter and runs the
 * first query, so it needs the view model that initData sets. The activity owns dataList and
 * zcbCategoryList, and the adapter reads those same lists, so each observer update refills them in
 * place and then notifies. Opening the add or edit screen sets updateFlag so that onResume queries
 * again once on return, while copy, delete and clear toggles write through the view model and
 * query again at once.
 */
package com.velrevio.checkbookwiz.ui.activity.calendar

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CalendarTransactionAdapter
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.viewmodel.CalendarTransactionViewModel
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Description: 账单列表展示页面，根据传递来的月份、收支类型和结清状态来显示
 */
class CalendarTransactionActivity : CheckBookBaseActivity() {
    /**
     * Set in initData; every query, update and delete in this screen goes through it.
     */
    lateinit var calendarTransactionViewModel: CalendarTransactionViewModel
    /**
     * Built in initRecyclerView and only notified afterwards, never replaced.
     */
    lateinit var adapter: CalendarTransactionAdapter

    //当前月的时间戳
    var date = System.currentTimeMillis()
    /**
     * Passed unchanged to every queryTransactionData call, so any other value gives the same
     * filtering as 0.
     */
    var clearType = 0//0全部，1已结清，2未结清
    /**
     * Picks the title text, the total label, the colours and the row colour; 1 gives the income
     * style and any other value the expense style.
     */
    var transactionType = 0 //0表示显示支出，1表示显示收入
    /**
     * Given to the adapter by reference, so it must be cleared and refilled rather than reassigned
     * or the adapter would keep showing the old list.
     */
    var dataList = ArrayList<ZCB_TRANSACTION>()
    var zcbCategoryList = ArrayList<ZCB_CATEGORY>()
    var moneyUnit = "$"
    /**
     * Formats date for the month part of the toolbar title.
     */
    var dateFormat = DateFormatUtils.getLocaleMonthAndYearFormat() //获取本地月的字符串格式
    /**
     * Set before leaving for the add or edit screen, and cleared in onResume after one new query.
     */
    var updateFlag = false

    override fun initLayout(): Int {
        return R.layout.activity_calendartransaction
    }

    override fun initData() {
        // The !! throws if the activity is started without extras; the keys below fall back to
        // their defaults when missing.
        val bundle = intent.extras!!
        transactionType = bundle.getInt("transactionType", 0)
        clearType = bundle.getInt("clearType", clearType)
        // The key is "dataTime"; without it the current time is used, which gives the current
        // month.
        date = bundle.getLong("dataTime", date)
        calendarTransactionViewModel =
            ViewModelProvider(this).get(CalendarTransactionViewModel::class.java)
        // Read once here, so the totals use this unit even if the setting changes while the screen
        // is open.
        moneyUnit = calendarTransactionViewModel.settingMoneyUnit
        calendarTransactionViewModel.transactionData.observe(
            this,
            object : Observer<ArrayList<ZCB_TRANSACTION>?> {
                override fun onChanged(it: ArrayList<ZCB_TRANSACTION>?) {
                    dataList.clear()
                    // The !! throws if the view model ever posts null.
                    dataList.addAll(it!!)
                    // With no rows the empty message is shown in the shared text view.
                    if (it.size > 0) {
                        findViewById<TextView>(R.id.tv_calendartransaction_nodata).visibility =
                            View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_calendartransaction_nodata).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_calendartransaction_nodata).setText(
                            getString(
                                R.string.Notransactioninthismonthaddonewiththebutton
                            )
                        )
                    }
                    // Categories are reloaded on every list update so the adapter can find each
                    // row's category.
                    zcbCategoryList.clear()
                    zcbCategoryList.addAll(calendarTransactionViewModel.getZCB_CATEGORYList())
                    // The hidden-reconciled tip reuses the same text view, so when it applies it
                    // replaces the empty message and is shown even if rows exist.
                    if (calendarTransactionViewModel.getShowClearTipFlag()) {
                        findViewById<TextView>(R.id.tv_calendartransaction_nodata).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tv_calendartransaction_nodata).setText(
                            getString(
                                R.string.TheReconciledtransactionshavebeenhiddenifyouwanttoviewthemjustturnofftheHideReconciledswitchinSettingspage
                            )
                        )
                    }
                    // Runs after both shared lists are refilled, so the adapter redraws with
                    // matching rows and categories.
                    updateRecyclerView()
                }
            }
        )
        //总的数据更新
        calendarTransactionViewModel.transactionsTotal.observe(
            this,
            object : Observer<ArrayList<Double>?> {
                override fun onChanged(it: ArrayList<Double>?) {
                    // The totals list is read by index: 0 is the overall total, 1 the cleared part
                    // and 2 the uncleared part; fewer than three entries would throw.
                    findViewById<TextView>(R.id.tv_calendartransaction_totalnum).text =
                        moneyUnit + it!![0].toString().toNumSize(2)
                    findViewById<TextView>(R.id.tv_calendartransaction_cleardnum).text =
                        moneyUnit + it!![1].toString().toNumSize(2)
                    findViewById<TextView>(R.id.tv_calendartransaction_unclearednum).text =
                        moneyUnit + it!![2].toString().toNumSize(2)
                }
            }
        )
        // Runs at the end of initData, before initRecyclerView passes imgArrayList and imgNameList
        // to the adapter.
        initImgList()
    }


    override fun initView() {
        initTitle()
        initAdUtils(findViewById<FrameLayout>(R.id.flayout_ad))
        initRecyclerView()
    }

    @SuppressLint("SetTextI18n")
    private fun initTitle() {
        // For example transactionType 0 with clearType 2 gives "UnCleared Exp. in " plus the
        // month. clearType 0, or any value other than 1 and 2, uses the localized Expensein or
        // Incomein string.
        if (transactionType == 0) {
            if (clearType == 1) {
                findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText("Cleared Exp. in ${dateFormat.format(date)}")
            } else if (clearType == 2) {
                findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText("UnCleared Exp. in ${dateFormat.format(date)}")
            } else {
                findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText(
                    String.format(
                        getString(
                            R.string.Expensein
                        ), dateFormat.format(date)
                    )
                )
            }
            findViewById<TextView>(R.id.tv_calendartransaction_total).setText(getString(R.string.TotalExpens))
            // The three totals get separate colours for total, cleared and uncleared, taken from
            // the expense set here and from the income set in the else branch.
            findViewById<TextView>(R.id.tv_calendartransaction_totalnum).setTextColor(
                loadColor(
                    this,
                    R.color.expenseTotalTextColor
                )
            )
            findViewById<TextView>(R.id.tv_calendartransaction_cleardnum).setTextColor(
                loadColor(
                    this,
                    R.color.expenseClearTextColor
                )
            )
            findViewById<TextView>(R.id.tv_calendartransaction_unclearednum).setTextColor(
                loadColor(
                    this,
                    R.color.expenseUnClearTextColor
                )
            )
        } else {
            if (clearType == 1) {
                findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText("Cleared Inc. in ${dateFormat.format(date)}")
            } else if (clearType == 2) {
                findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText("UnCleared Inc. in ${dateFormat.format(date)}")
            } else {
                findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText(
                    String.format(
                        getString(
                            R.string.Incomein
                        ), dateFormat.format(date)
                    )
                )
            }
            findViewById<TextView>(R.id.tv_calendartransaction_total).setText(getString(R.string.TotalIncom))
            findViewById<TextView>(R.id.tv_calendartransaction_totalnum).setTextColor(loadColor(this, R.color.incomeTotalTextColor))
            findViewById<TextView>(R.id.tv_calendartransaction_cleardnum).setTextColor(loadColor(this, R.color.incomeClearTextColor))
            findViewById<TextView>(R.id.tv_calendartransaction_unclearednum).setTextColor(loadColor(this, R.color.incomeUnClearTextColor))
        }
        findViewById<TextView>(R.id.titleleft_tv).setText(getString(R.string.Back))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            // Adding needs at least one account. With none, an error dialog is shown whose confirm
            // button closes it and opens the add-account screen; updateFlag is not set on that
            // path.
            if (calendarTransactionViewModel.getAccountSize() > 0) {
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("transactionType", transactionType)
                bundle.putInt("activityType", 1) //1是新增，2是修改
                // animFlag is set only on this add path, not on the edit path from a row click.
                bundle.putBoolean("animFlag", true)
                startActivityIntent(AddTransactionActivity::class.java, bundle)
                doneIn()
            } else {
                showErrorDialog(getString(R.string.Youneedtoaddanaccountfirst))
                errorDialog.enterTv.setOnClickListener {
                    errorDialog.disMiss()
                    startActivityIntent(AddAccountActivity::class.java)
                    doneIn()
                }
            }
        }
    }

    /*****************************************************************SwipeRecyclerView设置*************************************************************************************************************/
    private fun initRecyclerView() {
        // Ad rows (adFlag true) get no swipe menu. Other rows get two right-hand items, each 20%
        // of the screen width: copy first, then delete.
        findViewById<SwipeRecyclerView>(R.id.srv_calendartransaction).setSwipeMenuCreator(object :
            SwipeMenuCreator {
            override fun onCreateMenu(leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, position: Int) {
                val transaction = dataList[position]
                if (!transaction.adFlag) {
                    val swipeRightMenu = SwipeMenuItem(this@CalendarTransactionActivity)
                    swipeRightMenu.setBackgroundColor(Color.parseColor("#43E462"))
                    swipeRightMenu.image = getDrawable(R.drawable.cell_btn_copy_ios11)
                    swipeRightMenu.width = (DensityUtil.getDisplayMetricsWidth(
                        this@CalendarTransactionActivity
                    ) * 0.2).toInt()
                    swipeRightMenu.height = ViewGroup.LayoutParams.MATCH_PARENT
                    rightMenu!!.addMenuItem(swipeRightMenu)

                    val deleteItem = SwipeMenuItem(this@CalendarTransactionActivity)
                    deleteItem.image = getDrawable(R.drawable.cell_btn_delete_ios11)
                    deleteItem.setBackgroundColor(Color.RED)
                    deleteItem.width = (DensityUtil.getDisplayMetricsWidth(
                        this@CalendarTransactionActivity
                    ) * 0.2).toInt()
                    deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
                    rightMenu.addMenuItem(deleteItem)
                }
            }
        })
        findViewById<SwipeRecyclerView>(R.id.srv_calendartransaction).setOnItemMenuClickListener(
            object : OnItemMenuClickListener {
                override fun onItemClick(menuBridge: SwipeMenuBridge?, adapterPosition: Int) {
                    menuBridge!!.closeMenu()
                    // Menu position 0 is the copy item because it is added first in onCreateMenu;
                    // any other position deletes, so reordering the items there must be matched
                    // here.
                    if (menuBridge.position == 0) {
                        copyTransaction(adapterPosition)
                    } else {
                        deleteTransaction(adapterPosition)
                    }
                }
            }
        )
        //开始创建adapter,初始化布局
        var itemColor = resources.getColor(R.color.expenseTotalTextColor) //支出显示样式
        // Rows use the expense colour unless transactionType is 1.
        if (transactionType == 1) {
            itemColor = resources.getColor(R.color.incomeTotalTextColor) //是收入就显示收入样式
        }
        adapter = CalendarTransactionAdapter(
            this,
            dataList,
            itemColor,
            1,
            imgArrayList,
            imgNameList,
            zcbCategoryList
        )
        adapter.addListener(object : CalendarTransactionAdapter.TransactionListener {
            // Opens the edit screen for the tapped row; updateFlag makes onResume load the list
            // again after editing.
            override fun transactionItemClick(zpk: Int) {
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("activityType", 2) //1是新增，2是修改
                bundle.putInt("zpk", zpk)
                startActivityIntent(AddTransactionActivity::class.java, bundle)
            }

            override fun clearIvClick(zpk: Int) {
                // first() throws NoSuchElementException if no row in dataList has this key.
                val transaction = dataList.filter { it.Z_PK == zpk }.first()
                val zISCLEARED = transaction.ZISCLEARED
                // Toggles the cleared state: 0 becomes 1, and any other value becomes 0.
                if (zISCLEARED == 0) {
                    transaction.ZISCLEARED = 1
                } else {
                    transaction.ZISCLEARED = 0
                }
                // The change is saved, then the list is queried again so that rows which no longer
                // match clearType drop out and the totals update.
                calendarTransactionViewModel.updateZcbTransaction(transaction)
                calendarTransactionViewModel.queryTransactionData(
                    transactionType,
                    clearType,
                    date
                )
            }
        })
        findViewById<SwipeRecyclerView>(R.id.srv_calendartransaction).layoutManager =
            LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.srv_calendartransaction).adapter = adapter
        // The first load; its results arrive through the observers set up in initData.
        calendarTransactionViewModel.queryTransactionData(transactionType, clearType, date)
    }

    private fun updateRecyclerView() {
        // Redraws every row, because the observers replace the whole list content.
        adapter.notifyDataSetChanged()
    }

    //复制Transaction
    private fun copyTransaction(position: Int) {
        updateFlag = true
        val bundle = Bundle()
        // Copy opens the edit mode with copyFlag set and the source row's key, unlike a plain
        // edit.
        bundle.putInt("activityType", 2) //1是新增，2是修改
        bundle.putBoolean("copyFlag", true)
        val transactionId = dataList[position].Z_PK
        bundle.putInt("zpk", transactionId)
        startActivityIntent(AddTransactionActivity::class.java, bundle)
    }

    //删除Transaction
    private fun deleteTransaction(position: Int) {
        val transaction = dataList[position]
        // A row with a ZATTRIBUTE value has an attached image, stored under that value plus ".p",
        // which is deleted before the row itself.
        if (transaction.ZATTRIBUTE != null) {
            imgUtils.deleteBitmap(transaction.ZATTRIBUTE + ".p")
        }
        calendarTransactionViewModel.deleteZcbTransaction(transaction.Z_PK)
        // Querying again removes the deleted row and updates the totals through the observers.
        calendarTransactionViewModel.queryTransactionData(transactionType, clearType, date)
    }

    override fun onResume() {
        super.onResume()
        // Loads again once after returning from the add, edit or copy screen; resetting the flag
        // first stops later resumes from querying again without need.
        if (updateFlag) {
            updateFlag = false
            calendarTransactionViewModel.queryTransactionData(transactionType, clearType, date)
        }
    }
}
