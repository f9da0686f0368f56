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
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import java.util.Collections

class PdfUtils {

    private var moneyUnit: String = ""

    lateinit var pdfCanvas: Canvas

    private var onePageHeight = 780f

    private var pageHeight = 0f

    private var startX = 10F

    private var endX = 585F

    private lateinit var boldPaint: TextPaint

    private lateinit var mPaint: TextPaint

    private lateinit var context: Context

    private var totalList: ArrayList<Double> = arrayListOf()

    private lateinit var linePaint: Paint

    private lateinit var rectPaint: Paint

    private lateinit var haveDataAccountList: ArrayList<ZCB_ACCOUNT>

    private lateinit var zcbTransactionList: ArrayList<ZCB_TRANSACTION>


    //画按账户的收支表格和饼图
    private fun drawAmountByAccounts(type: Int) {

        var title = context.getString(R.string.IncomebyAccounts)
        // Type 0 means expense; any other value means income.
        if (type == 0) {
            //支出类
            title = context.getString(R.string.ExpensebyAccounts)
        }

        // The title's height is also used as the height of every table row; each row advances by
        // that height plus 10.
        val twh1 = SystemUtil.getDrawTextWH(boldPaint, title)
        //如果当前高度+文字高度大于页面高度
        if (pageHeight + twh1[1] > onePageHeight) {
            //换页设置
            initCanvas()

            //换页后也要画出标题
            drawTitle()
        }
        //写文字
        pdfCanvas.drawText(title, startX, twh1[1].toFloat(), boldPaint)
        //下移
        pdfCanvas.translate(0f, twh1[1] + 10f)
        pageHeight += twh1[1] + 10f
        //绘制圆，确定x轴
        //矩形长方形确定x轴坐标
        var position1 = startX + 40 + 100
        //确认每个项目重合时让文字横向偏移的X坐标
        var accountWdith = (endX - position1) / 4;
        //每个颜色
        var colorList: ArrayList<Int> = getReportColorList()

        pdfCanvas.translate(0f, 10f)
        pageHeight += 10
        var accountTotalCount = 0.0
        var j = 0
        //饼图的数据
        var pointList = arrayListOf<Double>()
        ///有数据的账户
        var dataAccountList = arrayListOf<ZCB_ACCOUNT>()
        // Sorting a copy keeps haveDataAccountList in its own order. The rows and pie values
        // follow descending amount.
        var sortedAccountList = arrayListOf<ZCB_ACCOUNT>()
        sortedAccountList.addAll(haveDataAccountList)
        //按金额从大到小排序
        Collections.sort(sortedAccountList, object : Comparator<ZCB_ACCOUNT> {
            override fun compare(o1: ZCB_ACCOUNT, o2: ZCB_ACCOUNT): Int {
                return if (type == 0) {
                    o2.rateExpense.compareTo(o1.rateExpense)
                } else {
                    o2.rateIncome.compareTo(o1.rateIncome)
                }
            }
        })

        //求所有账户的占比
        for (rAccount: ZCB_ACCOUNT in sortedAccountList) {
            if (type == 0) {
                //支出类项目
                pointList.add(rAccount.rateExpense)
            } else {
                pointList.add(rAccount.rateIncome)

            }
        }

        //把有数据的账户选出来
        for (rAccount: ZCB_ACCOUNT in sortedAccountList) {
            if (getHaveData(rAccount.Z_PK, type)) {
                dataAccountList.add(rAccount)
            }
        }
        //饼图是否还未画（1表示未画）
        var canvasCount = 1
        // This is the height of the table on the current page, starting with 10 of top padding.
        // The canvas is translated back up by it to draw the frame and pie.
        var pageContainHeight = 10f

        //画表格
        for (i in dataAccountList) {
            j++
            //如果当前高度+文字高度大于页面高度
            if (pageHeight + twh1[1] > onePageHeight) {
                //有饼图需要增加高度，画一个框
                if (pageContainHeight > 0) {
                    //回到本页表格的顶部
                    pdfCanvas.translate(0f, -pageContainHeight)
                    // Frame the part of the table that sits on this page before breaking to a new
                    // one.
                    pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                    pdfCanvas.drawLine(startX, pageContainHeight, endX, pageContainHeight, linePaint)
                    pdfCanvas.drawLine(startX, 0f, startX, pageContainHeight, linePaint)
                    pdfCanvas.drawLine(endX, 0f, endX, pageContainHeight, linePaint)
                    //如果本页有剩余空间并且还没画饼图，那就画一个
                    if (pageContainHeight > 120f && canvasCount != 0) {
                        //背景框画在X轴上
                        drawCircle(pdfCanvas, colorList, startX + 20, (pageContainHeight - 100) / 2, pointList)
                        canvasCount = 0
                    }
                }

                //换页设置
                initCanvas()
                //换页后也要画出标题
                drawTitle()
                // The padding after a new page and its title matches the reset value of
                // pageContainHeight.
                pdfCanvas.translate(0f, 10f)
                pageContainHeight = 10f
            }


            //画矩形
            rectPaint.color = getColorList(j - 1)

            //矩形的起始x y 结尾x y
            var rectFloat = RectF()
            var textLocate = 0f

            // The 10-high colour square is centred on the row height. For example, a row height of
            // 20 gives textLocate 5 and y from 9 to 19.
            if (twh1[1] > 10f) {
                textLocate = (twh1[1] - 10f) / 2.0f
                rectFloat = RectF(position1
                        , (textLocate + 4f)
                        , position1 + 10f
                        , (10f + textLocate + 4f))
            } else {
                rectFloat = RectF(position1, 4f, position1 + 10f, 10f + 4F)
            }

            pdfCanvas.drawRect(rectFloat, rectPaint)

            //写对应项目
            pdfCanvas.drawText(i.ZNAME!!, position1 + twh1[1] + 5, twh1[1].toFloat(), mPaint)

            //写金额

            if (type == 0) {

                pdfCanvas.drawText(getMoneyNumSize(i.rateExpense, moneyUnit), position1 + 2 * accountWdith, twh1[1].toFloat(), mPaint)
                //写占比
                var accountPercent = toPct(BigDecimalUtils.div(i.rateExpense, totalList[7]))

                // The remainder branch runs only when j reaches haveDataAccountList.size, so only
                // when every account in it has data. That row then shows 1 minus the earlier
                // shares, so the rounded column adds to 100%. For example, with three equal
                // accounts the rows show 1/3, 1/3, then 1 - 2/3.
                if (j != haveDataAccountList.size) {
                    accountTotalCount += BigDecimalUtils.div(i.rateExpense, totalList[7])
                } else {
                    //剩余的百分比，不一定是 (1-前面所有的和)，这个时候要看有没有变量
                    if (accountTotalCount != 0.0) {
                        accountPercent = toPct(1 - accountTotalCount)
                    } else {
                        if (i.rateExpense != 0.0) {
                            accountPercent = toPct(1 - accountTotalCount)
                        } else {
                            accountPercent = toPct(0.0)
                        }

                    }

                }
                var twh = SystemUtil.getDrawTextWH(mPaint, accountPercent)

                pdfCanvas.drawText(accountPercent, endX - twh[0] - 15f, twh1[1].toFloat(), mPaint)

            } else {

                var accountPercent = toPct(BigDecimalUtils.div(i.rateIncome, totalList[4]))

                // Same remainder rule as the expense branch, with totalList[4] as the income
                // total.
                if (j != haveDataAccountList.size) {
                    accountTotalCount += BigDecimalUtils.div(i.rateIncome, totalList[4])
                } else {
                    //剩余的百分比，不一定是 (1-前面所有的和)，这个时候要看有没有变量
                    if (accountTotalCount != 0.0) {
                        accountPercent = toPct(1 - accountTotalCount)
                    } else {
                        if (i.rateIncome != 0.0) {
                            accountPercent = toPct(1 - accountTotalCount)
                        } else {
                            accountPercent = toPct(0.0)
                        }

                    }

                }

                pdfCanvas.drawText(getMoneyNumSize(i.rateIncome, moneyUnit), position1 + 2 * accountWdith, twh1[1].toFloat(), mPaint)
                //写占比
                var twh = SystemUtil.getDrawTextWH(mPaint, accountPercent)
                pdfCanvas.drawText(accountPercent, endX - twh[0] - 15f, twh1[1].toFloat(), mPaint)

            }


            pageHeight += (twh1[1] + 10f)
            pdfCanvas.translate(0f, twh1[1] + 10f)
            pageContainHeight += (twh1[1] + 10f)
        }

        //写总计
        var totalAmount = ""
        if (type == 0) {

            totalAmount = context.getString(R.string.TotalExpense, getMoneyNumSize(totalList[7], moneyUnit), "")
        } else {
            totalAmount = context.getString(R.string.TotalIncome, getMoneyNumSize(totalList[4], moneyUnit), "")


        }
        val twh2 = SystemUtil.getDrawTextWH(mPaint, totalAmount)
        //如果当前高度+文字高度大于页面高度
        if (pageHeight + twh2[1] + 20f > onePageHeight) {
            //有饼图需要增加高度，画一个框
            if (pageContainHeight > 0) {

                //回到本页表格的顶部
                pdfCanvas.translate(0f, -pageContainHeight)
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                pdfCanvas.drawLine(startX, pageContainHeight, endX, pageContainHeight, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, pageContainHeight, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, pageContainHeight, linePaint)
                //如果本页有剩余空间并且还没画饼图，那就画一个
                if (pageContainHeight > 120f && canvasCount != 0) {
                    //背景框画在X轴上
                    drawCircle(pdfCanvas, colorList, startX + 20, (pageContainHeight - 100) / 2, pointList)
                    canvasCount = 0
                }


            }
            //换页设置
            initCanvas()
            //换页后也要画出标题
            drawTitle()
        }

        pdfCanvas.drawLine(position1, 0f, endX, 0f, linePaint)


        pageContainHeight += 10f

        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

        pdfCanvas.drawText(totalAmount, endX - twh2[0] - 15, 10f, mPaint)

        pdfCanvas.translate(0f, twh2[1] + 10f)
        pageContainHeight += twh2[1] + 10f

        pageHeight += twh2[1] + 10f
        //回到本页表格的开始
        pdfCanvas.translate(0f, -pageContainHeight)

        //画饼形图的框
        //总结部分的高度不足一个饼图
        if (canvasCount != 0) {

            // A block shorter than the pie is stretched to 120. For example, at 80 high pageHeight
            // grows by 40.
            if (pageContainHeight < 120) {

                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                //画饼图高度
                pdfCanvas.drawLine(startX, 120f, endX, 120f, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, 120f, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, 120f, linePaint)

                //背景框画在X轴上
                drawCircle(pdfCanvas, colorList, startX + 20f, 10f, pointList)
                pageHeight += 120-pageContainHeight
                // This must be set before the translate below, which moves past the whole framed
                // block.
                pageContainHeight=120f
            } else {
                //背景框画在X轴上
                drawCircle(pdfCanvas, colorList, startX + 20f, (pageContainHeight - 100) / 2, pointList)
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                pdfCanvas.drawLine(startX, pageContainHeight, endX, pageContainHeight, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, pageContainHeight, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, pageContainHeight, linePaint)
            }

        } else {
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            pdfCanvas.drawLine(startX, pageContainHeight, endX, pageContainHeight, linePaint)

            pdfCanvas.drawLine(startX, 0f, startX, pageContainHeight, linePaint)
            pdfCanvas.drawLine(endX, 0f, endX, pageContainHeight, linePaint)


        }

        // This undoes the upward translate done before drawing the frame, so drawing continues
        // below the block.
        pdfCanvas.translate(0f, pageContainHeight)
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

    }

    //判断这个账户是否有记录
    private fun getHaveData(ZPK: Int, type: Int): Boolean {

        // For expense, an account counts if it is the expense account or the transfer source of
        // any transaction. For income, it counts if it is the income account or the transfer
        // target.
        if (type == 0) {
            //支出
            //使用kotlin自带查询
            val queryList1 = zcbTransactionList.filter(){
                (it?.ZREL_EXPENSEACCOUNT != null && it?.ZREL_EXPENSEACCOUNT == ZPK)
                        || (it?.ZREL_FROMACCOUNT != null && it?.ZREL_FROMACCOUNT == ZPK)

            }
            return queryList1.size > 0

        } else {
            //收入
            //使用kotlin自带查询
            val queryList1 = zcbTransactionList.filter(){
                (it?.ZREL_INCOMEACCOUNT != null && it?.ZREL_INCOMEACCOUNT == ZPK)
                        || (it?.ZREL_TOACCOUNT != null && it?.ZREL_TOACCOUNT == ZPK)

            }
            return queryList1.size > 0

        }

    }


}
