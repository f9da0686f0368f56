/*
 * Generates transaction rows from recurring-transaction records in the background. onHandleIntent
 * picks a path from the intent extras: with no forecast flag and no Z_PK it runs
 * insertRecurringTransaction over every recurring record; with a Z_PK it rebuilds that one record;
 * with the forecast flag it rebuilds every record in turn. Both paths get occurrence dates from
 * getNextTime, which offsets the record's start day by an occurrence index according to its
 * ZRECURRING type. They build each row with getZCB_TRANSACTION, then write the advanced
 * ZRECURRINGTIME index and ZLASTDATE back to the record so later runs continue from there.
 */
package com.velrevio.checkbookwiz.service

import android.app.IntentService
import android.content.Intent

import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.setCurrentTime
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toMonthMaxDay
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toTestTime
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils

import java.io.File
import java.util.Calendar
import com.velrevio.checkbookwiz.constant.Constants

/**
 * As an IntentService, queued intents are handled one at a time on a worker thread.
 */
class RecurringService(name: String = "RecurringService") : IntentService(name) {
    /**
     * Assigned at the start of each onHandleIntent call; the public methods below read it and
     * throw an uninitialized-property error if called before that.
     */
    lateinit var mySqliteOpenHelper: CheckBookSqliteOpenHelper
    override fun onHandleIntent(intent: Intent?) {
        // A null intent throws here; a missing ForecastFlag reads as false.
        val isForecast = intent!!.getBooleanExtra("ForecastFlag", false)
        mySqliteOpenHelper = CheckBookSqliteOpenHelper.getInstance()!!
        if (!isForecast) {
            // A missing Z_PK reads as 0, which selects the insert-all path.
            val recurrId = intent.getIntExtra("Z_PK", 0)
            if (recurrId == 0) {
                insertRecurringTransaction()
            } else {
                updateRecurringTransaction(recurrId)
            }
        } else {
            // Forecast mode runs the per-record rebuild for each record, and each call re-reads
            // the record list.
            val list = mySqliteOpenHelper.queryZCB_RECURRINGList()
            for (zcbRecurring in list) {
                updateRecurringTransaction(zcbRecurring.Z_PK)
            }
        }
    }

    var calendar = Calendar.getInstance()
    /**
     * Catches each record up: from its stored index it inserts one transaction per occurrence date
     * not after endDate or the record's own end, then saves the new index and last date.
     */
    fun insertRecurringTransaction() {
        val list = mySqliteOpenHelper.queryZCB_RECURRINGList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        val nowTime = System.currentTimeMillis()
        val startDate = toStartTime(nowTime)
        // endDate is the end of the day given by the setting's ZATTRIBUTE3 when that is non-blank
        // (parsed as a double, truncated to a long, passed through iosToJavaTime); otherwise it is
        // today's start, so only occurrences up to that moment qualify.
        var endDate = if (zcbSetting.ZATTRIBUTE3 != null && zcbSetting.ZATTRIBUTE3!!.isNotBlank()) {
            //得到timerbox的 time
            val time = iosToJavaTime(zcbSetting.ZATTRIBUTE3!!.toDouble().toLong())
            toEndTime(time)
        } else {
            startDate
        }
        if (startDate == endDate) endDate = startDate
        for (zcbRecurring in list) {
            // A null index counts as 0, the first occurrence in getNextTime.
            var recurringTime = zcbRecurring.ZRECURRINGTIME ?: 0
            var lastDate = zcbRecurring.ZLASTDATE
            //开始时间
            val zStartDate = toStartTime(iosToJavaTime(zcbRecurring.ZSTARTDATE))
            //结束时间
            val zEndDate = if (zcbRecurring.ZATTRIBUTE0 != null) {
                iosToJavaTime(zcbRecurring.ZATTRIBUTE0!!.toDouble().toLong())
            } else {
                endDate + Constants.DAYTIME
            }
            //下次执行时间
            var date = getNextTime(zcbRecurring.ZRECURRING!!, recurringTime!!, zStartDate)
            if (date <= zEndDate) {
                while (date <= endDate) {//正式执行
                    // Exact-millisecond match against the stored ZLASTDATE stops the loop, so the
                    // occurrence written last time is not inserted again.
                    if (date == iosToJavaTime(zcbRecurring.ZLASTDATE)) {//如果重复，跳出循环
                        break
                    }
                    val zcbTransaction = getZCB_TRANSACTION(zcbRecurring, date)
                    // Only index 0 takes the record's ZATTRIBUTE8 as ZATTRIBUTE, and the images
                    // file named by ZATTRIBUTE9 is copied under that new name, both with the ".p"
                    // suffix.
                    if (recurringTime == 0 && zcbRecurring.ZATTRIBUTE8 != null && zcbRecurring.ZATTRIBUTE9 != null) {
                        zcbTransaction.ZATTRIBUTE = zcbRecurring.ZATTRIBUTE8
                        FileUtils.CopyFile(
                            "/data/data/com.velrevio.checkbookwiz/databases/images" + File.separator + zcbRecurring.ZATTRIBUTE9 + ".p",
                            "/data/data/com.velrevio.checkbookwiz/databases/images" + File.separator + zcbTransaction.ZATTRIBUTE + ".p"
                        )
                    }
                    // ZDATE is rebuilt by setCurrentTime from the occurrence day and the record's
                    // untruncated ZSTARTDATE, while lastDate below keeps the plain occurrence date
                    // that the ZLASTDATE check compares against.
                    var time1 = setCurrentTime(iosToJavaTime(zcbTransaction.ZDATE), iosToJavaTime(zcbRecurring.ZSTARTDATE))
                    zcbTransaction.ZDATE = javaToIosTime(time1)
                    //插入交易
                    mySqliteOpenHelper.insertZCB_TRANSACTION(zcbTransaction)
                    lastDate = javaToIosTime(date)
                    // The index advances after each insert; the saved value lets the next run
                    // resume at the following occurrence.
                    recurringTime++
                    date = getNextTime(zcbRecurring.ZRECURRING!!, recurringTime!!, zStartDate)
                    // Also stops once the next date passes the record's own end.
                    if (date > endDate || date > zEndDate) break
                }
            }
            // Saved for every record even when nothing was inserted, which turns a null index into
            // 0.
            zcbRecurring.ZRECURRINGTIME = recurringTime
            zcbRecurring.ZLASTDATE = lastDate//执行时间
            mySqliteOpenHelper.updateZCB_RECURRING(zcbRecurring)
        }
    }

    /**
     * Rebuilds one record: deletes its rows dated on or after the earlier of its start day and
     * today, recomputes ZLASTDATE, then reinserts occurrences up to today or the setting's date.
     */
    fun updateRecurringTransaction(recurrId: Int) {
        // first throws NoSuchElementException when no record has this Z_PK.
        val zcbRecurring = mySqliteOpenHelper.queryZCB_RECURRINGList().first { it.Z_PK == recurrId }
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        val timerboxTime = System.currentTimeMillis()
        // startDate becomes the upper bound of the reinsert loop; it is replaced by endDate when
        // the setting supplies a different date.
        var startDate = toStartTime(timerboxTime)
        val realDate = toStartTime(System.currentTimeMillis())
        val queryZCB_TRANSACTIONList = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        //开始时间
        val zStartDate = toStartTime(iosToJavaTime(zcbRecurring.ZSTARTDATE))
        //结束时间
        val zEndDate = if (zcbRecurring.ZATTRIBUTE0 != null) {
            iosToJavaTime(zcbRecurring.ZATTRIBUTE0!!.toDouble().toLong())
        } else {
            // Without an end date only the bound of the loop below applies: today, or the
            // forecast date when one is set.
            Long.MAX_VALUE
        }
        //从开始时间和当前时间中较早的一天起，删除该重复性交易
        val deleteDate = if (zStartDate >= toStartTime(startDate)) toStartTime(startDate) else zStartDate
        // Its size later decides whether ZLASTDATE is recomputed when no forecast date is set.
        val delList = mutableListOf<ZCB_TRANSACTION>()
        for (zcbTransaction in queryZCB_TRANSACTIONList) {
            // Rows are matched through ZATTRIBUTE0, which getZCB_TRANSACTION fills with the
            // record's Z_PK as a string; toInt throws on a non-numeric value.
            if (zcbTransaction.ZATTRIBUTE0 != null && zcbTransaction.ZATTRIBUTE0!!.toInt() == zcbRecurring.Z_PK) {
                if (toStartTime(iosToJavaTime(zcbTransaction.ZDATE)) >= deleteDate) {
                    delList.add(zcbTransaction)
                }
            }
        }
        for (zcbTransaction in delList) {
            mySqliteOpenHelper.deleteZCB_TRANSACTION(zcbTransaction.Z_PK)
        }
        var recurringTime = zcbRecurring.ZRECURRINGTIME ?: 0
        val endDate = if (zcbSetting.ZATTRIBUTE3 != null && zcbSetting.ZATTRIBUTE3!!.isNotBlank()) {
            //得到timerbox的 time
            val time = iosToJavaTime(zcbSetting.ZATTRIBUTE3!!.toDouble().toLong())
            toEndTime(time)
        } else {
            startDate
        }
        // A forecast date differs from today's start, so the index and ZLASTDATE are recomputed
        // and the reinsert loop later runs up to endDate.
        if (startDate != endDate) {
            var date = 0L
            recurringTime = 0
            //计算真实时间之前最后一次的执行时间
            do {
                zcbRecurring.ZLASTDATE = javaToIosTime(
                    getNextTime(
                        zcbRecurring.ZRECURRING!!,
                        recurringTime,
                        zStartDate
                    )
                )
                recurringTime++
            } while (iosToJavaTime(zcbRecurring.ZLASTDATE) < realDate)
            // After the decrement recurringTime is k. With k of 0 or 1, at most one occurrence
            // lies before today and ZLASTDATE is cleared to 0; otherwise it holds occurrence k-1,
            // the last one before today. Example: a daily record started three days ago gives k 3
            // and ZLASTDATE yesterday.
            if (recurringTime > 0) {
                recurringTime--
                if (recurringTime <= 1) {
                    zcbRecurring.ZLASTDATE = 0
                } else {
                    date = getNextTime(zcbRecurring.ZRECURRING!!, recurringTime - 1, zStartDate)
                    zcbRecurring.ZLASTDATE = javaToIosTime(date)
                }
            }
            startDate = endDate
        } else {
            // Without a forecast date the recomputation runs only when rows were deleted;
            // otherwise the stored index and ZLASTDATE stand.
            if (delList.size > 0) {
                var date = 0L
                recurringTime = 0
                do {
                    zcbRecurring.ZLASTDATE = javaToIosTime(getNextTime(zcbRecurring.ZRECURRING!!, recurringTime, zStartDate))
                    recurringTime++
                } while (iosToJavaTime(zcbRecurring.ZLASTDATE) < realDate) //在真实时间到当前时间timerbox时间钟间，生成序列
                if (recurringTime > 0) {
                    recurringTime--
                    if (recurringTime <= 1) {
                        zcbRecurring.ZLASTDATE = 0
                    } else {
                        date = getNextTime(zcbRecurring.ZRECURRING!!, recurringTime - 1, zStartDate)
                        zcbRecurring.ZLASTDATE = javaToIosTime(date)
                    }
                }
            }
        }
        // When the record started on or before today, the reinsert loop restarts at index 0 and
        // walks every occurrence from the start day, whatever index was recomputed.
        if (toStartTime(zStartDate) <= toStartTime(realDate)) {
            recurringTime = 0
        }
        // On the first pass lastDate is the recomputed or stored ZLASTDATE; afterwards it is the
        // previous inserted occurrence.
        var lastDate = zcbRecurring.ZLASTDATE
        //下次执行时间
        var date = getNextTime(zcbRecurring.ZRECURRING!!, recurringTime, zStartDate)
        if (date <= zEndDate) {
            // Example, daily record started three days ago whose rows were just deleted, no
            // forecast date: the index resets to 0, rows are inserted for days -3, -2, -1 and
            // today, then the next date passes startDate.
            do {
                LogShow(this, "执行" + toTestTime(date) + "|||" + toTestTime(iosToJavaTime(zcbRecurring.ZLASTDATE)))
                // Occurrences later than today's start, or than endDate with a forecast date, are
                // not generated.
                if (date > startDate) break
                // Compared by day, unlike the exact match in insertRecurringTransaction; after the
                // first pass this stops the loop when two occurrences share a day.
                if (toStartTime(date) == toStartTime(iosToJavaTime(lastDate))) break //如果执行时间和上次执行时间相同，则不执行
                val zcbTransaction = getZCB_TRANSACTION(zcbRecurring, date)
                // As in insertRecurringTransaction, index 0 carries the attachment; after the
                // reset above that is the start-day occurrence.
                if (recurringTime == 0 && zcbRecurring.ZATTRIBUTE8 != null && zcbRecurring.ZATTRIBUTE9 != null) {
                    zcbTransaction.ZATTRIBUTE = zcbRecurring.ZATTRIBUTE8
                    FileUtils.CopyFile(
                        "/data/data/com.velrevio.checkbookwiz/databases/images" + File.separator + zcbRecurring.ZATTRIBUTE9 + ".p",
                        "/data/data/com.velrevio.checkbookwiz/databases/images" + File.separator + zcbTransaction.ZATTRIBUTE + ".p"
                    )
                }
                //将设置时分秒
                var time1 = setCurrentTime(iosToJavaTime(zcbTransaction.ZDATE), iosToJavaTime(zcbRecurring.ZSTARTDATE))
                zcbTransaction.ZDATE = javaToIosTime(time1)
                //插入交易
                mySqliteOpenHelper.insertZCB_TRANSACTION(zcbTransaction)
                lastDate = javaToIosTime(date)
                recurringTime++
                date = getNextTime(zcbRecurring.ZRECURRING!!, recurringTime, zStartDate)
            } while (!(date > startDate || date > zEndDate))
        }
        // Saves the index one past the last inserted occurrence, or the starting index when none
        // was inserted, with the matching last date.
        zcbRecurring.ZRECURRINGTIME = recurringTime
        zcbRecurring.ZLASTDATE = lastDate
        mySqliteOpenHelper.updateZCB_RECURRING(zcbRecurring)
    }

    /**
     * 下次执行时间
     */
    private fun getNextTime(type: Int, recurringTime: Int, startDate: Long): Long {
        // Returns the occurrence at the given index counted from startDate; a type outside 0 to 9
        // hits the empty else branch and returns the current time, since calendar2 starts at now.
        val calendar2 = Calendar.getInstance()
        when (type) {
            // Types 0–3 step by 1, 7, 14 and 28 calendar days, so the result keeps the start's
            // time of day across daylight-saving changes.
            0 -> { calendar2.timeInMillis = startDate; calendar2.add(Calendar.DATE, recurringTime) }
            1 -> { calendar2.timeInMillis = startDate; calendar2.add(Calendar.DATE, recurringTime * 7) }
            2 -> { calendar2.timeInMillis = startDate; calendar2.add(Calendar.DATE, recurringTime * 7 * 2) }
            3 -> { calendar2.timeInMillis = startDate; calendar2.add(Calendar.DATE, recurringTime * 7 * 4) }
            // Type 4 steps between the 1st and 15th: pass 0 keeps the start date, and each later
            // pass moves a day before the 15th to the 15th and any other day to the 1st of the
            // next month. Example: from the 10th, index 1 is the 15th and index 2 the 1st of the
            // next month; from the 20th, index 1 is the 1st of the next month.
            4 -> {
                calendar2.timeInMillis = startDate
                if (recurringTime >= 0) {
                    for (i in 0..recurringTime) {
                        val month = calendar2.get(Calendar.MONTH)
                        val day = calendar2.get(Calendar.DAY_OF_MONTH)
                        val year = calendar2.get(Calendar.YEAR)
                        if ((day != 1 && day != 15) || i != 0) {
                            if (i > 0 && recurringTime > 0) {
                                if (day < 15) {
                                    calendar2.set(Calendar.MONTH, month)
                                    calendar2.set(Calendar.DAY_OF_MONTH, 15)
                                } else {
                                    if (month != 12) {
                                        calendar2.set(Calendar.MONTH, month + 1)
                                        calendar2.set(Calendar.DAY_OF_MONTH, 1)
                                    } else {
                                        calendar2.set(Calendar.YEAR, year + 1)
                                        calendar2.set(Calendar.MONTH, 1)
                                        calendar2.set(Calendar.DAY_OF_MONTH, 1)
                                    }
                                }
                            }
                        } else {//默认起始点传几号就是几号
                            if (day == 1) {
                                calendar2.set(Calendar.MONTH, month)
                                calendar2.set(Calendar.DAY_OF_MONTH, 1)
                            } else {
                                calendar2.set(Calendar.MONTH, month)
                                calendar2.set(Calendar.DAY_OF_MONTH, 15)
                            }
                        }
                    }
                }
            }
            // Types 5 to 8 step by 1, 2, 3 and 6 months through setMonthDate; type 9 steps by
            // whole years.
            5 -> setMonthDate(startDate, calendar2, recurringTime)
            6 -> setMonthDate(startDate, calendar2, recurringTime * 2)
            7 -> setMonthDate(startDate, calendar2, recurringTime * 3)
            8 -> setMonthDate(startDate, calendar2, recurringTime * 6)
            9 -> {
                calendar2.timeInMillis = startDate
                // Under the default lenient Calendar, a Feb 29 start moved to a non-leap year
                // resolves to March 1.
                calendar2.set(Calendar.YEAR, calendar2.get(Calendar.YEAR) + recurringTime)
            }
            else -> {
            }
        }
        return calendar2.timeInMillis
    }

    /**
     * 给一个开始时间,设置若干个月后的时间
     *
     * @param startDate     开始时间
     * @param calendar      设置结果
     * @param recurringTime 个月数
     */
    private fun setMonthDate(startDate: Long, calendar: Calendar, recurringTime: Int) {
        calendar.timeInMillis = startDate
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        // max can exceed 11; lenient Calendar rolls the extra months into later years, e.g. month
        // 10 plus 3 gives January of the next year.
        val max = month + recurringTime
        val monthMaxDay: Int = toMonthMaxDay(startDate, max)
        // The day is clamped to toMonthMaxDay's value before the month changes, so a 31st does not
        // spill into the following month. Each index starts from the original date, so a 31st
        // start returns to the 31st in months that have one.
        if (dayOfMonth > monthMaxDay) {
            calendar.set(Calendar.DAY_OF_MONTH, monthMaxDay)
        }
        calendar.set(Calendar.MONTH, max)
    }

    /**
     * Copies the record's fields onto a new transaction marked ZISRECURRING 1 and not split;
     * ZRECURRINGMONEY must be non-null and parse as a double or this throws.
     */
    private fun getZCB_TRANSACTION(zcbRecurring: ZCB_RECURRING, time: Long): ZCB_TRANSACTION {
        val zcbTransaction = ZCB_TRANSACTION()
        zcbTransaction.ZISSPLIT = 0
        zcbTransaction.ZAMOUNT = zcbRecurring.ZRECURRINGMONEY!!.toDouble()
        zcbTransaction.ZTYPE = zcbRecurring.ZTYPE
        zcbTransaction.ZISCLEARED = zcbRecurring.ZISCLEARED
        zcbTransaction.ZISRECURRING = 1
        zcbTransaction.Z3_REL_CATEGORY = zcbRecurring.Z3_REL_CATEGORY
        zcbTransaction.ZREL_CATEGORY = zcbRecurring.ZREL_CATEGORY
        zcbTransaction.ZREL_EXPENSEACCOUNT = zcbRecurring.ZREL_EXPENSEACCOUNT
        zcbTransaction.ZREL_FROMACCOUNT = zcbRecurring.ZREL_FROMACCOUNT
        zcbTransaction.ZREL_INCOMEACCOUNT = zcbRecurring.ZREL_INCOMEACCOUNT
        zcbTransaction.ZREL_PAYEE = zcbRecurring.ZREL_PAYEE
        zcbTransaction.ZREL_TOACCOUNT = zcbRecurring.ZREL_TOACCOUNT
        zcbTransaction.ZCURRENCYRATE = zcbRecurring.ZCURRENCYRATE
        // This link is what updateRecurringTransaction's delete scan matches on.
        zcbTransaction.ZATTRIBUTE0 = zcbRecurring.Z_PK.toString()
        //编号
        zcbTransaction.ZCHECKNUMBER = zcbRecurring.ZCHECKNUM
        // 费用账户
        zcbTransaction.ZEXPENSEACCOUNT = zcbRecurring.ZEXPENSEACCOUNT
        //费用类别
        zcbTransaction.ZEXPENSECATEGORY = zcbRecurring.ZEXPENSECATEGORY
        //账户名称
        zcbTransaction.ZFROMACCOUNT = zcbRecurring.ZFROMACCOUNT
        //收入账户
        zcbTransaction.ZINCOMEACCOUNT = zcbRecurring.ZINCOMEACCOUNT
        //收入类别
        zcbTransaction.ZINCOMECATEGORY = zcbRecurring.ZINCOMECATEGORY
        //备注
        zcbTransaction.ZNOTE = zcbRecurring.ZNOTE
        zcbTransaction.ZTOACCOUNT = zcbRecurring.ZTOACCOUNT
        //交易名称
        zcbTransaction.ZDESCRIPTIONNAME = zcbRecurring.ZTRANSACTIONNAME
        //执行时间
        zcbTransaction.ZDATE = javaToIosTime(time)
        return zcbTransaction
    }

}
