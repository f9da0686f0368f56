/*
 * Holds one split-transaction record as mutable public properties with no behaviour: an amount,
 * integer links to a category and a transaction, a category name and spare string slots.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class  ZCB_SPLITTRANSACTION  {
    var    Z_PK:                                   Int = 0
    var    Z_ENT:                                  Int = 11
    var    Z_OPT:                                  Int = 0
    var    ZREL_CATEGORY:                           Int = 0
    var    Z3_REL_CATEGORY:                          Int = 0
    /**
     * This field is nullable yet defaults to 0, so it holds null only when a caller assigns null.
     */
    var    ZREL_TRANSACTION:                        Int? = 0
    var    ZAMOUNT:                                Double  = 0.0
    var    ZATTRIBUTE1:                             String? = null
    var    ZATTRIBUTE2:                             String? = null
    var    ZATTRIBUTE3:                             String? = null
    var    ZATTRIBUTE4:                             String? = null
    var    ZATTRIBUTE5:                             String? = null
    var    ZCATEGORYNAME:                            String? = null
    }
