package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.getColorList
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.getReportColorList
import com.velrevio.checkbookwiz.base.toPct
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

class PdfUtils {
    private var onePageHeight = 0f   //一页pdf的高度
    private lateinit var context: Context
    lateinit var pdfCanvas: Canvas
    private lateinit var mPaint: TextPaint   //文字画笔
    private lateinit var rectPaint: Paint   //画圆形进度的画笔
    private lateinit var linePaint: Paint   //画线的画笔
    private var pageHeight = 0f  //页面已经使用的高度

    private var startX = 0f  //画布可以作画的起点x
    private var endX = 0f  //画布可以作画的终点x
    private lateinit var moneyUnit: String
    private lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>
    private lateinit var totalList: ArrayList<Double>
    //绘制收入/支出分类
    fun drawAmountByCategorys(type: Int){
        var title = context.getString(R.string.IncomebyCategory)
        // Type 0 selects expenses; any other value selects income.
        if (type==0){
            title  = context.getString(R.string.ExpensebyCategory)
        }
        val nameTextWH = SystemUtil.getDrawTextWH(mPaint,title)
        val nameT = nameTextWH[1].toFloat()
        // pageHeight has to track every translate on the canvas, so this check matches the real
        // drawing position.
        if (pageHeight+nameT>onePageHeight){
            //换页
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawText(title,startX,nameT,mPaint)
        pdfCanvas.translate(0f,nameT+10)
        pageHeight += nameT+10
        // The first 140 units right of startX are left for the pie chart. The remaining width is
        // split into quarters, and the amount starts at the second quarter.
        val nameX = startX+40+100
        val dis = (endX-nameX)/4

        //画饼图
        val colorList = getReportColorList()

        pdfCanvas.translate(0f,10f)
        pageHeight +=10f
        var tag = true
        // This list feeds the pie chart. Its size also marks the last row when the percentages are
        // worked out.
        var zCATEGORYTotalValueList = ArrayList<Double>()
        if (type==0){
            zCATEGORYTotalValueList.addAll(zcbCategoryList.filter { it.ZCATEGORYTYPE==type }.map { it.totalExpense }.toMutableList())
        }else{
            zCATEGORYTotalValueList.addAll(zcbCategoryList.filter { it.ZCATEGORYTYPE==type }.map { it.totalIncome }.toMutableList())
        }

        //画详细数据
        var recordYList = 10f
        var index = 0
        var totalOtherPCT = 0.0
        var totalOtherIncome = 0.0
        for (category in zcbCategoryList.filter { it.ZCATEGORYTYPE==type }) {
            index++
            if (pageHeight+nameT>onePageHeight){
                // recordYList is the height of the rows drawn on this page. Translating back by it
                // lets the frame be drawn around them before the page changes.
                if (recordYList>0){
                    pdfCanvas.translate(0f,-recordYList)
                    pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                    pdfCanvas.drawLine(startX,recordYList,endX,recordYList,linePaint)
                    pdfCanvas.drawLine(startX,0f,startX,recordYList,linePaint)
                    pdfCanvas.drawLine(endX,0f,endX,recordYList,linePaint)
                    // The pie is drawn only once, in the first frame taller than 120. Its y is
                    // (recordYList-100)/2, so a 200-high frame gives 50.
                    if (recordYList>100+20f&&tag){
                        drawCircle(pdfCanvas,colorList,startX+20,(recordYList-100)/2,zCATEGORYTotalValueList)
                        tag = false
                    }
                }
                //换页
                initCanvas()
                drawTitle()
                pdfCanvas.translate(0f,10f)
                pageHeight +=10f
                // This matches the 10 translate just above, so the frame height starts with that
                // gap.
                recordYList = 10f
            }
            rectPaint.color = getColorList(index-1)
            // This centres the 10-high colour square on the text line. For example, nameT 20 gives
            // an offset of 5, so the square spans 9 to 19.
            val offsetY =  if (nameT>10){
                (nameT-10)/2
            }else{
                0f
            }
            val rect = RectF(nameX,4f+offsetY,nameX+10f,offsetY+10f+4f)
            pdfCanvas.drawRect(rect,rectPaint)
            pdfCanvas.drawText(category.ZNAME!!,nameX+nameT+5,nameT,mPaint)
            if (type==0){
                pdfCanvas.drawText(category.totalExpense.getMoneyNumSize(moneyUnit),nameX+dis*2,nameT,mPaint)
                for (item in zcbCategoryList) {
                    item.totalExpense
                }
                // totalList[7] is the expense total and totalList[4] the income total, the same
                // values shown in the total line.
                val results = BigDecimalUtils.div(category.totalExpense,totalList[7])
                var pctStr = toPct(results)
                if (totalList[7]==0.0){
                    pctStr = toPct(0.0)
                }else{
                    // The last row shows 1 minus the sum of the earlier rows, so the column adds
                    // up to exactly 100%. For example, 0.333 and 0.333 leave 0.334.
                    if (index==zCATEGORYTotalValueList.size){
                        pctStr = toPct(1-totalOtherPCT)
                    }else{
                        totalOtherPCT += results
                    }
                }
                val wh = SystemUtil.getDrawTextWH(mPaint,pctStr)
                pdfCanvas.drawText(pctStr,endX-wh[0]-15f,nameT,mPaint)
            }else{
                val results = BigDecimalUtils.div(category.totalIncome,totalList[4])
                var pctStr = toPct(results)
                if (totalList[4]==0.0){
                    pctStr = toPct(0.0)
                }else{
                    if (index==zCATEGORYTotalValueList.size){
                        pctStr = toPct(1-totalOtherIncome)
                    }else{
                        totalOtherIncome += results
                    }
                }

                pdfCanvas.drawText(category.totalIncome.getMoneyNumSize(moneyUnit),nameX+dis*2,nameT,mPaint)
                val wh = SystemUtil.getDrawTextWH(mPaint,pctStr)
                pdfCanvas.drawText(pctStr,endX-wh[0]-15f,nameT,mPaint)
            }
            pageHeight +=(nameT+10)
            pdfCanvas.translate(0f,nameT+10)
            recordYList +=(nameT+10)
        }
        //画合计
        var totalStr = context.getString(R.string.TotalExpense, totalList[7].getMoneyNumSize(moneyUnit),"")
        if (type!=0){
            totalStr = context.getString(R.string.TotalIncome, totalList[4].getMoneyNumSize(moneyUnit),"")
        }
        val totalWH = SystemUtil.getDrawTextWH(mPaint,totalStr)
        val totalW = totalWH[0].toFloat()
        val totalH = totalWH[1].toFloat()
        // The 20 covers the 10 gap before the total line and the 10 after it.
        if (pageHeight+totalH+20f>onePageHeight){
            if (recordYList>0){
                pdfCanvas.translate(0f,-recordYList)
                pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                pdfCanvas.drawLine(startX,recordYList,endX,recordYList,linePaint)
                pdfCanvas.drawLine(startX,0f,startX,recordYList,linePaint)
                pdfCanvas.drawLine(endX,0f,endX,recordYList,linePaint)
                if (recordYList>100+20f&&tag){
                    drawCircle(pdfCanvas,colorList,startX+20,(recordYList-100)/2,zCATEGORYTotalValueList)
                    tag = false
                }
            }
            //换页
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawLine(nameX,0f,endX,0f,linePaint)
        recordYList +=10
        pdfCanvas.translate(0f,10f)
        pageHeight +=10f
        pdfCanvas.drawText(totalStr,endX-totalW-15f,10f,mPaint)
        recordYList +=(totalH+10f)
        pdfCanvas.translate(0f,totalH+10f)
        pageHeight +=totalH+10f
        // This goes back to the top of the current frame so its border can be drawn. Line 195
        // restores the position.
        pdfCanvas.translate(0f,-recordYList)
        if (tag){
            // If the pie is still undrawn, a frame shorter than 120 is stretched to 120.
            // pageHeight grows by the difference so the next section starts below the pie.
            if (recordYList<20+100){
                //小于120
                pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                pdfCanvas.drawLine(startX,120f,endX,120f,linePaint)
                pdfCanvas.drawLine(startX,0f,startX,120f,linePaint)
                pdfCanvas.drawLine(endX,0f,endX,120f,linePaint)
                drawCircle(pdfCanvas,colorList,startX+20,10f,zCATEGORYTotalValueList)
                pageHeight+=(120-recordYList)
                recordYList = 120f
            }else{
                drawCircle(pdfCanvas,colorList,startX+20,(recordYList-100)/2,zCATEGORYTotalValueList)
                pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                pdfCanvas.drawLine(startX,recordYList,endX,recordYList,linePaint)
                pdfCanvas.drawLine(startX,0f,startX,recordYList,linePaint)
                pdfCanvas.drawLine(endX,0f,endX,recordYList,linePaint)
            }
        }else{
            pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
            pdfCanvas.drawLine(startX,recordYList,endX,recordYList,linePaint)
            pdfCanvas.drawLine(startX,0f,startX,recordYList,linePaint)
            pdfCanvas.drawLine(endX,0f,endX,recordYList,linePaint)
        }
        pdfCanvas.translate(0f,recordYList)
        pdfCanvas.translate(0f,10f)
        pageHeight +=10f
        LogShow(this,"高度"+pageHeight)
    }

}
