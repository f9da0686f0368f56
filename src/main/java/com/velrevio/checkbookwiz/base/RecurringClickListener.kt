/*
 * Callback contract for reacting to a tapped recurring entry and its position.
 */
package com.velrevio.checkbookwiz.base

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING

interface RecurringClickListener {
    fun onClick(zcbRecurring: ZCB_RECURRING, position: Int)
}
