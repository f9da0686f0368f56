/*
 * Draws two stacked charts from a list of AccountTransactionEntity: income and expense bars in the
 * lower half of the plot area and a balance line in the upper half, with date labels in a 70-pixel
 * strip beneath. setData stores the list and runs getXYValue, which fills the five tick values for
 * each half and the per-interval steps and minimums that onDraw then reads. onDraw sizes the
 * halves, then draws the striped bands and axes, the bars, the line, and finally the y labels over
 * a white left margin. The paints are shared across the draw methods, and drawBarData,
 * drawLineData and drawYText set back the paint colors they change for the next pass.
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
import android.view.View

import com.velrevio.checkbookwiz.base.getDrawTextWH
import com.velrevio.checkbookwiz.base.javaToIosTime
import com.velrevio.checkbookwiz.base.toOneDecimal
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

/**
 * setData must be called before the first draw, since the draw methods read the lateinit dataList.
 */
class AccountsBalanceChart : View {

    var linePaint = Paint()
    var textPaint = TextPaint()
    var spacePaint = Paint()
    lateinit var dataList: ArrayList<AccountTransactionEntity>
    var mHeight = 0f
    var mLineChartHeight = 0f
    var mWidth = 0f
    var firstX = 0f
    var endX = 0f
    var moveX = 0f
    var ySpaceAverage = 0f
    var currentData = System.currentTimeMillis().javaToIosTime()
    var marginStart = 0f
    var maxText = "000000"

    var minBarAmount = 0.0
    var minLineBalance = 0.0
    var barAvg = 0.0  //每一份区间上的值
    var lineAvg = 0.0  //每一份折线区间上的值

    /**
     * Five tick values, bottom to top, for the bar half; yLineValueList holds the same for the
     * line half, and both stay empty until getXYValue succeeds.
     */
    var yValueList: ArrayList<Double> = ArrayList<Double>()
    var yLineValueList: ArrayList<Double> = ArrayList<Double>()
    var xValueList = arrayListOf<String>()

    init {
        linePaint.apply {
            isAntiAlias = true
            strokeWidth = 2f
            color = Color.parseColor("#CCD0D2")
        }
        textPaint.apply {
            isAntiAlias = true
            textSize = 25f
            color = Color.parseColor("#393939")
        }
        // The left margin is the drawn width of maxText in textPaint; the y axis and every band
        // start at this x.
        marginStart = SystemUtil.getDrawTextWH(textPaint, maxText)[0].toFloat()
        spacePaint.apply {
            isAntiAlias = true
            color = Color.parseColor("#EAEAEA")
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Any exception from getXYValue is swallowed. An empty list makes maxBy return null, so the !!
     * throws just after the three lists are cleared; they stay empty and onDraw draws no bands or
     * labels.
     */
    fun setData(dataList: ArrayList<AccountTransactionEntity>) {
        this.dataList = dataList
        try {
            getXYValue()
        } catch (e: Exception) {
        }
        invalidate()
    }

    private fun getXYValue() {
        yValueList.clear()
        yLineValueList.clear()
        xValueList.clear()
        // One scale serves both bar colors, so the top comes from the larger of the greatest
        // expense and greatest income, and the bottom from the smaller of the two least values.
        var maxExpense = dataList.maxBy { it.expense }!!.expense
        val maxIncome = dataList.maxBy { it.income }!!.income
        if (!(maxExpense > maxIncome)) maxExpense = maxIncome

        var minExpense = dataList.minBy { it.expense }!!.expense
        val minIncome = dataList.minBy { it.income }!!.income

        minExpense = if (minExpense < minIncome) minExpense else minIncome
        // A flat range is widened by half the minimum, so all values 100 give 100 to 150; if every
        // value is 0 the range stays 0.
        if (maxExpense == minExpense) {
            maxExpense += BigDecimalUtils.div(minExpense, 2.0)
        }

        //        最大值最小值差值的不等分化
        val diffMaxMin = (maxExpense - minExpense)/4

        // Pads the top by a quarter of the range. The bottom is min minus that quarter when min
        // exceeds it, 0 when min is under 10, else half of min: for min 20 and max 100 the quarter
        // is 20, 20 > 20 fails and 20 is not under 10, so the bottom is 10 and the top 120.
        val maxValue = maxExpense + diffMaxMin  //加上一个除尽数后的值
        val minValue = if (minExpense > diffMaxMin) {
            (minExpense-diffMaxMin)
        } else if (minExpense < 10) {
            0.0
        } else {
            BigDecimalUtils.div(minExpense, 2.0).toOneDecimal().toDouble()
        }

        // 围绕最大最小值设置固定分数的分割线
        val maxDivideOneDecimal = maxValue.toOneDecimal().toDouble()
        val minDivideOneDecimal = minValue.toOneDecimal().toDouble()
        // Splits the padded range into four equal steps, giving five ticks; in the example above,
        // before toOneDecimal, (120 - 10)/4 = 27.5 and the ticks are 10, 37.5, 65, 92.5, 120.
        barAvg = ((maxDivideOneDecimal - minDivideOneDecimal)/4).toOneDecimal().toDouble()

        for (i in 0..4) {
            val yValue = BigDecimalUtils.mul(barAvg, i)
            yValueList.add(yValue + minDivideOneDecimal)
        }
        for (i in dataList) {
            xValueList.add(i.date)
        }

        // line
        var maxBalance = dataList.maxBy { it.balance }!!.balance
        val minBalance = dataList.minBy { it.balance }!!.balance
        // Unlike the bars, a flat balance is widened by half the maximum, so a constant 200 gives
        // 200 to 300; a constant 0 stays flat.
        if (maxBalance == minBalance) {
            maxBalance += BigDecimalUtils.div(maxBalance, 2.0)
        }

        val maxBalanceDivide = (maxBalance-minBalance)/4
        val maxBalanceOneDecimal = (maxBalance + maxBalanceDivide).toOneDecimal().toDouble()
        // The bottom snaps to 0 only for a non-negative minimum below a quarter of the range;
        // otherwise it is the minimum less that quarter and may be negative. For balances 100 to
        // 1000 the quarter is 225, so before toOneDecimal the ticks run from 0 to 1225 in steps of
        // 306.25.
        val minBalanceOneDecimal = if (minBalance >= 0 && minBalance < maxBalanceDivide) {
            0.0
        } else {
            (minBalance - maxBalanceDivide).toOneDecimal().toDouble()
        }
        lineAvg = ((maxBalanceOneDecimal-minBalanceOneDecimal)/4).toOneDecimal().toDouble()
        for (i in 0..4) {
            val yValue = BigDecimalUtils.mul(lineAvg, i)
            yLineValueList.add(BigDecimalUtils.add(minBalanceOneDecimal, yValue))
        }
        // Kept as the baselines the draw methods subtract before scaling a value into pixels.
        minBarAmount = minDivideOneDecimal
        minLineBalance = minBalanceOneDecimal
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bottom 70 pixels hold the slanted date labels; the bar half spans mHeight/2 to
        // mHeight and the line half 0 to mHeight/2.
        mHeight = height.toFloat() - 70
        mLineChartHeight = mHeight / 2
        mWidth = width.toFloat()

        // Bands come first so bars and line are drawn over them, and labels last so their white
        // margin hides anything drawn left of marginStart.
        drawAxis(canvas!!)
        drawBarData(canvas)
        drawLineData(canvas)

        drawYText(canvas)
    }


    private fun drawAxis(canvas: Canvas) {
        canvas.drawLine(marginStart, 0f, marginStart, mHeight, linePaint)   //左Y轴

        // Each half is split into five bands of mHeight/10; the five ticks sit on the baseline and
        // the next four band edges, leaving the top band as headroom.
        ySpaceAverage = (mHeight - mHeight / 2) / 5
        spacePaint.strokeWidth = ySpaceAverage
        var isWhite = false
        // Bands alternate starting shaded at the baseline. isWhite carries on into the second
        // loop, so after five bands the line half starts unshaded and the stripes keep alternating
        // across the middle axis.
        for (i in yValueList.indices) {
            isWhite = !isWhite
            if (isWhite) {
                canvas.drawRect(RectF().apply { set(marginStart, mHeight - (i + 1) * ySpaceAverage, mWidth, mHeight - ySpaceAverage * i) }, spacePaint)
            }
        }
        canvas.drawLine(marginStart, mHeight, mWidth, mHeight, linePaint)  //下X轴
        // The middle axis is drawn thicker, and the stroke is put back to 2 for later lines.
        linePaint.strokeWidth = 5f
        canvas.drawLine(marginStart, mLineChartHeight, mWidth, mLineChartHeight, linePaint)  //中间X轴
        linePaint.strokeWidth = 2f
        for (i in yLineValueList.indices) {
            isWhite = !isWhite
            if (isWhite) {
                canvas.drawRect(RectF().apply {
                    set(marginStart,mLineChartHeight - (i + 1) * ySpaceAverage, mWidth, mLineChartHeight - ySpaceAverage * i)
                }, spacePaint)
            }
        }
    }

    // 绘制直方图
    private fun drawBarData(canvas: Canvas) {
        // The plot width is split into twelve slots, and a bar pair takes the last third of its
        // slot. For width 1000 and marginStart 60 a slot is 75, so entry 0 has left 110, income
        // 110 to 122.5 and expense 122.5 to 135, all shifted by moveX.
        val lenght = (width - marginStart - 40) / 12
        val halfLength = lenght.div(3).times(2)
        val barWidth = lenght - halfLength
        val centerX = marginStart + halfLength
        for (i in dataList.indices) {
            val item = dataList[i]
            val income = item.income
            val expense = item.expense

            val reduceIncome = BigDecimalUtils.sub(income, minBarAmount)
            val reduceExpense = BigDecimalUtils.sub(expense, minBarAmount)
            // Pixel height is the value less the baseline, in tick steps, times the band height,
            // so a value on the top tick rises four bands and a value at or below the baseline
            // gets no bar.
            val incomeDivide = BigDecimalUtils.div(reduceIncome, barAvg)
            val expenseDivide = BigDecimalUtils.div(reduceExpense, barAvg)
            val heightIncome = BigDecimalUtils.mul(ySpaceAverage , incomeDivide)
            val heightExpense = BigDecimalUtils.mul(ySpaceAverage , expenseDivide)
            val left = lenght * i + centerX - moveX
            if (heightIncome > 0) {
                spacePaint.color = Color.parseColor("#00C325")
                canvas.drawRect(RectF().apply { set(left, (mHeight - heightIncome).toFloat(), barWidth / 2 + left, mHeight) }, spacePaint)
            }
            if (heightExpense > 0) {
                spacePaint.color = Color.parseColor("#FD716D")
                canvas.drawRect(RectF().apply { set(barWidth / 2 + left, (mHeight - heightExpense).toFloat(), left + barWidth, mHeight) }, spacePaint)
            }
            // The date is written along a path from the view's bottom at the bar's left to mHeight
            // at its right edge, rising 70 pixels over one bar width.
            val path: Path = Path()
            path.moveTo(left, this@AccountsBalanceChart.height.toFloat())
            path.lineTo(left+barWidth, this@AccountsBalanceChart.mHeight)
            canvas.drawTextOnPath(item.date, path , 0f , 0f, textPaint)
        }
        // Restores the band color that drawAxis uses in the next frame.
        spacePaint.color = Color.parseColor("#EAEAEA")
    }

    // 绘制折线图
    private fun drawLineData(canvas: Canvas) {
        // Same slot geometry as drawBarData, so each point sits at the center of its bar pair,
        // where income meets expense.
        val lenght = (width - marginStart - 40) / 12
        val halfLength = lenght.div(3).times(2)
        val barWidth = lenght - halfLength
        val centerX = marginStart + halfLength


        val path = Path()
        linePaint.apply {
            strokeWidth = 3f
            color = Color.parseColor("#4A5A99")
        }
        var startAddcircle = false
        for (i in dataList.indices) {
            val item = dataList[i]
            // Only entries with havedata get a point; the path moves to the first one and joins
            // later ones straight across any skipped entries.
            if (item.havedata) {
                val lineBalance = dataList[i].balance
                val reduceLineDalance = BigDecimalUtils.sub(lineBalance, minLineBalance)
                val lineDivide = BigDecimalUtils.div(reduceLineDalance, lineAvg)
                val height = BigDecimalUtils.mul(ySpaceAverage , lineDivide)
                val left = lenght * i + centerX - moveX
                if (startAddcircle == false) {
                    path.moveTo(barWidth/2+left, (mLineChartHeight - height).toFloat())
                    startAddcircle = true
                } else {
                    path.lineTo(barWidth/2+left, (mLineChartHeight - height).toFloat())
                }
                // Dots are filled with linePaint; stroke style is on only while the path is drawn
                // once after the last entry, then set back so the next frame's dots are filled.
                canvas.drawCircle(left+barWidth/2, (mLineChartHeight - height).toFloat(), 10f, linePaint)   //绘制折线图圆点
            }
            if (i == dataList.size-1){
                linePaint.style = Paint.Style.STROKE
                canvas.drawPath(path, linePaint)
                linePaint.style = Paint.Style.FILL
            }
        }
        // Puts linePaint back to the axis stroke and color that drawAxis uses next frame.
        linePaint.apply {
            strokeWidth = 2f
            color = Color.parseColor("#CCD0D2")
        }
    }

    private fun drawYText(canvas: Canvas) {
        spacePaint.color = Color.WHITE
        // The white strip over the margin covers anything shifted left of the y axis before the
        // labels are placed.
        canvas.drawRect(RectF().apply { set(0f, 0f, marginStart, height.toFloat()) }, spacePaint)
        for (i in yValueList.indices) {
            var text = yValueList[i].toString()
            // Values of a million or more are shown in millions with an m suffix and those above
            // 1000 in thousands with k; exactly 1000 keeps its plain form.
            text = if (Math.abs(yValueList[i]) >= 1000*1000){
                "${BigDecimalUtils.div(yValueList[i], 1000000.0, 1)}m"
            } else if (Math.abs(yValueList[i]) > 1000){
                "${BigDecimalUtils.div(yValueList[i], 1000.0, 1)}k"
            } else {
                "${yValueList[i]}"
            }
            val lenght = text.getDrawTextWH(textPaint)
            // Labels are right-aligned against the axis and vertically centered on tick i, taking
            // index 0 of getDrawTextWH as the width and index 1 as the height.
            canvas.drawText(text, marginStart - lenght[0], mHeight - ySpaceAverage * i + lenght[1] / 2, textPaint)
        }
        for (i in yLineValueList.indices) {
            var text = yLineValueList[i].toString()
            text = if (Math.abs(yLineValueList[i]) >= 1000*1000){
                "${BigDecimalUtils.div(yLineValueList[i], 1000000.0, 1)}m"
            } else if (Math.abs(yLineValueList[i]) > 1000){
                "${BigDecimalUtils.div(yLineValueList[i], 1000.0, 1)}k"
            } else {
                "${yLineValueList[i]}"
            }

            val lenght = text.getDrawTextWH(textPaint)
            // Line-half labels are placed the same way, measured up from the middle axis.
            canvas.drawText(text, marginStart - lenght[0], mLineChartHeight - ySpaceAverage * i + lenght[1] / 2, textPaint)
        }
        spacePaint.color = Color.parseColor("#EAEAEA")
    }

}
