/*
 * Draws a donut chart. drawCircle paints one pie slice per entry in dataList, each slice's sweep
 * in proportion to its share of the total, starting at the top and going clockwise. drawShadow
 * then covers the centre with a translucent disc and a smaller bgColor disc, which leaves a ring.
 * drawText can then write the label centred in the hole, shrinking it or shortening it to fit.
 * onDraw runs these steps in that order because the later steps read the currentRadius that
 * drawCircle sets.
 */
package com.velrevio.checkbookwiz.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import com.velrevio.checkbookwiz.base.getPosition
import com.velrevio.checkbookwiz.utils.BigDecimalUtils

open class CustomCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var mWidth: Int = 0
    var mHeight: Int = 0
    /**
     * Pie radius in pixels. Each draw sets it to half of the shorter side less marginWidth on both
     * sides, so a 300x240 view gives (240 - 40) / 2 = 100.
     */
    var currentRadius = 0
    var string = ""
    var drawTextFlag = false                          //标记是否绘制文字
    /**
     * The shadow disc's radius is currentRadius times this fraction, and the covering disc uses
     * this fraction minus 0.1.
     */
    var ringSize = 0.5f      //圆环粗细
    var marginWidth = 20           //距离控件左右两边的偏移量
    var currentRadian: Double = -90.0             //当前所在的角度
    var dataList: ArrayList<Double> = ArrayList()            //数据源
    var colorList: ArrayList<Int> = ArrayList()            //颜色数组
    /**
     * -0x1 is the ARGB int for opaque white, which fills the ring's hole.
     */
    var bgColor = -0x1
    var circlePaint: Paint = Paint()
    var textPaint: TextPaint = TextPaint()

    init {
        circlePaint.isAntiAlias = true
        textPaint.isAntiAlias = true
        textPaint.color = Color.parseColor("#616161")
    }
    
    /**
     * Of the setters, only setData calls invalidate; the new colours, ring size or text show on
     * the next redraw.
     */
    fun setColors(colors: ArrayList<Int>) {
        colorList = colors
    }

    fun setRingsize(f: Float) {
        ringSize = f
    }

    fun setData(dataList: ArrayList<Double>) {
        this.dataList = dataList
        invalidate()
    }

    fun setStringText(s: String) {
        this.string = s
        drawTextFlag = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawCircle(canvas)
        drawShadow(canvas)
        if (drawTextFlag) {
            drawText(canvas!!)
        }
    }

    fun drawCircle(canvas: Canvas?) {
        // Reset on every draw so that slices always start at -90 degrees, which is 12 o'clock.
        currentRadian = -90.0
        var sum = 0.0
        for (i in dataList) {
            sum += i
        }
        mHeight = if (height > width) width else height
        currentRadius = (mHeight - marginWidth * 2) / 2
        for (i in dataList.indices) {
            var grad = 0.0
            val item: Double = dataList[i]
            // When the sum is zero or negative, every sweep stays 0 and nothing visible is drawn.
            if (sum > 0) {
                // The last slice takes whatever angle is left, so the sweeps add up to exactly
                // 360. For data [1, 1, 2], the first two slices get 90 each, so currentRadian
                // reaches 90, and the last slice gets 360 - 180 = 180.
                grad = if (i == dataList.size - 1) {
                    BigDecimalUtils.sub(360.0, currentRadian + 90)
                } else {
                    BigDecimalUtils.mul(
                        360.0,
                        BigDecimalUtils.div(item, sum)
                    )
                }
            }
            val oval = RectF(
                (width / 2 - currentRadius).toFloat(),
                (height / 2 - currentRadius).toFloat(),
                (width / 2 + currentRadius).toFloat(),
                (height / 2 + currentRadius).toFloat())
            // The slice colour comes from getPosition with the slice index and the colour count,
            // so colorList must not be empty.
            circlePaint.color = colorList[getPosition(i, colorList.size)]
            if (i == dataList.size - 1) {
                canvas!!.drawArc(oval, currentRadian.toFloat(), grad.toFloat(), true, circlePaint)
            } else {
                canvas!!.drawArc(oval, currentRadian.toFloat(), grad.toFloat(), true, circlePaint)
            }
            currentRadian += grad
        }
    }


    /**
     * With radius 100 and ringSize 0.5, this draws a translucent disc of radius 50 and then a
     * bgColor disc of radius 40, which leaves a 10-pixel shaded band.
     */
    fun drawShadow(canvas: Canvas?) {
        circlePaint.color = Color.parseColor("#1A000000")
        canvas!!.drawCircle(
            width / 2f,
            height / 2f,
            currentRadius * ringSize,
            circlePaint
        )
        circlePaint.color = bgColor
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            (currentRadius * (ringSize - 0.1)).toFloat(),
            circlePaint
        )
    }


    /**
     * With radius 100 and ringSize 0.5, text starts at size 24, may shrink to 12, and must fit
     * within 80 - 36 = 44 pixels.
     */
    fun drawText(canvas: Canvas) {
        //最终的文字最大尺寸
        var textMaxSize: Float = (currentRadius * ((ringSize - 0.1) * 0.6)).toFloat()
        //最大允许宽度
        var textMaxWidth: Int = (currentRadius * (ringSize - 0.1) * 2 - (textMaxSize * 1.5)).toInt()
        //文字最小尺寸限制
        val textMinSize = textMaxSize / 2
        textPaint.textSize = textMaxSize
        //得到当前尺寸下的文字宽度
        var textWidth = getDrawTextWH(textPaint, string)[0]
        // Shrinks the text size 1 pixel at a time until the measured width fits or the minimum
        // size is reached.
        while (textWidth > textMaxWidth && textMaxSize > textMinSize) {
            textMaxSize -= 1
            textPaint.textSize = textMaxSize
            textWidth = getDrawTextWH(textPaint, string)[0]
        }
        // 字号已到下限仍放不下时，截断文字并加省略号
        var length = string.length
        var tString = string
        // Drops one character per pass and adds "...", stopping when the text fits or the prefix
        // is empty.
        while (textWidth > textMaxWidth && length > 0) {
            textPaint.textSize = textMaxSize
            length -= 1
            tString = string.substring(0, length) + "..."
            textWidth = getDrawTextWH(textPaint, tString)[0]
        }
        // The shortened text replaces the stored string, so later draws start from it.
        string = tString
        val x = width / 2 - textWidth / 2
        val y = getTextY(textPaint)
        canvas.drawText(string, x.toFloat(), y, textPaint)
    }

    fun getTextY(textPaint: TextPaint): Float {
        val fm = textPaint.fontMetrics
        // Puts the baseline so that the ascent-to-descent box is centred vertically (ascent is
        // negative).
        return (height / 2 - fm.descent + (fm.descent - fm.ascent) / 2
                )
    }

    /**
     * Returns the tight ink bounds as width and height, which can be narrower than the advance
     * width.
     */
    fun getDrawTextWH(paint: Paint, s: String): IntArray {
        val rect = Rect()
        paint.getTextBounds(s, 0, s.length, rect)
        return intArrayOf(rect.width(), rect.height())

    }
}
