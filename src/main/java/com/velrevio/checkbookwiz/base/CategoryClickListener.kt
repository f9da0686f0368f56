/*
 * Callback contract for reacting to a tapped category and its list position.
 */
package com.velrevio.checkbookwiz.base

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY

interface CategoryClickListener {
    fun onClick(zcbCategory: ZCB_CATEGORY, position: Int)
}
