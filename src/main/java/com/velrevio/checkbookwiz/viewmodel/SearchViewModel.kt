/*
 * Searches stored checkbook transactions for a text, totals the matches and publishes them, with
 * ad rows mixed in, through LiveData. getSearchData must run first, because it loads payees,
 * categories, accounts, transactions and split rows into the lateinit lists that the match
 * predicates read. querySearchData then reloads the transactions and keeps those inside the
 * inclusive date range that any of seven predicates accepts. It converts expense and income
 * amounts to the home currency for totalListData and hands the list to searchData, hiding cleared
 * rows when the setting says so. Ad rows are ZCB_TRANSACTION objects with adFlag set, placed
 * either every sixth row or per display period through getDecorationText.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class SearchViewModel : BaseViewModel() {
    /**
     * Holds the list shown to the UI. In the show-cleared branch it is the same object as
     * searchDataList, which the next querySearchData clears and refills.
     */
    private val searchData = MutableLiveData<ArrayList<ZCB_TRANSACTION>>()
    /**
     * Reused result buffer. It is cleared at the start of every search, including a blank one, so
     * a blank search publishes an empty list.
     */
    private val searchDataList = ArrayList<ZCB_TRANSACTION>()
    /**
     * Four totals in home currency, in the order cleared income, uncleared income, cleared
     * expense, uncleared expense.
     */
    var totalListData = MutableLiveData<ArrayList<Double>>()
    lateinit var zcbSplittransactionlist: ArrayList<ZCB_SPLITTRANSACTION>
    private lateinit var allzcbTransactionlist: ArrayList<ZCB_TRANSACTION>
    private lateinit var zcbAccountlist: ArrayList<ZCB_ACCOUNT>
    private lateinit var zcbPayeelist: ArrayList<ZCB_PAYEE>
    private lateinit var zcbCategorylist: ArrayList<ZCB_CATEGORY>
    /**
     * Formats period bounds. getDecorationText compares the labels built with it, so changing the
     * pattern changes how addAdEntity groups rows.
     */
    var dateFormat = SimpleDateFormat("yyyy/M/d")
    /**
     * Day of the month on which a display period begins; 1 means plain calendar months.
     * addAdEntity reloads it from settings before grouping.
     */
    var monthStartDate = 1
    /**
     * Set when there are results but all of them are cleared while cleared rows are hidden, so the
     * screen can explain the empty list.
     */
    var showClearTipFlag = false

    /**
     * Loads every lookup list before returning; querySearchData relies on that load having
     * happened.
     */
    fun getSearchData(): LiveData<ArrayList<ZCB_TRANSACTION>> {
        queryData()
        return searchData
    }

    private fun queryData() {
        zcbPayeelist = mySqliteOpenHelper.queryZCB_PAYEEList()
        zcbCategorylist = mySqliteOpenHelper.queryZCB_CATEGORYList()
        zcbAccountlist = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        allzcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        zcbSplittransactionlist = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList()
    }

    fun querySearchData(searchString: String, startDate: Long, endDate: Long) {
        initCurrencyList()
        var totalExpense = 0.0
        var totalIncome = 0.0
        var totalCExpense = 0.0
        var totalCIncome = 0.0
        if (searchString.isNotBlank()) {
            // Only transactions are reread here; the payee, category, account and split lists keep
            // what getSearchData loaded.
            allzcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
            // Both bounds are inclusive and compared against the millisecond value iosToJavaTime
            // returns.
            var list = allzcbTransactionlist.filter {
                (iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(it.ZDATE) <= endDate)
            }
            searchDataList.clear()
            // A transaction is kept if any predicate matches. The text predicates compare
            // upper-cased strings, so "rent" finds "Rent".
            list.filter {
                (getPayeeFlag(it, searchString)
                        || getCategoryFlag(it, searchString)
                        || getAccountFlag(it, searchString)
                        || getAmountFlag(it, searchString)
                        || getCheckNumFlag(it, searchString)
                        || getTypeFlag(it, searchString)
                        || getNoteFlag(it, searchString))
            }.forEach {
                searchDataList.add(it)
            }
        } else {
            searchDataList.clear()
        }
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        // Totals are built before cleared rows are hidden, so they include cleared matches even
        // when those rows are not shown. getTotalTransactionStateFlag decides which rows count.
        searchDataList.filter { getTotalTransactionStateFlag(zcbAccountlist, it) }.forEach {
            it.intoStats = true
            when (it.ZTYPE) {
                0 -> {
                    // The expense account must exist in zcbAccountlist, or first throws. The
                    // amount is scaled by the getCurrencyRate result for that account's currency
                    // and the home currency.
                    val currencyRate = getCurrencyRate(
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_EXPENSEACCOUNT }.ZCURRENCY!!,
                        zcbSetting.ZHOMECURRENCY!!
                    )
                    var transactionAmoutn = BigDecimalUtils.mul(it.ZAMOUNT!!, currencyRate)
                    // A ZISCLEARED value other than 0 or 1 adds to neither total.
                    if (it.ZISCLEARED == 1) {
                        totalCExpense = BigDecimalUtils.add(totalCExpense, transactionAmoutn)
                    } else if (it.ZISCLEARED == 0) {
                        totalExpense = BigDecimalUtils.add(totalExpense, transactionAmoutn)
                    }
                    // The unit is the third "--"-separated piece of the currency string, so that
                    // string needs at least three pieces.
                    it.amountUnit =
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_EXPENSEACCOUNT }.ZCURRENCY!!.split(
                            "--"
                        )[2]
                }
                1 -> {
                    val currencyRate = getCurrencyRate(
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_INCOMEACCOUNT }.ZCURRENCY!!,
                        zcbSetting.ZHOMECURRENCY!!
                    )
                    var transactionAmoutn = BigDecimalUtils.mul(it.ZAMOUNT!!, currencyRate)
                    if (it.ZISCLEARED == 1) {
                        totalCIncome = BigDecimalUtils.add(totalCIncome, transactionAmoutn)
                    } else if (it.ZISCLEARED == 0) {
                        totalIncome = BigDecimalUtils.add(totalIncome, transactionAmoutn)
                    }
                    it.amountUnit =
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_INCOMEACCOUNT }.ZCURRENCY!!.split(
                            "--"
                        )[2]
                }
                // Transfers add to no total; they only get a unit and the resolved names of the
                // from and to accounts.
                2 -> {
                    it.amountUnit =
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_FROMACCOUNT }.ZCURRENCY!!.split(
                            "--"
                        )[2]
                    it.ZFROMACCOUNT =
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_FROMACCOUNT }.ZNAME
                    it.ZTOACCOUNT =
                        zcbAccountlist.first { s -> s.Z_PK == it.ZREL_TOACCOUNT }.ZNAME
                }
            }
        }
        totalListData.value = arrayListOf(totalCIncome, totalIncome, totalCExpense, totalExpense)

        showClearTipFlag = false
        // When cleared rows are hidden, only uncleared matches are published.
        if (zcbSetting.ZSHOWCLEARED == 0) {
            var temp = ArrayList(searchDataList.filter {
                (it.ZISCLEARED == 0)
            })
            if (searchDataList.size > 0 && temp.size == 0) {
                showClearTipFlag = true
            }
            if (Constants.Have_AdFlag) {
                // Each check uses the list as grown by earlier inserts. With 13 rows an ad goes to
                // index 6 (list now 14), then to index 12 (list 15), and 18 exceeds 15, giving two
                // ads. At most five are added.
                if (temp.size >= 6) {
                    for (i in 1..5) {
                        if (temp.size >= i * 6) {
                            var zaddTransaction = ZCB_TRANSACTION()
                            zaddTransaction.adFlag = true
                            // The ad takes the date of the row just above it.
                            zaddTransaction.ZDATE = temp[i * 6 - 1].ZDATE
                            temp.add(i * 6, zaddTransaction)
                        }
                    }
                }
            }
            searchData.value = temp
        } else {
            // When cleared rows are shown, ads are placed by period inside searchDataList itself.
            if (Constants.Have_AdFlag) {
                addAdEntity(
                    searchDataList
                )
            }
            searchData.value = searchDataList
        }
    }

    private fun addAdEntity(zcbTransactionlist: ArrayList<ZCB_TRANSACTION>) {
        // getDecorationText reads monthStartDate, so it must be refreshed before grouping.
        monthStartDate = getZcbSetting().ZMONTHSTARTDATE
        // stage - 3 gives a spacing of three rows between ad positions.
        var stage = 6
        if (zcbTransactionlist.size >= 6) {
            var adLocationList = ArrayList<Int>()
            // Index ranges [start, end] of consecutive transactions in the same period
            var monthList = ArrayList<Array<Int>>()
            var start = 0
            // A range closes when a row's period label differs from the previous row's. The last
            // range is added only when the final row shares its label and start is not 0. A final
            // row that starts a new period forms no range, and if every row shares one label,
            // monthList stays empty.
            for (i in 0 until zcbTransactionlist.size) {
                if (i > 0) {
                    if (getDecorationText(zcbTransactionlist[i - 1]) != getDecorationText(
                            zcbTransactionlist[i]
                        )
                    ) {
                        monthList.add(arrayOf(start, i - 1))
                        start = i
                    } else if (i == zcbTransactionlist.size - 1 && start != 0) {
                        monthList.add(arrayOf(start, i))
                    }
                }
            }
            // Single period: ads go at indices 3, 6 and so on in the growing list. With 7 rows,
            // one goes at 3 (size 8), then one at 6 (size 9), and then 9 fails the size check,
            // giving two ads.
            if (monthList.size == 0) {
                for (i in 1..5) {
                    if (zcbTransactionlist.size > i * (stage - 3) && i * (stage - 3) < zcbTransactionlist.size - 1) {
                        var zaddTransaction = ZCB_TRANSACTION()
                        zaddTransaction.adFlag = true
                        zaddTransaction.ZDATE = zcbTransactionlist[i * (stage - 3)].ZDATE
                        zcbTransactionlist.add(i * (stage - 3), zaddTransaction)
                    }
                }
            } else {
                monthList.forEach {
                    // The limit of five is checked only before each range, and one range can add
                    // up to five positions, so the total can go above five.
                    if (adLocationList.size < 5) {
                        var tempAdlocationList = ArrayList<Int>()

                        for (i in it[0]..it[1]) {
                            tempAdlocationList.add(i)
                        }
                        // A range needs at least six rows, and position i*3 is taken while it is
                        // below the range length minus one. A range of 10 rows starting at index
                        // 20 yields positions 23 and 26.
                        for (i in 1..5) {
                            if (tempAdlocationList.size >= stage) {
                                if (i * (stage - 3) < (tempAdlocationList.size - 1)) {
                                    adLocationList.add(it[0] + i * (stage - 3))
                                }
                            }
                        }
                    }
                }
            }
            // Inserting from the highest position down keeps the lower stored indices pointing at
            // the rows they were computed for.
            for (i in adLocationList.size - 1 downTo 0) {
                var adPosition = adLocationList[i]
                var zaddTransaction = ZCB_TRANSACTION()
                zaddTransaction.adFlag = true
                zaddTransaction.ZDATE = zcbTransactionlist[adPosition].ZDATE
                zcbTransactionlist.add(adPosition, zaddTransaction)
            }

        }

    }

    /**
     * Returns the label "start - end" of the display period holding the transaction; addAdEntity
     * treats equal labels as the same period.
     */
    fun getDecorationText(zcbTransaction: ZCB_TRANSACTION): String {
        var decorationText = ""
        var calendar = Calendar.getInstance()
        var showstartDate = 0L
        var showendDate = 0L
        showstartDate = iosToJavaTime(zcbTransaction.ZDATE).toMonthStart()
        showendDate = iosToJavaTime(zcbTransaction.ZDATE).toMonthEnd()
        // Shift the calendar month by the configured month start day
        showstartDate += (monthStartDate - 1) * Constants.DAYTIME
        showendDate += (monthStartDate - 1) * Constants.DAYTIME
        // A date before the shifted start belongs to the previous period, which runs from one
        // month before the shifted start to one DAYTIME before it.
        if (iosToJavaTime(zcbTransaction.ZDATE) < showstartDate) {
            calendar.setTimeInMillis(showstartDate)
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1)
            showendDate = showstartDate - Constants.DAYTIME
            showstartDate = calendar.timeInMillis
        } else if (iosToJavaTime(zcbTransaction.ZDATE) > showendDate) {
            calendar.setTimeInMillis(showendDate)
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1)
            showstartDate = showendDate
            showendDate = calendar.timeInMillis
        }
        decorationText = dateFormat.format(showstartDate) + " - " + dateFormat.format(showendDate)
        return decorationText
    }

    private fun getPayeeFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        try {
            // first throws when no payee has the key, and a null name throws on the !!; both land
            // in the catch and count as no match.
            var zcb_payee: ZCB_PAYEE = zcbPayeelist.first { it.Z_PK == zcbTransaction.ZREL_PAYEE }
            return zcb_payee.ZNAME!!.toUpperCase().contains(searchString.toUpperCase())
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    private fun getCategoryFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        // Split transactions are matched on the categories of their split rows instead of on their
        // own category.
        if (zcbTransaction.ZISSPLIT == 1) {
            var splitTransactionList =
                zcbSplittransactionlist.filter { it.ZREL_TRANSACTION == zcbTransaction.Z_PK }
            if (splitTransactionList.size > 0) {
                var haveFlag = false
                for (splitTransaction in splitTransactionList) {
                    // This branch has no catch, so every split row's category must exist in
                    // zcbCategorylist.
                    val zcbCategory =
                        zcbCategorylist.first { it.Z_PK == splitTransaction.ZREL_CATEGORY }
                    if (zcbCategory.ZNAME!!.toUpperCase().contains(searchString.toUpperCase())) {
                        haveFlag = true
                        break
                    }
                }
                return haveFlag
            } else {
                return false
            }
        } else {
            try {
                var zcb_category: ZCB_CATEGORY =
                    zcbCategorylist.first { it.Z_PK == zcbTransaction.ZREL_CATEGORY }
                return zcb_category.ZNAME!!.toUpperCase().contains(searchString.toUpperCase())
            } catch (e: java.lang.Exception) {
                return false
            }
        }

    }

    private fun getAccountFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        try {
            // Collects accounts linked by any of the four account keys or whose name equals one of
            // the transaction's stored account names; any of their names may match.
            var zcb_AccountList =
                zcbAccountlist.filter {
                    (it.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT
                            || it.Z_PK == zcbTransaction.ZREL_INCOMEACCOUNT
                            || it.Z_PK == zcbTransaction.ZREL_FROMACCOUNT
                            || it.Z_PK == zcbTransaction.ZREL_TOACCOUNT
                            || it.ZNAME == zcbTransaction.ZEXPENSEACCOUNT
                            || it.ZNAME == zcbTransaction.ZINCOMEACCOUNT
                            || it.ZNAME == zcbTransaction.ZFROMACCOUNT
                            || it.ZNAME == zcbTransaction.ZTOACCOUNT)
                }
            var haveFlag = false
            for (zcbDair in zcb_AccountList) {
                if (zcbDair.ZNAME!!.toUpperCase().contains(searchString.toUpperCase())) {
                    haveFlag = true
                }
            }
            return haveFlag
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    private fun getAmountFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        try {
            // The text must parse as a number, and the match is exact equality, so "12" and
            // "12.00" both match an amount of 12.0 but "12.5" does not match 12.49.
            var amount = searchString.toDouble()
            return zcbTransaction.ZAMOUNT == amount
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    private fun getCheckNumFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        if (zcbTransaction.ZCHECKNUMBER != null) {
            return zcbTransaction.ZCHECKNUMBER!!.toUpperCase().contains(searchString.toUpperCase())
        } else {
            return false
        }
    }

    private fun getTypeFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        var type = 3
        // Only the exact, case-sensitive words set a type. Any other text leaves type at 3, which
        // matches only a transaction whose ZTYPE is 3.
        when (searchString) {
            "Expense" -> {
                type = 0
            }
            "Income" -> {
                type = 1

            }
            "Transfer" -> {
                type = 2
            }
        }
        return zcbTransaction.ZTYPE != null && zcbTransaction.ZTYPE == type

    }

    private fun getNoteFlag(zcbTransaction: ZCB_TRANSACTION, searchString: String): Boolean {
        try {
            // A null note throws on the !! and counts as no match.
            return zcbTransaction.ZNOTE!!.toUpperCase().contains(searchString.toUpperCase())
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    fun getCategoryList(): ArrayList<ZCB_CATEGORY> {
        // Reads categories fresh from the database rather than from the cached list.
        return mySqliteOpenHelper.queryZCB_CATEGORYList()
    }

    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION) {
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
        // Keeps the cached transaction list in step with the database after the write.
        allzcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
    }

    fun deleteZcbTransaction(zpk: Int) {
        mySqliteOpenHelper.deleteZCB_TRANSACTION(zpk)
        // Refreshes the cached transaction list after the delete, as the update method does.
        allzcbTransactionlist = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
    }

}
