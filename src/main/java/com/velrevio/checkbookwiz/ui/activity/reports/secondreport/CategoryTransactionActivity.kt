/*
 * Shows the transactions of one category over a date range, as expense or income, with totals and
 * controls to page, pick or edit the range. initData reads the category, type and range from the
 * launch extras. Each change of range or data calls secondViewModel.queryTransactionData, whose
 * transactionData and totalAmountData LiveData feed zTransactionList and the three total labels.
 * The adapter and the header listener share zTransactionList and zcbCategoryList, so both lists
 * are refilled in place, and each refill rebuilds the sticky month headers. Opening the add, edit
 * or copy screen sets updateFlag, so onResume queries once more when this screen returns.
 */
package com.velrevio.checkbookwiz.ui.activity.reports.secondreport

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.TransactionAdapter
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.viewmodel.report.SecondFragmentViewModel
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_categorytransaction.*
import java.text.SimpleDateFormat
import java.util.Calendar
import com.velrevio.checkbookwiz.constant.Constants

class CategoryTransactionActivity : CheckBookBaseActivity() {
    var categoryName: String = ""
    /**
     * 0 selects the expense title and colors, and any other value selects the income ones. It is
     * also passed on as transactionType when adding.
     */
    var activityType: Int = 0
    var categoryZpk: Int = 0
    /**
     * Range mode: 0 pages by month, 1 by quarter and 2 by year. 3 is a custom range chosen in the
     * date popup, and it hides the previous and next arrows.
     */
    var dateType: Int = 0
    /**
     * Range bounds as millisecond times. Every query and the range label read them, and the paging
     * and picker code rewrite them.
     */
    var startDate: Long = 0
    var endDate: Long = 0
    lateinit var secondViewModel: SecondFragmentViewModel
    /**
     * Set before starting AddTransactionActivity so that onResume queries again, once, when this
     * screen comes back.
     */
    var updateFlag: Boolean = false
    var calendar = Calendar.getInstance()
    /**
     * The adapter and the header listener hold this list by reference, so it must be cleared and
     * refilled, never replaced.
     */
    var zTransactionList: ArrayList<ZCB_TRANSACTION> = arrayListOf()
    lateinit var adapter: TransactionAdapter
    var zcbCategoryList: ArrayList<ZCB_CATEGORY> = arrayListOf()

    lateinit var dateUpWindow: PopupWindow
    lateinit var dateWindowView: View
    lateinit var datellayout: DateLoopView
    lateinit var startTv: TextView
    lateinit var endTv: TextView
    lateinit var doneTv: TextView
    var moneyUnit: String = "$"
    /**
     * True while the date popup edits startDate, false while it edits endDate.
     */
    var startFlag: Boolean = true
    /**
     * Day of the month on which a reporting month begins. (monthStartDate - 1) DAYTIME steps shift
     * the month windows in getLastMonth and getDecorationText.
     */
    var monthStartDate = 1
    var dateFormat = SimpleDateFormat("yyyy/M/d")
    /**
     * Labels of the collapsed groups. The label text itself is the group key.
     */
    var goneRecurringList: ArrayList<String> = arrayListOf()
    /**
     * Kept so that the previous decoration can be removed before a new one is added.
     */
    var decoration: PowerfulStickyDecoration? = null

    override fun initData() {
        super.initData()
        initImgList()
        // Replaces the default pattern, so group labels use the day format from DateFormatUtils.
        dateFormat = DateFormatUtils.getDayItemsimpleDateFormat(this)

        // The !! makes the screen fail at once if it is started without extras.
        intent.extras!!.let {
            activityType = it.getInt("activityType", 0)
            categoryZpk = it.getInt("zpk")
            dateType = it.getInt("dateType")
            startDate = it.getLong("startDate")
            endDate = it.getLong("endDate")
            categoryName = it.getString("name", "")
        }
        secondViewModel = ViewModelProvider(this).get(SecondFragmentViewModel::class.java)
        moneyUnit = secondViewModel.settingMoneyUnit
        monthStartDate = secondViewModel.getZcbSetting().ZMONTHSTARTDATE
        // Each query result lands here. The lists are refilled in place for the adapter built in
        // initRecyclerView.
        secondViewModel.transactionData.observe(this, Observer {
            zTransactionList.clear()
            zcbCategoryList.clear()

            zTransactionList.addAll(it)
            if (zTransactionList.size == 0) {
                tv_categorytransaction_nodata.visibility = View.VISIBLE

                tv_categorytransaction_nodata.setText(
                    getString(R.string.Notransactionsunderthisdaterange) +
                            "\n" + getString(R.string.addonewiththebutton)
                )
                // When showClearTipFlag is set, the empty-list message explains that reconciled
                // rows are hidden, instead of prompting the user to add a transaction.
                if (secondViewModel.showClearTipFlag) {
                    tv_categorytransaction_nodata.text = getString(R.string.TheReconciledtransactionshavebeenhiddenifyouwanttoviewthemjustturnofftheHideReconciledswitchinSettingspage)
                } else {
                    tv_categorytransaction_nodata.text = getString(R.string.Notransactionsunderthisdaterange) +
                            "\n" + getString(R.string.addonewiththebutton)
                }
            } else {
                tv_categorytransaction_nodata.visibility = View.GONE
            }
            // The category list is reloaded with every result so the adapter can resolve
            // categories for the new rows.
            zcbCategoryList.addAll(secondViewModel.getCategoryList())
            updateRecyclerView()
        })
        // Totals arrive as a list read by index: 0 is the total, 1 the cleared amount and 2 the
        // uncleared amount.
        secondViewModel.totalAmountData.observe(this, Observer {
            tv_categorytransaction_totalnum.text = it[0].getMoneyNumSize(moneyUnit)
            tv_categorytransaction_cleardnum.text = it[1].getMoneyNumSize(moneyUnit)
            tv_categorytransaction_unclearednum.text = it[2].getMoneyNumSize(moneyUnit)
        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_categorytransaction
    }

    /**
     * Reads dateType, startDate and secondViewModel, which initData sets, so it depends on
     * initData having run first.
     */
    override fun initView() {
        super.initView()
        if (dateType == 3) {
            llayout_categorytransaction_last.visibility = View.INVISIBLE
            llayout_categorytransaction_next.visibility = View.INVISIBLE
        }
        tv_categorytransaction_date.text =
            toYearDay(startDate, this) + " - " + toYearDay(endDate, this)
        initTitle()
        initRecyclerView()
        setOnClick()
        initDateUpWindow()
    }

    private fun initTitle() {
        if (activityType == 0) {
            titletoolbar_tv.text = String.format(getString(R.string.ExpTxnsunder), categoryName)
            tv_categorytransaction_total.text = getString(R.string.TotalExpens)
            tv_categorytransaction_totalnum.setTextColor(loadColor(this, R.color.expenseTotalTextColor))
            tv_categorytransaction_cleardnum.setTextColor(loadColor(this, R.color.expenseClearTextColor))
            tv_categorytransaction_unclearednum.setTextColor(loadColor(this, R.color.expenseUnClearTextColor))
        } else {
            titletoolbar_tv.text = String.format(getString(R.string.IncTxnsunder), categoryName)
            tv_categorytransaction_total.text = getString(R.string.TotalIncom)
            tv_categorytransaction_totalnum.setTextColor(loadColor(this, R.color.incomeTotalTextColor))
            tv_categorytransaction_cleardnum.setTextColor(loadColor(this, R.color.incomeClearTextColor))
            tv_categorytransaction_unclearednum.setTextColor(loadColor(this, R.color.incomeUnClearTextColor))
        }
        titleleft_tv.text = getString(R.string.Back)

        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_add2x))
        titleleft_llayout.setOnClickListener {
            finish()
        }
        // Opens the add screen with this category and type, passing 5 as activityType.
        titleright_llayout.setOnClickListener {
            updateFlag = true
            val bundle = Bundle()
            bundle.putInt("transactionType", activityType)
            bundle.putInt("activityType", 5)
            bundle.putInt("categoryZpk", categoryZpk)
            startActivityIntent(AddTransactionActivity::class.java, bundle)
            doneIn()
        }
    }

    private fun initRecyclerView() {
        // Each row gets two items on the right, each a fifth of the display width. Their order
        // sets menuBridge.position: 0 is copy and 1 is delete.
        srv_categorytransaction.setSwipeMenuCreator { _, smRight, _ ->
            //右侧创建一个菜单项
            val itemClear = SwipeMenuItem(this)
            itemClear.setBackgroundColor(Color.parseColor("#43E462"))
            itemClear.image = getDrawable(R.drawable.cell_btn_copy_ios11)
            itemClear.width = (DensityUtil.getDisplayMetricsWidth(this) * 0.2).toInt()
            itemClear.height = ViewGroup.LayoutParams.MATCH_PARENT
            smRight.addMenuItem(itemClear) // 添加菜单到右侧。
            val itemDelete = SwipeMenuItem(this)
            itemDelete.image = getDrawable(R.drawable.cell_btn_delete_ios11)
            itemDelete.setBackgroundColor(Color.RED)
            itemDelete.width = (DensityUtil.getDisplayMetricsWidth(this) * 0.2).toInt()
            itemDelete.height = ViewGroup.LayoutParams.MATCH_PARENT
            smRight.addMenuItem(itemDelete) // 添加菜单到右侧。
        }

        srv_categorytransaction.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            menuBridge.closeMenu()
            if (menuBridge.position == 0) {
                copyTransaction(adapterPosition)
            } else {
                deleteTransaction(adapterPosition)
            }
        }

        // Income and expense amounts get different colors. The adapter receives that color
        // together with the shared lists.
        val amountColor = if (activityType == 1) Color.parseColor("#00C325")
                    else Color.parseColor("#FD716D")
        adapter = TransactionAdapter(this, zTransactionList, amountColor, 1, imgArrayList, imgNameList, zcbCategoryList)
        adapter.addListener(object : TransactionAdapter.TransactionListener {
            override fun clearIvClick(zpk: Int) {
                // Finds the row by Z_PK, not by its position.
                val transaction = zTransactionList.filter { it.Z_PK == zpk }.first()
                // Toggles the state: 0 becomes 1, while 1, any other value or null becomes 0.
                transaction.ZISCLEARED =
                    if (transaction.ZISCLEARED != null && transaction.ZISCLEARED == 0) 1 else 0
                secondViewModel.updateZcbTransaction(transaction)

                // Queries again so the list and totals reflect the new cleared state.
                secondViewModel.queryTransactionData(
                    activityType,
                    categoryZpk,
                    startDate,
                    endDate
                )
            }

            override fun transactionItemClick(zpk: Int) {
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("activityType", 2)
                bundle.putInt("zpk", zpk)
                startActivityIntent(AddTransactionActivity::class.java, bundle)
            }
        })

        srv_categorytransaction.layoutManager = LinearLayoutManager(this)
        srv_categorytransaction.adapter = adapter
        // Initial load. The results arrive through the observers registered in initData.
        secondViewModel.queryTransactionData(activityType, categoryZpk, startDate, endDate)
    }

    private fun updateRecyclerView() {
        adapter.notifyDataSetChanged()
        // Headers are rebuilt after each data change because the group labels depend on the new
        // rows.
        initItemDecoration()
    }

    private fun setOnClick() {
        llayout_categorytransaction_last.setOnClickListener {
            // Steps back one period for modes 0 to 2. dateType 3 has no branch here, and its
            // arrows are hidden.
            if (dateType == 0) getLastMonth(-1) else if (dateType == 1) getLastQuarter(-3) else if (dateType == 2) getLastYear(-1)
            secondViewModel.queryTransactionData(activityType, categoryZpk, startDate, endDate)
            tv_categorytransaction_date.text =
                toYearDay(startDate, this) + " - " + toYearDay(endDate, this)
        }
        llayout_categorytransaction_next.setOnClickListener {
            // Steps forward one period for modes 0 to 2, then queries the new range and updates
            // the label.
            if (dateType == 0) getLastMonth(1) else if (dateType == 1) getLastQuarter(3) else if (dateType == 2) getLastYear(1)
            secondViewModel.queryTransactionData(
                activityType,
                categoryZpk,
                startDate,
                endDate
            )
            tv_categorytransaction_date.text =
                toYearDay(startDate, this) + " - " + toYearDay(endDate, this)
        }
        tv_categorytransaction_date.setOnClickListener {
            // Only the custom range opens the picker. The wheel starts on the bound that startFlag
            // selects, and that bound is highlighted.
            if (dateType == 3) {
                if (startFlag) {
                    startTv.setTextColor(loadColor(this, R.color.transferTextColor))
                    endTv.setTextColor(loadColor(this, R.color.colorWhite))
                    datellayout.initLoopViewPosition(startDate)
                } else {
                    endTv.setTextColor(loadColor(this, R.color.transferTextColor))
                    startTv.setTextColor(loadColor(this, R.color.colorWhite))
                    datellayout.initLoopViewPosition(endDate)
                }

                // The popup is shown through showUpWindow with tv_categorytransaction_cleard as
                // the anchor view.
                showUpWindow(dateUpWindow, tv_categorytransaction_cleard)
            }
        }
    }

    private fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.upwindow_datelayout, null)
        dateUpWindow = PopupWindow(
            dateWindowView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.dlpv_reports_date)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), "年")
        // Each wheel change rewrites one bound and clamps it against the other. For example, with
        // endDate on 10 June, picking 15 June as the start sets startDate to toStartTime of 10
        // June and moves the wheel back to that day.
        datellayout.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                if (startFlag) {
                    if (dateTime > endDate) {
                        startDate = toStartTime(endDate)
                        datellayout.initLoopViewPosition(startDate)
                    } else {
                        startDate = toStartTime(dateTime)
                    }
                } else {
                    if (dateTime < startDate) {
                        endDate = toEndTime(startDate)
                        datellayout.initLoopViewPosition(endDate)
                    } else {
                        endDate = toEndTime(dateTime)
                    }
                }
                // Queries on every wheel change, not only when Done is pressed.
                secondViewModel.queryTransactionData(activityType, categoryZpk, startDate, endDate)
                tv_categorytransaction_date.text =
                    toYearDay(startDate, this@CategoryTransactionActivity) + " - " + toYearDay(
                        endDate,
                        this@CategoryTransactionActivity
                    )
            }
        })

        startTv = dateWindowView.findViewById(R.id.tv_reports_start)
        endTv = dateWindowView.findViewById(R.id.tv_reports_end)
        doneTv = dateWindowView.findViewById(R.id.tv_reports_done)
        // These two handlers switch which bound the wheel edits and move the wheel to that bound.
        startTv.setOnClickListener {
            startFlag = true
            startTv.setTextColor(loadColor(this, R.color.transferTextColor))
            endTv.setTextColor(loadColor(this, R.color.colorWhite))
            datellayout.initLoopViewPosition(startDate)
        }
        endTv.setOnClickListener {
            startFlag = false
            startTv.setTextColor(loadColor(this, R.color.colorWhite))
            endTv.setTextColor(loadColor(this, R.color.transferTextColor))
            datellayout.initLoopViewPosition(endDate)
        }
        // Done only closes the popup, because the range was already applied while scrolling.
        doneTv.setOnClickListener {
            dateUpWindow.dismiss()
        }


    }

    /**
     * Opens the edit screen for this row's Z_PK with copyFlag set. updateFlag makes the list
     * reload on return.
     */
    private fun copyTransaction(adapterPosition: Int) {
        updateFlag = true
        val bundle = Bundle()
        bundle.putInt("activityType", 2)
        bundle.putInt("zpk", zTransactionList[adapterPosition].Z_PK)
        bundle.putBoolean("copyFlag", true)
        startActivityIntent(AddTransactionActivity::class.java, bundle)
    }

    private fun deleteTransaction(adapterPosition: Int) {
        val transaction = zTransactionList[adapterPosition]
        // Split rows are deleted through deleteZcbSPLITTRANSACTION with both keys, and the image
        // named ZATTRIBUTE plus ".p" is removed only if that call returns true. Plain rows remove
        // the image first and then the row.
        if (transaction.ZISSPLIT != null && transaction.ZISSPLIT == 1) {
            if (secondViewModel.deleteZcbSPLITTRANSACTION(transaction.splitZpk, transaction.Z_PK)) {
                if (transaction.ZATTRIBUTE != null) imgUtils.deleteBitmap(transaction.ZATTRIBUTE + ".p")
            }
        } else {
            if (transaction.ZATTRIBUTE != null) imgUtils.deleteBitmap(transaction.ZATTRIBUTE + ".p")
            secondViewModel.deleteZcbTransaction(transaction.Z_PK)
        }
        // The reload runs in both branches, even when a split delete returns false.
        secondViewModel.queryTransactionData(activityType, categoryZpk, startDate, endDate)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first so that a later resume without edits does not query again.
        if (updateFlag) {
            updateFlag = false
            secondViewModel.queryTransactionData(activityType, categoryZpk, startDate, endDate)
        }
    }

    /**
     * Moves the window by the given number of months and rebuilds both bounds from the 1st of the
     * new month plus (monthStartDate - 1) DAYTIME steps. Example: with monthStartDate 5, a start
     * in March and month -1, the 1st of February plus four steps gives a startDate of 5 February.
     * The last day of February plus four steps gives an endDate of 4 March in a non-leap year.
     */
    private fun getLastMonth(month: Int) {
        calendar.timeInMillis = startDate
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + month)
        // The day is forced to 1 straight after the month shift, so a start on day 31 cannot spill
        // into the following month.
        calendar.set(Calendar.DATE, 1)
        startDate = toStartTime(calendar.timeInMillis + (monthStartDate - 1) * Constants.DAYTIME)
        calendar.set(
            Calendar.DATE,
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        )//value无需做任何计算调整，值d，就是强制将当前月份设置为d日
        endDate = toEndTime(calendar.timeInMillis + (monthStartDate - 1) * Constants.DAYTIME)
    }

    /**
     * Shifts both bounds by the given number of months. Example: 1 January to 31 March with +3
     * gives a start of 1 April. The end moves from March to June, is set to the 1st, then to
     * June's last day, so endDate becomes 30 June.
     */
    private fun getLastQuarter(quarter: Int) {
        calendar.timeInMillis = startDate
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + quarter)
        calendar.set(Calendar.DATE, 1)
        startDate = toStartTime(calendar.timeInMillis)
        calendar.timeInMillis = endDate
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + quarter)

        // Setting day 1 before asking for the maximum keeps 31 March plus three months from
        // resolving to 1 July under the lenient calendar.
        calendar.set(Calendar.DATE, 1)
        calendar.set(
            Calendar.DATE,
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        )//value无需做任何计算调整，值d，就是强制将当前月份设置为d日
        endDate = toEndTime(calendar.timeInMillis)
    }

    /**
     * Both bounds take the year derived from startDate, so the range keeps its months and days and
     * only the year moves by the given amount.
     */
    private fun getLastYear(year: Int) {
        calendar.timeInMillis = startDate
        val newYear = calendar.get(Calendar.YEAR) + year
        calendar.set(Calendar.YEAR, newYear)
        startDate = toStartTime(calendar.timeInMillis)

        calendar.timeInMillis = endDate
        calendar.set(Calendar.YEAR, newYear)
        endDate = toEndTime(calendar.timeInMillis)
    }

    /**
     * Builds sticky headers keyed by getDecorationText, so consecutive rows with the same label
     * form one group. It runs after every data update.
     */
    private fun initItemDecoration() {
        val groupListener: PowerGroupListener = object : PowerGroupListener {
            override fun getGroupName(position: Int): String {
                //获取组名，用于判断是否是同一组
                val transaction = zTransactionList[position]
                return getDecorationText(transaction)
            }

            override fun getGroupView(position: Int): View {
                //获取自定义的组View
                val view = LayoutInflater.from(this@CategoryTransactionActivity)
                    .inflate(R.layout.decoration_recurring, null, false)
                val groupName = view.findViewById<TextView>(R.id.tv_recurringitem_name)
                val foldIv = view.findViewById<ImageView>(R.id.iv_recurringitem_fold)

                val transaction: ZCB_TRANSACTION = zTransactionList[position]
                val text = getDecorationText(transaction)
                groupName.text = text
                // The header icon follows goneRecurringList, so a collapsed group still shows as
                // folded after a refresh.
                if (goneRecurringList.contains(text)) {
                    foldIv.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                } else {
                    foldIv.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                }

                return view
            }
        }
        // Removes the old decoration first, because otherwise each refresh would add another set
        // of headers.
        if (decoration != null) srv_categorytransaction.removeItemDecoration(decoration!!)
        decoration = PowerfulStickyDecoration.Builder.init(groupListener)
            .setOnClickListener(object : OnGroupClickListener {
                // A header click toggles its label in goneRecurringList and sets goneFlag on every
                // row with that label. It then redraws the header with a freshly inflated view and
                // refreshes the list.
                override fun onClick(position: Int, id: Int) {
                    val view = LayoutInflater.from(this@CategoryTransactionActivity)
                        .inflate(R.layout.decoration_recurring, null, false)
                    val groupTv = view.findViewById<TextView>(R.id.tv_recurringitem_name)
                    val foldIv = view.findViewById<ImageView>(R.id.iv_recurringitem_fold)

                    val transaction = zTransactionList[position]
                    val groupName = getDecorationText(transaction)
                    groupTv.text = groupName
                    if (!goneRecurringList.contains(groupName)) {
                        goneRecurringList.add(groupName)
                        foldIv.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                        // Rows are matched by label, so every row of that period is affected, not
                        // only the clicked one.
                        zTransactionList.filter {
                            getDecorationText(it) == groupName
                        }.forEach {
                            it.goneFlag = true
                        }
                    } else {
                        goneRecurringList.remove(groupName)
                        foldIv.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                        zTransactionList.filter {
                            getDecorationText(it) == groupName
                        }.forEach {
                            it.goneFlag = false
                        }
                    }
                    //重绘分组
                    decoration!!.notifyRedraw(
                        srv_categorytransaction, view, position
                    )
                    //刷新数据
                    adapter.notifyDataSetChanged()
                }

            })
            .setGroupHeight(DensityUtil.dip2px(this, 41f)) //设置高度
            .setGroupBackground(Color.parseColor("#EAEAEA"))
            .build()
        srv_categorytransaction.addItemDecoration(decoration!!)
    }

    /**
     * Returns the label of the reporting month that contains the transaction. It takes the
     * calendar month of ZDATE and shifts both ends by (monthStartDate - 1) DAYTIME steps. Example:
     * with monthStartDate 5, a transaction on 3 March gives a window of 5 March to 4 April.
     * Because 3 March falls before the start, the window becomes 5 February to 4 March.
     */
    fun getDecorationText(zcbTransaction: ZCB_TRANSACTION): String {
        var start = toMonthStart(iosToJavaTime(zcbTransaction.ZDATE))
        var end = toMonthEnd(iosToJavaTime(zcbTransaction.ZDATE))
        start = start + (monthStartDate - 1) * Constants.DAYTIME
        end = end + (monthStartDate - 1) * Constants.DAYTIME

        // Earlier than the shifted start: the end becomes one DAYTIME step before the start, and
        // the start moves back one month.
        if (iosToJavaTime(zcbTransaction.ZDATE) < start) {
            end = start - Constants.DAYTIME
            val startCalendar = Calendar.getInstance()
            startCalendar.timeInMillis = start
            startCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH) - 1)
            start = startCalendar.timeInMillis
        } else if (iosToJavaTime(zcbTransaction.ZDATE) > end) {
            val endCalendar = Calendar.getInstance()
            endCalendar.timeInMillis = end
            endCalendar.set(Calendar.MONTH, endCalendar.get(Calendar.MONTH) + 1)
            start = end
            end = endCalendar.timeInMillis
        }
        // Formatted with dateFormat. The same text is the group key that goneRecurringList stores.
        return dateFormat.format(start) + " - " + dateFormat.format(end)
    }
}
