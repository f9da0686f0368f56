package com.velrevio.checkbookwiz.ckutils

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils

class PdfUtils {
    private lateinit var zcbTransactionList:ArrayList<ZCB_TRANSACTION>
    private lateinit var zcbPayeeList:ArrayList<ZCB_PAYEE>
    private lateinit var zcbCategoryList:ArrayList<ZCB_CATEGORY>
    private lateinit var zcbSplitList:ArrayList<ZCB_SPLITTRANSACTION>
    private lateinit var zcbSetting:ZCB_SETTING
    private lateinit var totalList:ArrayList<Double>
    private lateinit var zcbAccountList:ArrayList<ZCB_ACCOUNT>

    // Sums each category's income and expense in the home currency and fills totalList
    private fun initCategoryData() {
        // Type 2 transactions are excluded, and the field itself is replaced, so later code also
        // sees the filtered list.
        zcbTransactionList = zcbTransactionList.filter { it.ZTYPE != 2 } as ArrayList<ZCB_TRANSACTION>
        var incomeclearedtotal = 0.0
        var incomeUnclearedtotal = 0.0
        var expenseclearedtotal = 0.0
        var expenseUnclearedTotal = 0.0
        var incometotal = 0.0
        var expensetotal = 0.0
        for (category in zcbCategoryList) {
            var totalExpense = 0.0
            var totalIncome = 0.0
            for (transaction in zcbTransactionList) {
                var amouont = 0.0
                var hasValue = false
                if (transaction.ZISSPLIT == null || transaction.ZISSPLIT != 1){
                    if (transaction.ZREL_CATEGORY == category.Z_PK){
                        hasValue = true
                        amouont = transaction.ZAMOUNT!!
                    }
                }else{
                    val splitTransactionList = zcbSplitList.filter { e -> e.ZREL_TRANSACTION != null && e.ZREL_TRANSACTION == transaction.Z_PK && e.ZREL_CATEGORY == category.Z_PK }
                    if (splitTransactionList.isEmpty()) continue
                    hasValue = true
                    // Only the first split line matching this transaction and category is counted;
                    // further matches are ignored.
                    amouont = splitTransactionList[0].ZAMOUNT
                }
                if (hasValue.not()) continue
                if (transaction.ZTYPE != null && transaction.ZTYPE == 0){
                    // first() throws if no account matches, so every type 0 transaction needs an
                    // existing expense account.
                    val account_2 = zcbAccountList.filter { it.Z_PK == transaction.ZREL_EXPENSEACCOUNT }.first()
                    // Also throws when the payee is missing.
                    val currencyCode = zcbPayeeList.first { it.Z_PK == transaction.ZREL_PAYEE }
                    // zCURRENCY must split on "--" into at least three parts, otherwise indexing
                    // [2] throws.
                    val accountCurrencyData = account_2.ZCURRENCY!!.split("--")
                    val accountCurrencyCode = accountCurrencyData[2]
                    val currencyRate = getCurrencyRate(account_2.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    totalExpense += BigDecimalUtils.mul(amouont,currencyRate)
                    // A null or any value other than 1 counts as uncleared.
                    if (transaction.ZISCLEARED  == null || transaction.ZISCLEARED != 1) {
                        expenseUnclearedTotal += BigDecimalUtils.mul(amouont,currencyRate)
                    } else {
                        expenseclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    }
                    // Written only when a type 0 transaction matches, so a category without one
                    // keeps its previous totalExpense.
                    category.totalExpense = totalExpense
                }else if (transaction.ZTYPE != null && transaction.ZTYPE == 1){
                    // Income is converted using the income account's currency, not the expense
                    // account's.
                    val account_2 = zcbAccountList.filter { it.Z_PK == transaction.ZREL_INCOMEACCOUNT }.first()
                    val currencyCode = zcbPayeeList.first { it.Z_PK == transaction.ZREL_PAYEE }
                    val accountCurrencyData = account_2.ZCURRENCY!!.split("--")
                    val accountCurrencyCode = accountCurrencyData[2]
                    val currencyRate = getCurrencyRate(account_2.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    totalIncome += BigDecimalUtils.mul(amouont,currencyRate)
                    if (transaction.ZISCLEARED  == null || transaction.ZISCLEARED != 1) {
                        incomeUnclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    } else {
                        incomeclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    }
                    category.totalIncome = totalIncome
                }
            }
        }
        expensetotal = BigDecimalUtils.add(expenseclearedtotal,expenseUnclearedTotal)

        incometotal = BigDecimalUtils.add(incomeclearedtotal,incomeUnclearedtotal)

        // The first two slots stay 0.0; slots 2 to 7 hold cleared, uncleared and total income,
        // then the same for expense.
        totalList = arrayListOf(
            0.0,
            0.0,
            incomeclearedtotal,
            incomeUnclearedtotal,
            incometotal,
            expenseclearedtotal,
            expenseUnclearedTotal,
            expensetotal
        )
    }
}
