/*
 * Draws a grouped bar chart of income and expense per transaction entry, with date labels under
 * the bars and value labels on the left. setData stores the list and has getXYValue build a
 * seven-step value scale, then invalidates the view. onDraw draws the axes and shaded bands, then
 * the bars, then the value labels. getXYValue sets barAvg and minBarAmount, and drawAxis sets
 * ySpaceAverage; drawBarData reads all three, so drawAxis must run before it. setData must be
 * called before the first draw, because dataList is lateinit.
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
import com.velrevio.checkbookwiz.base.toOneDecimal
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import kotlin.math.abs

class CashFlowBarChart : View {

    private val linePaint = Paint()
    private val textPaint = TextPaint()
    private val spacePaint = Paint()
    /**
     * The measured width of this sample text becomes the left margin reserved for the value
     * labels.
     */
    private val maxText = "000000"

    private var mWidth = 0f
    private var mHeight = 0f
    private val yValueList = ArrayList<Double>()
    private val yLineValueList = ArrayList<Double>()
    private lateinit var dataList : ArrayList<AccountTransactionEntity>
    private val xValueList = ArrayList<String>()
    private var marginStart = 0f



    constructor(context: Context): this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)


    init {
        linePaint.isAntiAlias = true
        linePaint.strokeWidth = 2f
        linePaint.color = Color.parseColor("#CCD0D2")

        textPaint.isAntiAlias = true
        textPaint.textSize = 25f
        textPaint.color = Color.parseColor("#393939")
        marginStart = SystemUtil.getDrawTextWH(textPaint, maxText)[0].toFloat()


        spacePaint.isAntiAlias = true
        spacePaint.color = Color.parseColor("#EAEAEA")
    }

    fun setData(dataList:ArrayList<AccountTransactionEntity>){
        this.dataList = dataList
        // An empty list makes maxBy return null, so getXYValue throws here after it has cleared
        // the lists. The exception is swallowed, and the chart then draws no bars or labels.
        try {
            getXYValue()
        }catch (e: Exception){
        }
        invalidate()
    }

    var firstX = 0f
    private var moveX = 0f
    var endX = 0f
    private var ySpaceAverage = 0f
    private var barAvg = 0.0
    private var minBarAmount = 0.0

    private fun getXYValue() {

        yValueList.clear()
        yLineValueList.clear()
        xValueList.clear()

        val expenseY = dataList.maxBy { it.expense }?.expense
            ?: throw NullPointerException()
        val incomeY = dataList.maxBy { it.income }?.income
            ?: throw NullPointerException()

        var max = if (expenseY > incomeY) expenseY else incomeY


        val expenseMinY = dataList.minBy { it.expense }?.expense
            ?: throw NullPointerException()
        val incomeMinY = dataList.minBy { it.income }?.income
            ?: throw NullPointerException()

        val min = if(expenseMinY < incomeMinY) expenseMinY else incomeMinY

        // Widen the range when all values are equal
        if (max==min){
            // This keeps the range from being zero; for example, if every value is 200, max
            // becomes 300.
            max += BigDecimalUtils.div(min, 2.0)
        }

        // The range is padded by a sixth above and below. For example, with min 0 and max 600,
        // modelDiff is 100 and pushMax is 700. Because min is under 10, pushMin drops to 0, so
        // barAvg is 700/6 before toOneDecimal.
        val modelDiff = (max-min)/6

        val pushMax = (max+modelDiff)
        val pushMin = if ((min>modelDiff)) {
            min - modelDiff
        }else if (min<10){
            0.0
        }else{
            BigDecimalUtils.div(min, 2.0).toOneDecimal().toDouble()
        }

        val maxDouble = pushMax.toOneDecimal().toDouble()
        val minDouble = pushMin.toOneDecimal().toDouble()

        barAvg = ((maxDouble - minDouble)/6).toOneDecimal().toDouble()

        // Seven grid values, from minDouble up to minDouble plus six steps, one for each
        // horizontal row line.
        for (index in 0..6) {
            yValueList.add(BigDecimalUtils.mul(barAvg,index) + minDouble)
        }
        dataList.forEach {
            xValueList.add(it.date)
        }

        minBarAmount = minDouble
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bottom 70px is left for the slanted date labels.
        mHeight = height - 70f
        mWidth = width.toFloat()

        canvas ?: throw NullPointerException()


        drawAxis(canvas)
        drawBarData(canvas)
        drawYText(canvas)
    }

    private fun drawAxis(canvas: Canvas) {
        canvas.drawLine(marginStart,0f,marginStart,mHeight,linePaint)

        // Dividing by 6.5 rather than 6 leaves half a row of headroom above the top grid value at
        // row 6.
        ySpaceAverage = mHeight / 6.5f

        spacePaint.strokeWidth = ySpaceAverage
        // Shade every other row band
        yValueList.forEachIndexed { i, _ ->
            if (i % 2 == 1){
                canvas.drawRect(
                    RectF(
                        marginStart,
                        mHeight - ySpaceAverage * (i + 1),
                        mWidth,
                        mHeight - ySpaceAverage * i
                    ), spacePaint)
            }
        }

        canvas.drawLine(marginStart,mHeight,mWidth,mHeight,linePaint)
    }

    private fun drawBarData(canvas: Canvas){
        // Each entry gets a twelfth of the plot width, so entries past the twelfth run off the
        // right edge. For example, a 60px slot gives incomeWidth 40 and expenseWidth 20. The two
        // bars are then 10px each, side by side, and 40px of the slot is left as a gap.
        val width = ((this.width-marginStart-40) / 12 )
        val incomeWidth = width/3*2
        val expenseWidth = width - incomeWidth
        val startX = marginStart + incomeWidth

        dataList.forEachIndexed { index, accountTransactionEntity ->
            val incomeY = accountTransactionEntity.income
            val expenseY = accountTransactionEntity.expense
            val startIncomeX = startX + (width * index)- moveX


            //以最小值为起始值
            val pushIncome = BigDecimalUtils.sub(incomeY,minBarAmount)
            val pushExpense = BigDecimalUtils.sub(expenseY,minBarAmount)


            //放大比例
            val pushIncomeSTD = BigDecimalUtils.div(pushIncome,barAvg)
            val pushExpenseSTD = BigDecimalUtils.div(pushExpense,barAvg)

            //绘制柱子长度
            val pushIncomeDouble = BigDecimalUtils.mul(ySpaceAverage , pushIncomeSTD)
            val pushExpenseDouble = BigDecimalUtils.mul(ySpaceAverage , pushExpenseSTD)

            // A value at or below minBarAmount gives a height of zero or less, so no bar is drawn
            // for it.
            if (pushIncomeDouble > 0.0) {
                spacePaint.color = Color.parseColor("#00C325")
                canvas.drawRect(RectF(
                    startIncomeX,
                    (mHeight-pushIncomeDouble).toFloat(),
                    expenseWidth / 2 + startIncomeX, mHeight),spacePaint)
            }


            if (pushExpenseDouble > 0.0) {
                spacePaint.color = Color.parseColor("#FD716D")
                canvas.drawRect(RectF(
                    expenseWidth / 2 + startIncomeX,
                    (mHeight - pushExpenseDouble).toFloat(),
                    startIncomeX + expenseWidth, mHeight),spacePaint)
            }

            val path = Path()
            // The date follows a line rising from the view's bottom edge to the baseline, so it is
            // written diagonally under its bars.
            path.moveTo(startIncomeX,height.toFloat())
            path.lineTo(startIncomeX + expenseWidth,mHeight)
            canvas.drawTextOnPath(accountTransactionEntity.date,path,0f,0f,textPaint)
        }

        // spacePaint is shared with the band drawing, so its band colour is restored here.
        spacePaint.color = Color.parseColor("#EAEAEA")

    }


    private fun drawYText(canvas: Canvas){
        // This paints the margin strip white so nothing shows behind the labels.
        spacePaint.color = Color.WHITE
        canvas.drawRect(RectF(0f,0f, marginStart,height.toFloat()),spacePaint)
        yValueList.forEachIndexed { i, d ->
            var strYText:String = d.toString()

            // Values above 1000 are divided by 1000 and given a k suffix, and values of a million
            // or more are divided by a million and given an m suffix. A value of exactly 1000
            // keeps its plain Double text.
            if (abs(d)>= 1000000){
                strYText = BigDecimalUtils.div(d,1000000.0,1).toString() + "m"
            }else if (abs(d)>1000){
                strYText = BigDecimalUtils.div(d,1000.0,1).toString() + "k"
            }
            val yText = strYText.getDrawTextWH(textPaint)
            // Each label ends at the margin and is shifted down by half its height, to centre it
            // on row i's line.
            canvas.drawText(strYText, marginStart - yText[0], mHeight - i * ySpaceAverage + yText[1]/2 , textPaint)
        }
        spacePaint.color = Color.parseColor("#EAEAEA")
    }



}
