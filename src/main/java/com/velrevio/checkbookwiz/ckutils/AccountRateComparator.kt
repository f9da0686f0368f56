/*
 * Orders accounts by rateExpense when type is 0, otherwise by rateIncome, highest first: rates 5
 * and 3 give c = 2, which is returned as -2.
 */
package com.velrevio.checkbookwiz.ckutils

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT

internal class AccountRateComparator(private val type: Int) : Comparator<ZCB_ACCOUNT> {

    override fun compare(payee: ZCB_ACCOUNT, t1: ZCB_ACCOUNT): Int {
        val c = if (type == 0) {
            payee.rateExpense - t1.rateExpense
        }else {
            payee.rateIncome - t1.rateIncome
        }
        return (-c).toInt()
    }
}
