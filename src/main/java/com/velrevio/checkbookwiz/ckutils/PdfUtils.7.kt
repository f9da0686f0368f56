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
        zcbTransactionList = zcbTransactionList.filter { it.zTYPE != 2 } as ArrayList<ZCB_TRANSACTION>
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
                if (transaction.zISSPLIT == null || transaction.zISSPLIT != 1){
                    if (transaction.zREL_CATEGORY == category.z_PK){
                        hasValue = true
                        amouont = transaction.zAMOUNT!!
                    }
                }else{
                    val splitTransactionList = zcbSplitList.filter { e -> e.zREL_TRANSACTION != null && e.zREL_TRANSACTION == transaction.z_PK && e.zREL_CATEGORY == category.z_PK }
                    if (splitTransactionList.isEmpty()) continue
                    hasValue = true
                    // Only the first split line matching this transaction and category is counted;
                    // further matches are ignored.
                    amouont = splitTransactionList[0].zAMOUNT
                }
                if (hasValue.not()) continue
                if (transaction.zTYPE != null && transaction.zTYPE == 0){
                    // first() throws if no account matches, so every type 0 transaction needs an
                    // existing expense account.
                    val account_2 = zcbAccountList.filter { it.z_PK == transaction.zREL_EXPENSEACCOUNT }.first()
                    // Also throws when the payee is missing.
                    val currencyCode = zcbPayeeList.first { it.z_PK == transaction.zREL_PAYEE }
                    // zCURRENCY must split on "--" into at least three parts, otherwise indexing
                    // [2] throws.
                    val accountCurrencyData = account_2.zCURRENCY!!.split("--")
                    val accountCurrencyCode = accountCurrencyData[2]
                    val currencyRate = getCurrencyRate(account_2.zCURRENCY!!,zcbSetting.zHOMECURRENCY!!)
                    totalExpense += BigDecimalUtils.mul(amouont,currencyRate)
                    // A null or any value other than 1 counts as uncleared.
                    if (transaction.zISCLEARED  == null || transaction.zISCLEARED != 1) {
                        expenseUnclearedTotal += BigDecimalUtils.mul(amouont,currencyRate)
                    } else {
                        expenseclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    }
                    // Written only when a type 0 transaction matches, so a category without one
                    // keeps its previous totalExpense.
                    category.totalExpense = totalExpense
                }else if (transaction.zTYPE != null && transaction.zTYPE == 1){
                    // Income is converted using the income account's currency, not the expense
                    // account's.
                    val account_2 = zcbAccountList.filter { it.z_PK == transaction.zREL_INCOMEACCOUNT }.first()
                    val currencyCode = zcbPayeeList.first { it.z_PK == transaction.zREL_PAYEE }
                    val accountCurrencyData = account_2.zCURRENCY!!.split("--")
                    val accountCurrencyCode = accountCurrencyData[2]
                    val currencyRate = getCurrencyRate(account_2.zCURRENCY!!,zcbSetting.zHOMECURRENCY!!)
                    totalIncome += BigDecimalUtils.mul(amouont,currencyRate)
                    if (transaction.zISCLEARED  == null || transaction.zISCLEARED != 1) {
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
