package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils

class PdfUtils {
    private lateinit var context: Context
    private lateinit var zcbSetting: ZCB_SETTING

    private lateinit var zcbAccountList: ArrayList<ZCB_ACCOUNT>
    private lateinit var zcbTransactionList: ArrayList<ZCB_TRANSACTION>

    private lateinit var tableNameList: ArrayList<String>
    private lateinit var totalList: ArrayList<Double>

    // Keeps the transactions of accounts marked "ON", totals their income and expenses
    // in the home currency, then draws the summary and the per-month cash flow table.
    private fun drawCashFlow() {
        // Filtering first keeps months that hold only transfers or transactions of other accounts
        // out of the month list built below.
        zcbTransactionList = zcbTransactionList.filter { getCashFlowFlag(it) } as ArrayList<ZCB_TRANSACTION>
        tableNameList = arrayListOf(
            context.getString(R.string.ClearedStatus),
            context.getString(R.string.Date),
            context.getString(R.string.PayeePayer),
            context.getString(R.string.Account),
            context.getString(R.string.Category),
            context.getString(R.string.Type),
            context.getString(R.string.Amoun),
            context.getString(R.string.Check),
            context.getString(R.string.Note)
        )
        val monthAndYearSdf = DateFormatUtils.getLocaleMonthAndYearFormat()
        // Holds one label per month-year, in the order each is first met in the transaction list,
        // so months are not sorted by date.
        var dateList = ArrayList<String>()
        zcbTransactionList.forEach {
            monthAndYearSdf.format(it.ZDATE.iosToJavaTime()).apply {
                if (!dateList.contains(this)) {
                    dateList.add(this)
                }
            }
        }
        var totalIncome = 0.0
        var totalExpense = 0.0
        var totalClearedIncome = 0.0
        var totalClearedExpense = 0.0
        // Totals are not reset per month, so each sum covers every month. Each transaction falls
        // under exactly one label and is counted once.
        dateList.forEach { date ->
            zcbTransactionList.filter { monthAndYearSdf.format(it.ZDATE.iosToJavaTime()) == date }.forEach {
                if (it.ZTYPE == 1) {
                    val account = zcbAccountList.first { account -> account.Z_PK == it.ZREL_INCOMEACCOUNT }
                    val rate = getCurrencyRate(account.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    val countAmount = BigDecimalUtils.mul(it.ZAMOUNT!!, rate).toDouble()
                    // Any value other than 1, including null, counts as uncleared.
                    if (it.ZISCLEARED != 1) {
                        totalIncome  += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    } else {
                        totalClearedIncome  += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    }
                } else if (it.ZTYPE == 0) {
                    val account = zcbAccountList.first { account -> account.Z_PK == it.ZREL_EXPENSEACCOUNT }
                    val rate = getCurrencyRate(account.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    val countAmount = BigDecimalUtils.mul(it.ZAMOUNT!!, rate).toDouble()
                    if (it.ZISCLEARED != 1) {
                        totalExpense  += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    } else {
                        totalClearedExpense += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    }
                }
            }
        }
        val totalNetIncome = BigDecimalUtils.add(totalIncome, totalClearedIncome)
        val totalNetExpense = BigDecimalUtils.add(totalExpense, totalClearedExpense)
        var totalBalance = BigDecimalUtils.sub(totalNetIncome, totalNetExpense)

        // Converted opening balances of "ON" accounts are added, so totalBalance is opening
        // balances plus all income minus all expenses.
        zcbAccountList.filter { it.ZATTRIBUTE0.equals("ON") }.forEach {
            val rate = getCurrencyRate(it.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
            totalBalance += BigDecimalUtils.mul(it.ZSTARTBALANCE!!, rate)
        }

        // Removing uncleared amounts leaves opening balances plus cleared items only. For example,
        // opening 100, cleared income 50, uncleared income 20 and uncleared expense 30 give a
        // totalBalance of 140 and a reconciledBalance of 150.
        val reconciledBalance = BigDecimalUtils.sub(BigDecimalUtils.add(totalBalance, totalExpense), totalIncome)
        totalList = arrayListOf(
            totalBalance, reconciledBalance, totalClearedIncome, totalIncome, totalNetIncome,
            totalClearedExpense, totalExpense, totalNetExpense
        )
        drawSummary(false)
        drawCashFlowTable(dateList)
    }

    // Transfers are left out; other transactions count when their account is marked "ON".
    private fun getCashFlowFlag(zcbTransaction: ZCB_TRANSACTION): Boolean {
        return if (zcbTransaction.ZTYPE == 2) {
            false
        } else if (zcbTransaction.ZTYPE == 1) {
            // Type 1 uses its income account. Every type other than 1 and 2 uses its expense
            // account.
            zcbAccountList.filter { it.Z_PK == zcbTransaction.ZREL_INCOMEACCOUNT }.first().ZATTRIBUTE0 == "ON"
        } else {
            zcbAccountList.filter { it.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT }.first().ZATTRIBUTE0 == "ON"
        }
    }
}
