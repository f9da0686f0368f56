/*
 * Holds one payee record as mutable properties. Z_ENT defaults to 7, the text and total columns
 * are nullable, and the unprefixed fields below start empty or at zero.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_PAYEE {
    var Z_PK = 0
    var Z_ENT = 7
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
    var ZNAME: String? = null
    var ZNOTE: String? = null
    /**
     * Both stored totals are nullable Doubles, kept apart from the non-null totalExpense and
     * totalIncome below that start at 0.00.
     */
    var ZTOTALEXPENSEAMOUNTS: Double? = null
    var ZTOTALINCOMEAMOUNT: Double? = null

    var pct: String = ""//百分比字符串形式
    var reportAmount = 0.00//报表里面用的
    var totalExpense = 0.00
    var totalIncome = 0.00
}
