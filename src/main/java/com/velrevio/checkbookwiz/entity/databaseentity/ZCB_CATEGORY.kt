/*
 * Represents one category row and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor form a pair: the constructor must read fields in
 * exactly the order, and with exactly the calls, that writeToParcel uses to write them. CREATOR
 * ties the two together for the framework. Only the stored columns plus goneFlag and splitAmount
 * cross the parcel. The summary fields totalIncome, totalExpense and pct do not, so an unparcelled
 * copy has them back at 0.0 and an empty string.
 */
package com.velrevio.checkbookwiz.entity.databaseentity

import android.os.Parcel
import android.os.Parcelable

class ZCB_CATEGORY() : Parcelable {

    /**
     * ZATTRIBUTE0 :
     * ZATTRIBUTE1 :
     * ZATTRIBUTE2 :
     * ZATTRIBUTE3 :
     * ZATTRIBUTE4 :
     * ZATTRIBUTE5 :
     * ZATTRIBUTE6 :
     * ZATTRIBUTE7 :
     * ZATTRIBUTE8 :
     * ZATTRIBUTE9 :
     * ZCATEGORYTYPE : 0
     * ZICON :
     * ZISCHILD : 0
     * ZNAME : CFOOD
     * ZNOTE :
     * ZREL_EXPENSESETTING :
     * ZREL_INCOMESETTING :
     * ZREL_SUPERCATEGORY : 1
     * Z3_REL_SUPERCATEGORY : 1
     * Z_ENT : 3
     * Z_OPT : 2
     * Z_PK : 1
     * totalIncome : 0.12
     * totalExpense : 0.12
     * pct : 20%
     */


    var ZCATEGORYTYPE: Int? = null
    var ZISCHILD: Int? = null
    var ZREL_EXPENSESETTING: Int? = null
    var ZREL_INCOMESETTING: Int? = null
    var ZREL_SUPERCATEGORY: Int? = null
    var Z3_REL_SUPERCATEGORY: Int? = null
    var Z_ENT: Int = 3
    var Z_PK: Int = 0
    var Z_OPT: Int = 0

    var totalIncome: Double = 0.toDouble()
    var totalExpense: Double = 0.toDouble()
    var pct: String = ""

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
    var ZICON: String? = null
    var ZNAME: String? = null
    var ZNOTE: String? = null

    var splitAmount: Double? = null
    var goneFlag: Boolean = false

    /**
     * Consumes the parcel in writeToParcel's order; reordering either side shifts every later read
     * onto the wrong field.
     */
    constructor(source: Parcel) : this() {
        Z_PK = source.readInt()
        Z_ENT = source.readInt()
        Z_OPT = source.readInt()
        // Nullable Ints go through readValue/writeValue, which record a type marker, so a null
        // column comes back as null instead of becoming 0.
        ZCATEGORYTYPE = source.readValue(Int::class.java.classLoader) as Int?
        ZISCHILD = source.readValue(Int::class.java.classLoader) as Int?
        ZREL_EXPENSESETTING = source.readValue(Int::class.java.classLoader) as Int?
        ZREL_INCOMESETTING = source.readValue(Int::class.java.classLoader) as Int?
        ZREL_SUPERCATEGORY = source.readValue(Int::class.java.classLoader) as Int?
        Z3_REL_SUPERCATEGORY = source.readValue(Int::class.java.classLoader) as Int?
        ZATTRIBUTE0 = source.readString()
        // ZATTRIBUTE2 is read before ZATTRIBUTE1 because writeToParcel writes them in that order;
        // swapping only one side would exchange their values.
        ZATTRIBUTE2 = source.readString()
        ZATTRIBUTE1 = source.readString()
        ZATTRIBUTE3 = source.readString()
        ZATTRIBUTE4 = source.readString()
        ZATTRIBUTE5 = source.readString()
        ZATTRIBUTE6 = source.readString()
        ZATTRIBUTE7 = source.readString()
        ZATTRIBUTE8 = source.readString()
        ZATTRIBUTE9 = source.readString()
        ZICON = source.readString()
        ZNAME = source.readString()
        ZNOTE = source.readString()
        // goneFlag travels as an int: 1 means true, and any other value read back, such as 0,
        // means false.
        goneFlag = 1 == source.readInt()
        splitAmount = source.readValue(Double::class.java.classLoader) as Double?
    }

    /**
     * Writes the three non-null ids with writeInt first, then the nullable numbers with
     * writeValue, then the strings, which writeString accepts even when null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(Z_PK)
        dest.writeInt(Z_ENT)
        dest.writeInt(Z_OPT)
        dest.writeValue(ZCATEGORYTYPE)
        dest.writeValue(ZISCHILD)
        dest.writeValue(ZREL_EXPENSESETTING)
        dest.writeValue(ZREL_INCOMESETTING)
        dest.writeValue(ZREL_SUPERCATEGORY)
        dest.writeValue(Z3_REL_SUPERCATEGORY)
        dest.writeString(ZATTRIBUTE0)
        dest.writeString(ZATTRIBUTE2)
        dest.writeString(ZATTRIBUTE1)
        dest.writeString(ZATTRIBUTE3)
        dest.writeString(ZATTRIBUTE4)
        dest.writeString(ZATTRIBUTE5)
        dest.writeString(ZATTRIBUTE6)
        dest.writeString(ZATTRIBUTE7)
        dest.writeString(ZATTRIBUTE8)
        dest.writeString(ZATTRIBUTE9)
        dest.writeString(ZICON)
        dest.writeString(ZNAME)
        dest.writeString(ZNOTE)
        dest.writeInt(if (goneFlag) 1 else 0)
        dest.writeValue(splitAmount)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZCB_CATEGORY> = object : Parcelable.Creator<ZCB_CATEGORY> {
            override fun createFromParcel(source: Parcel) = ZCB_CATEGORY(source)
            override fun newArray(size: Int) = arrayOfNulls<ZCB_CATEGORY>(size)
        }
    }
}
