/*
 * Orders payees by totalExpense when type is 0, otherwise by totalIncome, largest first, using the
 * negated difference truncated to Int.
 */
package com.velrevio.checkbookwiz.ckutils

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE

internal class PayeeTotalComparator(private val type: Int) : Comparator<ZCB_PAYEE> {

    override fun compare(payee: ZCB_PAYEE, t1: ZCB_PAYEE): Int {
        val c = if (type == 0) {
            payee.totalExpense - t1.totalExpense
        }else {
            payee.totalIncome - t1.totalIncome
        }
        return (-c).toInt()
    }
}
