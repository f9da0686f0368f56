package com.velrevio.checkbookwiz.ckutils

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils

class PdfUtils {

    private lateinit var zcbTransactionList: ArrayList<ZCB_TRANSACTION>
    private lateinit var zcbPayeeList: ArrayList<ZCB_PAYEE>
    private lateinit var zcbSetting: ZCB_SETTING
    private lateinit var totalList: ArrayList<Double>
    private lateinit var zcbAccountList: ArrayList<ZCB_ACCOUNT>

    // Sums income and expense per payee in home currency, stores the summary figures,
    // then draws the summary, the amounts by payee and the payee table.
    private fun drawPayee() {
        // skip transactions of type 2
        zcbTransactionList = ArrayList(
            zcbTransactionList.filter { transaction -> transaction.ZTYPE != 2 }
        )

        // Only transactions whose payee is in zcbPayeeList reach these totals.
        var totalRtranIncomeClear = 0.0
        var totalRtranIncomeUnclear = 0.0
        var totalRtranExpenseClear = 0.0
        var totalRtranExpenseUnclear = 0.0
        var haveIncome = false
        var haveExpense = false

        zcbPayeeList.forEach { payee ->
            val transactionByPayee = zcbTransactionList.filter { transaction ->
                transaction.ZREL_PAYEE == payee.Z_PK
            }
            var totalIncome = 0.0
            var totalExpense = 0.0
            transactionByPayee.forEach { transaction ->
                if (transaction.ZTYPE == 0) {
                    // expense
                    val expenseAccount = zcbAccountList.filter { account ->
                        account.Z_PK == transaction.ZREL_EXPENSEACCOUNT
                    }
                    // The expense account must exist and have a currency, or first() or !! throws
                    // here.
                    val nextCurrency = expenseAccount.first().ZCURRENCY!!
                    val homeCurrency = zcbSetting.ZHOMECURRENCY!!
                    val currencyRate = getCurrencyRate(nextCurrency, homeCurrency) // account currency -> home currency
                    totalExpense += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate) // expense amount ++

                    // Any value other than 1, null included, is counted as uncleared.
                    if (transaction.ZISCLEARED != 1) {
                        totalRtranExpenseUnclear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        totalRtranExpenseClear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                    // This stores the running total, so after the loop the payee holds its full
                    // expense sum.
                    payee.setTotalExpense(totalExpense)
                    haveExpense = true
                } else {
                    // income
                    val incomeAccount = zcbAccountList.filter { account ->
                        account.Z_PK == transaction.ZREL_INCOMEACCOUNT
                    }
                    val nextCurrency = incomeAccount.first().ZCURRENCY!!
                    val homeCurrency = zcbSetting.ZHOMECURRENCY!!
                    val currencyRate = getCurrencyRate(nextCurrency, homeCurrency) // account currency -> home currency
                    totalIncome += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate) // income amount ++
                    if (transaction.ZISCLEARED != 1) {
                        totalRtranIncomeUnclear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        totalRtranIncomeClear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                    payee.setTotalIncome(totalIncome)
                    haveIncome = true
                }
            }

            // profit = income - expense; the result is not stored
            BigDecimalUtils.sub(totalIncome, totalExpense).toDouble()
        }

        val totalPeriodExpense = BigDecimalUtils.add(
            totalRtranExpenseClear,
            totalRtranExpenseUnclear
        )
        val totalPeriodIncome = BigDecimalUtils.add(
            totalRtranIncomeClear,
            totalRtranIncomeUnclear
        )
        // Slots 0 and 1 stay zero and slots 2 to 7 hold income clear, unclear, total, then expense
        // clear, unclear, total. For example, income clear 30 and unclear 20 give slot 4 = 50.
        totalList = arrayListOf(
            0.0,
            0.0,
            totalRtranIncomeClear,
            totalRtranIncomeUnclear,
            totalPeriodIncome,
            totalRtranExpenseClear,
            totalRtranExpenseUnclear,
            totalPeriodExpense
        )
        // totalList must be assigned before this call, so the summary drawn here sees this run's
        // figures.
        drawSummary(false)

        // Income is drawn before expense, and each section only when at least one matching
        // transaction was seen.
        if (haveIncome) {
            drawAmountByPayee(1)
        }
        if (haveExpense) {
            drawAmountByPayee(0)
        }
        drawPayeeTable()
    }
}
