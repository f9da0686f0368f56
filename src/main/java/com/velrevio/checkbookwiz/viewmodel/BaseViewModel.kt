/*
 * Shared ViewModel base that gives screens date stepping for recurring entries, a way to build a
 * transaction from a recurring row, currency symbol and rate lookups, per-account inclusion checks
 * and key-counter upkeep. Every database read goes through the CheckBookSqliteOpenHelper singleton
 * held in mySqliteOpenHelper. getCurrencyRate reads exchangeRateList, which stays empty until
 * initCurrencyList fills it from ParseCurrencyPList, so that call has to come first. getNextTime
 * steps day-based and yearly types on a Calendar directly and hands month-based types to
 * setMonthDate. The three state-flag methods share one pattern: pick the account or accounts for
 * the row's type and compare their ZATTRIBUTE0 with "ON".
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.ViewModel
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.toMonthMaxDay
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.ZMAXUtils
import java.util.ArrayList
import java.util.Calendar

open class BaseViewModel : ViewModel() {
    /**
     * getInstance()!! throws when the ViewModel is constructed if the helper singleton is null, so
     * the helper must exist before any subclass is created.
     */
    var mySqliteOpenHelper: CheckBookSqliteOpenHelper = CheckBookSqliteOpenHelper.getInstance()!!

    /**
     * Cleared and refilled by initCurrencyList, so calling it again does not duplicate entries.
     */
    var exchangeRateList = ArrayList<ExchangeRate>()


    var parseCurrencyPList = ParseCurrencyPList()

    //计算从startDate起经过recurringTime个周期后的日期，type为周期类型
    fun getNextTime(type: Int, recurringTime: Int, startDate: Long): Long {
        // For a type outside 0 to 9 the Calendar is never set to startDate, so the result is the
        // current time. With recurringTime 0, types 0 to 4 and 9 return startDate unchanged.
        val timeCalendar = Calendar.getInstance()
        if (type == 0) {
            // Types 0 to 3 add 1, 7, 14 and 28 calendar days per period, so the time of day
            // stays across daylight-saving changes.
            timeCalendar.timeInMillis = startDate
            timeCalendar.add(Calendar.DATE, recurringTime)
        } else if (type == 1) {
            timeCalendar.timeInMillis = startDate
            timeCalendar.add(Calendar.DATE, 7 * recurringTime)
        } else if (type == 2) {
            timeCalendar.timeInMillis = startDate
            timeCalendar.add(Calendar.DATE, 7 * 2 * recurringTime)
        } else if (type == 3) {
            timeCalendar.timeInMillis = startDate
            timeCalendar.add(Calendar.DATE, 7 * 4 * recurringTime)
        } else if (type == 4) {
            timeCalendar.timeInMillis = startDate
            // The range is inclusive, so this runs recurringTime + 1 passes, and each pass reads
            // the day from the previous one.
            for (i in 0..recurringTime) {
                val setMonth = timeCalendar[Calendar.MONTH]
                val setDay = timeCalendar[Calendar.DAY_OF_MONTH]
                val setYear = timeCalendar[Calendar.YEAR]
                //按半月交替推进：15号 -》下月 1号 -》15号 ...
                if ((setDay == 15 || setDay == 1) && i == 0) {
                    if (setDay == 1) {
                        timeCalendar[Calendar.MONTH] = setMonth
                        timeCalendar[Calendar.DAY_OF_MONTH] = 1
                    } else {
                        timeCalendar[Calendar.MONTH] = setMonth
                        timeCalendar[Calendar.DAY_OF_MONTH] = 15
                    }
                } else {
                    // Start on the 10th with recurringTime 2: pass 1 goes to the 15th and pass 2
                    // goes to the 1st of the next month. Only date fields are set, so the time of
                    // day is kept.
                    if (i > 0 && recurringTime > 0) {
                        if (setDay < 15) { //小于15号
                            timeCalendar[Calendar.MONTH] = setMonth
                            timeCalendar[Calendar.DAY_OF_MONTH] = 15
                        } else { //大于等于15号
                            //月份为12时进入下一年
                            if (setMonth == 12) {
                                timeCalendar[Calendar.YEAR] = setYear + 1
                                timeCalendar[Calendar.MONTH] = 1
                                timeCalendar[Calendar.DAY_OF_MONTH] = 1
                            } else {
                                // Calendar.MONTH is zero-based. From December (11) this sets 12,
                                // which the lenient Calendar rolls into January of the next year.
                                timeCalendar[Calendar.MONTH] = setMonth + 1
                                timeCalendar[Calendar.DAY_OF_MONTH] = 1
                            }
                        }
                    }
                }
            }
        } else if (type == 5) {
            // Types 5 to 8 step 1, 2, 3 and 6 months per period by scaling the month count passed
            // to setMonthDate.
            setMonthDate(startDate, timeCalendar, recurringTime)
        } else if (type == 6) {
            setMonthDate(startDate, timeCalendar, recurringTime * 2)
        } else if (type == 7) {
            setMonthDate(startDate, timeCalendar, recurringTime * 3)
        } else if (type == 8) {
            setMonthDate(startDate, timeCalendar, recurringTime * 6)
        } else if (type == 9) {
            // Whole years are added by setting YEAR. A Feb 29 start that lands in a non-leap year
            // is rolled by the lenient Calendar to March 1.
            timeCalendar.timeInMillis = startDate
            timeCalendar[Calendar.YEAR] = timeCalendar[Calendar.YEAR] + recurringTime
        }
        return timeCalendar.timeInMillis
    }


    /**
     * The target month may pass 11, and the lenient Calendar carries it into later years. For
     * example, November (10) plus 3 gives 13, which is February of the next year.
     */
    private fun setMonthDate(time: Long, timeCalendar: Calendar, dateNum: Int) {
        timeCalendar.timeInMillis = time
        val setMonth = timeCalendar[Calendar.MONTH]
        val setDay = timeCalendar[Calendar.DAY_OF_MONTH]

        //日期超过目标月份的最大天数时取该月最后一天
        val month = setMonth + dateNum
        val day = toMonthMaxDay(time, month)
        // The day is clamped before MONTH is set. Calendar resolves both fields together on the
        // next read, so a Jan 31 start moved one month with a computed maximum of 28 lands on Feb
        // 28 and does not roll into March.
        if (setDay > day) {
            timeCalendar[Calendar.DAY_OF_MONTH] = day
        }
        timeCalendar[Calendar.MONTH] = month
    }

    //根据ZCB_Recurring表的交易周期数据 计算生成 新交易数据
    private fun getZCB_TRANSACTION(zcbRecurring: ZCB_RECURRING, time: Long): ZCB_TRANSACTION {
        // Copies the recurring row's type, cleared state, category, account, payee and rate links
        // into a new transaction. It is always marked as recurring and not split, and
        // ZRECURRINGMONEY!! throws if the row has no amount.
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

        zcbTransaction.ZATTRIBUTE = zcbRecurring.ZATTRIBUTE8
        // The recurring row's primary key is stored as text, which ties the generated transaction
        // back to the row it came from.
        zcbTransaction.ZATTRIBUTE0 = zcbRecurring.Z_PK.toString()

        zcbTransaction.ZCHECKNUMBER = zcbRecurring.ZCHECKNUM
        zcbTransaction.ZEXPENSEACCOUNT = zcbRecurring.ZEXPENSEACCOUNT
        zcbTransaction.ZEXPENSECATEGORY = zcbRecurring.ZEXPENSECATEGORY
        zcbTransaction.ZFROMACCOUNT = zcbRecurring.ZFROMACCOUNT
        zcbTransaction.ZINCOMEACCOUNT = zcbRecurring.ZINCOMEACCOUNT
        zcbTransaction.ZINCOMECATEGORY = zcbRecurring.ZINCOMECATEGORY//收入类别
        zcbTransaction.ZNOTE = zcbRecurring.ZNOTE
        zcbTransaction.ZTOACCOUNT = zcbRecurring.ZTOACCOUNT

        zcbTransaction.ZDESCRIPTIONNAME = zcbRecurring.ZTRANSACTIONNAME //交易名称
        // time is in Java milliseconds, and javaToIosTime converts it into the form stored in
        // ZDATE.
        zcbTransaction.ZDATE = javaToIosTime(time)

        return zcbTransaction
    }

    //获取设置中的货币符号，失败时为 $
    val settingMoneyUnit: String
        get() {
            val zhomecurrency: String
            val strMoneyUnit: String
            // This is recomputed on every read. queryZCB_SETTING runs outside the try, so its
            // failures propagate. Only a null home currency, or a value with fewer than three "--"
            // parts, falls back to "$". For example, "a--b--c" yields "c".
            val setting = mySqliteOpenHelper.queryZCB_SETTING()
            try {
                zhomecurrency = setting.ZHOMECURRENCY!!
                strMoneyUnit = zhomecurrency.split("--").toTypedArray()[2]
            } catch (e: Exception) {
                return "$"
            }
            return strMoneyUnit
        }

    fun initCurrencyList() {
        exchangeRateList.clear()
        exchangeRateList.addAll(parseCurrencyPList.getExchangeRate())
    }

    //获取账户货币和主要货币间的比率
    fun getCurrencyRate(accountCurrency: String, setCurrency: String): Double {
        // When several entries match the pair, the last one wins, and no match gives 0.0. The 1.0
        // substitute applies only to a matching entry whose rate is 0.0 while both codes are
        // equal, so a same-currency pair with no list entry still returns 0.0.
        var currencyRateList = ArrayList<ExchangeRate>()
        for (item in exchangeRateList) {
            if (item.exchangeRateFrom == accountCurrency && item.exchangeRateTo == (setCurrency)) {
                currencyRateList.add(item)
            }
        }
        var itemRate: Double = 0.0
        for (item in currencyRateList) {
            itemRate = if (accountCurrency == (setCurrency) && item.exchangeRate == 0.0) {
                1.0
            } else {
                item.exchangeRate
            }
        }
        return itemRate
    }

    /**
     * Types other than 0, 1 and 2 are always counted. A transfer counts if either its to-account
     * or its from-account is "ON".
     */
    fun getTransactionStateFlag(zcbAccountlist: List<ZCB_ACCOUNT>, zcbTransaction: ZCB_TRANSACTION): Boolean {
        if (zcbTransaction.ZTYPE == 2) {
            // first() throws NoSuchElementException when no account has the matching Z_PK, so
            // every account the transaction references must be in zcbAccountlist.
            val toccount = zcbAccountlist.filter { zcbTransaction.ZREL_TOACCOUNT == it.Z_PK }.first()
            val formcount = zcbAccountlist.filter { zcbTransaction.ZREL_FROMACCOUNT == it.Z_PK }.first()
            //【转账】时,含有任意一个setting为 ON 则算作包含，参与计算，为true
            if (toccount.ZATTRIBUTE0 == "ON" || formcount.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else if (zcbTransaction.ZTYPE == 1) {
            val account = zcbAccountlist.filter { zcbTransaction.ZREL_INCOMEACCOUNT == it.Z_PK }.first()
            if (account.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else if (zcbTransaction.ZTYPE == 0) {
            val account = zcbAccountlist.filter { zcbTransaction.ZREL_EXPENSEACCOUNT == it.Z_PK }.first()
            if (account.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else {
            return true
        }

        return false
    }

    //获取Total交易的参入状态
    fun getTotalTransactionStateFlag(zcbAccountlist: List<ZCB_ACCOUNT>, zcbTransaction: ZCB_TRANSACTION): Boolean {
        // This differs from getTransactionStateFlag only for transfers, where only the
        // from-account's setting decides. The to-account is still looked up here, so it must also
        // be present or first() throws.
        if (zcbTransaction.ZTYPE == 2) {
            val toccount = zcbAccountlist.filter { zcbTransaction.ZREL_TOACCOUNT == it.Z_PK }.first()
            val formcount = zcbAccountlist.filter { zcbTransaction.ZREL_FROMACCOUNT == it.Z_PK }.first()
            //【转账】时,转出账户的setting为 ON 则算作包含，参与计算，为true
            if (formcount.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else if (zcbTransaction.ZTYPE == 1) {
            val account = zcbAccountlist.filter { zcbTransaction.ZREL_INCOMEACCOUNT == it.Z_PK }.first()
            if (account.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else if (zcbTransaction.ZTYPE == 0) {
            val account = zcbAccountlist.filter { zcbTransaction.ZREL_EXPENSEACCOUNT == it.Z_PK }.first()
            if (account.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else {
            return true
        }

        return false
    }

    fun getRecurringStateFlag(zcbAccountlist: List<ZCB_ACCOUNT>, zcbRecurring: ZCB_RECURRING): Boolean {
        // This applies the same rule as getTotalTransactionStateFlag, here to a recurring row's
        // type and account links. A transfer counts only through its from-account, and types other
        // than 0, 1 and 2 always count.
        if (zcbRecurring.ZTYPE == 2) {
            val toccount = zcbAccountlist.filter { zcbRecurring.ZREL_TOACCOUNT == it.Z_PK }.first()
            val formcount = zcbAccountlist.filter { zcbRecurring.ZREL_FROMACCOUNT == it.Z_PK }.first()
            //【转账】时,转出账户的setting为 ON 则算作包含，参与计算，为true
            if (formcount.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else if (zcbRecurring.ZTYPE == 1) {
            val account = zcbAccountlist.filter { zcbRecurring.ZREL_INCOMEACCOUNT == it.Z_PK }.first()
            if (account.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else if (zcbRecurring.ZTYPE == 0) {
            val account = zcbAccountlist.filter { zcbRecurring.ZREL_EXPENSEACCOUNT == it.Z_PK }.first()
            if (account.ZATTRIBUTE0 == "ON") {
                return true
            }
        } else {
            return true
        }

        return false
    }

    fun getAccountSize(): Int {
        // Loads every account row only to count them.
        val zcbAccountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        return zcbAccountList.size
    }

    fun getZcbSetting(): ZCB_SETTING {
        // Queries the database on every call. No copy of the setting is cached here.
        return mySqliteOpenHelper.queryZCB_SETTING()
    }

    //将数据库中各表的ZMAX更新为当前最大ID
    fun updateZmax() {
        // Works directly on the helper's database. Each call pairs a table name with an entity
        // number, and ZCB_CATEGORY is paired with three of them (3, 4 and 5), so that table is
        // processed three times.
        val zmaxUtils = ZMAXUtils(mySqliteOpenHelper.database)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_ACCOUNT", 1)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_ACCOUNTICON", 2)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_CATEGORY", 3)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_CATEGORY", 4)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_CATEGORY", 5)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_CURRENCYRATE", 6)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_PAYEE", 7)

        zmaxUtils.updateZ_PRIMARYKEY("ZCB_RECURRING", 8)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_REMINDER", 9)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_SPLITTRANSACTION", 11)
        zmaxUtils.updateZ_PRIMARYKEY("ZCB_TRANSACTION", 12)
    }

}
