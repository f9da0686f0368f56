/*
 * Holds one stored exchange-rate row: a rate paired with the currency codes it converts from and
 * to, plus spare ZATTRIBUTE text columns and the row ids.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_CURRENCYRATE {

    /**
     * ZATTRIBUTE :
     * ZATTRIBUTE1 :
     * ZATTRIBUTE2 :
     * ZATTRIBUTE3 :
     * ZATTRIBUTE4 :
     * ZATTRIBUTE5 :
     * ZATTRIBUTE6 :
     * ZATTRIBUTE7 :
     * ZATTRIBUTE8 :
     * ZATTRIBUTE9 :
     * ZCURRENCYRATE : 6.36558
     * ZFROMACCOUNTCURRENCY : USD
     * ZTOACCOUNTCURRENCY : CNY
     * Z_OPT : 3
     * Z_PK : 1
     */

    var ZATTRIBUTE: String? = null

    var ZATTRIBUTE1: String? = null
    var ZATTRIBUTE2: String? = null
    var ZATTRIBUTE3: String? = null
    var ZATTRIBUTE4: String? = null
    var ZATTRIBUTE5: String? = null
    var ZATTRIBUTE6: String? = null
    var ZATTRIBUTE7: String? = null
    var ZATTRIBUTE8: String? = null
    var ZATTRIBUTE9: String? = null
    /**
     * Non-null, with a default of 0.0; the sample row documents 6.36558 for USD to CNY.
     */
    var ZCURRENCYRATE: Double = 0.toDouble()
    var ZFROMACCOUNTCURRENCY: String? = null
    var ZTOACCOUNTCURRENCY: String? = null
    var Z_OPT: Int = 0
    var Z_PK: Int = 0

    /**
     * Z_ENT defaults to 6 and, unlike Z_PK and Z_OPT, has no entry in the sample block above.
     */
    var Z_ENT: Int = 6
}
