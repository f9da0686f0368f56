/*
 * Holds one account row as plain mutable properties: the Z-prefixed fields mirror the stored
 * columns in the sample block below. The remaining Double fields carry per-account income,
 * expense, clear and uncleared totals, rates and end-date balances, which this class only stores
 * and never computes.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_ACCOUNT {

    /**
     * ZADFLAG : 0
     * ZATTRIBUTE0 :
     * ZACCOUNTNUM : 正常
     * ZCURRENCY : CNY
     * ZICON :
     * ZNAME : My account
     * ZNOTE :
     * ZOPENDATE : 1498582115361078
     * ZREL_SETTING : 1
     * ZSORTINDEX : 0
     * ZSTARTBALANCE : 0.0
     * Z_ENT : 1
     * Z_OPT : 2
     * Z_PK : 1
     */
    var adFlag: Boolean = false
    var ZATTRIBUTE0: String? = null
    var ZACCOUNTNUM: String? = null
    var ZCURRENCY: String? = null
    var ZICON: String? = null
    var ZNOTE: String? = null
    /**
     * A Long rather than an Int because the sample open date, 1498582115361078, is far beyond
     * Int's maximum of 2147483647.
     */
    var ZOPENDATE: Long = 0
    var ZREL_SETTING: Int? = null
    var ZSORTINDEX: Int = 0
    var Z_ENT: Int = 1
    var Z_PK: Int = 0
    var Z_OPT: Int = 0
    var ZNAME: String? = null
    var ZSTARTBALANCE: Double? = null

    //passbook data
    var allBalance: Double = 0.toDouble()
    var clearBalance: Double = 0.toDouble()

    var allIncome: Double = 0.toDouble()
    var allExpense: Double = 0.toDouble()
    var allUnClearExpense: Double = 0.toDouble()
    var allUnClearIncome: Double = 0.toDouble()
    var allClearIncome: Double = 0.toDouble()
    var allClearExpense: Double = 0.toDouble()

    var allClearExpenseRate: Double = 0.toDouble()
    var allClearIncomeRate: Double = 0.toDouble()
    var allUnClearExpenseRate: Double = 0.toDouble()
    var allUnClearIncomeRate: Double = 0.toDouble()
    var rateIncome: Double = 0.toDouble()
    var rateExpense: Double = 0.toDouble()
    var endDateBanalce = 0.0
    var endDateBalanceClear = 0.0
}
