/*
 * Callback contract separating short and long taps on a list position.
 */
package com.velrevio.checkbookwiz.base

interface PositionClickListener {
    fun onClick(position: Int)
    fun onLongClick(position: Int)
}
