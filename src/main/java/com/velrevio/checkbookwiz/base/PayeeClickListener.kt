/*
 * Callback contract for reacting to a tapped payee and its list position.
 */
package com.velrevio.checkbookwiz.base

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE

interface PayeeClickListener {
    fun onClick(zcbPayee: ZCB_PAYEE, position: Int)
}
