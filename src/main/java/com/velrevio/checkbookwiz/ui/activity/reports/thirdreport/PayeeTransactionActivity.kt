/*
 * Shows one payee's income or expense transactions over a date range, grouped under sticky headers
 * for each month period. The range, payee key and mode arrive as Intent extras in initData, and
 * every change of range calls ThirdFragmentViewModel.queryTransactionsData with the current payee
 * and bounds. Two LiveData observers then refill the list the adapter shares and set the total,
 * cleared and uncleared amounts. The range changes through the previous and next buttons in month,
 * quarter and year modes, or through the date-wheel popup in custom mode. Copy, edit and add hand
 * off to AddTransactionActivity, and onResume requeries on return when updateFlag is set.
 */
package com.velrevio.checkbookwiz.ui.activity.reports.thirdreport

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
import com.velrevio.checkbookwiz.viewmodel.report.ThirdFragmentViewModel
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_categorytransaction.*
import java.text.SimpleDateFormat
import java.util.Calendar
import com.velrevio.checkbookwiz.constant.Constants

class PayeeTransactionActivity : CheckBookBaseActivity() {
    var activityType = 0 //0:支出,1:收入
    /**
     * Taken from the "zpk" extra and passed to every queryTransactionsData call as the payee
     * filter.
     */
    var payeeZpk = 0
    var categoryZpk = 0
    var dateType = 0 //0:月 1:季 2:年 3：自定义
    /**
     * Range bounds in milliseconds; the navigation buttons and the picker rewrite them, and each
     * query and the date label read them.
     */
    var startDate: Long = 0
    var endDate: Long = 0

    /**
     * The adapter is built on this same instance, so the observer refills it in place rather than
     * replacing it.
     */
    var zTransactionList: ArrayList<ZCB_TRANSACTION> = arrayListOf()
    var zcbCategoryList: ArrayList<ZCB_CATEGORY> = arrayListOf()

    lateinit var adapter: TransactionAdapter

    lateinit var thirdViewModel: ThirdFragmentViewModel

    var categoryName = ""
    var moneyUnit = "$"

    var updateFlag = false //从AddTransaction更新数据返回时，刷新列表

    lateinit var datellayout: DateLoopView
    lateinit var startTv: TextView
    lateinit var endTv: TextView

    /**
     * True while the popup's wheel edits startDate, false while it edits endDate.
     */
    var startFlag = true

    lateinit var doneTv: TextView
    lateinit var dateWindowView: View
    lateinit var dateUpWindow: PopupWindow

    /**
     * Rebuilt after every data change; the previous instance is removed first so headers do not
     * stack.
     */
    var decoration: PowerfulStickyDecoration? = null

    lateinit var dateFormat: SimpleDateFormat

    /**
     * Shared by the three range-stepping methods; each one loads timeInMillis before changing
     * fields.
     */
    var calendar = Calendar.getInstance()

    /**
     * Day the user's month begins, from settings; ranges and header periods are pushed forward by
     * monthStartDate - 1 Constants.DAYTIME steps, so 1 means no shift.
     */
    var monthStartDate = 1

    /**
     * Header labels the user has collapsed; a label is the key, so every row whose label matches
     * is folded together.
     */
    var goneRecurringList: ArrayList<String> = arrayListOf()

    override fun initLayout(): Int {
        return R.layout.activity_categorytransaction
    }

    override fun initData() {
        super.initData()
        initImgList()
        dateFormat = DateFormatUtils.getDayItemsimpleDateFormat(this)
        // The non-null assertion requires this screen to be started with extras.
        val extras = intent.extras!!
        activityType = extras.getInt("activityType", 0)
        payeeZpk = extras.getInt("zpk")
        dateType = extras.getInt("dateType")
        startDate = extras.getLong("startDate")
        endDate = extras.getLong("endDate")
        categoryName = extras.getString("name", "")

        thirdViewModel = ViewModelProvider(this).get(ThirdFragmentViewModel::class.java)
        // Cached once, so amounts keep the currency unit that was set at creation.
        moneyUnit = thirdViewModel.settingMoneyUnit

        monthStartDate = thirdViewModel.getZcbSetting().ZMONTHSTARTDATE

        // Runs after each query; the list is cleared before refilling, so rows from the old range
        // never stay behind.
        thirdViewModel.transactionsData.observe(this, Observer {
            zTransactionList.clear()
            zTransactionList.addAll(it)

            if (zTransactionList.size == 0) {
                tv_categorytransaction_nodata.visibility = View.VISIBLE
                tv_categorytransaction_nodata.text = getString(R.string.Notransactionsunderthisdaterange) + "\n" + getString(R.string.addonewiththebutton)
                // When the view model flags hidden reconciled rows, the empty message explains
                // that instead of suggesting an add.
                if (thirdViewModel.showClearTipFlag) {
                    tv_categorytransaction_nodata.text = getString(R.string.TheReconciledtransactionshavebeenhiddenifyouwanttoviewthemjustturnofftheHideReconciledswitchinSettingspage)
                }
            } else {
                tv_categorytransaction_nodata.visibility = View.GONE
            }

            // Categories are reloaded with each result, because the adapter reads zcbCategoryList
            // while binding these rows.
            zcbCategoryList.clear()
            zcbCategoryList.addAll(thirdViewModel.getCategoryList())

            updateRecyclerView()
        })

        // The totals list is read by index: 0 for the total, 1 for cleared, 2 for uncleared, so it
        // must have at least three entries.
        thirdViewModel.transactionTotalData.observe(this, Observer {
            tv_categorytransaction_totalnum.text = it[0].getMoneyNumSize(moneyUnit)
            tv_categorytransaction_cleardnum.text = it[1].getMoneyNumSize(moneyUnit)
            tv_categorytransaction_unclearednum.text = it[2].getMoneyNumSize(moneyUnit)
        })
    }

    override fun initView() {
        super.initView()
        if (dateType == 3) { //自定义的时间不显示
            // INVISIBLE rather than GONE keeps the buttons' space, so the date label does not
            // shift in custom mode.
            llayout_categorytransaction_last.visibility = View.INVISIBLE
            llayout_categorytransaction_next.visibility = View.INVISIBLE
        }
        // initRecyclerView below reads thirdViewModel and the extras, so initData must have run
        // before this method.
        tv_categorytransaction_date.text = startDate.toYearDay(this) + " - " + endDate.toYearDay(this)
        initTitle()
        initRecyclerView()
        setOnClick()

        initDateUpWindow()
    }

    private fun initTitle() {
        if (activityType == 0) {
            titletoolbar_tv.text = getString(R.string.Expunder, categoryName)
            tv_categorytransaction_total.text = getString(R.string.TotalExpens)
            tv_categorytransaction_totalnum.setTextColor(this.loadColor(R.color.expenseTotalTextColor))
            tv_categorytransaction_cleardnum.setTextColor(this.loadColor(R.color.expenseClearTextColor))
            tv_categorytransaction_unclearednum.setTextColor(this.loadColor(R.color.expenseUnClearTextColor))
        } else {
            titletoolbar_tv.text = getString(R.string.Incomeunder, categoryName)
            tv_categorytransaction_total.text = getString(R.string.TotalIncom)
            tv_categorytransaction_totalnum.setTextColor(this.loadColor(R.color.incomeTotalTextColor))
            tv_categorytransaction_cleardnum.setTextColor(this.loadColor(R.color.incomeClearTextColor))
            tv_categorytransaction_unclearednum.setTextColor(this.loadColor(R.color.incomeUnClearTextColor))
        }
        titleleft_tv.text = getString(R.string.Back)

        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))

        titleleft_llayout.setOnClickListener {
            finish()
        }

        // Sets updateFlag so the list is queried again once the add screen returns.
        titleright_llayout.setOnClickListener {
            updateFlag = true

            val bundle = Bundle()
            bundle.putInt("transactionType", activityType)
            bundle.putInt("activityType", 6)
            bundle.putInt("payeeZpk", payeeZpk)
            startActivityIntent(AddTransactionActivity::class.java, bundle)
            doneIn()
        }
    }

    private fun initRecyclerView() {
        // Builds the same two right-side buttons for every row, each one fifth of the screen
        // width; copy is added first and delete second.
        val mSwipeMenuCreator = SwipeMenuCreator { swipLeftMenu, swipRightMenu, position ->
            //右侧按钮
            val copyItem = SwipeMenuItem(this) // 各种文字和图标属性设置。
                .setBackgroundColor(Color.parseColor("#43E462"))
                .setImage(getDrawable(R.drawable.cell_btn_copy_ios11))
                .setWidth((DensityUtil.getDisplayMetricsWidth(this) * 0.2).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipRightMenu!!.addMenuItem(copyItem)

            val deleteItem = SwipeMenuItem(this) // 各种文字和图标属性设置。
                .setImage(getDrawable(R.drawable.cell_btn_delete_ios11))
                .setBackgroundColor(Color.RED)
                .setWidth((DensityUtil.getDisplayMetricsWidth(this) * 0.2).toInt())
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipRightMenu.addMenuItem(deleteItem)
        }

        srv_categorytransaction.setSwipeMenuCreator(mSwipeMenuCreator)
        val mMenuItemClickListener =
                OnItemMenuClickListener { bridge, position ->
                    bridge.closeMenu()
                    // bridge.position is the button's index in the right menu, so 0 is copy and
                    // any other index is delete; position is the row's adapter index into
                    // zTransactionList.
                    if (bridge.position == 0) {
                        copyTransaction(position)
                    } else {
                        deleteTransaction(position)
                    }
                }
        srv_categorytransaction.setOnItemMenuClickListener(mMenuItemClickListener)

        // Green rows for income (activityType 1), red for expense.
        val listColor = if (activityType == 1) Color.parseColor("#00C325")
        else Color.parseColor("#FD716D")
        adapter = TransactionAdapter(this, zTransactionList, listColor, 2, imgArrayList, imgNameList,
                zcbCategoryList)
        adapter.addListener(object : TransactionAdapter.TransactionListener {
            override fun clearIvClick(zpk: Int) {
                val transaction = zTransactionList.filter { it.Z_PK == zpk }.first()

                // Toggles the cleared state: null or any nonzero value becomes 0, and 0 becomes 1.
                // The row is saved, then requeried so the list and the totals update together.
                transaction.ZISCLEARED = if (transaction.ZISCLEARED == null || transaction.ZISCLEARED != 0) {
                    0
                } else {
                    1
                }

                thirdViewModel.updateZcbTransaction(transaction)
                thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
            }

            override fun transactionItemClick(zpk: Int) {
                // The edit screen saves on its own, so only updateFlag is set and onResume
                // reloads.
                updateFlag = true

                val bundle = Bundle()
                bundle.putInt("activityType", 2)
                bundle.putInt("zpk", zpk)

                startActivityIntent(AddTransactionActivity::class.java, bundle)
            }
        })

        srv_categorytransaction.layoutManager = LinearLayoutManager(this)
        srv_categorytransaction.adapter = adapter

        // First load for the range from the extras; its results arrive through the observers set
        // up in initData.
        thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
    }

    private fun updateRecyclerView() {
        adapter.notifyDataSetChanged()
        // Headers are rebuilt with the data, because group labels depend on the rows now in the
        // list.
        initItemDecoration()
    }

    /**
     * Opens the edit screen for this row with copyFlag set, and marks updateFlag so the list
     * reloads afterwards.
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
        // Deletes the row's stored image, named ZATTRIBUTE plus ".p", before deleting the row
        // itself, then requeries.
        if (transaction.ZATTRIBUTE != null) {
            imgUtils.deleteBitmap(transaction.ZATTRIBUTE + ".p")
        }
        thirdViewModel.deleteZcbTransaction(transaction.Z_PK)
        thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
    }

    private fun setOnClick() {
        // Steps back one month, three months or one year according to dateType; custom mode hides
        // these buttons, so none of the branches matches it.
        llayout_categorytransaction_last.setOnClickListener {
            if (dateType == 0) {
                getLastMonth(-1)
            } else if (dateType == 1) {
                getLastQuarter(-3)
            } else if (dateType == 2) {
                getLastYear(-1)
            }
            thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
            tv_categorytransaction_date.text = startDate.toYearDay(this) + " - " + endDate.toYearDay(this)
        }
        llayout_categorytransaction_next.setOnClickListener {
            if (dateType == 0) {
                getLastMonth(1)
            } else if (dateType == 1) {
                getLastQuarter(3)
            } else if (dateType == 2) {
                getLastYear(1)
            }
            thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
            tv_categorytransaction_date.text = startDate.toYearDay(this) + " - " + endDate.toYearDay(this)
        }

        tv_categorytransaction_date.setOnClickListener {
            // Only custom mode opens the picker. The wheel is positioned on whichever bound
            // startFlag selects, and that bound's label is highlighted.
            if (dateType == 3) {
                if (startFlag) {
                    startTv.setTextColor(loadColor(R.color.transferTextColor))
                    endTv.setTextColor(loadColor(R.color.colorWhite))
                    datellayout.initLoopViewPosition(startDate)
                } else {
                    endTv.setTextColor(loadColor(R.color.transferTextColor))
                    startTv.setTextColor(loadColor(R.color.colorWhite))
                    datellayout.initLoopViewPosition(endDate)
                }
                showUpWindow(dateUpWindow, tv_categorytransaction_cleard)
            }
        }

    }

    private fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.upwindow_datelayout, null)
        dateUpWindow = PopupWindow(dateWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.dlpv_reports_date)
        val locale = SystemUtil.getSystemLanguageLocale()
        // Uses the system language's locale for the wheel labels.
        datellayout.initLoopView(locale, "年")

        datellayout.setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                // A picked start after endDate snaps back to the start of endDate's day, and a
                // picked end before startDate snaps to the end of startDate's day. The wheel is
                // moved back so it matches the clamped value.
                if (startFlag) {
                    if (dateTime > endDate) {
                        startDate = endDate.toStartTime()
                        datellayout.initLoopViewPosition(startDate)
                    } else {
                        startDate = dateTime.toStartTime()
                    }
                } else {
                    if (dateTime < startDate) {
                        endDate = startDate.toEndTime()
                        datellayout.initLoopViewPosition(endDate)
                    } else {
                        endDate = dateTime.toEndTime()
                    }
                }
                // Every wheel change queries at once, so the list follows the wheel while the
                // popup is still open.
                thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
                tv_categorytransaction_date.text = startDate.toYearDay(this@PayeeTransactionActivity) + " - " + endDate.toYearDay(this@PayeeTransactionActivity)
            }
        })

        startTv = dateWindowView.findViewById(R.id.tv_reports_start)
        endTv = dateWindowView.findViewById(R.id.tv_reports_end)

        doneTv = dateWindowView.findViewById(R.id.tv_reports_done)

        startTv.setOnClickListener {
            startFlag = true
            startTv.setTextColor(this.loadColor(R.color.transferTextColor))
            endTv.setTextColor(this.loadColor(R.color.colorWhite))
            datellayout.initLoopViewPosition(startDate)
        }
        endTv.setOnClickListener {
            startFlag = false
            startTv.setTextColor(this.loadColor(R.color.colorWhite))
            endTv.setTextColor(this.loadColor(R.color.transferTextColor))
            datellayout.initLoopViewPosition(endDate)
        }

        // Done only closes the popup; the query has already run on each wheel change.
        doneTv.setOnClickListener {
            dateUpWindow.dismiss()
        }

    }

    private fun initItemDecoration() {
        val groupListener = object : PowerGroupListener {
            // The period label is the group key, so adjacent rows with the same label share one
            // header.
            override fun getGroupName(position: Int): String {
                val transaction = zTransactionList[position]
                return getDecorationText(transaction)
            }

            // A fresh header view is inflated on each call, with the fold icon taken from whether
            // the label is in goneRecurringList.
            override fun getGroupView(position: Int): View {
                val view = LayoutInflater.from(this@PayeeTransactionActivity)
                        .inflate(R.layout.decoration_recurring, null, false)
                val tv = view.findViewById<TextView>(R.id.tv_recurringitem_name)
                val iv = view.findViewById<ImageView>(R.id.iv_recurringitem_fold)

                val transaction = zTransactionList[position]
                val text = getDecorationText(transaction)
                tv.text = text
                if (goneRecurringList.contains(text)) {
                    iv.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                } else {
                    iv.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                }

                return view
            }

        }

        // Without this removal, each data refresh would add another decoration and draw the
        // headers twice.
        if (decoration != null) {
            srv_categorytransaction.removeItemDecoration(decoration!!)
        }

        // A header click toggles its label in goneRecurringList and sets goneFlag on every row
        // with that label, then redraws the header and refreshes the adapter so the rows hide or
        // show.
        decoration = PowerfulStickyDecoration
                .Builder
                .init(groupListener)
                .setOnClickListener { position, id ->
                    val groupView = LayoutInflater.from(this@PayeeTransactionActivity)
                            .inflate(R.layout.decoration_recurring, null, false)
                    val tv = groupView.findViewById<TextView>(R.id.tv_recurringitem_name)
                    val iv = groupView.findViewById<ImageView>(R.id.iv_recurringitem_fold)

                    val transaction = zTransactionList[position]
                    val text = getDecorationText(transaction)
                    tv.text = text
                    if (!goneRecurringList.contains(text)) {
                        goneRecurringList.add(text)
                        iv.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                        //全部折叠
                        zTransactionList.filter { getDecorationText(it) == text }.forEach {
                            it.goneFlag = true
                        }
                    } else {
                        goneRecurringList.remove(text)
                        iv.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                        //全部展开
                        zTransactionList.filter { getDecorationText(it) == text }.forEach {
                            it.goneFlag = false
                        }
                    }
                    decoration!!.notifyRedraw(srv_categorytransaction, groupView, position)
                    adapter.notifyDataSetChanged()
                }
                .setGroupHeight(DensityUtil.dip2px(this, 41f))
                .setGroupBackground(Color.parseColor("#EAEAEA"))
                .build()

        srv_categorytransaction.addItemDecoration(decoration!!)

    }

    /**
     * Builds the header label for the month period that holds the transaction, with month
     * boundaries shifted by monthStartDate - 1 Constants.DAYTIME steps. With monthStartDate 1
     * there is no shift, and the label runs from the first to the last day of the transaction's
     * calendar month.
     */
    fun getDecorationText(zcbTransaction: ZCB_TRANSACTION): String {
        val decorationName: String?
        val startDate = iosToJavaTime(zcbTransaction.ZDATE).toMonthStart() + (monthStartDate - 1) * Constants.DAYTIME
        val endDate = iosToJavaTime(zcbTransaction.ZDATE).toMonthEnd() + (monthStartDate - 1) * Constants.DAYTIME
        // When the shift pushes the period start past the transaction's date, the transaction
        // belongs to the period before.
        if (iosToJavaTime(zcbTransaction.ZDATE) < startDate || iosToJavaTime(zcbTransaction.ZDATE) > endDate) {
            val calendar = Calendar.getInstance()
            val start: Long
            val end: Long

            // Earlier case: the label ends one DAYTIME before the shifted start and begins one
            // month before that start. Later case: it begins at endDate and ends one month after
            // it.
            if (iosToJavaTime(zcbTransaction.ZDATE) < startDate) {
                end = startDate - Constants.DAYTIME
                calendar.timeInMillis = startDate
                calendar[Calendar.MONTH] = calendar[Calendar.MONTH] - 1
                start = calendar.timeInMillis
            } else {
                start = endDate
                calendar.timeInMillis = endDate
                calendar[Calendar.MONTH] = calendar[Calendar.MONTH] + 1
                end = calendar.timeInMillis
            }

            decorationName = dateFormat.format(start) + " - " + dateFormat.format(end)
        } else {
            decorationName = dateFormat.format(startDate) + " - " + dateFormat.format(endDate)
        }
        return decorationName!!
    }

    override fun onResume() {
        super.onResume()
        // Reloads once per return from the add, edit or copy screen; clearing the flag stops other
        // resumes from querying again.
        if (updateFlag) {
            updateFlag = false
            thirdViewModel.queryTransactionsData(activityType, payeeZpk, startDate, endDate)
        }
    }

    private fun getLastMonth(month: Int) {
        calendar.timeInMillis = startDate
        // Only startDate drives the move; the end becomes the last day of that same month, both
        // shifted by monthStartDate as the report's range is. The lenient calendar rolls December
        // + 1 into January of the next year.
        calendar[Calendar.MONTH] = calendar[Calendar.MONTH] + month
        calendar[Calendar.DAY_OF_MONTH] = 1
        // Calendar.set defers recomputing, so the month is changed and the day set to 1 before
        // anything is resolved. With monthStartDate 5, a range starting Mar 5 moved by +1 becomes
        // Apr 1 plus four steps, giving Apr 5; the end is Apr 30 plus four steps, giving May 4.
        startDate = (calendar.timeInMillis + (monthStartDate - 1) * Constants.DAYTIME).toStartTime()

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        endDate = (calendar.timeInMillis + (monthStartDate - 1) * Constants.DAYTIME).toEndTime()
    }

    /**
     * Moves the start and the end separately, each by month months from its own value, then sets
     * them to the first and last day of their months. Jan 1 to Mar 31 moved by 3 gives Apr 1 to
     * Jun 30.
     */
    private fun getLastQuarter(month: Int) {
        //开始时间
        calendar.timeInMillis = startDate
        calendar[Calendar.MONTH] = calendar[Calendar.MONTH] + month
        calendar[Calendar.DAY_OF_MONTH] = 1
        startDate = calendar.timeInMillis.toStartTime()

        //结束时间
        calendar.timeInMillis = endDate
        calendar[Calendar.MONTH] = calendar[Calendar.MONTH] + month
        calendar[Calendar.DAY_OF_MONTH] = 1
        // The day was set to 1 before the month was resolved, so a March 31 end moved into June
        // gives June 30 rather than a day in July.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        endDate = calendar.timeInMillis.toEndTime()
    }

    private fun getLastYear(year: Int) {
        //开始时间
        calendar.timeInMillis = startDate
        // Both bounds take the year computed from startDate and keep their own month and day, so a
        // full-year range moves to the same dates one year later or earlier.
        val newYear = calendar[Calendar.YEAR] + year
        calendar[Calendar.YEAR] = newYear
        startDate = calendar.timeInMillis.toStartTime()

        //结束时间，沿用开始时间算出的年份
        calendar.timeInMillis = endDate
        calendar[Calendar.YEAR] = newYear
        endDate = calendar.timeInMillis.toEndTime()
    }
}
