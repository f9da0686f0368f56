/*
 * Mutable record with type, name, visibleFlag, selectFlag and zpk; equality compares all five.
 */
package com.velrevio.checkbookwiz.entity

data class CategoryNameEntity(
var type:Int, var name:String,var visibleFlag:Boolean,var selectFlag:Boolean, var zpk :Int
)
