/*
 * Builds the data behind a monthly calendar screen. queryTransactionData filters one month's
 * income and expense transactions by account attribute and cleared state, converts each amount to
 * the home currency, and publishes the list and the two totals through LiveData. getGvDataList
 * separately lays out a month's grid cells, padding the first and last weeks with days from the
 * neighbouring months.
 */
package com.velrevio.checkbookwiz.viewmodel

import android.graphics.Color

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.entity.CalendarGv
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.stream.Collectors

class CalendarViewModel : BaseViewModel() {
    /**
     * Written only by queryTransactionData, after every item's rateAmount has been filled in.
     */
    private val mutableTransactionData: MutableLiveData<ArrayList<ZCB_TRANSACTION>> =
        MutableLiveData()
    val transactionData: LiveData<ArrayList<ZCB_TRANSACTION>>
        get() = mutableTransactionData
    /**
     * Holds exactly two values: the income total first, then the expense total, both in the home
     * currency.
     */
    private val mutableAmountData: MutableLiveData<Array<Double>> = MutableLiveData()
    val amountData: LiveData<Array<Double>>
        get() = mutableAmountData


    /**
     * dateTime picks the month. clearType 1 keeps cleared transactions, 2 keeps uncleared ones,
     * and any other value keeps all. Each transaction must reference an existing account, because
     * first() throws when no account matches.
     */
    fun queryTransactionData(dateTime: Long, clearType: Int) {
        initCurrencyList()
        val zcbAccountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        val zcbTransactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        // Both month bounds are inclusive, and ZDATE is converted with iosToJavaTime before the
        // comparison.
        val startTime = dateTime.toMonthStart()
        val endTime = dateTime.toMonthEnd()
        // Non-transfer transactions of this month whose account is switched "ON"
        ArrayList(
            (ArrayList(
                ArrayList(zcbTransactionList.stream()
                    .filter { it.ZTYPE != 2 && it.ZDATE.iosToJavaTime() >= startTime && it.ZDATE.iosToJavaTime() <= endTime }
                    .collect(
                        Collectors.toList()
                    ))
            ).stream()
                .filter {
                    // Type 1 is checked against its income account, and every other type against
                    // its expense account.
                    if (it.ZTYPE == 1) {
                        zcbAccountList.filter { zcbAccount -> zcbAccount.Z_PK == it.ZREL_INCOMEACCOUNT }
                            .first().ZATTRIBUTE0 == "ON"
                    } else {
                        zcbAccountList.filter { zcbAccount -> zcbAccount.Z_PK == it.ZREL_EXPENSEACCOUNT }
                            .first().ZATTRIBUTE0 == "ON"
                    }
                }
                .collect(
                    Collectors.toList()
                )) as ArrayList<ZCB_TRANSACTION>
        ).let { resultList ->
            when (clearType) {
                1 -> ArrayList(resultList.stream().filter { it.ZISCLEARED == 1 }
                    .collect(Collectors.toList()))

                2 -> ArrayList(resultList.stream().filter { it.ZISCLEARED == 0 }
                    .collect(Collectors.toList()))

                else -> resultList

            }

        }.let {
            // Only types 1 and 0 add to the totals. For example, an income of 100 at rate 1.2 adds
            // 120 to incomeAmount and sets that item's rateAmount to 120.
            if (it.size > 0) {
                var incomeAmount = 0.00
                var expensesAmount = 0.00
                it.forEach { resultItem ->
                    if (resultItem.ZTYPE == 1) {
                        zcbAccountList.filter { zcbAccount -> zcbAccount.Z_PK == resultItem.ZREL_INCOMEACCOUNT }
                            .first()
                            .apply {
                                val rate = getCurrencyRate(
                                    ZCURRENCY!!,
                                    zcbSetting.ZHOMECURRENCY!!
                                )
                                incomeAmount += BigDecimalUtils.mul(resultItem.ZAMOUNT!!, rate)
                                    .also { resultItem.rateAmount = it }
                            }
                    } else if (resultItem.ZTYPE == 0) {
                        zcbAccountList.filter { zcbAccount -> zcbAccount.Z_PK == resultItem.ZREL_EXPENSEACCOUNT }
                            .first()
                            .apply {
                                val rate = getCurrencyRate(
                                    ZCURRENCY!!,
                                    zcbSetting.ZHOMECURRENCY!!
                                )
                                expensesAmount += BigDecimalUtils.mul(resultItem.ZAMOUNT!!, rate)
                                    .also { resultItem.rateAmount = it }
                            }
                    }
                }
                // The totals are set before the list, so amountData is already current when a
                // transactionData observer fires.
                mutableAmountData.value = arrayOf(incomeAmount, expensesAmount)
            } else {
                mutableAmountData.value = arrayOf(0.00, 0.00)
            }
            mutableTransactionData.value = it
        }
    }

    /**
     * 根据当前时间获取当前月份的日历数据
     */
    fun getGvDataList(calendar: Calendar): ArrayList<CalendarGv> {
        val calendarGvList = ArrayList<CalendarGv>()
        //当前的年和月，让日期置为本月第一天，代表是本月
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        // The passed Calendar is changed in place and ends up set to the last cell's date.
        calendar.set(year, month, 1, 0, 0, 0)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the grid starts on Sunday.
        val firstDayWeek: Int = calendar.get(Calendar.DAY_OF_WEEK)
        val day: Int = calendar.getActualMaximum(Calendar.DATE)

        //设置空白或者不属于当前月的格子
        if (firstDayWeek > 1) {
            //因为但到第一天不只要减去work的排序，还需要多减去一天才能到上一个月
            for (i in firstDayWeek - 1 downTo 1) {
                // Day values of zero or below roll back into the previous month. A month starting
                // on Wednesday (4) adds days -2, -1 and 0, which are the prior month's last three
                // days, each with flag 0.
                calendar.set(year, month, -i + 1, 0, 0, 1)
                calendarGvList.add(
                    CalendarGv(calendar.timeInMillis, Color.parseColor("#C6C6C6"), 0)
                )
            }
        }
        //设置此月的格子
        for (i in 1..day) {
            // Cells of the shown month get flag 1 and second 0, while padding cells use second 1.
            calendar.set(year, month, i, 0, 0, 0)
            calendarGvList.add(
                CalendarGv(calendar.timeInMillis, Color.parseColor("#616161"), 1)
            )
        }
        //设置下个月空余的格子
        val lastWeek = calendar[Calendar.DAY_OF_WEEK]
        // lastWeek is the weekday of the month's final day. If it is Thursday (5), days day+1 and
        // day+2 roll into the next month with flag 2. A month ending on Saturday gets no trailing
        // cells.
        if (lastWeek < 7) {
            for (i in 1..(7 - lastWeek)) {
                calendar.set(year, month, day + i, 0, 0, 1)
                calendarGvList.add(
                    CalendarGv(calendar.timeInMillis, Color.parseColor("#C6C6C6"), 2)
                )
            }
        }
        // The list length is always a multiple of seven.
        return calendarGvList
    }


}
