/*
 * Holds one settings record as a mutable bag of public properties with no behaviour of its own.
 * Every integer starts at 0 except Z_ENT, and every string starts null. Callers fill and read the
 * fields directly, so no call order is required.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

class ZCB_SETTING{
    var    Z_PK:                                   Int = 0
    /**
     * Z_ENT is the only field with a non-zero default: it is preset to 10 here and to 11 in the
     * split-transaction class.
     */
    var    Z_ENT:                                  Int = 10
    var    Z_OPT:                                  Int = 0
    var    ZREMINDER:                              Int = 0
    var    ZSHOWCLEARED:                           Int = 0
    /**
     * Integer reference fields default to 0, so an unassigned reference cannot be told apart from
     * one set to 0.
     */
    var    ZREL_PRIMARYACCOUNT:                    Int = 0
    var    ZREL_PRIMARYEXPENSECATEGORY:            Int = 0
    var    Z3_REL_PRIMARYEXPENSECATEGORY:          Int = 0
    var    ZREL_PRIMARYINCOMECATEGORY:             Int = 0
    var    Z3_REL_PRIMARYINCOMECATEGORY:           Int = 0
    var    ZMONTHSTARTDATE:                        Int = 0
    var    ZATTRIBUTE:                              String? = null
    var    ZATTRIBUTE1:                             String? = null
    var    ZATTRIBUTE2:                             String? = null
    var    ZATTRIBUTE3:                             String? = null
    var    ZATTRIBUTE4:                             String? = null
    var    ZATTRIBUTE5:                             String? = null
    var    ZATTRIBUTE6:                             String? = null
    var    ZATTRIBUTE7:                             String? = null
    var    ZATTRIBUTE8:                             String? = null
    var    ZATTRIBUTE9:                              String? = null
    var    ZBACKUPID:                               String? = null
    var    ZDATABASEIDENTIFIER:                     String? = null
    var    ZHOMECURRENCY:                            String? = null
    /**
     * The primary account and categories appear both as integers above and as these strings, and
     * nothing in the class keeps the two in step.
     */
    var    ZPRIMARYACCOUNT:                          String? = null
    var    ZPRIMARYEXPENSECATEGORY:                 String? = null
    var    ZPRIMARYINCOMECATEGORY:                  String? = null
   }
