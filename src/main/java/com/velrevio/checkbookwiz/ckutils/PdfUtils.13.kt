package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getPosition
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import kotlin.math.abs

class PdfUtils(private val mPaint: TextPaint, private val context: Context,
               private val exchangeRateList: ArrayList<ExchangeRate>,
               private val circlePaint: Paint, private val linePaint: Paint) {
    private val isDebug = false
    private val startX = if (isDebug) 15.0f else 0.0f
    private var pageHeight = 0.0f
    private val onePageHeight = if (isDebug) 1500f else 822.0f
    private val endX = if (isDebug) 581.0f else 573.0f

    private var tableNameList: ArrayList<String> = ArrayList()

    lateinit var pdfCanvas: Canvas

    private fun drawTable(typeNum: Int, stringList: ArrayList<String>, isTitle: Boolean) {
        // stringList must not hold more entries than getWidthList returns, or the index lookup
        // throws.
        val widthList = getWidthList(typeNum)
        val layoutList = ArrayList<StaticLayout>()
        var maxLineHeight = 0
        //lineHeight最大值  即该行hi高度
        stringList.indices.forEach { temp ->
            val layout = StaticLayout(stringList[temp], mPaint, widthList[temp].toInt(),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            if (layout.height > maxLineHeight) {
                maxLineHeight = layout.height
            }
            layoutList.add(layout)
        }
        //换页
        if (pageHeight + maxLineHeight > onePageHeight) {
            initCanvas()//初始化画纸
            drawTitle() //标题
            // This sets the text size and colors on the shared paints, and callers see them
            // changed afterwards.
            mPaint.textSize = 12f
            if (!isTitle) { //如果不是标题, 先画表格头
                drawTableTitle(typeNum)  //每一页的表格头
            }
        }
        //标题填充为白色, 表格填充为灰色
        if (isTitle) {
            circlePaint.color = Color.WHITE //填充的颜色
        } else {
            circlePaint.color = Color.parseColor("#EAEAEA")
        }
        //画背景矩形与格子间的竖线
        var initLineWidth = startX  //当前竖线的x坐标
        stringList.indices.forEach { temp ->
            if (temp == 0) {
                val rect = RectF(startX, 0.5f, endX, maxLineHeight.toFloat() + 0.5f)
                pdfCanvas.drawRect(rect, circlePaint)   //画矩形
            }
            initLineWidth += widthList[temp]
            if (temp != layoutList.size - 1) { //不画最后一根线(位置已经画过了)
                pdfCanvas.drawLine(initLineWidth, 0f, initLineWidth, maxLineHeight.toFloat(), linePaint)
            }
        }
        //绘画字
        if (isTitle) {
            mPaint.color = Color.parseColor("#4A5A99")  //标题文字
        } else {
            mPaint.color = Color.parseColor("#393939")
        }
        pdfCanvas.translate(startX, 0f)
        val maxLine = layoutList.maxBy { it.lineCount }?.lineCount ?: 1
        stringList.indices.forEach { temp ->
            val currentWidth = widthList[temp]
            var needTransY = 0f
            //如果这个格子高度小于最大高(多行),每个单格自己居中
            if (layoutList[temp].height < maxLineHeight) {
                val canFillHeight = (maxLineHeight / 2) + (abs(mPaint.ascent() + mPaint.descent()) / 2)
                val layoutHeight = (layoutList[temp].height / 2) + (abs(mPaint.ascent() + mPaint.descent()) / 2)
                // With a 40 row and a 20 cell, canFillHeight minus layoutHeight is 10, needTransY
                // is 25, and the cell moves down 12.5. Integer division applies to both halves.
                needTransY = (canFillHeight - layoutHeight + maxLineHeight) / 2
                pdfCanvas.translate(0f, needTransY / 2)
            }
            layoutList[temp].draw(pdfCanvas)
            // This undoes the vertical shift and moves right by the column width, so the next cell
            // starts at its own column.
            pdfCanvas.translate(widthList[temp], -(needTransY / 2))
            pdfCanvas.drawLine(-widthList[temp], maxLineHeight.toFloat(), 0f,
                    maxLineHeight.toFloat(), linePaint)
            if (isTitle) {
                mPaint.color = loadColor(context, R.color.titleColor)
            } else {
                mPaint.color = Color.parseColor("#393939")
            }
        }
        // The horizontal translation accumulated is startX plus the sum of the widths, which is
        // 552 for both table types.
        pdfCanvas.translate(-endX, 0f)
        if (!isTitle) {
            //非标题只画最左与最右的竖线
            linePaint.color = loadColor(context, R.color.lineColorPdf)
            pdfCanvas.drawLine(startX + 0.5f, 0f, startX + 0.5f, maxLineHeight.toFloat(), linePaint)
            pdfCanvas.drawLine(endX - 0.5f, 0f, endX - 0.5f, maxLineHeight.toFloat(), linePaint)
        } else {
            //如果是标题,画所有的线
            linePaint.color = loadColor(context, R.color.lineColorPdf)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)  //标题头部横线
            pdfCanvas.drawLine(startX + 0.5f, 0f, startX + 0.5f, maxLineHeight.toFloat(), linePaint)
            pdfCanvas.drawLine(endX - 0.5f, 0f, endX - 0.5f, maxLineHeight.toFloat(), linePaint)
        }
        pdfCanvas.translate(0f, maxLineHeight.toFloat())
        pageHeight += maxLineHeight
    }


    private fun drawTableTitle(typeNum: Int) {
        val stringList = tableNameList
        mPaint.color = Color.parseColor("#4A5A99")
        val widthList = getWidthList(typeNum)
        val layoutList = ArrayList<StaticLayout>()
        var maxLineHeight = 0
        //lineHeight最大值  即该行hi高度
        stringList.indices.forEach { temp ->
            val layout = StaticLayout(stringList[temp], mPaint, widthList[temp].toInt(),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            if (layout.height > maxLineHeight) {
                maxLineHeight = layout.height
            }
            layoutList.add(layout)
        }
        circlePaint.color = Color.WHITE
        //画背景矩形与格子间的竖线
        var initLineWidth = startX  //当前竖线的x坐标
        stringList.indices.forEach { temp ->
            val rect = RectF(initLineWidth, 0f, initLineWidth + widthList[temp], maxLineHeight.toFloat())
            initLineWidth += widthList[temp]
            pdfCanvas.drawRect(rect, circlePaint)   //画矩形
            if (temp != layoutList.size - 1) { //不画最后一根线(位置已经画过了)
                pdfCanvas.drawLine(initLineWidth, 0f, initLineWidth, maxLineHeight.toFloat(), linePaint)
            }
        }
        //绘画字
        pdfCanvas.translate(startX, 0f)
        val maxLine = layoutList.maxBy { it.lineCount }?.lineCount ?: 1
        stringList.indices.forEach { temp ->
            val currentWidth = widthList[temp]
            var needTransY = 0f
            //如果这个格子行数少于最大行数,每个单格自己下移
            if (layoutList[temp].lineCount < maxLine) {
                val canFillHeight = (maxLineHeight / 2) + (abs(mPaint.ascent() + mPaint.descent()) / 2)
                needTransY = canFillHeight
                pdfCanvas.translate(0f, needTransY / 2)
            }
            layoutList[temp].draw(pdfCanvas)    //画小块
            pdfCanvas.translate(widthList[temp], -(needTransY / 2))
            pdfCanvas.drawLine(-widthList[temp], maxLineHeight.toFloat(), 0f, maxLineHeight.toFloat(), linePaint)
        }
        pdfCanvas.translate(-endX, 0f)
        pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)  //标题头部横线
        pdfCanvas.drawLine(startX, 0f, startX, maxLineHeight.toFloat(), linePaint)
        pdfCanvas.drawLine(endX, 0f, endX, maxLineHeight.toFloat(), linePaint)
        pdfCanvas.translate(0f, maxLineHeight.toFloat())

        pageHeight += maxLineHeight
    }

    /**
     * Measures a row the same way drawTable does without drawing it. The row height is the tallest
     * wrapped cell.
     */
    private fun getTableMaxHeight(typeNum: Int, stringList: ArrayList<String>): Float {
        val widthList = getWidthList(typeNum)

        var maxLineHeight = 0
        //lineHeight最大值  即该行hi高度
        stringList.indices.forEach { temp ->
            val layout = StaticLayout(stringList[temp], mPaint, widthList[temp].toInt(),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            if (layout.height > maxLineHeight) {
                maxLineHeight = layout.height
            }
        }
        return maxLineHeight.toFloat()
    }

    private fun getWidthList(typeNum: Int): ArrayList<Float> {
        // Type 0 has nine columns and any other value has eight. Both sum to 552.
        val widthList = if (typeNum == 0) {
            arrayListOf(60f, 60f, 60f, 60f, 60f, 60f, 66f, 60f, 66f)
        } else {
            arrayListOf(60f, 60f, 93f, 93f, 60f, 60f, 60f, 66f)
        }
        return widthList
    }

    fun drawCircle(canvas: Canvas, colorList: ArrayList<Int>,
                   offsetX: Float, offsetY: Float,
                   dataList: ArrayList<Double> = arrayListOf(
                           0.0, 0.0)) {
        var startRotate = -90.0
        var count = 0
        //总金额
        val totalMoney = dataList.sumByDouble { it }
        dataList.indices.forEach { temp ->
            val rotate = dataList[temp]
            val currentRotate = if (totalMoney > 0) {
                if (temp != dataList.size - 1) {//不为最后一个数据
                    BigDecimalUtils.mul(360.0, BigDecimalUtils.div(rotate, totalMoney))
                } else {  //最后一个数据
                    // The last slice takes whatever is left of the full turn, so rounding in the
                    // earlier divisions cannot leave a gap. For data [1, 2]: the first slice
                    // sweeps 120 and startRotate becomes 30, so the last sweeps 360 - 120 = 240
                    // and ends at 270.
                    BigDecimalUtils.sub(360.0, (90 + startRotate))
                }
            } else {
                0.0
            }
            // With exactly two colors the color follows the data index. Otherwise count only
            // advances on drawn slices, so entries of zero or less take no color from the
            // sequence.
            if (colorList.size == 2) {  //只有两个颜色时按数据下标取色
                count = temp
            }
            // Entries of zero or less draw nothing and do not advance the start angle. If the last
            // entry is zero, the remainder fill is skipped.
            if (rotate > 0) {
                val rect = RectF(offsetX + 0.0f, 0.0f + offsetY, offsetX + 100.0f, 100f + offsetY)
                circlePaint.color = colorList[getPosition(count, colorList.size)]
                if (temp != dataList.size - 1) {//不为最后一个数据, 直接画
                    canvas.drawArc(rect, startRotate.toFloat(), currentRotate.toFloat(), true, circlePaint)
                } else {    //最后一个数据,补位
                    canvas.drawArc(rect, startRotate.toFloat(), currentRotate.toFloat(), true, circlePaint)
                }
                startRotate += currentRotate
                count += 1
            }
        }

        drawShadow(canvas, offsetX, offsetY)
    }

    fun drawShadow(canvas: Canvas, offsetX: Float, offsetY: Float) {
        //设置底下层的一片透明灰色,模仿阴影  前两个为x轴 y 轴 偏移长度
        circlePaint.color = Color.parseColor("#1A000000")
        // A translucent disc of radius 27.5 is drawn and then a white disc of radius 22.5 over it,
        // at the centre of the 100 x 100 pie. This leaves a thin grey ring inside a hole in the
        // pie.
        canvas.drawCircle(offsetX + 50f, offsetY + 50f, 27.5f, circlePaint)
        circlePaint.color = Color.WHITE
        canvas.drawCircle(offsetX + 50f, offsetY + 50f, 22.5f, circlePaint)
    }

    /**
     * Returns 0.0 when no entry matches the pair, even if both currencies are the same. When
     * several entries match, the last one wins.
     */
    fun getCurrencyRate(accountCurrency: String, setCurrency: String): Double {
        var exchangeRate = 0.0
        val list = exchangeRateList.filter { it.exchangeRateFrom == accountCurrency && it.exchangeRateTo == setCurrency }
        list.forEach {
            exchangeRate = if (accountCurrency == setCurrency && it.exchangeRate == 0.0) {
                1.0
            } else {
                it.exchangeRate
            }
        }
        return exchangeRate
    }

}
