/*
 * Builds the list of recurring entries for a screen and publishes it through LiveData.
 * queryRecurringData loads recurrings and accounts from mySqliteOpenHelper, fills in each item's
 * currency unit and account names, and works out its NexTDate from getNextTime and queryNextTime.
 * It then marks items with intoStats and lets addAdEntity insert placeholder ad rows before
 * posting the list. The list's sort order matters, because addAdEntity groups neighbouring items
 * that share a ZRECURRING value. deleteRecurring removes a recurring together with its
 * transactions dated after now.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.toDayString
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import java.util.Calendar

class RecurringViewModel : BaseViewModel() {
    /**
     * Holds the last list built by queryRecurringData; getRecurringData exposes it read-only.
     */
    private val mutableRecurringData = MutableLiveData<ArrayList<ZCB_RECURRING>>()
    var calendar: Calendar = Calendar.getInstance()
    /**
     * Set once when the ViewModel is built, so every queryRecurringData call measures "now" from
     * that moment, while queryNextTime reads the clock anew.
     */
    var currentData = System.currentTimeMillis()

    fun queryRecurringData() {
        val zcbSetting = getZcbSetting()
        // Sorting by ZRECURRING first keeps equal ZRECURRING values next to each other, which
        // addAdEntity's grouping depends on.
        val zcbRecurringList =
            mySqliteOpenHelper.queryZCB_RECURRINGList("ZRECURRING ASC,ZSTARTDATE DESC")

        val zcbAccountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        for (i in zcbRecurringList) {
            // The account currency string is split on "--" and its third part becomes amountUnit.
            // first throws when no account key matches, and list[2] throws when there are fewer
            // than three parts. Types other than 0, 1 and 2 leave these fields untouched.
            when (i.ZTYPE) {
                0 -> {
                    val zcbAccount = zcbAccountList.first { it.Z_PK == i.ZREL_EXPENSEACCOUNT }
                    val list = zcbAccount.ZCURRENCY!!.split("--")
                    i.amountUnit = list[2]
                }

                1 -> {
                    val zcbAccount = zcbAccountList.first { it.Z_PK == i.ZREL_INCOMEACCOUNT }
                    val list = zcbAccount.ZCURRENCY!!.split("--")
                    i.amountUnit = list[2]
                }

                2 -> {
                    val fromZcbAccount = zcbAccountList.first { it.Z_PK == i.ZREL_FROMACCOUNT }
                    val list = fromZcbAccount.ZCURRENCY!!.split("--")
                    i.amountUnit = list[2]
                    // Transfers also copy both account names onto the item for display.
                    i.ZFROMACCOUNT = fromZcbAccount.ZNAME

                    val toZcbAccount = zcbAccountList.first { it.Z_PK == i.ZREL_TOACCOUNT }
                    i.ZTOACCOUNT = toZcbAccount.ZNAME
                }
            }
            // NexTDate is computed only when the setting's ZATTRIBUTE3 is present, and only for
            // items whose ZRECURRINGTIME is below 2.
            if (zcbSetting.ZATTRIBUTE3 != null) {
                run {
                    if (i.ZRECURRINGTIME!! < 2) {
                        if (i.ZATTRIBUTE0 != null) {
                            // When ZATTRIBUTE0 is set, queryNextTime runs only if the occurrence
                            // at ZRECURRINGTIME already lies before currentData. A result that
                            // falls on the same day as ZATTRIBUTE0 is turned into 0.
                            if (getNextTime(
                                    i.ZRECURRING!!,
                                    i.ZRECURRINGTIME!!,
                                    i.ZSTARTDATE.iosToJavaTime()
                                ) < currentData
                            ) {
                                i.NexTDate = queryNextTime(i)
                                if (i.NexTDate!!.toEndTime().toDayString() ==
                                    i.ZATTRIBUTE0!!.toDouble().toLong().iosToJavaTime().toEndTime()
                                        .toDayString()
                                ) {
                                    i.NexTDate = 0
                                }
                            }
                        } else {
                            // Without ZATTRIBUTE0, the count is raised until the occurrence
                            // reaches the setting's date. For example, if counts 1, 2 and 3 fall
                            // before, before and after it, NexTDate comes from count 3. The loop
                            // relies on getNextTime growing with the count.
                            val forecastDate =
                                zcbSetting.ZATTRIBUTE3!!.toDouble().toLong().iosToJavaTime()
                            var nexTDate = getNextTime(
                                i.ZRECURRING!!,
                                i.ZRECURRINGTIME!!,
                                i.ZSTARTDATE.iosToJavaTime()
                            )
                            if (currentData < forecastDate && nexTDate < forecastDate) {
                                var rt = i.ZRECURRINGTIME!!
                                while (nexTDate < forecastDate) {
                                    rt++
                                    nexTDate = getNextTime(
                                        i.ZRECURRING!!,
                                        rt,
                                        i.ZSTARTDATE.iosToJavaTime()
                                    )
                                }
                                i.NexTDate = nexTDate
                            }
                        }
                        // A NexTDate beyond today is pulled back to the earliest occurrence whose
                        // day ends after today, so the shown date is never later than the first
                        // upcoming one.
                        if (i.NexTDate != null && i.NexTDate!!.toEndTime() > currentData.toEndTime()) {
                            val recurring = i.ZRECURRING!!
                            val temp = i.ZSTARTDATE.iosToJavaTime()
                            var rec = 0
                            var nexTDate = getNextTime(recurring, rec, temp)
                            while (nexTDate.toEndTime() <= currentData.toEndTime()) {
                                rec++
                                nexTDate =
                                    getNextTime(i.ZRECURRING!!, rec, i.ZSTARTDATE.iosToJavaTime())
                            }
                            if (i.NexTDate!! > nexTDate.toEndTime()) {
                                i.NexTDate = nexTDate
                            }
                        }
                    }
                }
            }
        }

        // Mark the recurrings that count towards statistics
        zcbRecurringList.filter { getRecurringStateFlag(zcbAccountList, it) }
            .forEach { it.intoStats = true }

        // Ads are inserted after the intoStats marking, so the placeholder rows never get
        // intoStats set here.
        addAdEntity(zcbRecurringList)
        mutableRecurringData.value = zcbRecurringList
    }

    private fun addAdEntity(zcbRecurringlist: ArrayList<ZCB_RECURRING>) {
        // Runs only when Constants.Have_AdFlag is set and there are at least six items; it changes
        // the passed list in place.
        if (Constants.Have_AdFlag) {
            if (zcbRecurringlist.size >= 6) {
                var index = 6
                val indexList = ArrayList<Int>()
                val reminderList = ArrayList<Array<Int>>()
                var start = 0
                // Records [start, end] index ranges for runs of equal ZRECURRING. A run is closed
                // when the value changes. The last run is recorded only if it has more than one
                // item and does not start at 0, so a list with a single ZRECURRING value yields no
                // ranges.
                for (i in zcbRecurringlist.indices) {
                    if (i > 0) {
                        if (zcbRecurringlist[i - 1].ZRECURRING != zcbRecurringlist[i].ZRECURRING) {
                            reminderList.add(arrayOf(start, i - 1))
                            start = i
                        } else {
                            if (i == zcbRecurringlist.size - 1 && start != 0) {
                                reminderList.add(arrayOf(start, i))
                            }
                        }
                    }
                }
                if (reminderList.size == 0) {
                    // With no ranges, placeholders go in at 3, 6, 9 and so on, measured against
                    // the growing list. For example, eight items get ads at 3 and 6, then stop
                    // because 9 is not below 9. Each ad copies the ZRECURRING of the item it
                    // pushes down.
                    for (i in 1..5) {
                        if (zcbRecurringlist.size > i * 3 && i * 3 < zcbRecurringlist.size - 1) {
                            val zcbRecurring = zcbRecurringlist[i * 3]

                            val insertZcbRecurring = ZCB_RECURRING()
                            insertZcbRecurring.adFlag = true
                            insertZcbRecurring.ZRECURRING = zcbRecurring.ZRECURRING

                            zcbRecurringlist.add(i * 3, insertZcbRecurring)
                        }
                    }
                } else {
                    for (i in reminderList) {
                        if (indexList.size < 5) {
                            val sectionIndexList = ArrayList<Int>()
                            var start = i[0]
                            val end = i[1]
                            if (start <= end) {
                                while (true) {
                                    sectionIndexList.add(start)
                                    if (start == end) {
                                        break
                                    }
                                    start++
                                }
                            }
                            // Ranges of six or more items get candidate indices start+3, start+6
                            // and so on, kept while 3j is below the range size minus one; a range
                            // 0..9 gives 3 and 6. The under-five check runs once per range, before
                            // that range's candidates are added.
                            for (j in 1..5) {
                                if (sectionIndexList.size >= index) {
                                    if ((j * index / 2) < sectionIndexList.size - 1) {
                                        indexList.add(i[0] + j * 3)
                                    }
                                }
                            }
                        }
                    }
                }
                // Inserting from the highest index down keeps the lower recorded indices pointing
                // at their original items.
                for (i in indexList.indices.reversed()) {
                    val zcbRecurring = zcbRecurringlist[indexList[i]]

                    val insertZcbRecurring = ZCB_RECURRING()
                    insertZcbRecurring.adFlag = true
                    insertZcbRecurring.ZRECURRING = zcbRecurring.ZRECURRING

                    zcbRecurringlist.add(indexList[i], insertZcbRecurring)
                }
            }
        }
    }

    /**
     * Returns the mutable holder typed as LiveData, so observers cannot set values.
     */
    fun getRecurringData(): LiveData<ArrayList<ZCB_RECURRING>> {
        return mutableRecurringData
    }

    /**
     * Queries the database on every read; nothing is cached.
     */
    val categoryList: ArrayList<ZCB_CATEGORY>
        get() = mySqliteOpenHelper.queryZCB_CATEGORYList()

    fun deleteRecurring(zpk: Int) {
        mySqliteOpenHelper.deleteZCB_RECURRING(zpk)
        val zcbTransactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList()

        // Only transactions whose ZATTRIBUTE0 parses to zpk and whose date is after now are
        // deleted; past ones stay. toInt throws on a value that is not a whole number.
        val transactionFiltResult =
            zcbTransactionList.filter { i -> i.ZATTRIBUTE0 != null && i.ZATTRIBUTE0!!.toInt() == zpk && i.ZDATE.iosToJavaTime() > System.currentTimeMillis() }

        for (j in transactionFiltResult) {
            mySqliteOpenHelper.deleteZCB_TRANSACTION(j.Z_PK)
        }
    }

    /**
     * Returns an occurrence time from getNextTime and, as a side effect, overwrites
     * zcbRecurring.ZLASTDATE. queryRecurringData stores the result as NexTDate.
     */
    fun queryNextTime(zcbRecurring: ZCB_RECURRING): Long {
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()

        val limitDays = System.currentTimeMillis().toStartTime()
        val now = System.currentTimeMillis().toStartTime()
        val startDay = zcbRecurring.ZSTARTDATE.iosToJavaTime().toStartTime()
        val endLimit: Long
        // endLimit is ZATTRIBUTE0 read as a timestamp, or today's start plus Constants.DAYTIME.
        endLimit = if (zcbRecurring.ZATTRIBUTE0 != null) {
            zcbRecurring.ZATTRIBUTE0!!.toDouble().toLong().iosToJavaTime()
        } else {
            limitDays + Constants.DAYTIME
        }


        val zcbRecurringRecurringTime = if (zcbRecurring.ZRECURRINGTIME == null) {
            0
        } else {
            zcbRecurring.ZRECURRINGTIME!!
        }

        val zcbSettingEndDays = zcbSetting.ZATTRIBUTE3
        // endDate falls back to today's start when the setting value is null or blank. That makes
        // the scan below skip, so the stored ZRECURRINGTIME count, or 0, is used.
        val endDate =
            if (zcbSettingEndDays != null && zcbSettingEndDays.isNotBlank()) {
                zcbSettingEndDays.toDouble().toLong().iosToJavaTime().toEndTime()
            } else {
                limitDays
            }

        var nextTimes = zcbRecurringRecurringTime
        if (limitDays != endDate) {
            nextTimes = 0
            // Walks counts from 0 until an occurrence is at or after today's start; after the
            // decrement, nextTimes is that first count. For example, counts 0 to 2 before today
            // and count 3 today leave nextTimes at 3 and ZLASTDATE at count 2. If count 0 is
            // already today or later, ZLASTDATE becomes 0.
            do {
                zcbRecurring.ZLASTDATE = getNextTime(
                    zcbRecurring.ZRECURRING!!,
                    nextTimes,
                    startDay
                ).javaToIosTime()
                nextTimes++
            } while (zcbRecurring.ZLASTDATE.iosToJavaTime() < now)

            if (nextTimes > 0) {
                nextTimes -= 1
                if (nextTimes < 1) {
                    zcbRecurring.ZLASTDATE = 0
                } else {
                    zcbRecurring.ZLASTDATE = getNextTime(
                        zcbRecurring.ZRECURRING!!,
                        nextTimes - 1,
                        startDay
                    ).javaToIosTime()
                }
            }
        }

        var nextTime =
            getNextTime(zcbRecurring.ZRECURRING!!, nextTimes, startDay)
        // From there the count advances past endDate, stopping early at endLimit or when it meets
        // ZLASTDATE, so the result is usually the first occurrence after endDate. If the starting
        // occurrence already exceeds endLimit, it is returned unchanged.
        if (nextTime <= endLimit) {
            while (nextTime <= endDate && nextTime != zcbRecurring.ZLASTDATE.iosToJavaTime()) {
                nextTimes++
                nextTime =
                    getNextTime(zcbRecurring.ZRECURRING!!, nextTimes, startDay)
                if (nextTime > endDate || nextTime > endLimit) {
                    break
                }
            }
        }

        return nextTime
    }
}
