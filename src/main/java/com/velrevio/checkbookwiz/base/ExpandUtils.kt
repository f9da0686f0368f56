/*
 * Extension helpers that turn epoch-millisecond Longs into formatted dates and into day, month and
 * year boundaries, format Double and Float values with fixed DecimalFormat rounding modes, parse
 * and group money strings, cycle report colors, size a SearchView hint and space out card numbers.
 * Each helper builds a fresh Calendar or formatter per call, so the only shared state is
 * reportColorList. Calendar and SimpleDateFormat use the default time zone and locale. Money
 * display runs getMoneyNumSize, then toNumSize, then setMonetaryNumber.
 */
package com.velrevio.checkbookwiz.base

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.utils.LogUtils
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.utils.dateutil.StorageTime

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern

import kotlin.math.abs

//报表使用的颜色列表
var reportColorList = arrayListOf(Color.rgb(255, 115, 101),
    Color.rgb(203, 89, 251), Color.rgb(81, 224, 98), Color.rgb(185, 212, 125), Color.rgb(255, 195, 125),
    Color.rgb(246, 204, 173), Color.rgb(182, 146, 255), Color.rgb(164, 251, 117), Color.rgb(134, 197, 255),
    Color.rgb(255, 152, 152), Color.rgb(49, 80, 203), Color.rgb(124, 240, 247), Color.rgb(255, 204, 28),
    Color.rgb(141, 222, 131), Color.rgb(250, 156, 205), Color.rgb(214, 190, 55), Color.rgb(122, 133, 200),
    Color.rgb(58, 255, 160), Color.rgb(253, 153, 98), Color.rgb(89, 192, 27))

/**
 * The tag is the receiver's runtime class name, so a subclass logs under its own name.
 */
fun Any.LogTag():String{
    return this.javaClass.name
}

fun Any.LogShow(msg:String){
    LogUtils.d(LogTag(),msg)
}

/**
 * SimpleDateFormat.format accepts the Long as a Number of epoch milliseconds and reads the day in
 * the default time zone.
 */
fun Long.toDay():Int{
    val formatter = SimpleDateFormat("dd")
    return Integer.parseInt(formatter.format(this))
}

fun Long.toYear():Int{
    val formatter = SimpleDateFormat("yyyy")
    return formatter.format(this).toInt()
}

fun Long.toYearDay(context: Context):String{
    val formatter = DateFormatUtils.getYeartoDay(context)
    return formatter.format(this)
}

//年月日的格式化
fun Long.toYearDayNoString(context: Context):String{
    return DateFormatUtils.getDayItemsimpleDateFormat(context).format(this)
}

fun Long.toDayString():String{
    val formatter = SimpleDateFormat("yyyy年MM月dd日")
    return formatter.format(this)
}

/**
 * Day 1 is set along with the zero-based month so a receiver on the 31st cannot roll into the
 * following month; e.g. month 1 in 2024 gives 29.
 */
fun Long.toMonthMaxDay(month:Int):Int{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar.set(Calendar.MONTH,month)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.HOUR_OF_DAY,0)
    calendar.set(Calendar.MINUTE,0)
    calendar.set(Calendar.SECOND,1)
    calendar.set(Calendar.MILLISECOND,0)
    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
}

fun Long.toHourMinute(context: Context):String{
    val formatter = DateFormatUtils.getHourtoMinuites(context)
    return formatter.format(this)
}

/**
 * The start is 00:00:01.000 of the receiver's local day, not midnight; toMonthStart and
 * toYearStart follow the same convention.
 */
fun Long.toStartTime():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar.set(Calendar.HOUR_OF_DAY,0)
    calendar.set(Calendar.MINUTE,0)
    calendar.set(Calendar.SECOND,1)
    calendar.set(Calendar.MILLISECOND,0)
    return calendar.timeInMillis
}

/**
 * The end is 23:59:59.000, so the day's last 999 ms fall after this value.
 */
fun Long.toEndTime():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar.set(Calendar.HOUR_OF_DAY,23)
    calendar.set(Calendar.MINUTE,59)
    calendar.set(Calendar.SECOND,59)
    calendar.set(Calendar.MILLISECOND,0)
    return calendar.timeInMillis
}

fun Long.toMonthStart():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar.set(Calendar.DAY_OF_MONTH,1)
    calendar.set(Calendar.HOUR_OF_DAY,0)
    calendar.set(Calendar.MINUTE,0)
    calendar.set(Calendar.SECOND,1)
    calendar.set(Calendar.MILLISECOND,0)
    return calendar.timeInMillis
}

/**
 * The maximum is read before other fields change, so it is the receiver's month length, e.g. 30
 * for any April date.
 */
fun Long.toMonthEnd():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    calendar.set(Calendar.DAY_OF_MONTH, maxDay)
    calendar.set(Calendar.HOUR_OF_DAY,23)
    calendar.set(Calendar.MINUTE,59)
    calendar.set(Calendar.SECOND,59)
    calendar.set(Calendar.MILLISECOND,0)
    return calendar.timeInMillis
}

/**
 * Moving to January and reusing toMonthStart yields 1 January at 00:00:01.
 */
fun Long.toYearStart():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar.set(Calendar.MONTH,0)
    return calendar.timeInMillis.toMonthStart()
}

/**
 * Every day number fits in December, so toMonthEnd then gives 31 December at 23:59:59.
 */
fun Long.toYearEnd():Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    calendar.set(Calendar.MONTH, 11)
    return calendar.timeInMillis.toMonthEnd()
}

//测试使用
fun Long.toTestTime():String{
    val ft = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
    return ft.format(this)
}

/**
 * StorageTime.getTime converts a stored time to Java milliseconds; javaToIosTime uses getSaveTime
 * for the other direction.
 */
fun Long.iosToJavaTime():Long{
    return StorageTime.getTime(this)
}

fun Long.javaToIosTime():Long{
    return StorageTime.getSaveTime(this)
}

//去掉货币单位及非数字字符后转为Double，失败返回0
fun String.getNumberStr(moneyUnit: String? = null):Double{
    if (TextUtils.isEmpty(this)){return 0.00}
    val str = if (moneyUnit==null) this else this.replace(moneyUnit,"")
    val regEx = "[^\\.\\-0-9]"
    val p = Pattern.compile(regEx)
    val m = p.matcher(str)
    return try{
        m.replaceAll("").trim().toDouble()
    }catch (e:Exception){
        0.00
    }
}

/**
 * Uses the theme-less Resources.getColor(int).
 */
fun Context.loadColor(id:Int):Int{
    return this.resources.getColor(id)
}

//返回文字绘制的宽和高
fun String.getDrawTextWH(paint: Paint):IntArray{
    val rect = Rect()
    paint.getTextBounds(this, 0, this.length, rect)
    return intArrayOf(rect.width(), rect.height())
}

/**
 * HALF_UP rounds 2.25 to "2.3".
 */
fun Double.toOneDecimal():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(this)
}

/**
 * The rounded text decides the form: 3.04 becomes "3.0" and then "3", while 3.06 stays "3.1".
 */
fun Double.toOneDecimalOrInt():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.HALF_UP
    val s = format.format(this)
    return if (s.toDouble() == s.toDouble().toInt().toDouble()) s.toDouble().toInt().toString() else format.format(this)
}

fun Double.toZeroDecimal():String{
    val format = DecimalFormat("0")
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(this)
}

/**
 * Uses the locale's default pattern, then strips grouping commas so the result carries no
 * separators.
 */
fun Double.toDecimalS():String{
    val format = DecimalFormat()
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(this).replace(",","")
}

fun Float.toOneDecimal():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(this)
}

/**
 * With DecimalFormat's default HALF_EVEN rounding, 5.001 gives "5.00", which equals the truncated
 * 5, so "5" is returned; 5.5 gives "5.50".
 */
fun Float.toFloatOrInt():String{
    val format = DecimalFormat("0.00")
    val s = format.format(this)
    return if (s.toFloat() == this.toInt().toFloat()) this.toInt().toString() else format.format(this)
}

fun Double.toDoubleOrInt():String{
    val format = DecimalFormat("0.00")
    val s = format.format(this)
    return if (s.toDouble() == this.toInt().toDouble()) this.toInt().toString() else format.format(this)
}

/**
 * UP rounds away from zero: 1.01 gives "1.1" and -1.01 gives "-1.1"; the DOWN variants truncate,
 * so 1.09 gives "1.0".
 */
fun Double.toOneUp():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.UP
    return format.format(this)
}

fun Float.toOneUp():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.UP
    return format.format(this)
}

fun Float.toOneDown():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.DOWN
    return format.format(this)
}

fun Double.toOneDown():String{
    val format = DecimalFormat("0.0")
    format.roundingMode = RoundingMode.DOWN
    return format.format(this)
}

/**
 * Any fraction raises the magnitude: 2.1 gives "3".
 */
fun Double.toIntUp():String{
    val format = DecimalFormat("0")
    format.roundingMode = RoundingMode.UP
    return format.format(this)
}

fun Double.toIntHALFUP():String{
    val format = DecimalFormat("0")
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(this)
}

fun Float.toIntUp():String{
    val format = DecimalFormat("0")
    format.roundingMode = RoundingMode.UP
    return format.format(this)
}

fun Float.toIntHALFUP():String{
    val format = DecimalFormat("0")
    format.roundingMode = RoundingMode.HALF_UP
    return format.format(this)
}

/**
 * 1.001 gives "1.01".
 */
fun Double.toTwoUp():String{
    val format = DecimalFormat("0.00")
    format.roundingMode = RoundingMode.UP
    return format.format(this)
}

fun Float.toTwoUp():String{
    val format = DecimalFormat("0.00")
    format.roundingMode = RoundingMode.UP
    return format.format(this)
}

//超出颜色列表长度时循环取色
fun getColorList(position:Int):Int{
    // Positions past the list wrap by modulo; with 20 colors, position 23 uses index 3.
    val index = if (position>=reportColorList.size) position % reportColorList.size else position
    return reportColorList[index]
}

fun getPosition(position:Int, size:Int):Int{
    return if (position>=size) position % size else position
}

//负数按0.00%显示
fun Double.toPct():String{
    val df = DecimalFormat("0.00%")
    return if (this>=0) df.format(this) else df.format(0.0)
}

//返回xxxx,xxxx.xx
 fun String.toNumSize(size:Int):String{
     // The sign is removed before grouping so setMonetaryNumber sees digits only, then put back:
     // "-1234.567" with size 2 gives "-1,234.57". Text BigDecimal cannot parse falls to the catch,
     // which returns zero at the given scale, e.g. "0.00".
     try {
         val bd = BigDecimal(this)
         val b = bd.setScale(size, BigDecimal.ROUND_HALF_UP)
         return if (b.toDouble()>=0){
             setMonetaryNumber(b.toString())
         }else{
             "-"+setMonetaryNumber(b.toString().replace("-",""))
         }
     }catch (e:Exception){
         return  BigDecimal(0.00).setScale(size, BigDecimal.ROUND_HALF_UP).toString()
     }
}


 /**
  * The absolute value is formatted so the minus sign goes before the unit: -5.0 with unit "$"
  * gives "- $5.00".
  */
 fun Double.getMoneyNumSize(moneyUnit:String, size:Int = 2):String{
     val num = abs(this).toString().toNumSize(size)
     return if (this<0) "- $moneyUnit$num" else "$moneyUnit$num"
}

/**
 * Whole values drop the fraction: 5.0 gives "5" and 5.25 gives "5.25".
 */
fun Double.toEditString():String{
    return if (this.toInt().toDouble() == this)this.toInt().toString() else this.toString()
}

/**
 * 为字符串的整数部分添加千分位
 */
  fun setMonetaryNumber(str:String):String{
    // Only the integer part before the first dot is grouped; the fraction is appended afterwards
    // unchanged.
    val sb = StringBuilder()
    val arr = str.split("\\.".toRegex()).toTypedArray()
    if (arr.size>1){
        sb.append(arr[0])
    }else{
        if (str.contains(".")){
            sb.append(arr[0])
        }else{
            sb.append(str)
        }
    }
    // Commas are inserted from the right in steps of three, so earlier positions do not shift. For
    // "1234567" the inserts land at 4 and then 1, giving "1,234,567".
    var index = sb.length
    while (index>0){
        if (index!=sb.length){
            sb.insert(index, ",")
        }
        index -= 3
    }

    if (arr.size>1){
        sb.append("."+arr[1])
    }else{
        // split drops a trailing empty piece, so "12." yields one element, and the dot is put back
        // here.
        if (str.contains(".")){
            sb.append(".")
        }
    }
    return sb.toString()
}

/**
 * Keeps the receiver's year, month and day but takes the time of day from the current clock.
 */
fun Long.setCurrentTime():Long{
    val date = System.currentTimeMillis()
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val dOW = calendar.get(Calendar.DAY_OF_MONTH)
    calendar.timeInMillis = date
    calendar.set(Calendar.YEAR,year)
    calendar.set(Calendar.MONTH,month)
    calendar.set(Calendar.DAY_OF_MONTH,dOW)
    return calendar.timeInMillis
}

/**
 * Same as above, but the time of day comes from date instead of the clock.
 */
fun Long.setCurrentTime(date:Long):Long{
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val dOW = calendar.get(Calendar.DAY_OF_MONTH)
    calendar.timeInMillis = date
    calendar.set(Calendar.YEAR,year)
    calendar.set(Calendar.MONTH,month)
    calendar.set(Calendar.DAY_OF_MONTH,dOW)
    return calendar.timeInMillis
}

//设置搜索框提示文字的大小
fun SearchView.setTextSize(string:String, size: Float=16f){
    val hint = SpannableString(string)
    // The hint span size is in dp because of the true flag, while TextView.textSize below is set
    // in sp.
    val sizeSpan = AbsoluteSizeSpan(size.toInt(),true)
    hint.setSpan(sizeSpan, 0, hint.length,
        android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    // search_src_text is the SearchView's inner query field, so both the typed text size and the
    // hint change.
    val textView = this.findViewById<TextView>(R.id.search_src_text)
    textView.textSize = size
    textView.hint = hint
}

/**
 * 4个字符进行加空
 */
fun String.toCardNum(textSize:Int = 4):String{
    // Existing spaces are removed, then full groups are peeled off while more than textSize
    // characters remain. The final 1 to textSize characters are appended after the loop:
    // "1234567890" gives "1234 5678 90". Input no longer than one group returns the receiver
    // unchanged, spaces included.
    var str = this.replace(" ","")
    val sb = StringBuilder()
    while (str.length>textSize){
        if (sb.isEmpty()){
            sb.append(str.substring(0, textSize))
        }else{
            sb.append(" "+str.substring(0, textSize))
        }
        str = str.substring(textSize,str.length)
    }
    return if (sb.isEmpty()) this else sb.append(" $str").toString()
}
