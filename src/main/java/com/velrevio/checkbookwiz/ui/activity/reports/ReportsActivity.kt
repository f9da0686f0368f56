/*
 * Drives a report pager of five report fragments, optionally framed by an ad page at each end, and
 * keeps a shared date range that is pushed to each report page through setDataTime. A month,
 * quarter, year or custom tab (dateType 0–3) picks how setDate derives startDate and endDate; the
 * arrow buttons step that range with the getLast helpers, and the custom tab opens a wheel popup
 * whose listener edits either bound. The fourth and fifth reports hide the tab row and use a
 * separate year range stepped by getYear. Because the ad pages shift pager positions by one,
 * report indices are converted to pager positions wherever fragmentList is read. A settings
 * observer supplies the month start day and reapplies the current tab.
 */
package com.velrevio.checkbookwiz.ui.activity.reports

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.ReportAdapter
import com.velrevio.checkbookwiz.adapter.SelectIndexAdapter
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.toYearEnd
import com.velrevio.checkbookwiz.base.toYearStart
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.ui.fragment.report.AdFragment
import com.velrevio.checkbookwiz.ui.fragment.report.FifthReportFragment
import com.velrevio.checkbookwiz.ui.fragment.report.FirstReportFragment
import com.velrevio.checkbookwiz.ui.fragment.report.FourthReportFragment
import com.velrevio.checkbookwiz.ui.fragment.report.SecondReportFragment
import com.velrevio.checkbookwiz.ui.fragment.report.ThirdReportFragment
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel

import kotlinx.android.synthetic.main.activity_report.*
import kotlinx.android.synthetic.main.upwindow_datelayout.view.*

import java.util.Calendar

/**
 * Describe :报表主页
 */
class ReportsActivity : CheckBookBaseActivity() {
    /**
     * View model whose setData LiveData delivers the stored setting row; it is observed in
     * initData.
     */
    lateinit var settingViewModel: SettingViewModel
    /**
     * Five report titles, indexed by report index 0–4, not by pager position.
     */
    lateinit var titleList:ArrayList<String>//标题栏的标题
    /**
     * Bottom dot indicator with five entries, always selected by report index.
     */
    lateinit var selectIndexAdapter:SelectIndexAdapter
    /**
     * Pager pages: five reports, or seven when an AdFragment sits at index 0 and at index 6. Pager
     * position and index here always match, while in the ad layout the report index is the
     * position minus one.
     */
    var fragmentList=ArrayList<BaseFragment>()
    /**
     * Wheel picker inside the date popup; its listener writes startDate or endDate depending on
     * startFlag.
     */
    lateinit var datellayout: DateLoopView
    /**
     * Popup holding the wheel and its start, end and done labels; created once in initDateUpWindow
     * and dismissed on every page change.
     */
    lateinit var dateUpWindow:PopupWindow
    lateinit var dateWindowView:View
    lateinit var startTv:TextView
    lateinit var endTv:TextView
    lateinit var doneTv:TextView
    /**
     * Set once at construction; setDate derives each default range from it, and the arrows never
     * move it.
     */
    var currentDate=System.currentTimeMillis()//当前日期
    /**
     * Start of the range sent to report indices 0–2; the wheel listener keeps it no later than
     * endDate.
     */
    var startDate=System.currentTimeMillis()//开始日期
    var endDate=System.currentTimeMillis()//结束日期
    /**
     * Shared Calendar reused and overwritten by setDate and every step helper, so each use sets
     * timeInMillis first.
     */
    var calendar = Calendar.getInstance()//定义日历对象
    /**
     * Separate year range for report indices 3 and 4, stepped only by getYear and never reset by
     * setDate.
     */
    var yearStartDate=toYearStart(System.currentTimeMillis())//开始查询的年份的第一天
    var yearEndDate=toYearEnd(System.currentTimeMillis())//开始查询的年份的最后一天
    /**
     * Day of the month a period begins; the value 1 gives a zero offset in setDate and
     * getLastMonth until the settings observer replaces it.
     */
    var monthStartDate=1//月的开始日期
    /**
     * Tab labels indexed by dateType: month, quarter, year, custom.
     */
    lateinit var textList:ArrayList<TextView>//日期改变选择的view
    /**
     * 0 month, 1 quarter, 2 year, 3 custom; the settings observer passes it back to setDate so the
     * month range picks up a new start day.
     */
    var dateType=0//日期类型。此处需要在月天数改变后需要重置
    /**
     * 选择开始日或结束日的FLAG
     */
    var startFlag=true

    override fun initData() {
        super.initData()
        // Order must match the report fragment order in initViewPager, since initFragment indexes
        // this list by report index.
        titleList = arrayListOf(getString(R.string.IncomeVSExpense),getString(R.string.ExpensebyCategory),getString(R.string.ExpensebyPayee),getString(R.string.CashFlow),getString(R.string.AccountsBalance))
        /**
         * 日历开始时间
         */
        calendar.timeInMillis=currentDate
        textList=arrayListOf(tv_reports_month,tv_reports_quanter,tv_reports_year,tv_reports_custom)
        //配置界面
        settingViewModel=ViewModelProvider(this).get(SettingViewModel::class.java)
        // Each delivered setting stores its month start day and recomputes the current tab's range
        // and label; setDate reads textList, set above, and views set up in initView.
        settingViewModel.setData.observe(this, object : Observer<ZCB_SETTING> {
            override fun onChanged(t: ZCB_SETTING?) {
                monthStartDate=t!!.ZMONTHSTARTDATE
                setDate(dateType)
            }
        })
        // Starts the load whose result reaches the observer above.
        settingViewModel.querySettingData()
    }

    override fun initView() {
        super.initView()
        initTitle()//初始化标题栏
        initAdUtils(flayout_report_ad)
        initViewPager()//初始化页面
        initIndexIcon()//初始化选中索引
        initDateUpWindow()//设置日期选择窗口
        setOnClick()//设置点击事件
        // With ads the pager opens on position 1, the first report, rather than on the leading ad;
        // a page limit of 7 keeps every page retained.
        if (fragmentList.size!=5){
            vp_report_fragment.currentItem=1
            vp_report_fragment.offscreenPageLimit=7
        }
    }

    /**
     * 设置标题栏的标题
     */
    fun setTitle(string: String){
        titletoolbar_tv.text=string
    }

    private fun initViewPager(){
        //初始化fragmentlist
        fragmentList= arrayListOf(FirstReportFragment(),SecondReportFragment(),ThirdReportFragment(),FourthReportFragment(),FifthReportFragment())
        //判断广告下载是否合法,插入广告条幅
        if (Constants.Have_AdFlag&&!SystemUtil.getADFlag("com.velrevio.checkbookwiz.ads",this)&&SystemUtil.isNetworkAvailable(this)){
            // The leading ad is inserted at index 0, shifting every report up by one; the trailing
            // ad lands at index 6.
            fragmentList.add(0,AdFragment())
            fragmentList.add(AdFragment())
        }
        // The adapter is given fragmentList itself, so pager positions index directly into it.
        var adapter=ReportAdapter(fragmentList,supportFragmentManager)
        vp_report_fragment.adapter=adapter
        //设置viewpager滑动监听
        vp_report_fragment.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int,positionOffset: Float,positionOffsetPixels: Int){
            }

            // Ad pages 0 and 6 only borrow the adjacent report's title and skip initFragment;
            // report pages are mapped to a report index (position minus one with ads) before
            // calling it. For example, with ads, position 3 becomes report index 2.
            override fun onPageSelected(position: Int) {
                // A page change closes the custom-date popup so it never stays open over another
                // report.
                dateUpWindow.dismiss()
                if (fragmentList.size==5){
                    initFragment(position)
                }else{
                    if (position!=0&&position!=6) {
                        titletoolbar_tv.text = titleList[position-1]
                        initFragment(position-1)
                    }else if (position==0){
                        titletoolbar_tv.text = titleList[0]
                    }else{
                        titletoolbar_tv.text = titleList[4]
                    }
                }

            }
        })
    }
    /**
     *fragment变化逻辑
     * position：告诉fragment是哪一个类型
     */
    private fun initFragment(position:Int){
        // Takes a report index 0–4. Indices 3 and 4 get the year range and no tab row; indices 0–2
        // get startDate and endDate, with the arrows dimmed to 0.5 in custom mode, where they do
        // nothing. The title may then be replaced by an income variant.
        titletoolbar_tv.text=titleList[position]
        if (position>2) {
            llayout_reports_date.visibility = View.GONE
            if (fragmentList.size==5) {
                fragmentList[position].setDataTime(yearStartDate, yearEndDate, dateType)
            }else{
                // With ads the fragment sits one index above its report index; for example, report
                // 3 is fragmentList[4].
                fragmentList[position+1].setDataTime(yearStartDate, yearEndDate, dateType)
            }
            //日期赋值
            tv_reports_date.text = "${toYearDay(yearStartDate,this)} - ${toYearDay(yearEndDate,this)}"
            // Year-range reports keep both arrows fully visible, since getYear steps them
            // regardless of dateType.
            llayout_report_last.alpha=1f
            llayout_report_next.alpha=1f
        }else{
            llayout_reports_date.visibility = View.VISIBLE
            //日期赋值
            tv_reports_date.text = "${toYearDay(startDate,this)} - ${toYearDay(endDate,this)}"
            if (dateType==3){
                llayout_report_last.alpha=0.5f
                llayout_report_next.alpha=0.5f
            }else{
                llayout_report_last.alpha=1f
                llayout_report_next.alpha=1f
            }
            if (fragmentList.size==5) {
                // For reports 1 and 2, the title switches to the income variant when that
                // fragment's dataType or payeeType is 1.
                fragmentList[position].setDataTime(startDate, endDate, dateType)
                when (position) {
                    1-> {
                        //改变标题和变换数据
                        if ((fragmentList[position] as SecondReportFragment).dataType == 1) {
                            titletoolbar_tv.text = getString(R.string.IncomebyCategory)
                        }
                    }
                    2-> {//payee
                        if ((fragmentList[position] as ThirdReportFragment).payeeType == 1) {
                            titletoolbar_tv.text=getString(R.string.IncomebyPayer)
                        }
                    }
                }
            }else{
                try {//为了防止不必要的空指针异常
                    // Same +1 shift as above; a failure here is ignored so the title and indicator
                    // below still update.
                    fragmentList[position+1].setDataTime(startDate, endDate, dateType)
                }catch (exception:Exception){
                    //不需要做任何处理
                }
                when (position) {
                    1-> {
                        //改变标题和变换数据
                        if ((fragmentList[2] as SecondReportFragment).dataType == 1) {
                            titletoolbar_tv.text = getString(R.string.IncomebyCategory)
                        }
                    }
                    2-> {//payee
                        if ((fragmentList[3] as ThirdReportFragment).payeeType == 1) {
                            titletoolbar_tv.text=getString(R.string.IncomebyPayer)
                        }
                    }
                }
            }
        }
        // The indicator receives the report index, so ad pages never select a dot.
        selectIndexAdapter.setSelect(position)
    }

    /**
     * 设置底部选中索引
     */
    private fun initIndexIcon(){
        rv_report_index.layoutManager=androidx.recyclerview.widget.LinearLayoutManager(this).apply {
            orientation=androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
        }
        // Five dots regardless of ads, matching the report index passed to setSelect.
        selectIndexAdapter=SelectIndexAdapter(5,this)
        rv_report_index.adapter=selectIndexAdapter
    }

    /**
     * 初始化标题栏
     */
    private fun initTitle(){
        titletoolbar_tv.text=getString(R.string.IncomeVSExpense)
        titleleft_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_home2x))
        titleright_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_snap2x))
        // The back arrow finishes the activity; the camera icon passes a bitmap of this activity
        // to screenShot.
        titleleft_llayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        titleright_llayout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                screenShot(SystemUtil.getBitMap(this@ReportsActivity))
            }
        })
    }

    /**
     * 初始化选择日期的弹窗
     */
    private fun initDateUpWindow(){
        //加载自定义的布局文件
        dateWindowView= layoutInflater.inflate(R.layout.upwindow_datelayout, null)
        // Full width and content height; it is shown only from setDate(3).
        dateUpWindow=PopupWindow(dateWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设置动画
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout=dateWindowView.dlpv_reports_date
        // The system locale is passed to the wheel's setup on the next line, together with a
        // suffix string.
        val language=SystemUtil.getSystemLanguageLocale()
        //彈出窗时间选择器
        datellayout.initLoopView(language,"年")
        //滚动监听
        datellayout.setTimeListener(object : DateLoopView.TimeChangeListener { override fun timeChange(dateTime: Long) {
            // Keeps startDate no later than endDate. When editing the start, a day after endDate
            // is rejected by snapping the start to endDate's day and moving the wheel back;
            // editing the end mirrors this against startDate. For example, with a range from the
            // 1st to the 10th, scrolling the start to the 12th leaves it on the 10th.
            if (startFlag){//选择开始日期
                if (dateTime>endDate){
                    startDate=toStartTime(endDate)
                    datellayout.initLoopViewPosition(startDate)
                }else{
                    startDate=toStartTime(dateTime)
                }
            }else{//选择结束日期
                if (dateTime<startDate){
                    endDate=toEndTime(startDate)
                    datellayout.initLoopViewPosition(endDate)
                }else{
                    endDate=toEndTime(dateTime)
                }
            }
            //日期赋值
            tv_reports_date.text = "${toYearDay(startDate,this@ReportsActivity)} - ${toYearDay(endDate,this@ReportsActivity)}"
            // Only custom mode pushes the range to the current page immediately; fragmentList is
            // indexed by pager position here, so no ad shift is needed.
            if (dateType==3){
                vp_report_fragment.run {
                    //对当前fragment的数据进行赋值
                    fragmentList[currentItem].setDataTime(startDate, endDate, dateType)
                }
            }
        }})
        startTv=dateWindowView.tv_reports_start
        endTv=dateWindowView.tv_reports_end
        doneTv=dateWindowView.tv_reports_done

        // The start and end labels switch which bound the wheel edits, highlight the active one
        // and move the wheel to that bound's date.
        startTv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startFlag=true
                startTv.setTextColor(loadColor(this@ReportsActivity,R.color.transferTextColor))
                endTv.setTextColor(loadColor(this@ReportsActivity,R.color.colorWhite))
                datellayout.initLoopViewPosition(startDate)
            }
        })
        endTv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startFlag=false
                startTv.setTextColor(loadColor(this@ReportsActivity,R.color.colorWhite))
                endTv.setTextColor(loadColor(this@ReportsActivity,R.color.transferTextColor))
                datellayout.initLoopViewPosition(endDate)
            }
        })
        // Closing the popup keeps the range the wheel listener has already applied.
        doneTv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dateUpWindow.dismiss()
            }
        })
    }

    /**
     * 设置底部tab和日期的点击事件
     */
    private fun setOnClick() {
        // The month, quarter and year tabs ignore a tap on the active tab, but the custom tab
        // always reruns setDate(3), which resets the half-year range and reopens the popup.
        tv_reports_month.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (dateType!=0){
                    setDate(0)
                }
            }
        })
        tv_reports_quanter.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (dateType!=1){
                    setDate(1)
                }
            }
        })
        tv_reports_year.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?){
                if (dateType!=2) {
                    setDate(2)
                }
            }
        })
        tv_reports_custom.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                setDate(3)
            }
        })
        /**
         * 过去日期点击
         */
        llayout_report_last.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A report index above 2 (the pager position less the leading ad page) steps the
                // year range by whole years. startDate and endDate are left untouched.
                if (vp_report_fragment.currentItem-(fragmentList.size-5)/2>2){//年的显示
                    getYear(-1)
                    tv_reports_date.text = "${toYearDay(yearStartDate,this@ReportsActivity)} - ${toYearDay(yearEndDate,this@ReportsActivity)}"
                    vp_report_fragment.run {
                        //对当前fragment的数据进行赋值
                        fragmentList[currentItem].setDataTime(yearStartDate, yearEndDate, dateType)
                    }
                }else{//月 季 年
                    // For report indices 0–2 the step depends on dateType; custom (3) has no
                    // branch here and nothing is pushed, matching the dimmed arrows.
                    when (dateType) {
                        0 -> {
                            //获取上个月的所有数据
                            getLastMonth(-1)
                        }
                        1 -> {
                            //获取上个季的所有数据
                            getLastQuarter(-3)
                        }
                        2 -> {
                            //获取上一年的所有数据
                            getLastYear(-1)
                        }
                    }
                    if (dateType!=3) {
                        //日期赋值
                        tv_reports_date.text =
                            "${toYearDay(startDate,this@ReportsActivity)} - ${toYearDay(endDate,this@ReportsActivity)}"
                        // Failures while pushing the range to the page are ignored; the label
                        // above is already updated.
                        try {
                            vp_report_fragment.run {
                                //对当前fragment的数据进行赋值
                                fragmentList[currentItem].setDataTime(startDate, endDate, dateType)
                            }
                        }catch (exception:Exception){
                            //不需要做任何处理
                        }
                    }
                }
            }
        })
        /**
         * 未来日期点击
         */
        llayout_report_next.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Same position-to-report mapping as the back arrow: with ads (7-5)/2 = 1 is
                // subtracted, so pager position 4 is report 3 and steps a year forward; without
                // ads nothing is subtracted.
                if (vp_report_fragment.currentItem-(fragmentList.size-5)/2>2){//年的显示
                    getYear(1)
                    tv_reports_date.text = "${toYearDay(yearStartDate,this@ReportsActivity)} - ${toYearDay(yearEndDate,this@ReportsActivity)}"

                    vp_report_fragment.run {
                        //对当前fragment的数据进行赋值
                        fragmentList[currentItem].setDataTime(yearStartDate, yearEndDate, dateType)
                    }
                }else{
                    // Forward steps mirror the back arrow: month +1, quarter +3 months, year +1.
                    when (dateType) {
                        0 -> {
                            //获取下个月的所有数据
                            getLastMonth(1)
                        }
                        1 -> {
                            //获取下个季的所有数据
                            getLastQuarter(3)
                        }
                        2 -> {
                            //获取下一年的所有数据
                            getLastYear(1)
                        }
                    }
                    if (dateType!=3) {
                        //日期赋值
                        tv_reports_date.text =
                            "${toYearDay(startDate,this@ReportsActivity)} - ${toYearDay(endDate,this@ReportsActivity)}"
                        try {
                            vp_report_fragment.run {
                                //对当前fragment的数据进行赋值
                                fragmentList[currentItem].setDataTime(startDate, endDate, dateType)
                            }
                        }catch (exception:Exception){
                            //不需要做任何处理
                        }
                    }
                }
            }
        })
    }

    /**
     * 设置日期类型
     * @param type 0-月  1-季  2-年  3-自定义
     */
    private fun setDate(type:Int) {
        // dateType is stored first because the fragment push at the end passes it along.
        dateType = type
        textList.forEach {
            it.setTextColor(loadColor(this,R.color.colorWhite))
        }
        // All four tabs are reset to white, then only the chosen one is highlighted.
        textList[type].setTextColor(loadColor(this,R.color.transferTextColor))
        if (dateType!=3){
            llayout_report_last.alpha=1f
            llayout_report_next.alpha=1f
        }else{
            llayout_report_last.alpha=0.5f
            llayout_report_next.alpha=0.5f
        }
        when(type){
            0->{//月   //设置开始日期和结束日期
                //这里判断一下是否是上个月
                startDate= toMonthStart(currentDate)+(monthStartDate-1)*Constants.DAYTIME
                // Both bounds are shifted by (monthStartDate-1)*Constants.DAYTIME from the month
                // bounds of currentDate; with monthStartDate 1 the shift is zero and the range is
                // the plain month.
                endDate=toMonthEnd(currentDate)+(monthStartDate-1)*Constants.DAYTIME
                //如果是不能超过一个月    startdate  设置最新的时间
                val currentTime= toStartTime(System.currentTimeMillis())
                // If the shifted start lies after today, the current period has not begun, so both
                // bounds move back one calendar month. For example, taking toMonthStart as the
                // first of this month, a start day of 15 on the 10th puts startDate on the 15th,
                // after today, so the range moves back a month.
                if (toStartTime(startDate)>currentTime){//当前月在本月之前
                    //获取当前月份是第几个月
                    calendar.timeInMillis=startDate
                    var month=calendar.get(Calendar.MONTH)
                    calendar.set(Calendar.MONTH,month-1)
                    startDate=toStartTime(calendar.timeInMillis)
                    calendar.timeInMillis=endDate
                    month=calendar.get(Calendar.MONTH)
                    calendar.set(Calendar.MONTH,month-1)
                    endDate=toEndTime(calendar.timeInMillis)
                }
            }
            1->{//季
                // Starting from day 1 keeps set(MONTH) from rolling over on a 31st; the lenient
                // Calendar would otherwise turn the 31st moved to June into a July date.
                calendar.timeInMillis= toMonthStart(currentDate)//日历对象重置为本月的第一天
                // Calendar.MONTH is zero-based, hence the +1; each quarter sets its first and last
                // month (0–2, 3–5, 6–8, 9–11). For example, May gives 5, so months 3 and 5 are
                // set, covering April through June.
                when(calendar.get(Calendar.MONTH)+1){
                    1,2,3->{//设置为季度的第一个月
                        calendar.set(Calendar.MONTH,0)
                        startDate=toMonthStart(calendar.timeInMillis)
                        calendar.set(Calendar.MONTH,2)
                        endDate=toMonthEnd(calendar.timeInMillis)
                    }
                    4,5,6->{
                        calendar.set(Calendar.MONTH,3)
                        startDate=toMonthStart(calendar.timeInMillis)
                        calendar.set(Calendar.MONTH,5)
                        endDate=toMonthEnd(calendar.timeInMillis)
                    }
                    7,8,9->{
                        calendar.set(Calendar.MONTH,6)
                        startDate=toMonthStart(calendar.timeInMillis)
                        calendar.set(Calendar.MONTH,8)
                        endDate=toMonthEnd(calendar.timeInMillis)
                    }
                    10,11,12->{
                        calendar.set(Calendar.MONTH,9)
                        startDate=toMonthStart(calendar.timeInMillis)
                        calendar.set(Calendar.MONTH,11)
                        endDate=toMonthEnd(calendar.timeInMillis)
                    }
                }
            }
            2->{//年 默认显示本年的第一天到最后一天
                calendar.timeInMillis=currentDate//日历对象重置为当前日期
                // The day of month is kept here, but January and December both have 31 days, so no
                // roll-over occurs.
                calendar.set(Calendar.MONTH,0)
                startDate=toMonthStart(calendar.timeInMillis)
                calendar.set(Calendar.MONTH,11)
                endDate=toMonthEnd(calendar.timeInMillis)
            }
            3->{//自定义
                calendar.apply {
                    timeInMillis=currentDate
                    val currentMonth=get(Calendar.MONTH)
                    // A month index above 5 (July–December) selects July through December;
                    // otherwise the range is January through June.
                    if (currentMonth>5){//获取最近的半年
                        set(Calendar.MONTH,6)
                        // July and December both have 31 days, so setting MONTH without resetting
                        // the day cannot roll over.
                        startDate=toMonthStart(timeInMillis)
                        set(Calendar.MONTH,11)
                        endDate=toMonthEnd(timeInMillis)
                    }else{
                        set(Calendar.MONTH,0)
                        startDate=toMonthStart(timeInMillis)
                        set(Calendar.DATE,1)
                        set(Calendar.MONTH,5)
                        // The day was reset to 1 before moving to June (month 5), so a 31st cannot
                        // spill into July.
                        endDate=toMonthEnd(timeInMillis)
                    }
                }
                // Highlights whichever bound the wheel currently edits and moves the wheel to it;
                // the popup is then shown over the indicator, with 12dp plus the arrow row's
                // height as its offset.
                if (startFlag){//选择开始日期
                    startTv.setTextColor(loadColor(this,R.color.transferTextColor))
                    endTv.setTextColor(loadColor(this,R.color.colorWhite))
                    datellayout.initLoopViewPosition(startDate)
                }else{//选择结束日期
                    endTv.setTextColor(loadColor(this,R.color.transferTextColor))
                    startTv.setTextColor(loadColor(this,R.color.colorWhite))
                    datellayout.initLoopViewPosition(endDate)
                }

                //弹窗
                showUpWindow(dateUpWindow,rv_report_index, 0,DensityUtil.dip2px(this,12f)+llayout_report_last.height)
            }
        }
        // Pushes the range to the page at the current pager position; failures are ignored, and
        // the label below is still updated.
        try {
            //对当前fragment的数据进行赋值
            fragmentList[vp_report_fragment.currentItem].setDataTime(startDate,endDate,dateType)
        }catch (exception:java.lang.Exception){
            //不需要处理
        }

        //日期赋值
        tv_reports_date.text = "${toYearDay(startDate,this)} - ${toYearDay(endDate,this)}"
    }

    /**
     * 获取上个月的数据
     * @param type -1-上个月  1-下个月
     */
    private fun getLastMonth(type: Int) {
        // Moves from startDate's month by type months to day 1, then applies the month-start
        // offset to that month's first day and to its last day from getActualMaximum. The lenient
        // Calendar carries month -1 or 12 into the adjacent year. For example, with startDate in
        // March, type -1 and a zero offset, the range becomes February 1 through February 28 or
        // 29.
        calendar.apply {
            timeInMillis=startDate
            val month=get(Calendar.MONTH)
            set(Calendar.MONTH,month+type)
            set(Calendar.DATE,1)
            startDate=toStartTime(timeInMillis+(monthStartDate-1)*Constants.DAYTIME)
            val maxDate=getActualMaximum(Calendar.DATE)
            set(Calendar.DATE,maxDate)
            endDate=toEndTime(timeInMillis+(monthStartDate-1)*Constants.DAYTIME)
        }
    }

    /**
     * 获取上季度的数据
     * @param type -3-上季度 3-下季度
     */
    private fun getLastQuarter(type: Int) {
        // Both bounds move by type months (±3). For the end, the day is reset to 1 before shifting
        // the month so a 31st cannot overflow, then the month's last day is taken. For example,
        // April 1–June 30 with -3 becomes January 1–March 31.
        calendar.apply {
            timeInMillis=startDate
            val startMonth=get(Calendar.MONTH)
            set(Calendar.MONTH,startMonth+type)
            set(Calendar.DATE,1)

            startDate=toStartTime(timeInMillis)

            timeInMillis=endDate
            val endMonth=get(Calendar.MONTH)
            set(Calendar.DATE,1)
            set(Calendar.MONTH,endMonth+type)
            val maxDate=getActualMaximum(Calendar.DATE)
            set(Calendar.DATE,maxDate)
            endDate=toEndTime(timeInMillis)
        }
    }

    /**
     * 获取上一年的数据
     * @param type -1-上年 1-下年
     */
    private fun getLastYear(type: Int) {
        // Both bounds are moved to startDate's year plus type, so the range stays within one year;
        // for example, January 1–December 31 of year Y with type 1 becomes the same days of Y+1.
        calendar.apply {
            timeInMillis=startDate
            val year=get(Calendar.YEAR)
            set(Calendar.YEAR,year+type)
            startDate=toStartTime(timeInMillis)
            timeInMillis=endDate
            set(Calendar.YEAR,year+type)
            endDate=toEndTime(timeInMillis)
        }
    }

    /**
     *获取前几年和后几年的数据
     * @param index -2 前两年  -1 前一年  1 后一年 2后两年
     *
     */
    private fun getYear(index: Int){
        // Steps the separate year range used by report indices 3 and 4 in the same way; setDate
        // never resets it.
        calendar.apply {
            timeInMillis=yearStartDate
            val year=get(Calendar.YEAR)
            set(Calendar.YEAR,year+index)
            yearStartDate=toStartTime(timeInMillis)
            timeInMillis=yearEndDate
            set(Calendar.YEAR,year+index)
            yearEndDate=toEndTime(timeInMillis)
        }
    }

    /**
     * Layout consumed by the base activity; the synthetic view references used above come from it.
     */
    override fun initLayout(): Int {
        return R.layout.activity_report
    }

    /**
     * X of the last ACTION_DOWN, or of the last move that was not toward an ad.
     */
    var firstX=0f
    /**
     * X of the latest ACTION_MOVE, compared with firstX to get the swipe direction.
     */
    var currentX=0f
    /**
     * 增加广告的左右滑动事件
     * 只有第1页需要自己处理右滑，第5页需要自己处理左滑
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //防止空指针的地方抛出异常
        try {
            // Each event first reaches the current page's onTouchEvent; exceptions there are
            // swallowed so dispatch continues.
            fragmentList[vp_report_fragment.currentItem].onTouchEvent(ev!!)
        }catch (e:Exception){
            //不需要处理
        }
        //广告位置
        if (fragmentList.size>5){
            // Swipes toward an ad are filtered only when ads exist, and only on the first report
            // (position 1) and the last report (position 5).
            if (vp_report_fragment.currentItem==1||vp_report_fragment.currentItem==5){
                return if (ev!!.action==MotionEvent.ACTION_DOWN){
                    firstX=ev!!.x
                    super.dispatchTouchEvent(ev)
                }else if (ev!!.action==MotionEvent.ACTION_MOVE){
                    currentX=ev!!.x
                    // firstX-currentX<0 means the finger moved right, toward the leading ad at
                    // index 0; while its loadFlag is false, the move is consumed by returning true
                    // without reaching the pager, so it cannot scroll there. Position 5 mirrors
                    // this for the ad at index 6.
                    if (firstX-currentX<0&&vp_report_fragment.currentItem==1){//向右滑动
                        if ((fragmentList[0] as AdFragment).loadFlag){
                            super.dispatchTouchEvent(ev)
                        }else{
                            true
                        }
                    }else if (firstX-currentX>0&&vp_report_fragment.currentItem==5){//向左滑动
                        if ((fragmentList[6] as AdFragment).loadFlag){
                            super.dispatchTouchEvent(ev)
                        }else{
                            true
                        }
                    }else{
                        // A move in the other direction resets firstX, so the next move is
                        // measured from here.
                        firstX=ev!!.x
                        super.dispatchTouchEvent(ev)
                    }
                }else{
                    // Up, cancel and other actions pass through unchanged.
                    super.dispatchTouchEvent(ev)
                }
            }else{
                return super.dispatchTouchEvent(ev)
            }
        }else{
            return super.dispatchTouchEvent(ev)
        }
    }
}
