/*
 * Holds one recurring record as mutable properties. Z_ENT defaults to 8, accounts, categories and
 * money are nullable strings, the ZREL_ fields are nullable integers, and four unprefixed fields
 * start with fixed defaults.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_RECURRING {
    var Z_PK = 0
    var Z_ENT = 8
    var Z_OPT = 0
    var ZATTRIBUTE0: String? = null
    var ZATTRIBUTE1: String? = null
    var ZATTRIBUTE2: String? = null
    var ZATTRIBUTE3: String? = null
    var ZATTRIBUTE4: String? = null
    var ZATTRIBUTE5: String? = null
    var ZATTRIBUTE6: String? = null
    var ZATTRIBUTE7: String? = null
    var ZATTRIBUTE8: String? = null
    var ZATTRIBUTE9: String? = null
    var ZCHECKNUM: String? = null
    var ZCURRENCYRATE: Double? = null
    var ZEXPENSEACCOUNT: String? = null
    var ZEXPENSECATEGORY: String? = null
    var ZFROMACCOUNT: String? = null
    var ZINCOMEACCOUNT: String? = null
    var ZINCOMECATEGORY: String? = null
    var ZISCLEARED: Int? = null
    /**
     * ZLASTDATE and ZSTARTDATE are non-null and start at 0L, while NexTDate is nullable, so code
     * reading NexTDate must handle null on its own.
     */
    var ZLASTDATE: Long = 0L
    var NexTDate: Long? = null
    var ZNOTE: String? = null
    var ZRECURRING: Int? = null
    /**
     * The money value is held as a nullable String rather than a number, so it has to be parsed
     * before any arithmetic.
     */
    var ZRECURRINGMONEY: String? = null
    var ZRECURRINGTIME: Int? = null
    var ZSTARTDATE: Long = 0L
    var ZTOACCOUNT: String? = null
    var ZTRANSACTIONNAME: String? = null
    var ZTYPE: Int? = null
    var Z3_REL_CATEGORY: Int? = null
    var ZREL_CATEGORY: Int? = null
    var ZREL_EXPENSEACCOUNT: Int? = null
    var ZREL_FROMACCOUNT: Int? = null
    var ZREL_INCOMEACCOUNT: Int? = null
    var ZREL_PAYEE: Int? = null
    var ZREL_TOACCOUNT: Int? = null

    /**
     * These four fields carry no Z prefix. amountUnit starts as "$" and the three flags start
     * false until a caller sets them.
     */
    var amountUnit = "$"
    var adFlag = false
    var intoStats = false
    var goneFlag = false
}
