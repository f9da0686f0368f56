/*
 * Mutable record of a Double rate with its from and to strings.
 */
package com.velrevio.checkbookwiz.entity

data class ExchangeRate(
var exchangeRate:Double ,var  exchangeRateFrom:String,var   exchangeRateTo:String
)
