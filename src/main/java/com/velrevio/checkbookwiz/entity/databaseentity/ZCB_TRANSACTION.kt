/*
 * Holds one transaction as a plain mutable record: the Z-prefixed properties follow stored column
 * names, and the lower-case properties at the end carry extra values for balances, splits, stats
 * and lists. It has no methods, so callers set and read each property directly, and every value
 * keeps its default until assigned.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_TRANSACTION {
        /**
         * Z_PK and Z_OPT start at 0 while Z_ENT starts at 12, so a new instance already carries
         * that entity value.
         */
        var Z_PK = 0
        var Z_ENT = 12
        var Z_OPT = 0

        /**
         * These flags are nullable Int rather than Boolean, so null, never set, stays distinct
         * from 0.
         */
        var ZISCLEARED: Int? = null
        var ZTYPE: Int? = null



        var ZISSPLIT: Int? = null
        var ZISRECURRING: Int? = null

        var ZREL_CATEGORY: Int? = null
        var Z3_REL_CATEGORY: Int? = null
        var ZREL_EXPENSEACCOUNT: Int? = null
        var ZREL_FROMACCOUNT: Int? = null
        var ZREL_INCOMEACCOUNT: Int? = null
        var ZREL_PAYEE: Int? = null
        var ZREL_TOACCOUNT: Int? = null


        var ZAMOUNT: Double? = null
        var ZCURRENCYRATE: Double? = null

        /**
         * ZDATE and ZTIMESECTION are non-null Long and start at 0 rather than null.
         */
        var ZDATE: Long = 0

        var ZTIMESECTION: Long = 0


        var ZATTRIBUTE: String?= null
        var ZATTRIBUTE0: String?= null
        var ZATTRIBUTE1: String?= null
        var ZATTRIBUTE10: String?= null
        var ZATTRIBUTE11: String?= null
        var ZATTRIBUTE12: String?= null
        var ZATTRIBUTE13: String?= null
        var ZATTRIBUTE4: String?= null
        var ZATTRIBUTE2: String?= null
        var ZATTRIBUTE3: String?= null
        var ZATTRIBUTE5: String?= null
        var ZATTRIBUTE6: String?= null
        var ZATTRIBUTE7: String?= null
        var ZATTRIBUTE8: String?= null
        var ZATTRIBUTE9: String?= null

        var ZCHECKNUMBER: String?= null
        var ZDESCRIPTIONNAME: String?= null
        var ZEXPENSEACCOUNT: String?= null
        var ZEXPENSECATEGORY: String?= null
        var ZFROMACCOUNT: String?= null
        var ZINCOMEACCOUNT: String?= null
        var ZINCOMECATEGORY: String?= null

        var ZNOTE: String?= null
        var ZTOACCOUNT: String?= null
        var ZTRANSACTIONMONEY: String?= null
        var balance: Double? = null

        //filter if item is gone from list
        var goneFlag = false

        //from account balance
        var fromBalance: Double? = null
        //to account balance
        var toBalance: Double? = null

        /**
         * The split fields start at zero and amountUnit at "$" until a caller overwrites them.
         */
        var splitZpk = 0
        var splitCategory = 0
        var splitAmount = 0.0
        var rateAmount = 0.0
        var amountUnit = "$"
        //for stats
        var intoStats = false
        //ad for list items
        var adFlag = false
}
