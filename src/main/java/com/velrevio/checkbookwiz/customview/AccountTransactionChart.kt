/*
 * Draws a horizontally scrollable two-part chart: paired income (green) and expense (red) bars per
 * entry in the lower half, a balance polyline in the upper half, and slanted date labels in a 70
 * px strip at the bottom. setData builds two five-tick scales and invalidates: yValueList, barAvg
 * and minBarAmount for the bars, and yLineValueList, lineAvg and minLineBalance for the line.
 * onDraw then draws stripes, bars, line and Y labels. drawAxis must run first because it sets
 * ySpaceAverage, which every later step uses to turn amounts into pixel heights. Touch drags
 * update moveX, which shifts each entry's x on the next draw.
 */
package com.velrevio.checkbookwiz.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.velrevio.checkbookwiz.base.getDrawTextWH
import com.velrevio.checkbookwiz.base.toOneDecimal
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

import java.util.Collections
import kotlin.math.abs

class AccountTransactionChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Bottom of the bar area: the view height minus 70 px kept for date labels, recomputed on each
     * onDraw.
     */
    var mHeight = 0F
    /**
     * Baseline of the balance chart. Bar bands lie between it and mHeight, and line bands between
     * 0 and it.
     */
    var mLineChartHeight = 0F
    var mWidth = 0F
    /**
     * Set in drawAxis to mHeight/10, so five bands fill each half; e.g. a view height of 570 gives
     * mHeight 500 and bands of 50 px.
     */
    var ySpaceAverage = 0F  //y轴间隔
    var barAvg = 0.0  //方块对应y轴平均刻度值
    var lineAvg = 0.0  //折线对应y轴平均刻度值
    /**
     * Horizontal scroll offset in px, subtracted from every entry's x and maintained by
     * onTouchEvent.
     */
    var moveX = 0F
    /**
     * X of the previous touch point; each move event scrolls by the difference from it.
     */
    var firstX = 0F
    var endX = 0F
    /**
     * Lowest bar tick. Bar heights are measured from this value, so an amount equal to it draws no
     * bar.
     */
    var minBarAmount = 0.0  //条形图最低值
    /**
     * Set by getBalanceList to the smallest line tick after sorting; point heights are measured
     * from here.
     */
    var minLineBalance = 0.0  //折线图最低值

    //画笔
    var linePaint = Paint()
    var textPaint = TextPaint()
    var spacePaint = Paint()

    //Y轴文字宽度参照文本
    var maxText = "000000"

    //数据列表
    var dataList = ArrayList<AccountTransactionEntity>()
    /**
     * Five bar-scale ticks, index 0 at the bottom; empty until setData succeeds.
     */
    var yValueList = ArrayList<Double>()
    var yLineValueList = ArrayList<Double>()
    var xValueList = ArrayList<String>()

    /**
     * X of the Y axis. Everything left of it is painted over in white by drawYText.
     */
    var marginStart = 0F

    init {
        linePaint.apply {
            isAntiAlias = true
            strokeWidth = 2F
            color = Color.parseColor("#CCD0D2")
        }

        textPaint.apply {
            isAntiAlias = true
            textSize = 25F
            color = Color.parseColor("#393939")
        }

        // Measures maxText with textPaint, so textPaint's size must be set before this line.
        marginStart = SystemUtil.getDrawTextWH(textPaint, maxText)[0].toFloat()

        spacePaint.apply {
            isAntiAlias = true
            color = Color.parseColor("#EAEAEA")
        }
    }

    /**
     * Replaces the list by reference and recomputes both scales. An empty list makes maxBy return
     * null, and the thrown exception is swallowed here. Because the tick lists were cleared first,
     * drawing then falls back to placeholder labels.
     */
    fun setData(dataList: ArrayList<AccountTransactionEntity>) {
        this.dataList = dataList
        try {
            getXYValue()
        } catch (e: Exception) {
        }
        invalidate()
    }

    //计算Y轴所需要的参数
    private fun getXYValue() {
        // Builds the bar scale from the combined range of income and expense: pad the top by a
        // quarter of the span, lower the bottom, then split into four steps. Example: amounts
        // 200..1000 give gap 800, extra 200 and top 1200. 200 is not above 200 and is at least 10,
        // so the bottom becomes 100, giving barAvg 275 and ticks 100, 375, 650, 925, 1200.
        yValueList.clear()
        yLineValueList.clear()
        xValueList.clear()

        var maxBarValue =
            dataList.maxBy { it.expense }?.expense ?: throw NullPointerException()
        maxBarValue = if (maxBarValue > dataList.maxBy { it.income }!!.income) {
            maxBarValue
        } else {
            dataList.maxBy { it.income }?.income ?: throw NullPointerException()
        }

        val minBarValue =
            dataList.minBy { it.expense }?.expense ?: throw NullPointerException()
        var minShowAmount = dataList.minBy { it.income }?.income ?: throw NullPointerException()
        minShowAmount = if (minBarValue < minShowAmount) {
            minBarValue
        } else {
            dataList.minBy { it.income }?.income
        }!!

        // With a single distinct amount the span would be zero; raising the top by half of it
        // gives the scale height when that amount is non-zero.
        if (maxBarValue == minShowAmount) {
            maxBarValue += BigDecimalUtils.div(minShowAmount, 2.0)
        }

        val gap = maxBarValue - minShowAmount
        val extra = gap / 4

        maxBarValue += extra

        // The bottom drops by extra only if it stays positive. Otherwise it goes to 0 for amounts
        // under 10, or to half the amount.
        minShowAmount = if (minShowAmount > extra) {
            minShowAmount - extra
        } else {
            if (minShowAmount < 10) {
                0.0
            } else {
                BigDecimalUtils.div(minShowAmount, 2.0).toOneDecimal().toDouble()
            }
        }

        val maxShowAmount = maxBarValue.toDouble().toOneDecimal().toDouble()
        minShowAmount = minShowAmount.toDouble().toOneDecimal().toDouble()

        barAvg = ((maxShowAmount - minShowAmount) / 4).toOneDecimal().toDouble()

        for (index in 0..4) {
            yValueList.add(BigDecimalUtils.add(minShowAmount, BigDecimalUtils.mul(barAvg, index)))
        }

        for (data in dataList) {
            xValueList.add(data.date)
        }

        // Fills yLineValueList, lineAvg and minLineBalance for the balance chart.
        setBalanceList()
        minBarAmount = minShowAmount
    }

    /**
     * Retries getBalanceList with a larger multiple until the five abbreviated labels are
     * distinct. Example: balances 1000..1040 give ticks 990, 1005, 1020, 1035, 1050 at multiple 1.
     * Since 1020 and 1035 shorten to the same one-place thousands label, it recurses with wider
     * padding.
     */
    private fun setBalanceList(multiple: Int = 1) {
        val list = getBalanceList(multiple)
        val simpleList = list.distinct()
        try {
            val zeroList = ArrayList<String>()
            for (item in list) {
                if (item.toDouble() == 0.0) zeroList.add(item)
            }
            if (zeroList.size == list.size) return
        } catch (e: Exception) {
        }
        val realList = simpleList.size
        if (realList < list.size) {
            setBalanceList(multiple + 1)
        }
    }

    //获取折线图数据
    private fun getBalanceList(multiple: Int = 1): ArrayList<String> {
        // Uses the bar scale's padding scheme on balance, with extra scaled by multiple. The
        // bottom is clamped to 0 only when balances are non-negative and below extra, so negative
        // balances keep padding below. Returns the ticks as display labels.
        yLineValueList.clear()
        var maxLineBalance =
            dataList.maxBy { it.balance }?.balance ?: throw NullPointerException()
        var minLineBalance =
            dataList.minBy { it.balance }?.balance ?: throw NullPointerException()

        // When all balances are equal, half the balance is added to the top. For a negative
        // balance this moves the top below the bottom, making gap, extra and lineAvg negative and
        // the ticks descending.
        if (maxLineBalance == minLineBalance) {
            maxLineBalance += BigDecimalUtils.div(maxLineBalance, 2.0).toDouble()
        }

        val gap = maxLineBalance - minLineBalance
        val extra = multiple * (gap / 4)

        maxLineBalance += extra

        minLineBalance = if (minLineBalance >= 0 && minLineBalance < extra) {
            0.0
        } else {
            minLineBalance - extra
        }

        maxLineBalance = maxLineBalance.toOneDecimal().toDouble()
        minLineBalance = minLineBalance.toOneDecimal().toDouble()

        lineAvg = ((maxLineBalance - minLineBalance) / 4).toOneDecimal().toDouble()

        for (index in 0..4) {
            yLineValueList.add(BigDecimalUtils.add(minLineBalance, BigDecimalUtils.mul(lineAvg, index)))
        }

        // Sorting restores ascending ticks in that negative case, so labels run bottom to top and
        // the minLineBalance field takes the real lowest tick.
        Collections.sort(yLineValueList)
        val min = yLineValueList.min() ?: throw NullPointerException()
        val max = yLineValueList.max() ?: throw NullPointerException()
        this.minLineBalance = min

        val stringList = ArrayList<String>()
        for (item in yLineValueList) {
            var shortItem = item.toString()

            // Values of at least one million are divided by a million and end in m; those above
            // 1000 are divided by 1000 and end in k. Exactly 1000 stays unabbreviated.
            if (abs(item) >= 1000000) {
                shortItem = "${BigDecimalUtils.div(item, 1000000.0, 1)}m"
            } else {
                if (abs(item) > 1000) {
                    shortItem = "${BigDecimalUtils.div(item, 1000.0, 1)}k"
                }
            }

            stringList.add(shortItem)
        }
        return stringList
    }

    /**
     * Recomputes the layout from the current size on every draw, then draws in a fixed order.
     * Stripes go first as background and bars and line over them. Y labels come last so their
     * white strip hides content scrolled left of the axis.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mHeight = height.toFloat() - 70
        mLineChartHeight = mHeight / 2
        mWidth = width.toFloat()

        if (canvas == null) {
            throw NullPointerException()
        }
        drawAxis(canvas)
        drawBarData(canvas)
        drawLineData(canvas)
        drawYText(canvas)
    }

    private fun drawAxis(canvas: Canvas) {
        //y坐标
        canvas.drawLine(marginStart, 0f, marginStart, mHeight, linePaint)
        //间隔背景
        ySpaceAverage = (mHeight - (mHeight / 2)) / 5
        // The band height computed above equals mHeight/10, so five bands span from mHeight up to
        // mLineChartHeight.
        spacePaint.strokeWidth = ySpaceAverage
        // isDraw toggles per band and carries into the second loop. Each loop runs five times, so
        // the bar half shades bands 0, 2 and 4 and the line half bands 1 and 3.
        var isDraw = false
        if (yValueList.size == 0) {
            for (i in 0..4) {
                isDraw = !isDraw
                if (isDraw) {
                    val rect = RectF()
                    rect.set(
                        marginStart, mHeight - (i + 1) * ySpaceAverage,
                        mWidth, mHeight - ySpaceAverage * i
                    )
                    canvas.drawRect(rect, spacePaint)
                }
            }
        } else {
            for (i in yValueList.indices) {
                isDraw = !isDraw
                if (isDraw) {
                    val rect = RectF()
                    rect.set(
                        marginStart, mHeight - (i + 1) * ySpaceAverage,
                        mWidth, mHeight - ySpaceAverage * i
                    )
                    canvas.drawRect(rect, spacePaint)
                }
            }
        }
        // Bar bottom axis and line-chart baseline, drawn over the stripes.
        canvas.drawLine(marginStart, mHeight, mWidth, mHeight, linePaint)
        canvas.drawLine(
            marginStart,
            mLineChartHeight,
            mWidth,
            mLineChartHeight,
            linePaint
        )

        if (yLineValueList.size == 0) {
            for (i in 0..4) {
                isDraw = !isDraw
                if (isDraw) {
                    val rect = RectF()
                    rect.set(
                        marginStart, mLineChartHeight - (i + 1) * ySpaceAverage,
                        mWidth, mLineChartHeight - ySpaceAverage * i
                    )
                    canvas.drawRect(rect, spacePaint)
                }
            }
        } else {
            for (i in yLineValueList.indices) {
                isDraw = !isDraw
                if (isDraw) {
                    val rect = RectF()
                    rect.set(
                        marginStart, mLineChartHeight - (i + 1) * ySpaceAverage,
                        mWidth, mLineChartHeight - ySpaceAverage * i
                    )
                    canvas.drawRect(rect, spacePaint)
                }
            }
        }
    }

    private fun drawBarData(canvas: Canvas) {
        // Each entry takes a 100 px slot starting 50 px right of the axis, minus moveX: the income
        // bar fills the first 25 px and the expense bar the next 25. Height is (amount -
        // minBarAmount) / barAvg bands; on the 100..1200 scale with 50 px bands, income 650 gives
        // 2 bands, 100 px.
        var left = marginStart + 50

        for (i in dataList.indices) {
            val data = dataList[i]
            //收入
            val income = data.income
            //支出
            val expense = data.expense
            //差额（负数当0处理）
            val amountIn = BigDecimalUtils.sub(income, minBarAmount)
            val amountOut = BigDecimalUtils.sub(expense, minBarAmount)
            //占用平均刻度倍数
            val multipleIn = BigDecimalUtils.div(amountIn, barAvg)
            val multipleOut = BigDecimalUtils.div(amountOut, barAvg)
            //占用高度
            val heightIn = BigDecimalUtils.mul(ySpaceAverage, multipleIn)
            val heightOut = BigDecimalUtils.mul(ySpaceAverage, multipleOut)
            val actualLeft = left + i * 100 - moveX

            // Amounts at or below the bottom tick give no positive height and are skipped.
            if (heightIn > 0) {
                spacePaint.color = Color.parseColor("#00C325")
                val rect = RectF()
                rect.set(
                    actualLeft,
                    (mHeight - heightIn).toFloat(),
                    actualLeft + 25,
                    mHeight
                )
                canvas.drawRect(rect, spacePaint)
            }

            if (heightOut > 0) {
                spacePaint.color = Color.parseColor("#FD716D")
                val rect = RectF()
                rect.set(
                    actualLeft + 25,
                    (mHeight - heightOut).toFloat(),
                    actualLeft + 50,
                    mHeight
                )
                canvas.drawRect(rect, spacePaint)
            }

            //时间绘制
            val path = Path()
            // The date runs along a slant from the view's bottom edge at the slot's left up to
            // mHeight, 50 px to the right.
            path.moveTo(actualLeft, height.toFloat())
            path.lineTo(actualLeft + 50, mHeight)
            canvas.drawTextOnPath(data.date, path, 0f, 0f, textPaint)
        }

        // Restores the stripe colour for the next drawAxis.
        spacePaint.color = Color.parseColor("#EAEAEA")
    }

    private fun drawLineData(canvas: Canvas) {
        // Each point sits at actualLeft + 25, the border between that entry's two bars, and
        // (balance - minLineBalance) / lineAvg bands above mLineChartHeight. abs keeps it above
        // the baseline when lineAvg is negative. The local height inside the loop shadows the
        // view's height.
        val left = marginStart + 50

        //折线路径
        val path = Path()

        //折线画笔
        linePaint.strokeWidth = 3F
        linePaint.color = Color.parseColor("#4A5A99")


        for (i in dataList.indices) {
            val data = dataList[i]
            //余额
            val balance = data.balance
            //差额
            val amount = BigDecimalUtils.sub(balance, minLineBalance)
            //占用平均刻度倍数
            val multiple = BigDecimalUtils.div(amount, lineAvg)
            //占用高度
            val height = BigDecimalUtils.mul(ySpaceAverage, multiple)

            val actualLeft = left + i * 100 - moveX

            if (i == 0) {
                path.moveTo(actualLeft + 25, (mLineChartHeight - abs(height)).toFloat())
            } else {
                path.lineTo(actualLeft + 25, (mLineChartHeight - abs(height)).toFloat())
            }
            // Circles use the fill style linePaint has outside the temporary switch below.
            canvas.drawCircle(
                actualLeft + 25,
                (mLineChartHeight - abs(height)).toFloat(), 10f, linePaint
            )

            // The path is stroked once, after the last point, with STROKE set only for that call
            // so it is not filled.
            if (i == dataList.size - 1) {
                linePaint.style = Paint.Style.STROKE
                canvas.drawPath(path, linePaint)
                linePaint.style = Paint.Style.FILL
            }
        }

        // Restores the axis paint, which drawAxis uses on the next draw.
        linePaint.strokeWidth = 2F
        linePaint.color = Color.parseColor("#CCD0D2")
    }

    private fun drawYText(canvas: Canvas) {
        // This white strip over the label column hides bars and points scrolled left past the
        // axis.
        spacePaint.color = Color.WHITE
        canvas.drawRect(RectF(0f, 0f, marginStart, height.toFloat()), spacePaint)

        // Without data, placeholder 0.0 labels are drawn at the five tick heights of both halves.
        if (dataList.size == 0) {
            for (i in 0..4) {
                val showText = "0.0"
                val wh = getDrawTextWH(showText, textPaint)
                // Labels end 5 px left of the axis, offset by the first value from getDrawTextWH,
                // and shift down by half the second so they sit on the tick.
                canvas.drawText(
                    showText,
                    marginStart - wh[0] - 5,
                    mHeight - ySpaceAverage * i + (wh[1] / 2),
                    textPaint
                )
            }

            for (i in 0..4) {
                val showText = "0.0"
                val wh = getDrawTextWH(showText, textPaint)
                canvas.drawText(
                    showText,
                    marginStart - wh[0] - 5,
                    mLineChartHeight - ySpaceAverage * i + (wh[1] / 2),
                    textPaint
                )
            }
        } else {
            // Uses the same abbreviation as getBalanceList, for the bar ticks here and for the
            // line ticks below.
            for (i in yValueList.indices) {
                val item = yValueList[i]
                var shortItem = item.toString()

                if (abs(item) >= 1000000) {
                    shortItem = "${BigDecimalUtils.div(item, 1000000.0, 1)}m"
                } else {
                    if (abs(item) > 1000) {
                        shortItem = "${BigDecimalUtils.div(item, 1000.0, 1)}k"
                    }
                }

                val wh = getDrawTextWH(shortItem, textPaint)
                canvas.drawText(
                    shortItem,
                    marginStart - wh[0] - 5,
                    mHeight - ySpaceAverage * i + (wh[1] / 2),
                    textPaint
                )
            }

            for (i in yLineValueList.indices) {
                val item = yLineValueList[i]
                var shortItem = item.toString()

                if (abs(item) >= 1000000) {
                    shortItem = "${BigDecimalUtils.div(item, 1000000.0, 1)}m"
                } else {
                    if (abs(item) > 1000) {
                        shortItem = "${BigDecimalUtils.div(item, 1000.0, 1)}k"
                    }
                }

                val wh = getDrawTextWH(shortItem, textPaint)
                canvas.drawText(
                    shortItem,
                    marginStart - wh[0] - 5,
                    mLineChartHeight - ySpaceAverage * i + (wh[1] / 2),
                    textPaint
                )
            }
        }

        spacePaint.color = Color.parseColor("#EAEAEA")
    }

    /**
     * Returning true for every event keeps move events arriving after ACTION_DOWN, which records
     * firstX.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            throw NullPointerException()
        }
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                endX = event.x
                // Dragging left makes moveDis positive and scrolls forward. firstX then moves to
                // the new point, so each event adds only its own step.
                val moveDis = firstX - endX
                moveX += moveDis
                // Clamps are applied in order: not below 0, then not past size*150 - mWidth, then
                // not past size*100 - mWidth/2. E.g. 20 entries on a 1000 px view give caps of
                // 2000 then 1500, so scrolling stops at 1500.
                if (moveX < 0) moveX = 0F
                if (moveX > dataList.size * 150 - mWidth) {
                    moveX = dataList.size * 150 - mWidth
                }
                if (moveX > dataList.size * 100 - mWidth / 2) {
                    moveX = dataList.size * 100 - mWidth / 2
                }
                // When all slots fit on screen, the offset is reset to 0 and no redraw is
                // requested. This also clears a negative value the caps above can leave, e.g. 3
                // entries on a 1000 px view cap at -550.
                if (dataList.size * 150 + marginStart < mWidth) {
                    moveX = 0F
                } else {
                    invalidate()
                }
                firstX = endX
            }

            MotionEvent.ACTION_DOWN -> {
                firstX = event.x
            }
        }
        return true
    }
}
