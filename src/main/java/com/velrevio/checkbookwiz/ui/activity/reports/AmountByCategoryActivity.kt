/*
 * Shows how one parent category's amount splits across its child categories over a date range, as
 * a ring chart, a total and a tappable list. The extras give the kind (0 expense, anything else
 * income), the parent key, a period type and a starting range. initView ends in setDate, which
 * sets the range and calls SecondFragmentViewModel.queryChildCategoryData. Each categoryData
 * emission refills the list, redraws the ring and total, and shows or hides the empty message. The
 * period buttons, the previous/next arrows and the custom date popup all change startDate/endDate
 * and send the same query again.
 */
package com.velrevio.checkbookwiz.ui.activity.reports

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.SecondFragmentAdapter
import com.velrevio.checkbookwiz.base.CategoryClickListener
import com.velrevio.checkbookwiz.base.getReportColorList
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.SecondCircleView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.ui.activity.reports.secondreport.CategoryTransactionActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.viewmodel.report.SecondFragmentViewModel
import java.util.Calendar
import com.velrevio.checkbookwiz.constant.Constants

/**
 * 二级界面
 * activityType=0代表支出，activityType=1代表收入
 * */
class AmountByCategoryActivity :CheckBookBaseActivity(){
    var activityType = 0
    var categoryZpk = 0
    /**
     * Period type: 0 month, 1 quarter, 2 year, 3 custom. It also indexes textList, so it must stay
     * in 0..3.
     */
    var dateType = 0
    var startDate: Long = 0
    var endDate: Long = 0
    var updateFlag = false
    /**
     * Anchor for setDate. initData overwrites it with the passed startDate and nothing changes it
     * later, so arrow browsing never moves it.
     */
    var currentDate = System.currentTimeMillis()
    var categoryName = ""
    /**
     * The field is never reassigned; the observer clears and refills this same instance, which
     * initRecyclerView hands to the adapter.
     */
    var zcbCategoryList =ArrayList<ZCB_CATEGORY>()
    lateinit var dateUpWindow: PopupWindow
    lateinit var dateWindowView: View
    var calendar = Calendar.getInstance()
    /**
     * Chooses which bound the date wheel edits: true for startDate, false for endDate.
     */
    var startFlag = true
    var moneyUnit: String = "$"
    lateinit var startTv: TextView
    lateinit var endTv: TextView
    lateinit var textList:ArrayList<TextView>
    lateinit var doneTv: TextView
    lateinit var datellayout: DateLoopView
    lateinit var adapter:SecondFragmentAdapter
    lateinit var secondViewModel: SecondFragmentViewModel
    /**
     * Day of the month on which a report month begins; 1 gives plain calendar months, larger
     * values push each month forward by that many days minus one.
     */
    var monthStartDate = 1
    override fun initData() {
        super.initData()
        // The extras are required; the non-null assertion throws if the activity is started
        // without any.
        val bundle = intent.extras!!
        activityType = bundle.getInt("activityType", 0)
        categoryZpk = bundle.getInt("zpk")
        dateType = bundle.getInt("dateType")
        startDate = bundle.getLong("startDate")
        endDate = bundle.getLong("endDate")
        categoryName = bundle.getString("name", "")
        // Keeps the passed start as the anchor, so the first setDate rebuilds the period that
        // contains it.
        currentDate = startDate
        secondViewModel = ViewModelProvider(this).get(SecondFragmentViewModel::class.java)
        moneyUnit = secondViewModel.settingMoneyUnit
        monthStartDate = secondViewModel.getZcbSetting().ZMONTHSTARTDATE
        // Runs once per query result. It updates the list, the adapter, the ring and the total
        // together, so all four always show the same result.
        secondViewModel.categoryData.observe(this, object : Observer<ArrayList<ZCB_CATEGORY>> {
            override fun onChanged(list: ArrayList<ZCB_CATEGORY>) {
                zcbCategoryList.clear()
                zcbCategoryList.addAll(list)
                // An empty result keeps the ring and list but shows a message naming the parent
                // category.
                if (zcbCategoryList.size == 0) {
                    findViewById<TextView>(R.id.tv_amountbybategory_nodata).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_amountbybategory_nodata).text =
                        getString(R.string.NoTransactionsunderthesubcategoryoftheinselectdaterange,categoryName)
                } else {
                    findViewById<TextView>(R.id.tv_amountbybategory_nodata).visibility = View.GONE
                }
                updateRecyclerView()
                var data = ArrayList<Double>()
                for (category in zcbCategoryList) {
                    // The assertion throws if any row has a null splitAmount.
                    data.add(category.splitAmount!!)
                }
                findViewById<SecondCircleView>(R.id.ccv_amountbybategory_circle).setData(data)
                // The total is the sum of the same values the ring draws, formatted by toNumSize
                // with 2 as its second argument. For rows of 12.5 and 7.25 it gets "19.75"; an
                // empty list sums to 0.0.
                findViewById<TextView>(R.id.tv_amountbybategory_amount).text = toNumSize(data.sum().toString(),2)
            }
        })
        // The order must match dateType, because setDate highlights textList[type].
        textList = arrayListOf(
            findViewById<TextView>(R.id.tv_reports_month),
            findViewById<TextView>(R.id.tv_reports_quanter),
            findViewById<TextView>(R.id.tv_reports_year),
            findViewById<TextView>(R.id.tv_reports_custom)
        )

    }

    override fun initView() {
        super.initView()
        initTitle()
        initChartView()
        initRecyclerView()
        setOnClick()
        initDateUpWindow()
        // currentDate is the passed start, so types 0 to 2 rebuild the period passed in the
        // extras. For type 3 the passed range is kept.
        setDate(dateType)
    }

    /**
     * 标题
     */
    private fun initTitle(){
        // Only 0 counts as expense; any other activityType gets the income title and colour.
        if(activityType == 0){
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = String.format(getString(R.string.Expenseby),categoryName)
            findViewById<TextView>(R.id.tv_amountbybategory_amount).setTextColor(loadColor(this, R.color.expenseTextColor))
        }else{
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = String.format(getString(R.string.Incomeby),categoryName)
            findViewById<TextView>(R.id.tv_amountbybategory_amount).setTextColor(loadColor(this, R.color.incomeTextColor))
        }
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<ImageView>(R.id.titleright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_snap2x))
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Captures the current screen as a bitmap and passes it to the base class for
                // sharing or saving.
                screenShot(SystemUtil.getBitMap(this@AmountByCategoryActivity))
            }
        })
    }

    /**
     * 初始化图表
     */
    private fun initChartView(){
        findViewById<TextView>(R.id.tv_amountbybategory_account).text = getString(R.string.Amount,moneyUnit)
        findViewById<TextView>(R.id.tv_amountbybategory_total).text = String.format(getString(R.string.Total,moneyUnit))
        findViewById<SecondCircleView>(R.id.ccv_amountbybategory_circle).setColors(getReportColorList())
        findViewById<SecondCircleView>(R.id.ccv_amountbybategory_circle).setRingsize(0.75f)
        // The ring reports its width once it is measured. The centre block is then made a square
        // of that width, truncated by toInt, so 300.7 gives 300 by 300.
        findViewById<SecondCircleView>(R.id.ccv_amountbybategory_circle).addListener(object : SecondCircleView.SecondCircleListener{
            override fun getWidth(width: Double) {
                val layoutParams = findViewById<LinearLayout>(R.id.llayout_amountbybategory_amount).layoutParams
                layoutParams.width = width.toInt()
                layoutParams.height = layoutParams.width
                findViewById<LinearLayout>(R.id.llayout_amountbybategory_amount).layoutParams = layoutParams
            }
        })
    }

    private fun initRecyclerView(){
        adapter = SecondFragmentAdapter(this,zcbCategoryList,1)
        // Tapping a child category opens its transactions. It passes the current range and period
        // type under the same keys this activity reads in initData, so the next screen starts on
        // the range shown here.
        adapter.listener = (object : CategoryClickListener {
            override fun onClick(zcbCategory: ZCB_CATEGORY, type: Int) {
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("activityType", activityType)
                bundle.putInt("zpk", zcbCategory.Z_PK)
                bundle.putString("name",zcbCategory.ZNAME)
                bundle.putLong("startDate", startDate)
                bundle.putLong("endDate", endDate)
                bundle.putInt("dateType", dateType)
                startActivityIntent(CategoryTransactionActivity::class.java,bundle)
            }

        })

        findViewById<RecyclerView>(R.id.rv_amountbybategory).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_amountbybategory).adapter = adapter
    }

    /**
     * A full refresh, because the observer replaces every row at once.
     */
    private fun updateRecyclerView(){
        adapter.notifyDataSetChanged()
    }

    /**
     * 按钮点击事件
     */
    private fun setOnClick(){
        findViewById<TextView>(R.id.tv_reports_month).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Month, quarter and year ignore a tap on the period already selected. Custom
                // always calls setDate, so the popup can be opened again.
                if(dateType != 0){
                    setDate(0)
                }
            }
        })
        findViewById<TextView>(R.id.tv_reports_quanter).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(dateType != 1){
                    setDate(1)
                }
            }
        })
        findViewById<TextView>(R.id.tv_reports_year).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(dateType != 2){
                    setDate(2)
                }
            }
        })
        findViewById<TextView>(R.id.tv_reports_custom).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setDate(3)
            }
        })
        // Steps back one period from the current range rather than from currentDate. Custom has no
        // branch, so the arrow only sends the same range again; setDate also dims the arrows at
        // half alpha for that type.
        findViewById<LinearLayout>(R.id.llayout_report_last).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (dateType == 0) {
                    getLastMonth(-1)
                } else if (dateType == 1) {
                    getLastQuarter(-3)
                } else if (dateType == 2) {
                    getLastYear(-1)
                }

                // The query and the label update come after the shift, because the shift helpers
                // only change startDate and endDate.
                secondViewModel.queryChildCategoryData(categoryZpk,startDate,endDate)
                findViewById<TextView>(R.id.tv_reports_date).text =
                    toYearDay(startDate, this@AmountByCategoryActivity) + " - " + toYearDay(endDate, this@AmountByCategoryActivity)
            }
        })
        // Mirror of the previous arrow: it moves forward by one month, three months or one year.
        findViewById<LinearLayout>(R.id.llayout_report_next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (dateType == 0) {
                    getLastMonth(1)
                } else if (dateType == 1) {
                    getLastQuarter(3)
                } else if (dateType == 2) {
                    getLastYear(1)
                }
                secondViewModel.queryChildCategoryData(categoryZpk,startDate,endDate)
                findViewById<TextView>(R.id.tv_reports_date).text =
                    toYearDay(startDate, this@AmountByCategoryActivity) + " - " + toYearDay(endDate, this@AmountByCategoryActivity)
            }
        })
    }

    /**
     * 设置时间
     * @param type  0-month,1-quarter,2-year,3-custom
     */
    private fun setDate(type:Int) {
        // textList is indexed by type, so type must be 0..3. Every case works from currentDate,
        // the start passed in at creation, so picking a period resets to the one containing that
        // start rather than the one being browsed.
        dateType = type
        for (textView in textList) {
            textView.setTextColor(loadColor(this, R.color.colorWhite))
        }
        textList.get(type).setTextColor(loadColor(this, R.color.transferTextColor))
        // Dims both arrows for custom ranges only. The arrows can still be tapped, but custom has
        // no shift.
        if (dateType != 3) {
            findViewById<LinearLayout>(R.id.llayout_report_last).alpha = 1f
            findViewById<LinearLayout>(R.id.llayout_report_next).alpha = 1f
        } else {
            findViewById<LinearLayout>(R.id.llayout_report_last).alpha = 0.5f
            findViewById<LinearLayout>(R.id.llayout_report_next).alpha = 0.5f
        }
        when (type) {
            0 -> {
                // DAYTIME is a Long, so the product stays in Long; with Int arithmetic a start
                // day of 26 gives 25 * 86400000 = 2,160,000,000, past Int.MAX_VALUE. A start day of 15
                // shifts the month 14 days, so January runs from Jan 15 to the end of Feb 14.
                startDate = currentDate.toMonthStart() + (monthStartDate - 1) * Constants.DAYTIME
                endDate = currentDate.toMonthEnd() + (monthStartDate - 1) * Constants.DAYTIME
            }
            1 -> {
                calendar.timeInMillis = currentDate
                // The day is set to 1 before the month is changed, so the lenient Calendar cannot
                // roll over. For example, from Aug 31, setting SEPTEMBER on day 31 would give Oct
                // 1.
                calendar.set(Calendar.DATE, 1)
                // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12. Each quarter runs
                // from toMonthStart of its first month to toMonthEnd of its last; May gives April
                // to June.
                var month = calendar.get(Calendar.MONTH) + 1
                when (month) {
                    1, 2, 3 -> {
                        calendar.set(Calendar.MONTH, Calendar.JANUARY)
                        startDate = calendar.timeInMillis.toMonthStart()
                        calendar.set(Calendar.MONTH, Calendar.MARCH)
                        endDate = calendar.timeInMillis.toMonthEnd()
                    }
                    4, 5, 6 -> {
                        calendar.set(Calendar.MONTH, Calendar.APRIL)
                        startDate = calendar.timeInMillis.toMonthStart()
                        calendar.set(Calendar.MONTH, Calendar.JUNE)
                        endDate = calendar.timeInMillis.toMonthEnd()
                    }
                    7, 8, 9 -> {
                        calendar.set(Calendar.MONTH, Calendar.JULY)
                        startDate = calendar.timeInMillis.toMonthStart()
                        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER)
                        endDate = calendar.timeInMillis.toMonthEnd()
                    }
                    10, 11, 12 -> {
                        calendar.set(Calendar.MONTH, Calendar.OCTOBER)
                        startDate = calendar.timeInMillis.toMonthStart()
                        calendar.set(Calendar.MONTH, Calendar.DECEMBER)
                        endDate = calendar.timeInMillis.toMonthEnd()
                    }
                }
            }
            2 -> {
                // The day of month is left as it is. January and December both have 31 days, so
                // any day survives both MONTH changes unchanged. Unlike case 0, quarter and year
                // ranges add no monthStartDate offset.
                calendar.timeInMillis = currentDate
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
                startDate = calendar.timeInMillis.toMonthStart()
                calendar.set(Calendar.MONTH, Calendar.DECEMBER)
                endDate = calendar.timeInMillis.toMonthEnd()
            }
            // Custom keeps the current startDate and endDate. It only highlights the bound being
            // edited, moves the wheel to it and opens the popup under the toolbar, offset by 12dp
            // plus the arrow bar's height.
            3 -> {
                if (startFlag) {
                    startTv.setTextColor(loadColor(this, R.color.transferTextColor))
                    endTv.setTextColor(loadColor(this, R.color.colorWhite))
                    datellayout.initLoopViewPosition(startDate)
                } else {
                    endTv.setTextColor(loadColor(this, R.color.transferTextColor))
                    startTv.setTextColor(loadColor(this, R.color.colorWhite))
                    datellayout.initLoopViewPosition(endDate)
                }
                try {
                    showUpWindow(dateUpWindow, findViewById<ImageView>(R.id.titleleft_iv),0,DensityUtil.dip2px(this,12f) + findViewById<LinearLayout>(R.id.llayout_report_last).height)
                } catch (e: Exception) {
                }

            }
        }
        // Runs for every type, so custom also labels and sends the unchanged range once more when
        // the popup opens.
        findViewById<TextView>(R.id.tv_reports_date).text = toYearDay(startDate,this) + " - " + toYearDay(endDate,this)
        secondViewModel.queryChildCategoryData(categoryZpk,startDate,endDate)
    }

    private fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.upwindow_datelayout, null)
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants: full width, with the
        // height set by the content.
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById<DateLoopView>(R.id.dlpv_reports_date)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), "年")
        datellayout.setTimeListener(object : DateLoopView.TimeChangeListener {
            // Each wheel change is applied and queried at once; Done only closes the popup. The
            // bounds cannot cross. For example, if the end is Mar 10 and the start wheel reaches
            // Mar 12, the start becomes endDate.toStartTime() and the wheel is moved back to it.
            // The end bound is kept the same way.
            override fun timeChange(dateTime: Long) {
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
                secondViewModel.queryChildCategoryData(categoryZpk,startDate,endDate)
                findViewById<TextView>(R.id.tv_reports_date).text =
                    toYearDay(startDate, this@AmountByCategoryActivity) + " - " + toYearDay(endDate, this@AmountByCategoryActivity)
            }
        })
        startTv = dateWindowView.findViewById(R.id.tv_reports_start)
        endTv = dateWindowView.findViewById(R.id.tv_reports_end)
        doneTv = dateWindowView.findViewById(R.id.tv_reports_done)
        // Switches the wheel to editing the start and moves it to the current startDate, so the
        // next change replaces that bound.
        startTv.setOnClickListener {
            startFlag = true
            startTv.setTextColor(loadColor(this, R.color.transferTextColor))
            endTv.setTextColor(loadColor(this, R.color.colorWhite))
            datellayout.initLoopViewPosition(startDate)
        }
        // Switches the wheel to editing the end and moves it to the current endDate.
        endTv.setOnClickListener {
            startFlag = false
            endTv.setTextColor(loadColor(this, R.color.transferTextColor))
            startTv.setTextColor(loadColor(this, R.color.colorWhite))
            datellayout.initLoopViewPosition(endDate)
        }
        doneTv.setOnClickListener {
            dateUpWindow.dismiss()
        }
    }


    /**
     * 按月前后移动日期范围（考虑月起始日）
     */
    private fun getLastMonth(months: Int) {
        // Starts from startDate, whose month is the report month, because the offset is never more
        // than a month start. The lenient Calendar carries months past either end into the year,
        // so January minus 1 gives December of the year before.
        calendar.timeInMillis = startDate
        val month = calendar.get(Calendar.MONTH) + months
        calendar.set(Calendar.MONTH, month)
        // The day is reset to 1 before the offset is added. With monthStartDate 15, a Jan 15 start
        // and -1: Dec 1 plus 14 days gives Dec 15 as the start. Then Dec 31 plus 14 days gives Jan
        // 14 as the end.
        calendar[Calendar.DATE] = 1
        this.startDate =
            (calendar.timeInMillis + (monthStartDate - 1) * Constants.DAYTIME).toStartTime()
        val lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.DATE] = lastDate
        this.endDate = (calendar.timeInMillis + (monthStartDate - 1) * Constants.DAYTIME).toEndTime()
    }

    /**
     * 按季度前后移动日期范围
     */
    private fun getLastQuarter(months: Int) {
        // The start and the end are shifted separately by the same number of months. For example,
        // Jan 1 to Mar 31 plus 3 gives Apr 1 to Jun 30, and October minus 3 months is July.
        calendar.timeInMillis = startDate
        var month = calendar.get(Calendar.MONTH) + months
        calendar.set(Calendar.MONTH, month)
        calendar[Calendar.DATE] = 1
        this.startDate = calendar.timeInMillis.toStartTime()
        calendar.timeInMillis = endDate
        month = calendar.get(Calendar.MONTH) + months
        // The day is reset before the month is changed, so a Mar 31 end plus 3 lands on Jun 1, not
        // Jul 1. It then moves to that month's last day, Jun 30.
        calendar.set(Calendar.DATE, 1)
        calendar.set(Calendar.MONTH, month)
        val lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.DATE] = lastDate
        this.endDate = calendar.timeInMillis.toEndTime()
    }

    /**
     * 按年前后移动日期范围
     */
    private fun getLastYear(years: Int) {
        // Both bounds take the year computed from startDate, so a Jan 1 to Dec 31, 2023 range
        // becomes the same dates in 2022.
        calendar.timeInMillis = startDate
        val year = calendar.get(Calendar.YEAR) + years
        calendar.set(Calendar.YEAR, year)
        this.startDate = calendar.timeInMillis.toStartTime()
        calendar.timeInMillis = endDate
        calendar.set(Calendar.YEAR, year)
        this.endDate = calendar.timeInMillis.toEndTime()
    }

    override fun initLayout(): Int {
       return R.layout.activity_amountbybategory
    }
}
