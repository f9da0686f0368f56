/*
 * Builds the payee report for one transaction type and date range, then lists one payee's
 * transactions with summed totals, publishing each result through LiveData. Both queries reload
 * accounts, settings and all transactions from the helper and convert each amount with an
 * account-currency-to-home-currency rate. The payee query yields per-payee sums, sorted descending
 * with percentage shares; the transaction query yields the list plus total, cleared and uncleared
 * sums. showClearTipFlag is set by the transaction query and should be read after it runs.
 */
package com.velrevio.checkbookwiz.viewmodel.report

import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toPct
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.viewmodel.BaseViewModel
import java.util.Collections

class ThirdFragmentViewModel : BaseViewModel() {
    /**
     * Payees with reportAmount and pct filled, largest amount first.
     */
    var payeesData = MutableLiveData<ArrayList<ZCB_PAYEE>>()
    var transactionsData = MutableLiveData<ArrayList<ZCB_TRANSACTION>>()
    /**
     * Holds exactly three values in order: total, cleared, not cleared.
     */
    var transactionTotalData = MutableLiveData<ArrayList<Double>>()
    /**
     * True only when the last transaction query found transactions but the hide-cleared setting
     * filtered all of them out.
     */
    var showClearTipFlag = false
    fun queryPayeesData(
        type: Int,
        startDate: Long = 0L,
        endDate: Long = System.currentTimeMillis()
    ) {
        initCurrencyList()
        val accountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        // Dates are converted before comparison because startDate and endDate are epoch
        // milliseconds, matching System.currentTimeMillis().
        val zcbTransactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter {
            it.ZTYPE == type
                    && it.ZDATE.iosToJavaTime() >= startDate
                    && it.ZDATE.iosToJavaTime() <= endDate
                    && getTransactionStateFlag(accountList, it)
        }
        // distinctBy keeps one transaction per payee key, used only to look up the payee row and
        // to regroup every transaction with that key.
        val payeeList = zcbTransactionList.distinctBy { it.ZREL_PAYEE }.mapTo(ArrayList<ZCB_PAYEE>()) { transaction ->
            val payee = mySqliteOpenHelper.queryZCB_PAYEE("Z_PK=?", arrayOf(transaction.ZREL_PAYEE.toString()))
            val amount = zcbTransactionList.filter {
                it.ZREL_PAYEE == transaction.ZREL_PAYEE
            }.sumOf {
                // Type 0 takes the currency from the expense account, type 1 from the income
                // account; any other type gets rate 0.0, zeroing each amount.
                val exchangeRate = when (type) {
                    0 -> {
                        // first() throws if no account matches, and the !! calls throw on a null
                        // currency.
                        val currency = accountList.filter { account ->
                            account.Z_PK == it.ZREL_EXPENSEACCOUNT
                        }.first().ZCURRENCY!!
                        getCurrencyRate(currency, zcbSetting.ZHOMECURRENCY!!)
                    }
                    1 -> {
                        val currency = accountList.filter { account ->
                            account.Z_PK == it.ZREL_INCOMEACCOUNT
                        }.first().ZCURRENCY!!
                        getCurrencyRate(currency, zcbSetting.ZHOMECURRENCY!!)
                    }
                    else -> 0.0
                }
                BigDecimalUtils.mul(it.ZAMOUNT!!, exchangeRate)
            }
            payee.reportAmount = amount
            return@mapTo payee
        }
        // Largest report amount first
        Collections.sort(payeeList) { first, second ->
            if (second.reportAmount > first.reportAmount) 1 else if (second.reportAmount < first.reportAmount) -1 else 0
        }
        // With sums of 30 and 10 the total is 40, so the shares passed to toPct are 0.75 and 0.25.
        val sum = payeeList.sumOf { it.reportAmount }
        payeeList.forEach {
            it.pct = BigDecimalUtils.div(it.reportAmount, sum).toPct()
        }
        payeesData.value = payeeList
    }

    fun queryTransactionsData(
        type: Int,
        payeeZpk: Int,
        startDate: Long = 0L,
        endDate: Long = System.currentTimeMillis()
    ) {
        initCurrencyList()
        val accountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val zcbSetting = mySqliteOpenHelper.queryZCB_SETTING()
        // Unlike the payee query, the list itself is not filtered by account state; that check
        // only gates the totals below.
        val zcbTransactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter {
            it.ZTYPE == type
                    && it.ZDATE.iosToJavaTime() >= startDate
                    && it.ZDATE.iosToJavaTime() <= endDate
                    && it.ZREL_PAYEE == payeeZpk
        }
        var totalAmount = 0.0
        var totalClearedAmount = 0.0
        var totalNotClearedAmount = 0.0
        // Only transactions passing the total-state check are counted in the totals
        zcbTransactionList.filter { getTotalTransactionStateFlag(accountList, it) }.forEach {
            // Marks which listed transactions contributed to the totals.
            it.intoStats = true
            val exchangeRate = when (type) {
                0 -> {
                    val account = accountList.filter { account ->
                        account.Z_PK == it.ZREL_EXPENSEACCOUNT
                    }.first()
                    val currency = account.ZCURRENCY!!
                    val rate = getCurrencyRate(currency, zcbSetting.ZHOMECURRENCY!!)
                    // amountUnit is the third "--"-separated part of the account currency, so the
                    // string needs at least three parts or indexing throws.
                    it.amountUnit = account.ZCURRENCY!!.split("--")[2]
                    rate
                }
                1 -> {
                    val account = accountList.filter { account ->
                        account.Z_PK == it.ZREL_INCOMEACCOUNT
                    }.first()
                    val currency = account.ZCURRENCY!!
                    val rate = getCurrencyRate(currency, zcbSetting.ZHOMECURRENCY!!)
                    it.amountUnit = account.ZCURRENCY!!.split("--")[2]
                    rate
                }
                else -> 0.0
            }
            // Only ZISCLEARED == 1 counts as cleared; any other value, such as 0, goes to the
            // not-cleared sum.
            if (it.ZISCLEARED != 1) {
                totalNotClearedAmount += BigDecimalUtils.mul(it.ZAMOUNT!!, exchangeRate)
            } else {
                totalClearedAmount += BigDecimalUtils.mul(it.ZAMOUNT!!, exchangeRate)
            }
           // totalAmount always equals cleared plus not cleared, since each counted transaction
           // adds to exactly one of them.
           totalAmount += BigDecimalUtils.mul(it.ZAMOUNT!!, exchangeRate)
        }
        // Reset before each query so a tip from an earlier payee does not persist.
        showClearTipFlag = false
        if (zcbSetting.ZSHOWCLEARED == 0) {
            // Keeps only ZISCLEARED == 0, so a transaction with another non-1 value is hidden here
            // yet still counted as not cleared.
            val finalList = zcbTransactionList.filter { it.ZISCLEARED == 0 }
            if (zcbTransactionList.isNotEmpty() && finalList.isEmpty())
                showClearTipFlag = true
            transactionsData.value = finalList as ArrayList<ZCB_TRANSACTION>?
        } else
            transactionsData.value = zcbTransactionList as ArrayList<ZCB_TRANSACTION>?
        transactionTotalData.value = arrayListOf(totalAmount, totalClearedAmount, totalNotClearedAmount)
    }

    fun getCategoryList(): ArrayList<ZCB_CATEGORY> = mySqliteOpenHelper.queryZCB_CATEGORYList()
    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION) {
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
    }
    fun deleteZcbTransaction(zpk: Int) {
        mySqliteOpenHelper.deleteZCB_TRANSACTION(zpk)
    }
}
