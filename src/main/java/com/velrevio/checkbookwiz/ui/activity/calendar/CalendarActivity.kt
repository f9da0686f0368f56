/*
 * Shows one month of transactions as a calendar grid, with income and expense totals and a filter
 * for cleared, uncleared or all entries. The view model supplies both the grid cells
 * (getGvDataList) and the month's data (queryTransactionData), and LiveData observers push results
 * into the shared lists and the total labels. initData must run before initView, because the grid
 * setup calls the view model, and the adapter must exist before transactionData first emits. Month
 * navigation, filter changes and returns from child screens all re-query using the shared
 * currentTime and clearType. Closing the screen always returns the selected day with result code
 * 1001.
 */
package com.velrevio.checkbookwiz.ui.activity.calendar

import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CalendarGvAdapter
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.CalendarGv
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.viewmodel.CalendarViewModel
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.Calendar
import kotlin.math.absoluteValue

/**
 * @ClassName CalendarActivity
 * @Description 日历视图页面
 */
@Suppress("CAST_NEVER_SUCCEEDS")
class CalendarActivity: CheckBookBaseActivity() {
    /**
     * 日历viewModel
     */
    lateinit var calendarViewModel: CalendarViewModel
    /**
     * 显示数据列表适配器
     */
    lateinit var calendarAdapter: CalendarGvAdapter
    /**格式： 货币符号*/
    var moneyUnit = "$"
    /**格式： 当前月的开始时间*/
    var currentTime = System.currentTimeMillis()
    /**格式： 当前天时间*/
    var currentDayTime = System.currentTimeMillis()
    /**格式： 选中的日期时间，当前天开始时间*/
    var selectDayTime = System.currentTimeMillis()
    /**格式： 月份变化*/
    var monthNum = 0
    /**创建数据*/
    var dataList = ArrayList<CalendarGv>()
    /**结算表 0:已结算和未结算   1：已结算   2：未结算*/
    var clearType = 0
    /**交易数据*/
    var zcbTransactionlist = ArrayList<ZCB_TRANSACTION>()
    /**当月*/
    var calendar = Calendar.getInstance()
    /**当月月份*/
    var month = calendar[Calendar.MONTH]
    /**当年年份*/
    var year = calendar[Calendar.YEAR]
    /**格式化*/
    var dateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
    /**更新标志*/
    var updateFlag = false

    override fun initLayout(): Int = R.layout.activity_calendar

    override fun initData() {
        //获取viewModel
        calendarViewModel = ViewModelProvider(this).get(CalendarViewModel::class.java)

        // The currency symbol is read once here and used in every later label update.
        moneyUnit= calendarViewModel.settingMoneyUnit

        //本月对应的数据
        calendarViewModel.transactionData.observe(this, Observer {
            // The adapter is given this list instance when it is built, so the list is refilled in
            // place rather than reassigned.
            zcbTransactionlist.clear()
            zcbTransactionlist.addAll(it)
            calendarAdapter.notifyDataSetChanged()
        })

        //对应收入和支出数据
        calendarViewModel.amountData.observe(this, Observer {
            // Index 0 holds income and index 1 holds expense. The magnitude is formatted with
            // toNumSize(2) and any sign goes before the symbol: for example -12.5 becomes "- $"
            // followed by the formatted "12.5".
            val incomestr = (it[0].absoluteValue).toString()
            val income = incomestr.toNumSize(2)
            if(it[0]<0){
                tv_calendar_income.text = "- $moneyUnit${income}"
            }else{
                tv_calendar_income.text = "$moneyUnit${income}"
            }
            val expensestr = (it[1].absoluteValue).toString()
            val expense = expensestr.toNumSize(2)
            if(it[1]<0){
                tv_calendar_expense.text = "- $moneyUnit${expense}"
            }else{
                tv_calendar_expense.text = "$moneyUnit${expense}"
            }
        })
    }

    override fun initView() {
        initCaendarGv()
        setOnClick()
    }

    /**
     * 初始化时创建当月的日历数据
     */
    private fun initCaendarGv(){
        tv_calendar_date.text = dateFormat.format(calendar.timeInMillis)
        dataList.clear()
        // The view model builds the grid cells for the month held in calendar, which is the
        // current date on the first call.
        dataList.addAll(calendarViewModel.getGvDataList(calendar))
        //初始化数据
        calendarAdapter = CalendarGvAdapter(this,dataList,zcbTransactionlist,currentDayTime,selectDayTime)
        gv_calendar.adapter = calendarAdapter
        //点击监听
        gv_calendar.setOnItemClickListener { parent, view, position, id ->
            val calendarGvDate = dataList.get(position)
            // selectDayTime is set before any month switch, because lastMonth and nextMonth
            // rebuild dataList. calendarGvDate was read before that rebuild happens.
            selectDayTime = calendarGvDate.date.toStartTime()
            // Cell type 0 moves to the previous month and type 2 to the next month. Type 1 closes
            // the screen, and finish returns the day stored above.
            if(calendarGvDate.dateType==0){
                lastMonth()
            }else if(calendarGvDate.dateType==2){
                nextMonth()
            }
            // The highlight is applied after any month switch, so it lands on the rebuilt grid.
            calendarAdapter.setSelect(selectDayTime)
            if(calendarGvDate.dateType==1){
                finish()
            }
        }

        // On first load currentTime is still the moment the activity was created. updateCaendarGv
        // later moves it to day one of the shown month.
        calendarViewModel.queryTransactionData(currentTime,clearType)
    }

    /**
     * 设置点击事件
     */
    private fun setOnClick(){
        //返回主页面
        iv_calendar_home.setOnClickListener { finish() }

        //进入添加页面
        iv_calendar_add.setOnClickListener {
            // Adding a transaction requires at least one account. Otherwise the error dialog's
            // confirm button opens account creation instead, and updateFlag is left unchanged.
            if(calendarViewModel.getAccountSize()>0){
                // This makes onResume re-query once the user returns from the add screen.
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("activityType",1)
                bundle.putBoolean("animFlag",true)
                startActivityIntent(AddTransactionActivity::class.java,bundle)
                doneIn()
            }else{
                showErrorDialog(getString(R.string.Youneedtoaddanaccountfirst))
                errorDialog.enterTv.setOnClickListener {
                    errorDialog.disMiss()
                    startActivityIntent(AddAccountActivity::class.java)
                    doneIn()
                }
            }
        }

        //进入收入列表适配
        llayout_calendar_income.setOnClickListener{
            updateFlag = true
            val bundle = Bundle()
            // transactionType is 1 here and 0 in the expense handler. The current filter and month
            // time are passed so the list matches what this screen totals.
            bundle.putInt("transactionType",1)
            bundle.putInt("clearType",clearType)
            bundle.putLong("dataTime",currentTime)
            startActivityIntent(CalendarTransactionActivity::class.java,bundle)
        }

        //进入支出列表适配
        llayout_calendar_expense.setOnClickListener {
            updateFlag = true
            val bundle = Bundle()
            bundle.putInt("transactionType",0)
            bundle.putInt("clearType",clearType)
            bundle.putLong("dataTime",currentTime)
            startActivityIntent(CalendarTransactionActivity::class.java,bundle)
        }

        //上月
        iv_calendar_last.setOnClickListener {
            lastMonth()
            // updateCaendarGv has already kept the old time of day in currentTime, so toMonthStart
            // normalises it before it becomes the selected day.
            selectDayTime = currentTime.toMonthStart()
            calendarAdapter.setSelect(currentTime.toMonthStart())
        }

        //下月
        iv_calendar_next.setOnClickListener {
            nextMonth()
            selectDayTime = currentTime.toMonthStart()
            calendarAdapter.setSelect(currentTime.toMonthStart())
        }

        //设置全部条件
        tv_calendar_all.setOnClickListener { setChceked(0) }

        //设置已结算条件
        tv_calendar_cleared.setOnClickListener { setChceked(1) }

        //设置未结算条件
        tv_calendar_uncleared.setOnClickListener { setChceked(2) }
    }

    /**
     * 设置不同类型对应不同条件状态
     * @param num 结算表类型 0:已结算和未结算   1：已结算   2：未结算
     */
    private fun setChceked(num:Int){
        // Tapping the tab that is already active does nothing. Any other tab re-queries the data
        // and restyles all three tabs.
        if(clearType!=num){
            clearType = num
            //开始查询条件数据
            calendarViewModel.queryTransactionData(currentTime,clearType)
            // All three labels are first reset to white, and then the active one is recoloured
            // titleColor below.
            tv_calendar_all.setTextColor(resources.getColor(R.color.colorWhite))
            tv_calendar_cleared.setTextColor(resources.getColor(R.color.colorWhite))
            tv_calendar_uncleared.setTextColor(resources.getColor(R.color.colorWhite))
            when(num){
                0->{
                    // The outer tabs switch between shaped drawables, where the white variant
                    // marks the active one. The middle tab uses a plain colour.
                    tv_calendar_all.background = resources.getDrawable(R.drawable.shape_calendar_leftwhite)
                    tv_calendar_cleared.setBackgroundColor(resources.getColor(R.color.titleColor))
                    tv_calendar_uncleared.background = resources.getDrawable(R.drawable.shape_calendar_right)
                    tv_calendar_all.setTextColor(resources.getColor(R.color.titleColor))
                }
                1->{
                    tv_calendar_all.background = resources.getDrawable(R.drawable.shape_calendar_left)
                    tv_calendar_cleared.setBackgroundColor(resources.getColor(R.color.colorWhite))
                    tv_calendar_uncleared.background = resources.getDrawable(R.drawable.shape_calendar_right)
                    tv_calendar_cleared.setTextColor(resources.getColor(R.color.titleColor))
                }
                2->{
                    tv_calendar_all.background = resources.getDrawable(R.drawable.shape_calendar_left)
                    tv_calendar_cleared.setBackgroundColor(resources.getColor(R.color.titleColor))
                    tv_calendar_uncleared.background = resources.getDrawable(R.drawable.shape_calendar_rightwhite)
                    tv_calendar_uncleared.setTextColor(resources.getColor(R.color.titleColor))
                }
            }
        }
    }

    /**
     * 切换到上个月并更新日历视图
     */
    fun lastMonth(){
        //月份减一：
        monthNum--
        //创建动画
        val set = AnimationSet(true)
        // The grid slides in from one grid-height above over 500 ms. nextMonth uses a positive
        // start offset, so the new month rises from below.
        val translateAnimation = TranslateAnimation(0f,0f,-gv_calendar.height.toFloat(),0f)
        translateAnimation.duration=500
        set.addAnimation(translateAnimation)
        gv_calendar.startAnimation(set)
        //更新gv
        updateCaendarGv()
    }

    /**
     * 切换到下个月并更新日历视图
     */
    fun nextMonth(){
        //月份加一
        monthNum++

        val translateAnimation = TranslateAnimation(0f,0f,gv_calendar.height.toFloat(),0f)
        //时长
        translateAnimation.duration=500
        //创建动画
        val set2 = AnimationSet(true)
        //添加动画
        set2.addAnimation(translateAnimation)
        //播放
        gv_calendar.startAnimation(set2)
        //更新gv
        updateCaendarGv()
    }

    /**
     * 按月份变化更新日历视图
     */
    fun updateCaendarGv(){
        // The month is set relative to the month captured at creation plus the net offset.
        // Calendar is lenient by default, so overflow rolls into the year: for example, December
        // (11) with monthNum 1 sets MONTH to 12, which becomes January of the next year.
        calendar.set(Calendar.YEAR, year)    // 先设置年
        calendar.set(Calendar.MONTH, month+monthNum)
        // Day 1 makes currentTime fall on the first of the target month. The hour and minutes from
        // the existing calendar time are kept.
        calendar.set(Calendar.DAY_OF_MONTH,1)
        currentTime = calendar.timeInMillis
        // The query runs before the grid rebuild, and its result arrives through the
        // transactionData and amountData observers.
        calendarViewModel.queryTransactionData(currentTime,clearType)
        tv_calendar_date.text = dateFormat.format(calendar.timeInMillis)
        // The grid list is refilled in place so the adapter, which holds this list, sees the new
        // cells when notified.
        dataList.clear()
        dataList.addAll(calendarViewModel.getGvDataList(calendar))
        calendarAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Re-querying only when a child screen was opened avoids a database query on every resume.
        // The flag is cleared first so the query runs once per return.
        if(updateFlag){
            updateFlag = false
            calendarViewModel.queryTransactionData(currentTime,clearType)
        }
    }

    /**
     * 返回上一个页面
     */
    override fun finish() {
        val mIntent = Intent()
        // Every path that calls finish, including the home button and tapping a day of the shown
        // month, reports the last selected day under "selectTime".
        mIntent.putExtra("selectTime",selectDayTime)
        // 设置结果，并进行传送
        setResult(1001, mIntent)
        super.finish()
        upOut()
    }



}
