/*
 * Builds filter lists and report exports for a checkbook. It gathers the categories and payees
 * used by non-transfer transactions in a date range, and turns accounts, transactions, payees and
 * categories into CSV, HTML or PDF reports. queryCategorys and queryPayeeData cache their results
 * in filterZcbCategoryList and htmlPayeeList and also publish them through LiveData. The category
 * (type 2) and payee (type 3) exports later narrow those cached lists by the selected primary
 * keys, so the matching query must run first for the same range, or the narrowed list is empty.
 * For account reports (type 0), getHtmlData and creatPdf run setAccountAmount on every account,
 * then sum the selected accounts into home-currency totals passed on as an eight-value list.
 */
package com.velrevio.checkbookwiz.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.ckutils.ExportCsv
import com.velrevio.checkbookwiz.ckutils.ExportHtml
import com.velrevio.checkbookwiz.ckutils.PdfUtils
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import java.util.Collections

class FilterViewModel : BaseViewModel() {
    /**
     * Only queryAccounts writes this, and it assigns value rather than posting, which LiveData
     * allows only on the main thread.
     */
    private val accountList = MutableLiveData<ArrayList<ZCB_ACCOUNT>>()
    /**
     * Holds the same list instance that queryCategorys stores in filterZcbCategoryList.
     */
    var categoryDataList = MutableLiveData<ArrayList<ZCB_CATEGORY>>()
    var payeeDataList = MutableLiveData<ArrayList<ZCB_PAYEE>>()
    /**
     * Sorted, deduplicated categories from the last queryCategorys call, with the names of
     * ZISCHILD == 0 entries prefixed by their super category. The type 2 exports filter this list
     * by the selected keys, and it stays empty until queryCategorys runs.
     */
    var filterZcbCategoryList = arrayListOf<ZCB_CATEGORY>()
    /**
     * Deduplicated payees from the last queryPayeeData call. The type 3 exports filter this list
     * by the selected keys, and it stays empty until queryPayeeData runs.
     */
    var htmlPayeeList = arrayListOf<ZCB_PAYEE>()
    fun queryAccounts() {
            // Each call replaces the published list with a fresh query result.
            accountList.value = mySqliteOpenHelper!!.queryZCB_ACCOUNTList()
    }

    val accounts: LiveData<ArrayList<ZCB_ACCOUNT>>
        get() = accountList

    /**
     * The defaults cover everything from millisecond 0 up to the moment of the call, and both
     * bounds are inclusive.
     */
    fun queryCategorys(startDate: Long = 0, endDate: Long = System.currentTimeMillis()) {
            // transfers (type 2) carry no category
            val zcbTransactions = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter {
                it.ZTYPE != 2 && iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(it.ZDATE) <= endDate
            } as ArrayList<ZCB_TRANSACTION>
            val zcbCategories = mySqliteOpenHelper.queryZCB_CATEGORYList()
            val returnData = arrayListOf<ZCB_CATEGORY>()
            for (zTransaction in zcbTransactions) {
                if (zTransaction.ZISSPLIT != 1) {
                    // first throws NoSuchElementException when a category key matches no row,
                    // which aborts the whole query. Each transaction adds one entry, so duplicates
                    // are expected here and are removed below.
                    returnData.add(zcbCategories.first {
                        zTransaction.ZREL_CATEGORY == it.Z_PK
                    })
                } else {
                    // A split transaction contributes the category of each of its split lines
                    // instead of its own, at the cost of one database query per split transaction.
                    for (split in mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList(zTransaction.Z_PK)) {
                        returnData.add(zcbCategories.filter {
                            split.ZREL_CATEGORY == it.Z_PK
                        }.first())
                    }
                }
            }

            // distinctBy keeps the first occurrence of each Z_PK, so the order before sorting
            // follows the transactions.
            val sortedData = returnData.distinctBy { it.Z_PK } as ArrayList<ZCB_CATEGORY>
            // higher category type first, then by name
            Collections.sort(sortedData) { category, category1 ->
                val categoryType = category.ZCATEGORYTYPE!!
                val categoryType1 = category1.ZCATEGORYTYPE!!
                val name = category.ZNAME!!
                val name1 = category1.ZNAME!!
                val diff = categoryType1 - categoryType
                if (diff == 0) name.compareTo(name1) else diff
            }
            for (category in sortedData) {
                // Sorting has already happened, so the order depends on the unprefixed names. The
                // rename changes the category objects themselves, which are the same instances
                // held in zcbCategories.
                if (category.ZISCHILD == 0) {
                    try {
                        val superCategory = zcbCategories.first {
                            category.ZREL_SUPERCATEGORY == it.Z_PK
                        }
                        // Example: super category "Home" and entry "Rent" become "Home: Rent".
                        category.ZNAME = superCategory.ZNAME + ": " + category.ZNAME
                    } catch (e: Exception) {
                        // no matching super category: keep the plain name
                    }
                }
            }

            // Both the export cache and the LiveData end up holding this one list instance.
            filterZcbCategoryList = sortedData
            categoryDataList.value = sortedData
    }

    /**
     * Uses the same inclusive range and transfer exclusion as queryCategorys, but without split
     * handling: each transaction contributes its own ZREL_PAYEE.
     */
    fun queryPayeeData(startDate: Long = 0, endDate: Long = System.currentTimeMillis()) {
        val zcbTransactions = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter {
            it.ZTYPE != 2 && iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(it.ZDATE) <= endDate
        } as ArrayList<ZCB_TRANSACTION>
        val zcbPayees = mySqliteOpenHelper.queryZCB_PAYEEList()
        val returnData = arrayListOf<ZCB_PAYEE>()
        for (zTransaction in zcbTransactions) {
            // first throws when a transaction's payee key matches no row, which aborts the query.
            returnData.add(zcbPayees.filter {
                it.Z_PK == zTransaction.ZREL_PAYEE
            }.first())
        }
        // Payees keep the order of their first appearance among the filtered transactions.
        htmlPayeeList = returnData.distinctBy { it.Z_PK } as ArrayList<ZCB_PAYEE>
        payeeDataList.value = htmlPayeeList
    }

    /**
     * Produces the report chosen by type (0 accounts, 1 cash flow, 2 categories, 3 payees). When
     * exportType is 0, the data goes to ExportCsv and the method returns an empty string. Any
     * other exportType returns the text from ExportHtml. A type outside 0..3 returns an empty
     * string.
     */
    fun getHtmlData(
        startDate: Long = 0,
        endDate: Long = System.currentTimeMillis(),
        context: Context,
        type: Int,
        exportType: Int,
        selectZpkList: ArrayList<Int>,
        fileName: String
    ): String {
        // Runs before any getCurrencyRate lookup and before exchangeRateList is handed to the
        // exporters.
        initCurrencyList()
        var zcbAccounts = mySqliteOpenHelper!!.queryZCB_ACCOUNTList()
        val zcbTransactions = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val zcbCategories = mySqliteOpenHelper.queryZCB_CATEGORYList()
        val zcbPayees = mySqliteOpenHelper.queryZCB_PAYEEList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        // These eight totals stay 0.0 unless type is 0.
        var endBalance = 0.0
        var endClearBalance = 0.0
        var clearIncome = 0.0
        var unClearIncome = 0.0
        var totalIncome = 0.0
        var clearExpense = 0.0
        var unClearExpense = 0.0
        var totalExpense = 0.0
        if (type == 0) {
            val homeCurrency = zcbSetting.ZHOMECURRENCY!!
            for (account in zcbAccounts!!) {
                // This runs on every account, not just the selected ones, and gets the full list,
                // because a transfer looks up its counterpart account's currency in that list.
                // Filtering first would make the lookup throw for unselected counterparts.
                setAccountAmount(account, zcbTransactions, startDate, endDate, zcbSetting, zcbAccounts)
            }
            if (type == 0) {
                zcbAccounts = zcbAccounts.filter {
                    selectZpkList.contains(it.Z_PK)
                } as ArrayList<ZCB_ACCOUNT>
            }
            // sum the selected accounts converted to the home currency
            for (account in zcbAccounts!!) {
                // Example: an account in EUR with home currency USD, a rate of 1.1 and allIncome
                // of 100 gives rateIncome 110 and adds 110 to totalIncome.
                val currentRate = getCurrencyRate(account.ZCURRENCY!!, homeCurrency)
                totalIncome += BigDecimalUtils.mul(account.allIncome, currentRate)
                totalExpense += BigDecimalUtils.mul(account.allExpense, currentRate)
                account.rateIncome = BigDecimalUtils.mul(account.allIncome, currentRate)
                account.rateExpense = BigDecimalUtils.mul(account.allExpense, currentRate)
                endBalance += BigDecimalUtils.mul(account.endDateBanalce, currentRate)
                endClearBalance += BigDecimalUtils.mul(account.endDateBalanceClear, currentRate)
                clearIncome += BigDecimalUtils.mul(account.allClearIncome, currentRate)
                unClearIncome += BigDecimalUtils.mul(account.allUnClearIncome, currentRate)
                clearExpense += BigDecimalUtils.mul(account.allClearExpense, currentRate)
                unClearExpense += BigDecimalUtils.mul(account.allUnClearExpense, currentRate)
                LogShow("\u6536\u5165" + account.allIncome + "||||" + account.rateIncome + "|||" + account.ZNAME)
                // The *Rate fields from setAccountAmount hold transfer amounts whose counterpart
                // account uses the home currency, so they are added without multiplying by
                // currentRate. Continuing the example, allClearIncomeRate 20 and
                // allUnClearIncomeRate 5 bring rateIncome to 135, and the account's share of
                // totalIncome to 135.
                clearIncome = BigDecimalUtils.add(clearIncome, account.allClearIncomeRate)
                unClearIncome = BigDecimalUtils.add(unClearIncome, account.allUnClearIncomeRate)
                clearExpense = BigDecimalUtils.add(clearExpense, account.allClearExpenseRate)
                unClearExpense = BigDecimalUtils.add(unClearExpense, account.allUnClearExpenseRate)
                account.rateExpense = BigDecimalUtils.add(account.rateExpense, account.allClearExpenseRate)
                account.rateExpense = BigDecimalUtils.add(account.rateExpense, account.allUnClearExpenseRate)
                account.rateIncome = BigDecimalUtils.add(account.rateIncome, account.allClearIncomeRate)
                account.rateIncome = BigDecimalUtils.add(account.rateIncome, account.allUnClearIncomeRate)
                totalExpense = BigDecimalUtils.add(
                    BigDecimalUtils.add(totalExpense, account.allClearExpenseRate),
                    account.allUnClearExpenseRate
                )
                totalIncome = BigDecimalUtils.add(
                    BigDecimalUtils.add(totalIncome, account.allClearIncomeRate),
                    account.allUnClearIncomeRate
                )
            }
        }
        // Unlike queryCategorys, this keeps transfers and the transactions of every account; only
        // the inclusive date range applies.
        val filterTransactions = zcbTransactions.filter {
            iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(it.ZDATE) <= endDate
        } as ArrayList<ZCB_TRANSACTION>
        // Reverses the stored order before the transactions reach any exporter.
        Collections.reverse(filterTransactions)
        // This is a positional list handed on unchanged, so its order fixes which total sits at
        // each index.
        val amountList = arrayListOf(
            endBalance, endClearBalance, clearIncome, unClearIncome,
            totalIncome, clearExpense, unClearExpense, totalExpense
        )
        if (exportType == 0) {
            val exportCsv = ExportCsv(context, exchangeRateList, zcbSetting, fileName, mySqliteOpenHelper)
            when (type) {
                // Only the account report narrows accounts to the selection; the other reports
                // receive every account.
                0 -> exportCsv.generateAccountCsv(
                    zcbAccounts.filter { selectZpkList.contains(it.Z_PK) } as ArrayList<ZCB_ACCOUNT>,
                    filterTransactions, zcbPayees, zcbCategories, settingMoneyUnit, amountList
                )
                1 -> exportCsv.generateCashFlowCsv(
                    zcbAccounts, filterTransactions, zcbPayees, zcbCategories, settingMoneyUnit
                )
                2 -> {
                    val zcbSplitTransactions = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList()
                    // Categories come from the list cached by queryCategorys, narrowed to the
                    // selection, and split rows are loaded only for this report.
                    exportCsv.generateCategoryCsv(
                        zcbAccounts, filterTransactions, zcbPayees,
                        filterZcbCategoryList.filter { selectZpkList.contains(it.Z_PK) } as ArrayList<ZCB_CATEGORY>,
                        zcbSplitTransactions, settingMoneyUnit
                    )
                }
                // Payees come from the list cached by queryPayeeData, narrowed to the selection.
                3 -> exportCsv.generatePayeeCsv(
                    zcbAccounts, filterTransactions,
                    htmlPayeeList.filter { selectZpkList.contains(it.Z_PK) } as ArrayList<ZCB_PAYEE>,
                    zcbCategories, settingMoneyUnit
                )
            }
        } else {
            val exportHtml = ExportHtml(context, exchangeRateList, zcbSetting, fileName, mySqliteOpenHelper)
            if (type == 0) {
                return exportHtml.generateAccountHtml(
                    zcbAccounts.filter { selectZpkList.contains(it.Z_PK) } as ArrayList<ZCB_ACCOUNT>,
                    filterTransactions, zcbPayees, zcbCategories, settingMoneyUnit, amountList
                )
            }
            if (type == 1) {
                return exportHtml.generateCashFlowHtml(
                    zcbAccounts, filterTransactions, zcbPayees, zcbCategories, settingMoneyUnit
                )
            }
            if (type == 2) {
                val zcbSplitTransactions = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList()
                return exportHtml.generateCategoryHtml(
                    zcbAccounts, filterTransactions, zcbPayees,
                    filterZcbCategoryList.filter { selectZpkList.contains(it.Z_PK) } as ArrayList<ZCB_CATEGORY>,
                    zcbSplitTransactions, settingMoneyUnit
                )
            }
            if (type == 3) {
                return exportHtml.generatePayeeHtml(
                    zcbAccounts, filterTransactions,
                    htmlPayeeList.filter { selectZpkList.contains(it.Z_PK) } as ArrayList<ZCB_PAYEE>,
                    zcbCategories, settingMoneyUnit
                )
            }
        }
        // Reached after any CSV export and for a type outside 0..3.
        return ""
    }

    /**
     * Computes the same totals and transaction filtering as getHtmlData, then hands everything to
     * PdfUtils.drawPdf(type). It always loads split transactions and returns nothing.
     */
    fun creatPdf(
        startDate: Long = 0,
        endDate: Long = System.currentTimeMillis(),
        context: Context,
        type: Int,
        selectZpkList: ArrayList<Int>,
        fileName: String
    ) {
        initCurrencyList()
        var zcbAccounts = mySqliteOpenHelper!!.queryZCB_ACCOUNTList()
        val zcbTransactions = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val zcbCategories = mySqliteOpenHelper.queryZCB_CATEGORYList()
        val zcbPayees = mySqliteOpenHelper.queryZCB_PAYEEList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        val zcbSplitTransactions = mySqliteOpenHelper.queryZCB_SPLITTRANSACTIONList()
        var endBalance = 0.0
        var endClearBalance = 0.0
        var clearIncome = 0.0
        var unClearIncome = 0.0
        var totalIncome = 0.0
        var clearExpense = 0.0
        var unClearExpense = 0.0
        var totalExpense = 0.0
        // Matches the type 0 block in getHtmlData apart from the log call, so PDF totals stay
        // equal to HTML and CSV totals only while both blocks change together.
        if (type == 0) {
            val homeCurrency = zcbSetting.ZHOMECURRENCY!!
            for (account in zcbAccounts!!) {
                setAccountAmount(account, zcbTransactions, startDate, endDate, zcbSetting, zcbAccounts)
            }
            if (type == 0) {
                zcbAccounts = zcbAccounts.filter {
                    selectZpkList.contains(it.Z_PK)
                } as ArrayList<ZCB_ACCOUNT>
            }
            // sum the selected accounts converted to the home currency
            for (account in zcbAccounts!!) {
                val currentRate = getCurrencyRate(account.ZCURRENCY!!, homeCurrency)
                totalIncome += BigDecimalUtils.mul(account.allIncome, currentRate)
                totalExpense += BigDecimalUtils.mul(account.allExpense, currentRate)
                account.rateIncome = BigDecimalUtils.mul(account.allIncome, currentRate)
                account.rateExpense = BigDecimalUtils.mul(account.allExpense, currentRate)
                endBalance += BigDecimalUtils.mul(account.endDateBanalce, currentRate)
                endClearBalance += BigDecimalUtils.mul(account.endDateBalanceClear, currentRate)
                clearIncome += BigDecimalUtils.mul(account.allClearIncome, currentRate)
                unClearIncome += BigDecimalUtils.mul(account.allUnClearIncome, currentRate)
                clearExpense += BigDecimalUtils.mul(account.allClearExpense, currentRate)
                unClearExpense += BigDecimalUtils.mul(account.allUnClearExpense, currentRate)
                clearIncome = BigDecimalUtils.add(clearIncome, account.allClearIncomeRate)
                unClearIncome = BigDecimalUtils.add(unClearIncome, account.allUnClearIncomeRate)
                clearExpense = BigDecimalUtils.add(clearExpense, account.allClearExpenseRate)
                unClearExpense = BigDecimalUtils.add(unClearExpense, account.allUnClearExpenseRate)
                account.rateExpense = BigDecimalUtils.add(account.rateExpense, account.allClearExpenseRate)
                account.rateExpense = BigDecimalUtils.add(account.rateExpense, account.allUnClearExpenseRate)
                account.rateIncome = BigDecimalUtils.add(account.rateIncome, account.allClearIncomeRate)
                account.rateIncome = BigDecimalUtils.add(account.rateIncome, account.allUnClearIncomeRate)
                totalExpense = BigDecimalUtils.add(
                    BigDecimalUtils.add(totalExpense, account.allClearExpenseRate),
                    account.allUnClearExpenseRate
                )
                totalIncome = BigDecimalUtils.add(
                    BigDecimalUtils.add(totalIncome, account.allClearIncomeRate),
                    account.allUnClearIncomeRate
                )
            }
        }
        val filterTransactions = zcbTransactions.filter {
            iosToJavaTime(it.ZDATE) >= startDate && iosToJavaTime(it.ZDATE) <= endDate
        } as ArrayList<ZCB_TRANSACTION>
        Collections.reverse(filterTransactions)
        val amountList = arrayListOf(
            endBalance, endClearBalance, clearIncome, unClearIncome,
            totalIncome, clearExpense, unClearExpense, totalExpense
        )
        // Type 2 narrows categories and type 3 narrows payees to the selected keys from the cached
        // lists; other types pass the full payee and category lists. Accounts are narrowed only
        // for type 0, by the filter above.
        if (type == 2) {
            val selectCategories = filterZcbCategoryList.filter {
                selectZpkList.contains(it.Z_PK)
            } as ArrayList<ZCB_CATEGORY>
            PdfUtils(
                context, mySqliteOpenHelper, startDate, endDate, filterTransactions, zcbPayees, selectCategories,
                zcbAccounts, zcbSplitTransactions, zcbSetting, amountList, exchangeRateList, fileName
            ).drawPdf(type)
        } else if (type == 3) {
            val selectPayees = htmlPayeeList.filter {
                selectZpkList.contains(it.Z_PK)
            } as ArrayList<ZCB_PAYEE>
            PdfUtils(
                context, mySqliteOpenHelper, startDate, endDate, filterTransactions, selectPayees, zcbCategories,
                zcbAccounts, zcbSplitTransactions, zcbSetting, amountList, exchangeRateList, fileName
            ).drawPdf(type)
        } else {
            PdfUtils(
                context, mySqliteOpenHelper, startDate, endDate, filterTransactions, zcbPayees, zcbCategories,
                zcbAccounts, zcbSplitTransactions, zcbSetting, amountList, exchangeRateList, fileName
            ).drawPdf(type)
        }
    }

    /**
     * Walks the account's transactions from oldest to newest and stores running balances
     * and cleared / uncleared totals for the given period on the account.
     */
    private fun setAccountAmount(
        zcbAccount: ZCB_ACCOUNT,
        zcbTransactionlist: ArrayList<ZCB_TRANSACTION>,
        startDate: Long = 0,
        endDate: Long = System.currentTimeMillis(),
        zcbSetting: ZCB_SETTING,
        zcbAccountlist: ArrayList<ZCB_ACCOUNT>
    ) {
        val accountPk = zcbAccount.Z_PK
        // A null start balance counts as 0.0 for the running balance.
        var balance: Double? = if (zcbAccount.ZSTARTBALANCE != null) zcbAccount.ZSTARTBALANCE else 0.0
        // An account takes part in a transaction through any of four roles: expense, income,
        // transfer source or transfer target.
        val accountTransactions = zcbTransactionlist.filter {
            it.ZREL_EXPENSEACCOUNT == accountPk || it.ZREL_INCOMEACCOUNT == accountPk ||
                    it.ZREL_FROMACCOUNT == accountPk || it.ZREL_TOACCOUNT == accountPk
        }
        val homeCurrency = zcbSetting.ZHOMECURRENCY
        var inComeClear: Double
        var clearBalance: Double
        var allBalance: Double
        var allClearExpenseRate: Double
        var allClearIncomeRate: Double
        var allUnClearExpenseRate: Double
        var allUnClearIncomeRate: Double
        var expenseUnClear: Double
        var endDateBalance: Double
        var endDateUnclerIncome: Double
        var inComeUnclear: Double
        var endDateUnclerExpense: Double
        var expenseClear = 0.0
        // Period totals (startDate..endDate) and up-to-endDate uncleared totals are kept
        // separately; the latter also include transactions before startDate.
        if (accountTransactions.size > 0) {
            inComeClear = 0.0
            inComeUnclear = 0.0
            expenseUnClear = 0.0
            endDateBalance = 0.0
            endDateUnclerExpense = 0.0
            endDateUnclerIncome = 0.0
            allUnClearIncomeRate = 0.0
            allClearIncomeRate = 0.0
            allUnClearExpenseRate = 0.0
            allClearExpenseRate = 0.0
            // balance is a running value, so this loop order decides every balance stored on the
            // transactions.
            for (i in accountTransactions.size - 1 downTo 0) {
                val transaction = accountTransactions[i]
                if (transaction.ZTYPE == 0) {
                    // expense
                    balance = BigDecimalUtils.sub(balance!!, transaction.ZAMOUNT!!)
                    if (iosToJavaTime(transaction.ZDATE) >= startDate && iosToJavaTime(transaction.ZDATE) <= endDate) {
                        // Any ZISCLEARED value other than 1, null included, counts as uncleared.
                        if (transaction.ZISCLEARED != 1) {
                            expenseUnClear = BigDecimalUtils.add(expenseUnClear, transaction.ZAMOUNT!!)
                        } else {
                            expenseClear = BigDecimalUtils.add(expenseClear, transaction.ZAMOUNT!!)
                        }
                    }
                    // There is no lower bound here, so uncleared items from before startDate still
                    // adjust the cleared end-date balance.
                    if (iosToJavaTime(transaction.ZDATE) <= endDate) {
                        if (transaction.ZISCLEARED != 1) {
                            endDateUnclerExpense = BigDecimalUtils.add(endDateUnclerExpense, transaction.ZAMOUNT!!)
                        }
                    }
                } else if (transaction.ZTYPE == 1) {
                    // income
                    balance = BigDecimalUtils.add(balance!!, transaction.ZAMOUNT!!)
                    if (iosToJavaTime(transaction.ZDATE) >= startDate && iosToJavaTime(transaction.ZDATE) <= endDate) {
                        if (transaction.ZISCLEARED != 1) {
                            inComeUnclear = BigDecimalUtils.add(inComeUnclear, transaction.ZAMOUNT!!)
                        } else {
                            inComeClear = BigDecimalUtils.add(inComeClear, transaction.ZAMOUNT!!)
                        }
                    }
                    if (iosToJavaTime(transaction.ZDATE) <= endDate) {
                        if (transaction.ZISCLEARED != 1) {
                            endDateUnclerIncome = BigDecimalUtils.add(endDateUnclerIncome, transaction.ZAMOUNT!!)
                        }
                    }
                } else if (transaction.ZTYPE == 2) {
                    // transfer between accounts
                    var currencyRate = 1.0
                    // The target side is checked first, so a transfer whose target and source are
                    // both this account takes only this branch.
                    if (transaction.ZREL_TOACCOUNT == accountPk) {
                        if (transaction.ZCURRENCYRATE != null) {
                            currencyRate = transaction.ZCURRENCYRATE!!
                        }
                        // Example: ZAMOUNT 100 with ZCURRENCYRATE 0.9 adds 90 to the balance; a
                        // null rate falls back to 1.0 and adds 100.
                        val rateAmount = BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                        balance = BigDecimalUtils.add(balance!!, rateAmount)
                        // first throws when the source account is missing from zcbAccountlist.
                        val isHomeCurrency = zcbAccountlist.filter {
                            it.Z_PK == transaction.ZREL_FROMACCOUNT
                        }.first().ZCURRENCY == homeCurrency
                        if (iosToJavaTime(transaction.ZDATE) >= startDate && iosToJavaTime(transaction.ZDATE) <= endDate) {
                            // When the source account uses the home currency, the unconverted
                            // ZAMOUNT (100 in the example) goes to the *Rate totals, which the
                            // callers add without conversion. Otherwise the converted 90 counts as
                            // ordinary income in this account's currency.
                            if (isHomeCurrency) {
                                if (transaction.ZISCLEARED != 1) {
                                    allUnClearIncomeRate = BigDecimalUtils.add(allUnClearIncomeRate, transaction.ZAMOUNT!!)
                                } else {
                                    allClearIncomeRate = BigDecimalUtils.add(allClearIncomeRate, transaction.ZAMOUNT!!)
                                }
                            } else {
                                if (transaction.ZISCLEARED != 1) {
                                    inComeUnclear = BigDecimalUtils.add(inComeUnclear, rateAmount)
                                } else {
                                    inComeClear = BigDecimalUtils.add(inComeClear, rateAmount)
                                }
                            }
                        }
                        if (iosToJavaTime(transaction.ZDATE) <= endDate) {
                            if (transaction.ZISCLEARED != 1) {
                                endDateUnclerIncome = BigDecimalUtils.add(endDateUnclerIncome, rateAmount)
                            }
                        }
                        // The target side's converted amount and balance are stored on the
                        // transaction object itself.
                        transaction.rateAmount = rateAmount
                        transaction.toBalance = balance
                    } else if (transaction.ZREL_FROMACCOUNT == accountPk) {
                        if (transaction.ZCURRENCYRATE != null) {
                            currencyRate = transaction.ZCURRENCYRATE!!
                        }
                        val rateAmount = BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                        val isHomeCurrency = zcbAccountlist.filter {
                            it.Z_PK == transaction.ZREL_TOACCOUNT
                        }.first().ZCURRENCY == homeCurrency
                        // The source account loses the unconverted ZAMOUNT; rateAmount is what the
                        // target account gains.
                        balance = BigDecimalUtils.sub(balance!!, transaction.ZAMOUNT!!)
                        if (iosToJavaTime(transaction.ZDATE) >= startDate && iosToJavaTime(transaction.ZDATE) <= endDate) {
                            // When the target account uses the home currency, rateAmount (already
                            // in that currency) feeds the *Rate expense totals. Otherwise the
                            // unconverted ZAMOUNT counts as ordinary expense.
                            if (isHomeCurrency) {
                                if (transaction.ZISCLEARED != 1) {
                                    allUnClearExpenseRate = BigDecimalUtils.add(allUnClearExpenseRate, rateAmount)
                                } else {
                                    allClearExpenseRate = BigDecimalUtils.add(allClearExpenseRate, rateAmount)
                                }
                            } else {
                                if (transaction.ZISCLEARED != 1) {
                                    expenseUnClear = BigDecimalUtils.add(expenseUnClear, transaction.ZAMOUNT!!)
                                } else {
                                    expenseClear = BigDecimalUtils.add(expenseClear, transaction.ZAMOUNT!!)
                                }
                            }
                        }
                        if (iosToJavaTime(transaction.ZDATE) <= endDate) {
                            if (transaction.ZISCLEARED != 1) {
                                endDateUnclerExpense = BigDecimalUtils.add(endDateUnclerExpense, transaction.ZAMOUNT!!)
                            }
                        }
                        transaction.fromBalance = balance
                    }
                }
                // A transfer sits in both accounts' lists, and the transaction objects are shared
                // across calls, so this field keeps the balance from whichever account was
                // processed later; toBalance and fromBalance keep each side.
                transaction.balance = balance
                // endDateBalance follows the running balance only for transactions dated up to
                // endDate.
                if (iosToJavaTime(transaction.ZDATE) <= endDate) {
                    endDateBalance = balance!!
                }
            }
            // Example: start 1000, cleared expense 200 and cleared income 300 give clearBalance
            // 1100; adding uncleared expense 50 and uncleared income 20 gives allBalance 1070.
            // Transfer amounts in the *Rate totals are not part of either balance.
            val sub = BigDecimalUtils.sub(zcbAccount.ZSTARTBALANCE!!, expenseClear)
            clearBalance = BigDecimalUtils.add(sub, inComeClear)
            var sub1 = BigDecimalUtils.sub(zcbAccount.ZSTARTBALANCE!!, expenseClear)
            sub1 = BigDecimalUtils.sub(sub1, expenseUnClear)
            val allBanalce = BigDecimalUtils.add(sub1, inComeClear)
            allBalance = BigDecimalUtils.add(allBanalce, inComeUnclear)
            // These four fields are set only when the account has transactions.
            zcbAccount.allClearIncome = inComeClear
            zcbAccount.allClearExpense = expenseClear
            zcbAccount.allUnClearIncome = inComeUnclear
            zcbAccount.allUnClearExpense = expenseUnClear
        } else {
            // With no transactions, the end-date balance is the start balance (0.0 if that was
            // null) and every total is zero.
            endDateBalance = balance!!
            endDateUnclerExpense = 0.0
            inComeUnclear = 0.0
            inComeClear = 0.0
            expenseUnClear = 0.0
            expenseClear = 0.0
            allBalance = 0.0
            clearBalance = 0.0
            allClearExpenseRate = 0.0
            allUnClearExpenseRate = 0.0
            allClearIncomeRate = 0.0
            allUnClearIncomeRate = 0.0
            endDateUnclerIncome = 0.0
        }
        zcbAccount.endDateBanalce = endDateBalance
        // Removes uncleared effects up to endDate: an end balance of 1070 with uncleared income 20
        // and uncleared expense 50 gives endDateBalanceClear 1100.
        val endSub = BigDecimalUtils.sub(endDateBalance, endDateUnclerIncome)
        zcbAccount.endDateBalanceClear = BigDecimalUtils.add(endSub, endDateUnclerExpense)
        // allIncome and allExpense leave out the *Rate totals, which the callers add separately
        // after currency conversion.
        zcbAccount.allIncome = BigDecimalUtils.add(inComeClear, inComeUnclear)
        zcbAccount.allExpense = BigDecimalUtils.add(expenseClear, expenseUnClear)
        zcbAccount.allBalance = allBalance
        zcbAccount.clearBalance = clearBalance
        zcbAccount.allClearExpenseRate = allClearExpenseRate
        zcbAccount.allUnClearExpenseRate = allUnClearExpenseRate
        zcbAccount.allClearIncomeRate = allClearIncomeRate
        zcbAccount.allUnClearIncomeRate = allUnClearIncomeRate
    }

}
