/*
 * Sorts categories with the higher ZCATEGORYTYPE first, then within one type by totalIncome when
 * the type is 1, otherwise by totalExpense, largest first.
 */
package com.velrevio.checkbookwiz.ckutils

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY

internal object CategoryComparator : Comparator<ZCB_CATEGORY> {

    override fun compare(category: ZCB_CATEGORY, t1: ZCB_CATEGORY): Int {
        val type = category.ZCATEGORYTYPE
        val categoryType1 = t1.ZCATEGORYTYPE
        return if (type == categoryType1){
            var c  = if (categoryType1 == 1) {
                category.totalIncome - t1.totalIncome
            }else{
                category.totalExpense - t1.totalExpense
            }
            (-c).toInt()
        }else{
            // Types 0 and 1 give 1 - 0 = 1, which places the type-1 category first; a null type
            // here throws.
            categoryType1!! - type!!
        }

    }
}
