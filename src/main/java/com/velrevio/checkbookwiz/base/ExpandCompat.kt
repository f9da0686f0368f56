/*
 * Each function here forwards to the extension function of the same name in this package, passing
 * its first argument as the receiver and returning that extension's result unchanged. Kotlin
 * compiles these top-level functions into static methods of a class named ExpandCompatKt, which is
 * how Java code reaches them. There is no @JvmOverloads on them, so Java callers never see the
 * default arguments and must pass every parameter.
 */
package com.velrevio.checkbookwiz.base

import android.content.Context
import android.graphics.Paint
import androidx.appcompat.widget.SearchView
import com.velrevio.checkbookwiz.utils.LogUtils

// Plain forms of the ExpandUtils extensions, with the receiver as the first argument.

fun LogShow(any: Any, msg: String) = LogUtils.d(any.LogTag(), msg)

/**
 * Returns whatever reportColorList holds when called, with no conversion.
 */
fun getReportColorList(): ArrayList<Int> = reportColorList

/**
 * iosToJavaTime and javaToIosTime here are a pair of opposite conversions, passed straight to the
 * Long extensions.
 */
fun iosToJavaTime(time: Long): Long = time.iosToJavaTime()

fun javaToIosTime(time: Long): Long = time.javaToIosTime()

fun loadColor(context: Context, id: Int): Int = context.loadColor(id)

/**
 * Kotlin callers may leave out size, which then becomes 2; Java callers must pass all three
 * arguments.
 */
fun getMoneyNumSize(num: Double, moneyUnit: String, size: Int = 2): String = num.getMoneyNumSize(moneyUnit, size)

fun getNumberStr(string: String, moneyUnit: String? = null): Double = string.getNumberStr(moneyUnit)

fun getDrawTextWH(string: String, paint: Paint): IntArray = string.getDrawTextWH(paint)

fun setCurrentTime(time: Long): Long = time.setCurrentTime()

/**
 * This overload also passes date to the extension, while the one above passes only time.
 */
fun setCurrentTime(time: Long, date: Long): Long = time.setCurrentTime(date)

fun setTextSize(searchView: SearchView, string: String, size: Float = 16f) = searchView.setTextSize(string, size)

fun toCardNum(string: String, textSize: Int = 4): String = string.toCardNum(textSize)

fun toEditString(num: Double): String = num.toEditString()

fun toNumSize(string: String, size: Int): String = string.toNumSize(size)

fun toPct(num: Double): String = num.toPct()

fun toYearDay(time: Long, context: Context): String = time.toYearDay(context)

fun toHourMinute(time: Long, context: Context): String = time.toHourMinute(context)

fun toMonthMaxDay(time: Long, month: Int): Int = time.toMonthMaxDay(month)

fun toStartTime(time: Long): Long = time.toStartTime()

fun toEndTime(time: Long): Long = time.toEndTime()

fun toMonthStart(time: Long): Long = time.toMonthStart()

fun toMonthEnd(time: Long): Long = time.toMonthEnd()

fun toYearStart(time: Long): Long = time.toYearStart()

fun toYearEnd(time: Long): Long = time.toYearEnd()

fun toTestTime(time: Long): String = time.toTestTime()
