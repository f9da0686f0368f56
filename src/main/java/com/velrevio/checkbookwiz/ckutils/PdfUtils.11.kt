package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getColorList
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.getReportColorList
import com.velrevio.checkbookwiz.base.toPct
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import java.util.Collections

class PdfUtils {
    private lateinit var context: Context
    private lateinit var linePaint: Paint
    private lateinit var zcbPayeeList: ArrayList<ZCB_PAYEE>
    private lateinit var zcbTransactionList: ArrayList<ZCB_TRANSACTION>
    private var onePageHeight =0f
    private var pageHeight = 0f
    private var startX =0f
    private var endX = 0f
    private lateinit var moneyUnit: String
    lateinit var pdfCanvas: Canvas
    private lateinit var mPaint: TextPaint  //消费分析画笔
    private lateinit var totalList: ArrayList<Double>
    private lateinit var rectPaint: Paint

    /**
     * Draws the expense (type 0) or income (type 1) table by payee, with a pie chart in the left
     * margin. Every lateinit field must be set first; y positions are relative to the current
     * canvas translation.
     */
    fun drawAmountByPayee(type: Int) {
        //type 0 表示支出分析, 1 表示收益分析
        var leftInfo = context.getString(R.string.IncomebyPayer)
        if (type == 0) {
            leftInfo = context.getString(R.string.ExpensebyPayee)
        }
        var textHW = SystemUtil.getDrawTextWH(mPaint, leftInfo)
        if (pageHeight + textHW[1] > onePageHeight) {
            //新建页面
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawText(leftInfo, startX, textHW[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, textHW[1] + 10f)
        pageHeight += textHW[1] + 10f
        val nameLeft = startX + 40 + 100
        // The amount column starts half the width right of nameLeft. The percent is right-aligned
        // 15 from endX.
        val numLeft = (endX - nameLeft) / 4
        //圆饼图颜色
        val colorList = getReportColorList()
        //画线上面的间距
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f
        //画饼图的数据
        val dataList = arrayListOf<Double>()
        //圆饼图数据按 支出或者收入进行排序
        Collections.sort(zcbPayeeList, object : Comparator<ZCB_PAYEE> {
            override fun compare(o1: ZCB_PAYEE, o2: ZCB_PAYEE): Int {
                return if (type == 0) {
                    o2.totalExpense.compareTo(o1.totalExpense)
                } else {
                    o2.totalIncome.compareTo(o1.totalIncome)
                }
            }
        })
        for (item in zcbPayeeList) {
            if (type == 0) {
                dataList.add(item.totalExpense)
            } else {
                dataList.add(item.totalIncome)
            }
        }
        //付款人 或者 收款人 进行一次过滤
        val newZcbPayeeList = arrayListOf<ZCB_PAYEE>()
        // Only payees with at least one transaction whose ZTYPE equals type get a row. The sorted
        // order is kept.
        for (item in zcbPayeeList) {
            //该项目的交易明细
            val zcbTransactionList1 = arrayListOf<ZCB_TRANSACTION>()
            for (item1 in zcbTransactionList) {
                val isOk = item1.ZREL_PAYEE != null && item1.ZREL_PAYEE == item.Z_PK
                        && item1.ZTYPE != null && item1.ZTYPE == type
                if (isOk) {
                    zcbTransactionList1.add(item1)
                }
            }
            if (zcbTransactionList1.size > 0) {
                newZcbPayeeList.add(item)
            }
        }
        var num = 0
        //当前页表格已画的高度
        var painterNum = 10f
        //饼图是否还未画过
        var isFirstPain = true
        var percent = 0.0
        for (item in newZcbPayeeList) {
            num += 1
            // The page is full, so move back up by painterNum to the table top, box what was drawn
            // on this page, and then start a new page.
            if (pageHeight + textHW[1] > onePageHeight) {
                //画边框
                if (painterNum > 0) {
                    pdfCanvas.translate(0f, -painterNum)
                    pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                    pdfCanvas.drawLine(startX, painterNum, endX, painterNum, linePaint)
                    pdfCanvas.drawLine(startX, 0f, startX, painterNum, linePaint)
                    pdfCanvas.drawLine(endX, 0f, endX, painterNum, linePaint)
                    // The pie is drawn only once, in the first box taller than 120. The y offset
                    // (painterNum - 100) / 2 centres it: a box of 160 gives 30.
                    if (painterNum > 120 && isFirstPain) {
                        drawCircle(pdfCanvas, colorList, startX + 20, (painterNum - 100) / 2, dataList)
                        isFirstPain = false
                    }
                }
                initCanvas()
                drawTitle()
                pdfCanvas.translate(0f, 10f)
                pageHeight += 10f
                // The new page's box starts at the 10 of top padding just added.
                painterNum = 10f
            }
            rectPaint.color = getColorList(num - 1)
            // Centres the 10-tall colour square on the text height. A height of 30 gives a top of
            // 10, and the +4 is added below.
            val rectTop = if (textHW[1] > 10) {
                (textHW[1] - 10).toFloat() / 2
            } else {
                0f
            }
            val rectF = RectF(nameLeft, rectTop + 4, nameLeft + 10, rectTop + 10 + 4)
            pdfCanvas.drawRect(rectF, rectPaint)
            // Throws if a listed payee has no name.
            val nameStr = item.ZNAME!!
            pdfCanvas.drawText(nameStr, nameLeft + textHW[1] + 5, textHW[1].toFloat(), mPaint)
            var percStr: String
            if (type == 0) { //显示支出
                pdfCanvas.drawText(item.totalExpense.getMoneyNumSize(moneyUnit), 2 * numLeft + nameLeft, textHW[1].toFloat(), mPaint)
                percStr = toPct(BigDecimalUtils.div(item.totalExpense, totalList[7]))
                // The row whose count equals dataList.size shows the remainder 1 - percent instead
                // of its own ratio, so the shares add up to 100% despite rounding. For example,
                // 0.3333 + 0.3333 leaves 0.3334.
                if (num != dataList.size) {
                    percent += BigDecimalUtils.div(item.totalExpense, totalList[7])
                } else {
                    // With nothing before it and a zero amount, this shows 0% instead of 100%.
                    percStr = if (percent == 0.0 && item.totalExpense == 0.0) {
                        toPct(0.0)
                    } else {
                        toPct(1 - percent)
                    }
                }
                val percWH = SystemUtil.getDrawTextWH(mPaint, percStr)
                pdfCanvas.drawText(percStr, endX - percWH[0] - 15, textHW[1].toFloat(), mPaint)
            } else {
                //显示收益
                percStr = toPct(BigDecimalUtils.div(item.totalIncome, totalList[4]))
                // Same remainder rule as the expense branch, against total income.
                if (num != dataList.size) {
                    percent += BigDecimalUtils.div(item.totalIncome, totalList[4])
                } else {
                    percStr = if (percent == 0.0 && item.totalIncome == 0.0) {
                        toPct(0.0)
                    } else {
                        toPct(1 - percent)
                    }
                }
                pdfCanvas.drawText(item.totalIncome.getMoneyNumSize(moneyUnit), 2 * numLeft + nameLeft, textHW[1].toFloat(), mPaint)
                val percWH = SystemUtil.getDrawTextWH(mPaint, percStr)
                pdfCanvas.drawText(percStr, endX - percWH[0] - 15, textHW[1].toFloat(), mPaint)
            }
            pageHeight += textHW[1] + 10f
            //间距
            pdfCanvas.translate(0f, textHW[1] + 10f)
            painterNum += textHW[1] + 10f
        }
        var totalStr = ""
        if (type == 0) {
            totalStr = context.getString(R.string.TotalExpense, totalList[7].getMoneyNumSize(moneyUnit), "")
        } else {
            totalStr = context.getString(R.string.TotalIncome, totalList[4].getMoneyNumSize(moneyUnit), "")
        }
        val totalWH = SystemUtil.getDrawTextWH(mPaint, totalStr)
        // The total row needs 10 of spacing plus its text height, and the check adds 20 to that.
        if (pageHeight + totalWH[1] + 20 > onePageHeight) {
            //画边框
            if (painterNum > 0) {
                pdfCanvas.translate(0f, -painterNum)
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                pdfCanvas.drawLine(startX, painterNum, endX, painterNum, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, painterNum, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, painterNum, linePaint)
                if (painterNum > 120 && isFirstPain) {
                    drawCircle(pdfCanvas, colorList, startX + 20, (painterNum - 100) / 2, dataList)
                    isFirstPain = false
                }
            }
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawLine(nameLeft, 0f, endX, 0f, linePaint)
        painterNum += 10
        //间距
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f
        pdfCanvas.drawText(totalStr, endX - totalWH[0] - 15, 10f, mPaint)
        pdfCanvas.translate(0f, totalWH[1] + 10f)
        painterNum += totalWH[1] + 10f
        pageHeight += totalWH[1] + 10f
        // Return to the table top so the border and pie are drawn over the rows already laid out.
        // Line 223 moves back down.
        pdfCanvas.translate(0f, -painterNum)
        if (isFirstPain) {
            // If the pie has not been drawn and the box is shorter than 120, the box is stretched
            // to 120 so the pie fits. pageHeight takes the extra height.
            if (painterNum < 120) {
                //画边框
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                pdfCanvas.drawLine(startX, 120f, endX, 120f, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, 120f, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, 120f, linePaint)
                drawCircle(pdfCanvas, colorList, startX + 20, 10f, dataList)
                pageHeight += 120 - painterNum
                painterNum = 120f
            } else {
                drawCircle(pdfCanvas, colorList, startX + 20, (painterNum - 100) / 2, dataList)
                //画边框
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                pdfCanvas.drawLine(startX, painterNum, endX, painterNum, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, painterNum, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, painterNum, linePaint)
            }
        } else {
            //画边框
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            pdfCanvas.drawLine(startX, painterNum, endX, painterNum, linePaint)
            pdfCanvas.drawLine(startX, 0f, startX, painterNum, linePaint)
            pdfCanvas.drawLine(endX, 0f, endX, painterNum, linePaint)
        }
        pdfCanvas.translate(0f, painterNum)
        //间距
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f
    }
}
