/*
 * Builds a row of five LoopView wheels that works either as a date picker or as a time-of-day
 * picker, and reports the picked moment to a TimeChangeListener as epoch milliseconds. Callers
 * first call initLoopView or initClockLoopView, which give the middle three wheels their roles by
 * locale and fill them. They then call initLoopViewPosition or initTimeLoopViewTime to scroll the
 * wheels to a timestamp. Each wheel selection runs setTime or setClockTime, which read the
 * selected indexes back through parallel plain-number lists, write them into the shared
 * languageCalendar and notify the listener. The two outer wheels hold one empty entry each.
 */
package com.velrevio.checkbookwiz.utils.customview

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateLoopView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var dateFormat: SimpleDateFormat

    //本地语言日历
    private lateinit var languageCalendar: Calendar

    private lateinit var loopViewLayout: View

    /**
     * date0_lpv and date4_lpv stay at the edges with a single empty item; date1..date3 are
     * assigned to year/month/day or hour/minute/AM-PM by the init methods.
     */
    private lateinit var date0_lpv: LoopView
    private lateinit var date1_lpv: LoopView
    private lateinit var date2_lpv: LoopView
    private lateinit var date3_lpv: LoopView
    private lateinit var date4_lpv: LoopView

    /**
     * Display lists shown on the wheels; the plain lists below hold the same values at the same
     * indexes without unit suffixes, so a selected index can be parsed as a number.
     */
    private lateinit var languageYearList: ArrayList<String>
    private lateinit var languageMonthList: ArrayList<String>
    private lateinit var languageDayList: ArrayList<String>

    /**
     * Unit suffixes stay empty unless the Chinese/Japanese branch of initLoopView sets them.
     */
    private var languageYear = ""
    private var languageDay = ""

    /**
     * Last values read by setTime; monthDate is 1-based, so getDate subtracts one for Calendar.
     */
    private var yearDate = 0
    private var monthDate = 0
    private var dayDate = 0

    private lateinit var yearList: ArrayList<String>

    private lateinit var monthList: ArrayList<String>

    /**
     * Always points at one of the four fixed lists below, chosen by month length in setTime.
     */
    private lateinit var dayList: List<String>

    private lateinit var twentyEightDayList: ArrayList<String>
    private lateinit var twentyNineDayList: ArrayList<String>
    private lateinit var thirtyDayList: ArrayList<String>
    private lateinit var thirtyOneDayList: ArrayList<String>

    //年份下拉框
    private lateinit var yearLoopView: LoopView

    //月份下拉框
    private lateinit var monthLoopView: LoopView

    //日期下拉框
    private lateinit var dayLoopView: LoopView

    private lateinit var hourlyLoopView: LoopView
    private lateinit var hourLoopView: LoopView
    private lateinit var minuteLoopView: LoopView
    private lateinit var hourlyList: ArrayList<String>
    private lateinit var hourList: ArrayList<String>
    private lateinit var minuteList: ArrayList<String>

    var TAG: String = ""
    var firstFlag: Boolean = true

    private lateinit var mContext: Context

    /**
     * 给外界设置时间的接口
     */
    fun interface TimeChangeListener {
        /**
         * 设置时间
         * @param dateTime
         */
        fun timeChange(dateTime: Long)
    }

    /**
     * Reading this lateinit field before setTimeListener is called throws; setTime and
     * setClockTime catch that, so no callback fires until a listener is set.
     */
    private lateinit var timeChangeListener: TimeChangeListener
    fun setTimeListener(timeChangeListener: TimeChangeListener) {
        this.timeChangeListener = timeChangeListener
    }

    init {
        TAG = javaClass.name
        firstFlag = true
        loopViewLayout = LayoutInflater.from(context).inflate(R.layout.dateloop_layout, this)
        date0_lpv = loopViewLayout.findViewById(R.id.date0_lpv)
        date1_lpv = loopViewLayout.findViewById(R.id.date1_lpv)
        date2_lpv = loopViewLayout.findViewById(R.id.date2_lpv)
        date3_lpv = loopViewLayout.findViewById(R.id.date3_lpv)
        date4_lpv = loopViewLayout.findViewById(R.id.date4_lpv)
        // The constructor accepts a nullable context, but this line needs a non-null one.
        mContext = context!!
    }

    /**
     * 日期滚动控件初始化
     * @param currentLocale  语言环境
     * @param yearString  年单位
     */
    fun initLoopView(currentLocale: Locale, yearString: String) {
        val systemLanguage = currentLocale.toString()
        dateFormat = SimpleDateFormat("MMM", currentLocale)
        // Chinese or Japanese locales order the wheels year, month, day and append unit suffixes;
        // English gives month, day, year; all others give day, month, year.
        if (systemLanguage == Locale.SIMPLIFIED_CHINESE.toString() || systemLanguage == Locale.JAPAN.toString() ||
                systemLanguage.indexOf("zh") != -1) {//如果是中文环境
            yearLoopView = date1_lpv
            monthLoopView = date2_lpv
            dayLoopView = date3_lpv
            languageYear = yearString//年单位
            languageDay = "日"//日单位
            initLoopViewData()
        } else if (systemLanguage == Locale.ENGLISH.toString() || systemLanguage.indexOf("en") != -1) {//如果是英文环境
            monthLoopView = date1_lpv
            dayLoopView = date2_lpv
            yearLoopView = date3_lpv
            initLoopViewData()
        } else {
            dayLoopView = date1_lpv
            monthLoopView = date2_lpv
            yearLoopView = date3_lpv
            initLoopViewData()
        }
    }

    //初始化日期滚轮数值
    private fun initLoopViewData() {
        languageCalendar = Calendar.getInstance()
        languageYearList = ArrayList()
        languageMonthList = ArrayList()
        languageDayList = ArrayList()
        yearList = ArrayList()
        monthList = ArrayList()
        dayList = ArrayList()

        twentyEightDayList = ArrayList()
        twentyNineDayList = ArrayList()
        thirtyDayList = ArrayList()
        thirtyOneDayList = ArrayList()

        //初始化年份列表
        for (i in 0..599) {
            yearList.add((i + 1900).toString())
            languageYearList.add((i + 1900).toString() + languageYear)
        }

        //初始化月份列表
        for (i in 0..11) {
            languageCalendar.set(Calendar.MONTH, i)
            // Day 1 is set before timeInMillis is read, so a current date of the 31st cannot roll
            // a short month into the next one and repeat a name.
            languageCalendar.set(Calendar.DATE, 1)
            monthList.add((i + 1).toString())
            // Formats the month with pattern "MMM", giving its abbreviated name in the given
            // locale.
            languageMonthList.add(dateFormat.format(languageCalendar.timeInMillis))
        }

        //初始化日期 1-31
        for (i in 0..30) {
            if (i < 28) {
                twentyEightDayList.add((i + 1).toString())
            }
            if (i < 29) {
                twentyNineDayList.add((i + 1).toString())
            }
            if (i < 30) {
                thirtyDayList.add((i + 1).toString())
            }
            if (i < 31) {
                thirtyOneDayList.add((i + 1).toString())
            }
        }
        // The day wheel starts with 31 days until the first selection recomputes the month length.
        dayList = thirtyOneDayList
        for (i in 0 until dayList.size) {
            languageDayList.add(dayList[i] + languageDay)
        }

        //初始化年,月,日的滚轮
        setLoopView(yearLoopView, languageYearList, 16.0f, false)
        setLoopView(monthLoopView, languageMonthList, 16.0f, false)
        setLoopView(dayLoopView, languageDayList, 16.0f, false)
        // The outer wheels get one empty item so that they render as blank padding.
        setLoopView(date0_lpv, arrayListOf(""), 16.0f, false)
        setLoopView(date4_lpv, arrayListOf(""), 16.0f, false)
        setLoopViewListener()
    }

    /**
     * 设置时间滚轮数值
     * @param dateTime 设置滚轮数值  单位毫秒
     */
    fun initLoopViewPosition(dateTime: Long) {
        languageCalendar.timeInMillis = dateTime
        // Years outside 1900..2499 give an index outside the year list.
        yearLoopView.setCurrentPosition(languageCalendar.get(Calendar.YEAR) - 1900)
        val monthIndex = languageCalendar.get(Calendar.MONTH)
        // Index 0 also goes through setInitPosition before setCurrentPosition; other indexes use
        // setCurrentPosition alone.
        if (monthIndex != 0) {
            monthLoopView.setCurrentPosition(monthIndex)
        } else {
            monthLoopView.setInitPosition(monthIndex)
            monthLoopView.setCurrentPosition(monthIndex)
        }
        val dayIndex = languageCalendar.get(Calendar.DATE) - 1
        LogShow(this, "数据$dayIndex|||${languageCalendar.get(Calendar.DATE)}")
        if (dayIndex != 0) {
            dayLoopView.setCurrentPosition(dayIndex)
        } else {
            dayLoopView.setInitPosition(dayIndex)
            dayLoopView.setCurrentPosition(dayIndex)
        }
    }

    /**
     * isLoop false calls setNotLoop; the date wheels pass false, the hour and minute wheels pass
     * true.
     */
    private fun setLoopView(loopView: LoopView, arrayList: ArrayList<String>, textSize: Float, isLoop: Boolean) {
        loopView.setItems(arrayList)
        loopView.setTextSize(textSize) //设置字体大小
        if (!isLoop) {
            loopView.setNotLoop()//不循环
        }
    }

    /**
     * 滚轮数设置监听
     */
    private fun setLoopViewListener() {
        yearLoopView.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setTime()
            }
        })
        monthLoopView.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setTime()
            }
        })
        dayLoopView.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setTime()
            }
        })
    }

    private fun setTime() {
        // Selected indexes map back through the plain lists, e.g. year index 124 gives "2024" and
        // month index 1 gives 2.
        yearDate = yearList[yearLoopView.selectedItem].toInt()
        monthDate = monthList[monthLoopView.selectedItem].toInt()
        when (monthDate) {
            1 -> dayList = thirtyOneDayList
            3 -> dayList = thirtyOneDayList
            5 -> dayList = thirtyOneDayList
            7 -> dayList = thirtyOneDayList
            8 -> dayList = thirtyOneDayList
            10 -> dayList = thirtyOneDayList
            12 -> dayList = thirtyOneDayList
            else -> if (monthDate != 2) {
                dayList = thirtyDayList
            }
        }
        // Gregorian leap rule: 2000 and 2024 get 29 days, 1900 and 2023 get 28.
        if (monthDate == 2) {
            if (((yearDate % 4 == 0) && (yearDate % 100 != 0)) || (yearDate % 400 == 0)) {
                if (monthDate == 2) {
                    dayList = twentyNineDayList
                }
            } else {
                if (monthDate == 2) {
                    dayList = twentyEightDayList
                }
            }
        }

        // The same languageDayList object is cleared and refilled, then handed to the day wheel
        // again with the new length.
        languageDayList.clear()
        for (i in dayList.indices) {
            languageDayList.add(dayList[i] + languageDay)
        }

        dayLoopView.setItems(languageDayList)
        // Keeps the selected day if it still exists in the new month; otherwise clamps to the last
        // day.
        if (dayList.size > dayLoopView.selectedItem) {
            dayDate = dayList[dayLoopView.selectedItem].toInt()
        } else {
            // Example: day 31 selected, then February 2023 chosen: the list has 28 entries, so
            // dayDate becomes 28 and the wheel moves to index 27.
            dayDate = dayList[dayList.size - 1].toInt()
            dayLoopView.setCurrentPosition(dayDate - 1)
        }
        try {
            if (timeChangeListener != null) {
                timeChangeListener.timeChange(getDate())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 获取设置的时间
     */
    private fun getDate(): Long {
        // Calendar.set(year, month, date) with a 0-based month; hour, minute and second stay as
        // they were in languageCalendar, e.g. from initLoopViewPosition.
        languageCalendar[yearDate, monthDate - 1] = dayDate
        return languageCalendar.timeInMillis
    }

    /**
     * 时间滚动控件初始化
     * @param currentLocale  语言环境
     */
    fun initClockLoopView(currentLocale: Locale) {
        val systemLanguage = currentLocale.toString()
        // Pattern "a" formats only the locale's AM/PM marker.
        dateFormat = SimpleDateFormat("a", currentLocale)
        if (systemLanguage == Locale.SIMPLIFIED_CHINESE.toString() || systemLanguage == Locale.JAPAN.toString() ||
                systemLanguage.indexOf("zh") != -1) {//如果是中文环境
            hourlyLoopView = date1_lpv
            hourLoopView = date2_lpv
            minuteLoopView = date3_lpv
        } else {
            hourLoopView = date1_lpv
            minuteLoopView = date2_lpv
            hourlyLoopView = date3_lpv
        }
        initClockLoopViewData()
    }

    //初始化时间滚轮数值
    private fun initClockLoopViewData() {
        languageCalendar = Calendar.getInstance()
        hourlyList = ArrayList()
        hourList = ArrayList()
        minuteList = ArrayList()

        // Sets 2000-02-01 01:01 and then 14:01, so the two entries are the locale's AM and PM
        // markers in that order; index 0 means AM and index 1 means PM.
        languageCalendar[2000, 1, 1, 1] = 1
        hourlyList.add(dateFormat.format(languageCalendar.timeInMillis))
        languageCalendar[2000, 1, 1, 14] = 1
        hourlyList.add(dateFormat.format(languageCalendar.timeInMillis))

        // The hour list holds 0..23 in 24-hour mode and 1..12 otherwise, so the same wheel index
        // means a different hour in each mode.
        if (getHourSystem(mContext)) {//判断时间制度
            for (i in 0..23) {
                hourList.add(i.toString())
            }
            // In 24-hour mode the AM/PM wheel is hidden and holds one empty item; setClockTime
            // reads its index but ignores it in that mode.
            hourlyLoopView.visibility = View.GONE
            setLoopView(hourlyLoopView, arrayListOf(""), 16.0f, false)
        } else {
            for (i in 1..12) {
                hourList.add(i.toString())
            }
            hourlyLoopView.visibility = View.VISIBLE
            setLoopView(hourlyLoopView, hourlyList, 16.0f, false)
        }

        for (i in 0..59) {
            if (i > 9) {
                minuteList.add(i.toString())
            } else {
                // Minutes under 10 get a leading zero, so index equals minute value, e.g. index 5
                // shows "05".
                minuteList.add("0$i")
            }
        }
        setLoopView(hourLoopView, hourList, 16.0f, true)
        setLoopView(minuteLoopView, minuteList, 16.0f, true)
        setLoopView(date0_lpv, arrayListOf(""), 16.0f, false)
        setLoopView(date4_lpv, arrayListOf(""), 16.0f, false)
        setTimeLoopViewListener()
    }

    /**
     * 设置时间滚轮数值
     * @param dateTime 设置滚轮数值  单位毫秒
     */
    fun initTimeLoopViewTime(dateTime: Long) {
        languageCalendar.timeInMillis = dateTime
        // In 24-hour mode HOUR_OF_DAY equals the wheel index directly.
        if (getHourSystem(mContext)) {
            hourLoopView.setCurrentPosition(languageCalendar.get(Calendar.HOUR_OF_DAY))
        } else {
            // Hours 12..23 select PM (index 1) and 0..11 select AM (index 0).
            if (languageCalendar.get(Calendar.HOUR_OF_DAY) > 11) {
                hourlyLoopView.setCurrentPosition(1)
            } else {
                hourlyLoopView.setCurrentPosition(0)
            }
            // the 12-hour list runs 1..12, so hour 0 maps to the entry "12"
            hourLoopView.setCurrentPosition((languageCalendar.get(Calendar.HOUR) + 11) % 12)
        }
        if (languageCalendar.get(Calendar.MINUTE) != 0) {
            minuteLoopView.setCurrentPosition(languageCalendar.get(Calendar.MINUTE))
        } else {
            minuteLoopView.setInitPosition(languageCalendar.get(Calendar.MINUTE))
            minuteLoopView.setCurrentPosition(languageCalendar.get(Calendar.MINUTE))
        }
    }

    private fun setTimeLoopViewListener() {
        hourlyLoopView.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setClockTime()
            }
        })
        hourLoopView.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setClockTime()
            }
        })
        minuteLoopView.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setClockTime()
            }
        })
    }

    private fun setClockTime() {
        // The minute wheel index is used directly as the minute, since minuteList runs 0..59 in
        // order.
        val hourlyIndex = hourlyLoopView.selectedItem
        val hour = hourList[hourLoopView.selectedItem]
        val minute = minuteLoopView.selectedItem
        if (getHourSystem(mContext)) {
            languageCalendar[Calendar.HOUR_OF_DAY] = hour.toInt()
        } else {
            // Converts 12-hour input back: AM "12" becomes 0, PM "12" stays 12, PM "3" becomes 15,
            // AM "3" stays 3.
            if (hourlyIndex == 0) {
                if (hour.toInt() == 12) {
                    languageCalendar[Calendar.HOUR_OF_DAY] = 0
                } else {
                    languageCalendar[Calendar.HOUR_OF_DAY] = hour.toInt()
                }
            } else {
                if (hour.toInt() == 12) {
                    languageCalendar[Calendar.HOUR_OF_DAY] = 12
                } else {
                    languageCalendar[Calendar.HOUR_OF_DAY] = hour.toInt() + 12
                }
            }
        }
        languageCalendar[Calendar.MINUTE] = minute
        // Seconds are always set to 1; the date part keeps whatever languageCalendar held, so
        // initTimeLoopViewTime should run first, or the date stays at 2000-02-01 from
        // initClockLoopViewData.
        languageCalendar[Calendar.SECOND] = 1
        try {
            if (timeChangeListener != null) {
                timeChangeListener.timeChange(languageCalendar.timeInMillis)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 是否时24小时制
     * @param context context
     * @return true-24小时制  false-12小时制
     */
    fun getHourSystem(context: Context): Boolean {
        // Follows the device's system 12/24-hour setting, read again on every call, so the mode in
        // use can change between init and later selections.
        return DateFormat.is24HourFormat(context)
    }
}
