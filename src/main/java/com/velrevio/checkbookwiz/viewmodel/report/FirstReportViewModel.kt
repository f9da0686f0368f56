/*
 * Builds an account report. For each account whose ZATTRIBUTE0 is "ON", it sums the income,
 * expense and transfer amounts dated in the range. It stores those sums on the account rows and
 * folds them into home-currency totals. Transactions are first narrowed by
 * getTransactionStateFlag, then matched to an account through any of their four account links.
 * Results go out through transferFlag and the two LiveData fields, all written after the loop in
 * queryAccountData.
 */
package com.velrevio.checkbookwiz.viewmodel.report

import androidx.lifecycle.MutableLiveData

import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.viewmodel.BaseViewModel

class FirstReportViewModel : BaseViewModel() {
    /**
     * Rewritten by each query; true only if some in-range transaction of a listed account had
     * ZTYPE 2.
     */
    var transferFlag=false
    var accountData = MutableLiveData<ArrayList<ZCB_ACCOUNT>>()
    /**
     * Holds two values: total expense at index 0 and total income at index 1.
     */
    var accountsAmountData = MutableLiveData<ArrayList<Double>>()
    /**
     * Both bounds are inclusive and are compared against ZDATE after iosToJavaTime; the defaults
     * cover everything up to the time of the call.
     */
    fun queryAccountData(
            startDate:Long=0,
            endDate:Long=System.currentTimeMillis(),
            ) {
        initCurrencyList()
        val allAccountList = mySqliteOpenHelper.queryZCB_ACCOUNTList()
        var tranList = mySqliteOpenHelper.queryZCB_TRANSACTIONList().filter { transaction->
            getTransactionStateFlag(allAccountList,transaction)
        }

        val list = allAccountList.filter {
            it.ZATTRIBUTE0=="ON"
        } as ArrayList<ZCB_ACCOUNT>

        val zcb_setting = mySqliteOpenHelper.queryZCB_SETTING()
        var incomeAmount = 0.0
        var expenseAmount = 0.0
        //transfers in from home-currency accounts: original and converted amount
        var sameHomeCurrencyIncome = 0.0
        var sameHomeCurrencyIncomeRate = 0.0
        //transfers out to home-currency accounts: original and converted amount
        var sameHomeCurrencyExpense = 0.0
        var sameHomeCurrencyExpenseRate = 0.0


        var totalIncome = 0.0
        var totalExpense = 0.0

        var accountId=0
        var curRate=0.0
        // Local variable that shadows the field; it is copied to the field only after the loop.
        var transferFlag=false


        for (index in list.indices) {
            accountId=list[index].Z_PK
            // Every per-account accumulator is reset here so one account's sums do not carry into
            // the next.
            incomeAmount = 0.0
            expenseAmount = 0.0
            sameHomeCurrencyIncome = 0.0
            sameHomeCurrencyIncomeRate = 0.0
            sameHomeCurrencyExpense = 0.0
            sameHomeCurrencyExpenseRate = 0.0
            //transactions in the date range that touch this account
            val tran = tranList.filter {
                (it.ZDATE.iosToJavaTime()>=startDate&&it.ZDATE.iosToJavaTime()<=endDate)&&
                (it.ZREL_EXPENSEACCOUNT == accountId || it.ZREL_INCOMEACCOUNT == accountId || it.ZREL_FROMACCOUNT == accountId || it.ZREL_TOACCOUNT == accountId)
            }
            if (tran.isNotEmpty()) {
                for (transaction in tran) {
                    //income
                    if (transaction.ZTYPE == 1) {
                        incomeAmount += transaction.ZAMOUNT!!
                    } else if (transaction.ZTYPE == 0) {
                        //expense
                        expenseAmount += transaction.ZAMOUNT!!
                    } else if (transaction.ZTYPE == 2) {
                        //transfer into this account
                        if (transaction.ZREL_TOACCOUNT == accountId) {
                            curRate=1.0
                            if(transaction.ZCURRENCYRATE!=null){
                                curRate=transaction.ZCURRENCYRATE!!
                            }
                            // An incoming transfer counts as this account's income after
                            // multiplying by ZCURRENCYRATE, or by 1.0 when no rate is stored.
                            val rateAmount = BigDecimalUtils.mul(transaction.ZAMOUNT!!, curRate)
                            incomeAmount += rateAmount
                            // first throws NoSuchElementException if the source account is not in
                            // allAccountList, so each transfer must point at an existing account.
                            val fromAccount = allAccountList.first { it.Z_PK == transaction.ZREL_FROMACCOUNT }
                            if (fromAccount.ZCURRENCY == zcb_setting.ZHOMECURRENCY) {
                                sameHomeCurrencyIncome += transaction.ZAMOUNT!!
                                sameHomeCurrencyIncomeRate += rateAmount
                            }
                        } else if (transaction.ZREL_FROMACCOUNT == accountId) {
                            //transfer out of this account
                            curRate=1.0
                            if(transaction.ZCURRENCYRATE!=null){
                                curRate=transaction.ZCURRENCYRATE!!
                            }
                            val toAccount = allAccountList.first { it.Z_PK == transaction.ZREL_TOACCOUNT }
                            if (toAccount.ZCURRENCY == zcb_setting.ZHOMECURRENCY) {
                                val rateAmount = BigDecimalUtils.mul(transaction.ZAMOUNT!!, curRate)
                                sameHomeCurrencyExpenseRate += rateAmount
                                sameHomeCurrencyExpense += transaction.ZAMOUNT!!
                            }
                            // Outgoing transfers add the unconverted amount, unlike incoming ones;
                            // only the home-currency case also keeps a converted figure.
                            expenseAmount += transaction.ZAMOUNT!!
                        }
                        transferFlag=true
                    }
                }
            }

            // These per-account sums are not passed through getCurrencyRate; only the totals below
            // are.
            list[index].allIncome = incomeAmount
            list[index].allExpense = expenseAmount
            curRate=getCurrencyRate(list[index].ZCURRENCY!!,zcb_setting.ZHOMECURRENCY!!)
            // Removes the converted part of transfers from home-currency accounts, converts the
            // rest with curRate, then adds those transfers' original amounts. Example: 50 of
            // income plus a transfer of 100 at rate 0.9 gives incomeAmount 140, which contributes
            // (140 − 90) × curRate + 100.
            totalIncome=BigDecimalUtils.add(
                    totalIncome +
                    BigDecimalUtils.mul(BigDecimalUtils.sub(
                            incomeAmount,
                            sameHomeCurrencyIncomeRate
                    ),curRate),
                    sameHomeCurrencyIncome)

            // Mirrors the income step: for transfers out to home-currency accounts, the original
            // amount is swapped for its converted value. Example: a single transfer out of 80 at
            // rate 1.25 contributes (80 − 80) × curRate + 100 = 100.
            totalExpense=BigDecimalUtils.add(
                    totalExpense +
                    BigDecimalUtils.mul(BigDecimalUtils.sub(
                            expenseAmount,
                            sameHomeCurrencyExpense
                    ),curRate),
                    sameHomeCurrencyExpenseRate
            )


        }
        this.transferFlag=transferFlag
        accountData.value = list

        accountsAmountData.value = arrayListOf(totalExpense,totalIncome)
    }

}
