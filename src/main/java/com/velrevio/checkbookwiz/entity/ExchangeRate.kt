package com.velrevio.checkbookwiz.entity

/**
 * Equality compares the rate and both From/To strings; all fields are mutable.
 */
data class ExchangeRate(
var ExchangeRate:Double ,var  ExchangeRateFrom:String,var   ExchangeRateTo:String
)
