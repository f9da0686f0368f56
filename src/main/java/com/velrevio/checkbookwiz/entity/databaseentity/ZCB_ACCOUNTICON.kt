package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_ACCOUNTICON {

    /**
     * Z_ENT : 2
     * Z_OPT : 1
     * Z_PK : 1
     * ZICONNAME : accountIcon
     * ZINDEX : 1
     */

    var Z_ENT: Int = 2
    /**
     * Defaults to 0 even though the sample row holds 1.
     */
    var Z_OPT: Int = 0
    var Z_PK: Int = 0
    var ZICONNAME: String? = null
    var ZINDEX: Int = 0
}
