package com.velrevio.checkbookwiz.entity.databaseentity

/**
 * Holds one reminder record as mutable properties. Z_ENT defaults to 9, alongside nullable text
 * fields, a Long reminder time and an Int switch status.
 */
class ZCB_REMINDER {
    var Z_PK = 0
    var Z_ENT = 9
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
    var ZNOTIFICATIONTEXT: String? = null
    var ZREMINDERTIME: Long = 0L
    /**
     * The repeat time is stored as nullable text, unlike ZREMINDERTIME, which is a non-null Long.
     */
    var ZREPEATTIME: String? = null
    var ZSWITCHSTATUS = 0
}
