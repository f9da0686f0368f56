package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toYearDayNoString
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.SystemUtil

class PdfUtils {
    /**
     * onePageHeight is the usable height of a page; pageHeight is how much of the current page is
     * already used.
     */
    private var onePageHeight: Float = 0f
    private var pageHeight: Float = 0f
    private var startX: Float = 10f
    private var endX: Float = 0f
    private val tableNameList = ArrayList<String>()
    private val haveDataAccountList = ArrayList<ZCB_ACCOUNT>()
    private val zcbAccountList = ArrayList<ZCB_ACCOUNT>()
    private val zcbPayeeList = ArrayList<ZCB_PAYEE>()
    private val zcbCategoryList = ArrayList<ZCB_CATEGORY>()
    private val zcbTransactionList = ArrayList<ZCB_TRANSACTION>()


    lateinit var pdfCanvas: Canvas
    private lateinit var context: Context

    private lateinit var boldPaint:TextPaint
    private lateinit var mPaint: TextPaint
    private lateinit var linePaint:Paint
    private lateinit var circlePaint:Paint

    //绘制每个账户的余额、交易行和合计
    private fun drawAccountData(){
        mPaint.color = Color.parseColor("#393939")
        for (i in haveDataAccountList){
            val zPk = i.Z_PK
            // The currency code is the third "--"-separated part of zCURRENCY; a value with fewer
            // parts throws.
            val currency = i.ZCURRENCY!!.split("--")[2]
            val title = i.ZNAME!!
            val titleWH = SystemUtil.getDrawTextWH(boldPaint,title)
            val clearedLabel = String.format(context.getString(R.string.ClearedBalance),"",i.endDateBalanceClear.getMoneyNumSize(currency))
            val clearedLabelWH = SystemUtil.getDrawTextWH(mPaint,clearedLabel)
            val balanceLabel = String.format(context.getString(R.string.Balances),"",i.endDateBanalce.getMoneyNumSize(currency))
            val balanceLabelWH = SystemUtil.getDrawTextWH(mPaint,balanceLabel)
            //总高度：两个标示高度+空隙
            val height = balanceLabelWH[1] + clearedLabelWH[1] + 10f

            // The balance block moves to a new page when it would overrun onePageHeight.
            if (height + pageHeight > onePageHeight){
                initCanvas()
                drawTitle()
            }

            pdfCanvas.drawText(balanceLabel,endX - balanceLabelWH[0],balanceLabelWH[1].toFloat(),mPaint)
            pdfCanvas.drawText(clearedLabel,endX - clearedLabelWH[0],balanceLabelWH[1] + 10f + clearedLabelWH[1],mPaint)
            // The baseline centres the title in the block: with height 50 and a title 20 high, (50
            // - 20) / 2 + 20 = 35.
            pdfCanvas.drawText(title,startX,(height - titleWH[1]) / 2 + titleWH[1],boldPaint)
            // Every draw uses y relative to the current origin, so each translate must be matched
            // by the same increase of pageHeight, or later page-break checks drift.
            pdfCanvas.translate(0f,height + 10f)
            pageHeight += height + 10f

            //处理表头
            val headerHeight = getTableMaxHeight(0,tableNameList)
            if (headerHeight + pageHeight > onePageHeight){
                initCanvas()
                drawTitle()
            }
            drawTable(0,tableNameList,true)

            val filterList = ArrayList(zcbTransactionList.filter {
                it.ZREL_EXPENSEACCOUNT == zPk ||
                        it.ZREL_INCOMEACCOUNT == zPk ||
                        it.ZREL_FROMACCOUNT == zPk ||
                        it.ZREL_TOACCOUNT == zPk
            })
            var totalExp = 0.0
            var totalIncome = 0.0

            for (i in filterList){
                val symbol = if(i.ZISCLEARED == 1) "√" else "×"
                val dateStr = iosToJavaTime(i.ZDATE).toYearDayNoString(context)
                val checkNo = i.ZCHECKNUMBER ?: ""
                val infoStr = i.ZNOTE ?: ""
                val payee: String
                val category:String
                val typeStr:String
                val amount:String
                when(i.ZTYPE){
                    2 ->{
                        category = context.getString(R.string.Transfer)
                        if (i.ZREL_FROMACCOUNT == zPk){
                            // first() throws when no account matches the other side of the
                            // transfer; the payee and category lookups below behave the same way.
                            payee = String.format(context.getString(R.string.XFERto),zcbAccountList.filter { it.Z_PK == i.ZREL_TOACCOUNT }.first().ZNAME)
                            typeStr = context.getString(R.string.Expense)
                            amount = i.ZAMOUNT!!.getMoneyNumSize(currency)
                            totalExp += i.ZAMOUNT!!
                        }else if (i.ZREL_TOACCOUNT == zPk){
                            payee = String.format(context.getString(R.string.XFERfrom),zcbAccountList.filter { it.Z_PK == i.ZREL_FROMACCOUNT }.first().ZNAME)
                            typeStr = context.getString(R.string.Incom)
                            // The receiving side shows and totals rateAmount, while the sending
                            // side uses zAMOUNT.
                            amount = i.rateAmount.getMoneyNumSize(currency)
                            totalIncome += i.rateAmount
                        }else{
                            payee = ""
                            typeStr = ""
                            amount = ""
                        }
                    }
                    else ->{
                        payee = zcbPayeeList.filter { it.Z_PK == i.ZREL_PAYEE }.first().ZNAME!!
                        if (i.ZISSPLIT != 1){
                            val cate = zcbCategoryList.filter { it.Z_PK == i.ZREL_CATEGORY }.first()
                            category = if (cate.ZISCHILD != 1){
                                val parentCate = zcbCategoryList.filter { it.Z_PK == cate.ZREL_SUPERCATEGORY }.first().ZNAME!!
                                "$parentCate: ${cate.ZNAME!!}"
                            }else cate.ZNAME!!
                        }else category = context.getString(R.string.Split)
                        // Any type other than 0 or 2 counts as income.
                        if (i.ZTYPE != 0){
                            typeStr = context.getString(R.string.Incom)
                            totalIncome += i.ZAMOUNT!!
                        }else{
                            typeStr = context.getString(R.string.Expense)
                            totalExp += i.ZAMOUNT!!
                        }
                        amount = i.ZAMOUNT!!.getMoneyNumSize(currency)
                    }
                }
                val balance:String = when (i.ZTYPE) {
                    2 -> {
                        if (i.ZREL_FROMACCOUNT == zPk){
                            // If formatting throws, the balance falls back to the currency code
                            // followed by the value at two decimals.
                            try {
                                i.fromBalance!!.getMoneyNumSize(currency)
                            } catch (e: Exception) {
                                currency + i.fromBalance.toString().toNumSize(2)
                            }
                        }else{
                            try {
                                i.toBalance!!.getMoneyNumSize(currency)
                            } catch (e: Exception) {
                                currency + i.toBalance.toString().toNumSize(2)
                            }
                        }
                    }
                    else -> {
                        try {
                            i.balance!!.getMoneyNumSize(currency)
                        } catch (e: Exception) {
                            currency + i.balance.toString().toNumSize(2)
                        }
                    }
                }


                val infoList = arrayListOf(symbol, dateStr, payee, category, typeStr, amount, balance, checkNo, infoStr)
                val maxHeight = getTableMaxHeight(0,infoList)
                // A row that doesn't fit starts a new page; the rule redrawn at the top closes the
                // table's upper edge there.
                if (maxHeight + pageHeight > onePageHeight){
                    initCanvas()
                    drawTitle()
                    pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                }
                drawTable(0,infoList,false)
            }

            // Here i is the account again, because the transaction loop's i shadowed it only
            // inside that loop.
            val currency1 = i.ZCURRENCY!!.split("--")[2]
            val incomeStr = context.getString(R.string.Incomes) + " " + totalIncome.getMoneyNumSize(currency1)
            val expStr = context.getString(R.string.Expenses) + " " + totalExp.getMoneyNumSize(currency1)
            val savingStr = context.getString(R.string.Savingss,"","") + " " + (totalIncome - totalExp).getMoneyNumSize(currency1)
            val incomeWH = SystemUtil.getDrawTextWH(mPaint,incomeStr)
            val expWH = SystemUtil.getDrawTextWH(mPaint,expStr)
            val savingWH = SystemUtil.getDrawTextWH(mPaint,savingStr)
            // The summary needs both label heights plus 30 of padding, which is the same value as
            // heightF.
            val tableOtherH = incomeWH[1] + expWH[1] + 20 + 10
            val bottomBool:Boolean
            if (tableOtherH + pageHeight > onePageHeight){
                bottomBool = true
                initCanvas()
                drawTitle()
            }else{
                bottomBool = false
            }
            val py = 10f
            val heightF =  incomeWH[1] + expWH[1] + 30f
            circlePaint.color = Color.parseColor("#EAEAEA")
            val rect = RectF(startX,0.5f,endX,heightF)
            pdfCanvas.drawRect(rect,circlePaint)
            // The fill colour is set back to white after the grey box.
            circlePaint.color = Color.WHITE
            pdfCanvas.drawLine(startX,0f,startX,heightF,linePaint)
            pdfCanvas.drawLine(endX,0f,endX,heightF,linePaint)
            // The top border is drawn only when the box opens a new page; otherwise the box sits
            // directly under the last row.
            if (bottomBool){
                pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
            }
            pdfCanvas.drawText(savingStr,endX - savingWH[0],heightF/2 + savingWH[1]/2,mPaint)
            // The summary advances py + incomeH + py + expH + py + py in total. With both heights
            // at 15 that is 70, against a box 60 high, so the next account starts 10 below the
            // box.
            pdfCanvas.translate(0f,py)
            pageHeight += py
            pdfCanvas.drawText(incomeStr,startX,incomeWH[1].toFloat(),mPaint)
            pdfCanvas.translate(0f,incomeWH[1] + py)
            pageHeight += (incomeWH[1] + py)
            pdfCanvas.drawText(expStr,startX,expWH[1].toFloat(),mPaint)
            pdfCanvas.translate(0f,expWH[1] + py)
            pageHeight += (expWH[1] + py)
            // The origin is now heightF below the box top, so this rule closes the box's lower
            // edge.
            pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
            pdfCanvas.translate(0f,py)
            pageHeight += py
        }
    }

}
