package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils

/**
 * Draws the report PDF pages.
 */
class PdfUtils(context: Context,
               startDate: Long,
               endDate: Long,
               haveDataAccountList: ArrayList<ZCB_ACCOUNT>,
               totalList: ArrayList<Double>,
               fileName: String, startX: Float, endX: Float) {
    lateinit var document:PdfDocument
    private var pageHeight=0f
    private var onePageHeight=0f
    lateinit var pdfCanvas:Canvas
    private var startX=0f
    private var endX=0f
    private lateinit var mPaint: TextPaint
    private lateinit var linePaint: Paint
    private val context:Context
    private val moneyUnit=ckServiceInstance.moneyUnit
    private var startDate=0L
    private var endDate=0L
    private var fileName=""
    private var haveDataAccountList= arrayListOf<ZCB_ACCOUNT>()

    init {
        this.context=context
        this.endX=endX
        this.startX=startX
        this.startDate=startDate
        this.endDate=endDate
        this.haveDataAccountList=haveDataAccountList
        this.fileName=fileName
        // totalList is lateinit with no initializer, so this assignment is not overwritten even
        // though the declaration comes after this init block.
        this.totalList=totalList
    }
    private lateinit var boldPaint:TextPaint

    private lateinit var rectPaint: Paint
    private lateinit var totalList:ArrayList<Double>

    /**
     * Each call starts a new PdfDocument. Types 0 to 3 choose the report body. Any other value
     * gives only the title before endCanvas writes fileName.
     */
    fun drawPdf(type: Int) {
        document=PdfDocument()
        initCanvas()
        drawTitle()
        when(type){
            0-> drawAccount()
            1-> drawCashFlow()
            2->drawCategory()
            3->drawPayee()
        }
        endCanvas(fileName)
    }
//Account 摘要 相关代码
    private fun drawAccount() {
        drawSummary()
        //有数据的账户
        val accountCollection:ArrayList<ZCB_ACCOUNT> = arrayListOf()
        val accountCollection1:ArrayList<ZCB_ACCOUNT> = arrayListOf()

        // These lists are only checked for emptiness. Each drawAmountByAccounts section is drawn
        // only when at least one account passes getHaveData with that flag.
        haveDataAccountList.forEach {
            if(getHaveData(it.Z_PK,1)){
                accountCollection.add(it)
            }
        }
        if(accountCollection.size>0) {
            drawAmountByAccounts(1)
        }
        haveDataAccountList.forEach {
            if(getHaveData(it.Z_PK,0)){
                accountCollection1.add(it)
            }
        }
        if(accountCollection1.size>0) {
            drawAmountByAccounts(0)
        }
        drawAccountData()
    }

    /**
     * totalList needs at least 8 entries. 0 and 1 are the balances, 2 to 4 are cleared, uncleared
     * and total income, and 5 to 7 are the same for expense.
     */
    private fun drawSummary(haveBalance:Boolean=true){
        //画摘要文字
        mPaint.color=Color.parseColor("#393939")
        val datePattern= DateFormatUtils.getDayItemsimpleDateFormat(context)
        val date="${datePattern.format(startDate)} - ${datePattern.format(endDate)}"
        val dateWH=SystemUtil.getDrawTextWH(boldPaint,date)
        // pageHeight counts how far the canvas origin has been translated on this page. Content
        // that would pass onePageHeight starts a new page and title first.
        if(pageHeight+dateWH[1]>onePageHeight){
            initCanvas()
            drawTitle()
        }
        // The y passed to drawText is the baseline, so drawing at the text height keeps the text
        // below the current origin.
        pdfCanvas.drawText(date,startX,dateWH[1].toFloat(),boldPaint)
        pdfCanvas.translate(0f, (dateWH[1]+10).toFloat())
        pageHeight+=(dateWH[1]+10).toFloat()
        //摘要
        val summary=context.getString(R.string.Summary)
        val totalBalance=getMoneyNumSize(totalList[0],moneyUnit)
        val clearBalance=getMoneyNumSize(totalList[1],moneyUnit)
        val totalBalanceText=context.getString(R.string.TotalBalances,totalBalance,"")
        val clearBalanceText=context.getString(R.string.ClearedBalance,clearBalance,"")
        val totalBalanceWH=SystemUtil.getDrawTextWH(mPaint,totalBalanceText)
        val clearBalanceWH=SystemUtil.getDrawTextWH(mPaint,clearBalanceText)
        val summaryWH=SystemUtil.getDrawTextWH(boldPaint,summary)
        if(pageHeight+summaryWH[1]>onePageHeight){
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawText(summary,startX,summaryWH[1].toFloat(),boldPaint)

        if(haveBalance) {
            var startNum = endX - totalBalanceWH[0]
            pdfCanvas.drawText(totalBalanceText, startNum, totalBalanceWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, (totalBalanceWH[1]).toFloat())
            pageHeight += totalBalanceWH[1].toFloat()
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            startNum = endX - clearBalanceWH[0]
            pdfCanvas.drawText(clearBalanceText, startNum, clearBalanceWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, (clearBalanceWH[1] + 5).toFloat())
            pageHeight += (clearBalanceWH[1] + 5).toFloat()
        }else{
            pdfCanvas.translate(0f, (summaryWH[1] + 10).toFloat())
            pageHeight += (summaryWH[1] + 10).toFloat()
        }
        ///画摘要表格
        //画边框


        pdfCanvas.drawLine(startX, 0f, endX, 0f,linePaint)
        // The box is 120 tall at the current origin. The final translate of 130 leaves a 10 gap
        // under it.
        pdfCanvas.drawLine(startX, 120f, endX, 120f,linePaint)
        pdfCanvas.drawLine(startX, 0f, startX, 120f,linePaint)
        pdfCanvas.drawLine(endX, 0f, endX, 120f,linePaint)
        //画饼图
        val circleColor= arrayListOf(Color.parseColor("#00C325"),Color.parseColor("#FD716D"))
        // The pie compares total income (index 4) with total expense (index 7).
        val circleData= arrayListOf(totalList[4],totalList[7])
        drawCircle(pdfCanvas,circleColor,startX+20,10f,circleData)
        //画标题
        val colRight=startX+40+100
        val summarySpace=(endX-colRight)/4
        mPaint.color=loadColor(context,R.color.titleColor)
        var showWord= context.getString(R.string.Cleared)
        val showWordWH=SystemUtil.getDrawTextWH(mPaint,showWord)
        val colCleared=colRight+summarySpace
        showWord= context.getString(R.string.Cleared)
        val startNum= colRight+summarySpace+getSummaryAmountStartX(summarySpace,showWord)
        pdfCanvas.drawText(showWord,startNum,20f,mPaint)
        showWord= context.getString(R.string.Uncleared)
        val colUnCleared=colRight+summarySpace*2
        val startNum1=colUnCleared+getSummaryAmountStartX(summarySpace,showWord)
        pdfCanvas.drawText(showWord,startNum1,20f,mPaint)
        showWord= context.getString(R.string.TotalAmount)
        val colTotal=colRight+summarySpace*3
        val startNum2=colTotal+getSummaryAmountStartX(summarySpace,showWord)
        pdfCanvas.drawText(showWord,startNum2,20f,mPaint)
        //画标记
        rectPaint.color=circleColor[0]
        // This centres the 10-high marker against a taller label. A label height of 14 gives an
        // offset of 2.
        val rectYOffset=if(showWordWH[1]>10){
            (showWordWH[1]-10f)/2
        }else{
            0f
        }
        val rectOneTopY=showWordWH[1]+20f+5f+rectYOffset
        val colOne=RectF(colRight,rectOneTopY+4f,colRight+10f,rectOneTopY+10f+4f)
        pdfCanvas.drawRect(colOne, rectPaint)
        //画incom 文字
        showWord= context.getString(R.string.Incom)
        pdfCanvas.drawText(showWord,colRight+showWordWH[1]+5,20f+showWordWH[1]+20f,mPaint)
        ///画数字 收入
        mPaint.color=Color.parseColor("#393939")
        showWord= getMoneyNumSize(totalList[2],moneyUnit)
        pdfCanvas.drawText(
            showWord,
            colCleared+getSummaryAmountStartX(
                summarySpace,
                getMoneyNumSize(
                    totalList[2],
                    moneyUnit
                )
            ),20f+showWordWH[1]+20f,mPaint)
        showWord= getMoneyNumSize(totalList[3],moneyUnit)
        pdfCanvas.drawText(
            showWord,
            colUnCleared+getSummaryAmountStartX(
                summarySpace,
                getMoneyNumSize(
                    totalList[3],
                    moneyUnit
                )
            ),20f+showWordWH[1]+20f,mPaint)
        showWord= getMoneyNumSize(totalList[4],moneyUnit)
        pdfCanvas.drawText(
            showWord,
            colTotal+getSummaryAmountStartX(
                summarySpace,
                getMoneyNumSize(
                    totalList[4],
                    moneyUnit
                )
            ),20f+showWordWH[1]+20f,mPaint)
        //画标记 支出
        mPaint.color=loadColor(context,R.color.titleColor)
        rectPaint.color=circleColor[1]
        val rectTwoTopY=showWordWH[1]*2+20f+25f+rectYOffset
        val colTwo=RectF(colRight,rectTwoTopY+4f,colRight+10f,rectTwoTopY+10f+4f)
        pdfCanvas.drawRect(colTwo, rectPaint)
        showWord= context.getString(R.string.Expense)
        pdfCanvas.drawText(showWord,colRight+showWordWH[1]+5,20f+showWordWH[1]*2+15+25f,mPaint)
        mPaint.color=Color.parseColor("#393939")

        showWord= getMoneyNumSize(totalList[5],moneyUnit)
        pdfCanvas.drawText(
            showWord,
            colCleared+getSummaryAmountStartX(
                summarySpace,
                getMoneyNumSize(
                    totalList[5],
                    moneyUnit
                )
            ),20f+showWordWH[1]*2+15f+25f,mPaint)
        showWord= getMoneyNumSize(totalList[6],moneyUnit)
        pdfCanvas.drawText(
            showWord,
            colUnCleared+getSummaryAmountStartX(
                summarySpace,
                getMoneyNumSize(
                    totalList[6],
                    moneyUnit
                )
            ),20f+showWordWH[1]*2+15f+25f,mPaint)
        showWord= getMoneyNumSize(totalList[7],moneyUnit)
        pdfCanvas.drawText(
            showWord,
            colTotal+getSummaryAmountStartX(
                summarySpace,
                getMoneyNumSize(
                    totalList[7],
                    moneyUnit
                )
            ),20f+showWordWH[1]*2+15f+25f,mPaint)
        //恢复画布高度
        pdfCanvas.translate(0f, 130f)
        pageHeight += 130f
    }

    /**
     * This centres the text in a column. Column 100 and text width 60 give an offset of 20. Text
     * at least as wide as the column starts at the column edge, with offset 0.
     */
    private fun getSummaryAmountStartX(summarySpace:Float,amountString:String): Float {
        val amountWH=SystemUtil.getDrawTextWH(mPaint,amountString)
        return if(amountWH[0]<summarySpace){
            (summarySpace-amountWH[0])/2
        }else{
            0f
        }
    }


}
