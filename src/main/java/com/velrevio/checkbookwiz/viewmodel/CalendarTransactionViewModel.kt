/*
 * Builds one month's list of transactions of a single type for a calendar screen, plus that
 * month's totals converted to the home currency. queryTransactionData reads every transaction,
 * account and the setting row through mySqliteOpenHelper. It filters by type and month, sums the
 * rows that count toward stats, then narrows by clear state and tags each row with its currency
 * unit. It then applies the hide-cleared setting, may insert ad placeholders, and publishes the
 * list and totals through LiveData. showClearTipFlag is reset by every query, so it should be read
 * after the query runs; the remaining methods pass straight through to the database helper.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils

class CalendarTransactionViewModel : BaseViewModel() {

    private val _transactionData = MutableLiveData<ArrayList<ZCB_TRANSACTION>>()
    val transactionData: LiveData<ArrayList<ZCB_TRANSACTION>> get() = _transactionData

    /**
     * Holds three values in this order: total, cleared and uncleared amounts, all in the home
     * currency.
     */
    var transactionsTotal = MutableLiveData<ArrayList<Double>>()

    /**
     * Set true only when hiding cleared rows leaves an empty list from a month that had rows.
     */
    private var showClearTipFlag = false

    fun getShowClearTipFlag() = showClearTipFlag

    fun setShowClearTipFlag(flag: Boolean) {
        showClearTipFlag = flag
    }

    /**
     * clearType 1 keeps cleared rows only, 2 keeps uncleared rows only, and any other value keeps
     * both; dateTime may be any instant in the wanted month.
     */
    fun queryTransactionData(dataType: Int, clearType: Int, dateTime: Long) {
        //1.刷新所有数据
        initCurrencyList()
        showClearTipFlag = false
        var transactionList = arrayListOf<ZCB_TRANSACTION>()
        val allTransactionList = mySqliteOpenHelper.queryZCB_TRANSACTIONList()
        val accountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        val setting: ZCB_SETTING = mySqliteOpenHelper.queryZCB_SETTING()
        // Both month bounds are inclusive, and ZDATE is converted with iosToJavaTime before it is
        // compared to them.
        val monthBeginDate = dateTime.toMonthStart()
        val isMonthEndDate = dateTime.toMonthEnd()
        // Rows with a null ZTYPE drop out; the cast works because the standard filter builds an
        // ArrayList.
        transactionList = allTransactionList.filter { allTransaction ->
            allTransaction.ZTYPE?.let {
                if (it == dataType
                        && allTransaction.ZDATE.iosToJavaTime() >= monthBeginDate
                        && allTransaction.ZDATE.iosToJavaTime() <= isMonthEndDate) {
                    true
                } else {
                    false
                }
            } ?: false
        } as ArrayList<ZCB_TRANSACTION>
        //过滤掉不纳入统计的transaction
        val statsTransactionList = transactionList.filter {
            // Only rows this check accepts feed the totals, so the totals can differ from the
            // shown list.
            getTotalTransactionStateFlag(accountList, it)
        }
        var totalTransactionAmount = 0.0
        var clearedTransactionAmount = 0.0
        var unClearedTransactionAmount = 0.0
        statsTransactionList.forEach {
            // Only counted rows are marked here; the others keep whatever intoStats value they
            // already had.
            it.intoStats = true
            it.ZTYPE?.let { type ->
                //支出

                if (type == 0) {
                    // first() throws if no account matches the key. Example: ZAMOUNT 10 at rate 2
                    // adds 20 to the total, and also to the cleared sum when ZISCLEARED is 1; a
                    // null or other ZISCLEARED adds to the total only.
                    val expenseAccount =
                        accountList.filter { account -> account.Z_PK == it.ZREL_EXPENSEACCOUNT }
                    val accountCur = expenseAccount.first().ZCURRENCY!!
                    val basicCur = setting.ZHOMECURRENCY!!
                    val rate = getCurrencyRate(accountCur, basicCur)
                    val amount = BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    totalTransactionAmount = BigDecimalUtils.add(totalTransactionAmount, amount)
                    it.ZISCLEARED?.let { isclear ->
                        if (isclear == 1) {
                            clearedTransactionAmount = BigDecimalUtils.add(clearedTransactionAmount, amount)
                        } else if (isclear == 0) {
                            unClearedTransactionAmount = BigDecimalUtils.add(unClearedTransactionAmount, amount)
                        }
                    }
                } else if (type == 1) {
                    //收入
                    val incomeAccount =
                        accountList.filter { account -> account.Z_PK == it.ZREL_INCOMEACCOUNT }
                    val accountCur = incomeAccount.first().ZCURRENCY!!
                    val basicCur = setting.ZHOMECURRENCY!!
                    val rate = getCurrencyRate(accountCur, basicCur)
                    val amount = BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    totalTransactionAmount = BigDecimalUtils.add(totalTransactionAmount, amount)
                    it.ZISCLEARED?.let { isclear ->
                        if (isclear == 1) {
                            clearedTransactionAmount = BigDecimalUtils.add(clearedTransactionAmount, amount)
                        } else if (isclear == 0) {
                            unClearedTransactionAmount = BigDecimalUtils.add(unClearedTransactionAmount, amount)
                        }
                    }
                }
            }
        }
        //按清算状态筛选交易
        if (clearType == 1) {
            // Narrowing by clear state happens after summing, so the totals always cover both
            // states whatever clearType is.
            transactionList = transactionList.filter { allTransaction ->
                allTransaction.ZTYPE?.let {
                    if (it == dataType
                        && allTransaction.ZISCLEARED == 1
                        && allTransaction.ZDATE.iosToJavaTime() >= monthBeginDate
                        && allTransaction.ZDATE.iosToJavaTime() <= isMonthEndDate) {
                        true
                    } else {
                        false
                    }
                } ?: false
            } as ArrayList<ZCB_TRANSACTION>
        } else if (clearType == 2) {
            transactionList = transactionList.filter { allTransaction ->
                allTransaction.ZTYPE?.let {
                    if (it == dataType
                        && allTransaction.ZISCLEARED == 0
                        && allTransaction.ZDATE.iosToJavaTime() >= monthBeginDate
                        && allTransaction.ZDATE.iosToJavaTime() <= isMonthEndDate) {
                        true
                    } else {
                        false
                    }
                } ?: false
            } as ArrayList<ZCB_TRANSACTION>
        }
        //2.获取交易单位
        transactionList.forEach {
            // The unit is the third "--" segment of the account's ZCURRENCY, so "a--b--c" gives
            // "c"; fewer segments throw, and transfers use the from-account.
            when (it.ZTYPE) {
                //支出
                0 -> {
                    //交易单位
                    val currCurrency =
                        accountList.filter { account -> it.ZREL_EXPENSEACCOUNT == account.Z_PK }.first().ZCURRENCY!!.split("--")[2]
                    it.amountUnit = currCurrency
                }
                //收入
                1 -> {
                    val currCurrency =
                        accountList.filter { account -> it.ZREL_INCOMEACCOUNT == account.Z_PK }.first().ZCURRENCY!!.split("--")[2]
                    it.amountUnit = currCurrency
                }
                //转账
                2 -> {
                    //获取转出账号币种
                    val currCurrency =
                        accountList.filter { account -> it.ZREL_FROMACCOUNT == account.Z_PK }.first().ZCURRENCY!!.split("--")[2]
                    it.amountUnit = currCurrency
                }
            }
        }

        //3.根据屏蔽已清算交易设置再次筛选数据
        if (setting.ZSHOWCLEARED == 0) {
            // Hiding cleared rows changes only the list, never the totals computed above.
            val unClearedList = transactionList.filter { filterTransaction -> filterTransaction.ZISCLEARED == 0 } as ArrayList<ZCB_TRANSACTION>
            // Set only when the month has rows but all are cleared.
            if (transactionList.size > 0 && unClearedList.size == 0) {
                showClearTipFlag = true
            }
            // Ad placeholders are inserted into the same list that is then published.
            if (Constants.Have_AdFlag) addAdEntity(unClearedList)
            _transactionData.value = unClearedList
        } else {
            if (Constants.Have_AdFlag) addAdEntity(transactionList)
            _transactionData.value = transactionList
        }
        // Totals are published after the list, so a list observer runs before the new totals
        // arrive.
        transactionsTotal.value = arrayListOf(
            totalTransactionAmount,
            clearedTransactionAmount,
            unClearedTransactionAmount
        )
    }

    /**
     * Inserts blank adFlag rows at index 3·i for i from 1 to 5 while 3·i is below size−1, and each
     * insert grows the list. Example: 6 rows gives one ad at index 3 (size 7, then 6<6 fails); 8
     * rows gives ads at 3 and 6.
     */
    private fun addAdEntity(transactionList: ArrayList<ZCB_TRANSACTION>) {
        if (transactionList.size >= 6) {
            for (i in 1..5) {
                if (transactionList.size > 3 * i && 3 * i < transactionList.size - 1) {
                    val adTransaction = ZCB_TRANSACTION()
                    adTransaction.adFlag = true
                    transactionList.add(3 * i, adTransaction)
                }
            }
        }
    }

    /**
     * Delegates straight to the database helper.
     */
    fun getZCB_CATEGORYList(): ArrayList<ZCB_CATEGORY> =
        mySqliteOpenHelper.queryZCB_CATEGORYList()


    /**
     * Persists the given row through the helper without re-running the query, so the published
     * list stays as it is.
     */
    fun updateZcbTransaction(zcbTransaction: ZCB_TRANSACTION) {
        mySqliteOpenHelper.updateZCB_TRANSACTION(zcbTransaction)
    }

    /**
     * Deletes by primary key; the published list and totals keep the deleted row until
     * queryTransactionData runs again.
     */
    fun deleteZcbTransaction(zpk: Int) {
        mySqliteOpenHelper.deleteZCB_TRANSACTION(zpk)
    }
}
