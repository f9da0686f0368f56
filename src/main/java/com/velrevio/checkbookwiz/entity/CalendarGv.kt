/*
 * Mutable record holding a Long date with color and dateType integers.
 */
package com.velrevio.checkbookwiz.entity

data class CalendarGv(
var date:Long,var color:Int,var dateType:Int
)
