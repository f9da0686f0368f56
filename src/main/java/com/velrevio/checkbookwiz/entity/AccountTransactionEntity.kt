/*
 * Mutable record of income, expense and balance for a date; dateLong defaults to 0 and havedata to
 * false.
 */
package com.velrevio.checkbookwiz.entity

data class AccountTransactionEntity(
var date: String,var income: Double,var expense:Double,var balance : Double,var dateLong:Long = 0,var havedata:Boolean = false
)
