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
import com.velrevio.checkbookwiz.base.toYearDayNoString
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import java.util.ArrayList
import java.util.Collections

class PdfUtils(
    private var context: Context,
    private var zcbSetting: ZCB_SETTING,
    private var zcbAccountList: ArrayList<ZCB_ACCOUNT>,
    private var zcbCategoryList: ArrayList<ZCB_CATEGORY>,
    private var zcbPayeeList: ArrayList<ZCB_PAYEE>,
    private var zcbTransactionList: ArrayList<ZCB_TRANSACTION>
) {

    private var endX = 0f
    private var pageHeight = 0f
    private var onePageHeight = 0f

    private var mPaint: TextPaint = TextPaint()
    private var boldPaint: TextPaint = TextPaint()
    private var linePaint: Paint = Paint()
    private var circlePaint: Paint = Paint()

    private var tableNameList: ArrayList<String> = ArrayList()

    private var moneyUnit: String = ""

    private var startX = 0f
    lateinit var pdfCanvas: Canvas

    private fun drawCashFlowTable(dateList: ArrayList<String>) {
        val dateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()

        dateList.forEach { dataStr ->

            var sumIncome = 0.0
            var sumExpense = 0.0


            val titleH = SystemUtil.getDrawTextWH(boldPaint, dataStr)
            if (pageHeight + titleH[1] > onePageHeight) {
                initCanvas()
                drawTitle()
            }
            pdfCanvas.drawText(dataStr, startX, titleH[1].toFloat(), boldPaint)
            // Every translate must be added to pageHeight too, or the page-fit checks drift from
            // what is drawn.
            pdfCanvas.translate(0f, titleH[1].toFloat() + 10)
            pageHeight += titleH[1] + 10



            val maxHeight = getTableMaxHeight(0, tableNameList)
            if (pageHeight + maxHeight > onePageHeight) {
                initCanvas()
                drawTitle()

            }
            drawTable(0, tableNameList, true)

            zcbTransactionList.filter {
                // Rows match by formatting each date with the same month/year format, so dateList
                // entries must use that format or the month shows no rows.
                dateFormat.format(it.ZDATE.iosToJavaTime()) == dataStr
            }.forEach {
                val conciliated = if (it.ZISCLEARED == 1) "√" else "×"
                val dateStr = it.ZDATE.iosToJavaTime().toYearDayNoString(context)
                // first() throws if no payee matches, and !! throws on a null name.
                val payeeName = zcbPayeeList.filter { payee -> payee.Z_PK == it.ZREL_PAYEE }.first().ZNAME!!
                val catStr = if (it.ZISSPLIT == 1) {
                    context.getString(R.string.Split)
                } else {
                    val categoryResultBean1 =
                        zcbCategoryList.filter { category -> category.Z_PK == it.ZREL_CATEGORY }.first()
                    // When ZISCHILD is not 1, the name becomes "super: own", using the category
                    // that ZREL_SUPERCATEGORY points to.
                    if (categoryResultBean1.ZISCHILD != 1) {
                        val categoryResultBean2 =
                            zcbCategoryList.filter { category -> categoryResultBean1.ZREL_SUPERCATEGORY == category.Z_PK }.first()
                        "${categoryResultBean2.ZNAME!!}: ${categoryResultBean1.ZNAME!!}"
                    } else {
                        categoryResultBean1.ZNAME!!
                    }
                }

                val typeStr = if (it.ZTYPE == 0) {
                    context.getString(R.string.Expense)
                } else {
                    context.getString(R.string.Incom)
                }

                val catCurrency: String
                val accountName: String

                // Only ZTYPE 0 and 1 add to the totals; any other type is labelled income above
                // but shows "$", no account, and counts nowhere.
                when {
                    it.ZTYPE == 0 -> {
                        val accountResultBean =
                            zcbAccountList.first { account -> account.Z_PK == it.ZREL_EXPENSEACCOUNT }
                        // ZCURRENCY must hold at least three "--" parts; the third is the symbol,
                        // so "a--b--c" gives "c".
                        catCurrency = accountResultBean.ZCURRENCY!!.split("--")[2]
                        accountName = accountResultBean.ZNAME!!
                        val rate = getCurrencyRate(
                            accountResultBean.ZCURRENCY!!,
                            zcbSetting.ZHOMECURRENCY!!
                        )
                        // Totals are converted to the home currency, while each row shows the
                        // amount in its account's currency.
                        sumExpense += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    }
                    it.ZTYPE == 1 -> {
                        val accountResultBean =
                            zcbAccountList.first { account -> account.Z_PK == it.ZREL_INCOMEACCOUNT }
                        catCurrency = accountResultBean.ZCURRENCY!!.split("--")[2]
                        accountName = accountResultBean.ZNAME!!
                        val rate = getCurrencyRate(
                            accountResultBean.ZCURRENCY!!,
                            zcbSetting.ZHOMECURRENCY!!
                        )
                        sumIncome += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    }
                    else -> {
                        catCurrency = "$"
                        accountName = ""

                    }
                }

                val amountStr = it.ZAMOUNT!!.getMoneyNumSize(catCurrency)

                val checkString = it.ZCHECKNUMBER ?: ""
                val noteString = it.ZNOTE ?: ""
                drawTable(
                    0, arrayListOf(
                        conciliated,
                        dateStr,
                        payeeName,
                        accountName,
                        catStr,
                        typeStr,
                        amountStr,
                        checkString,
                        noteString
                    ), false
                )
            }

            val incomeStr = "${context.getString(R.string.Incomes)} ${
                sumIncome.getMoneyNumSize(
                    moneyUnit
                )
            }"
            val expenseStr = "${context.getString(R.string.Expenses)} ${
                sumExpense.getMoneyNumSize(
                    moneyUnit
                )
            }"
            val sumStr = "${context.getString(R.string.Savingss, "", "")} ${
                (sumIncome - sumExpense).getMoneyNumSize(
                    moneyUnit
                )
            }"


            val incomeTextWH = SystemUtil.getDrawTextWH(mPaint, incomeStr)
            val expenseTextWH = SystemUtil.getDrawTextWH(mPaint, expenseStr)
            val sumTextWH = SystemUtil.getDrawTextWH(mPaint, sumStr)

            var needDrawLine = 0
            var lineStartH = 0f
            // The block needs both text lines plus 30 for the gaps and lines around them; if that
            // overflows the page, the block moves to a new page and is marked for a top border.
            if (pageHeight + incomeTextWH[1] + expenseTextWH[1] + 30/*画线的空间和上下线离的空间*/ > onePageHeight) {
                needDrawLine = 1
                initCanvas()
                drawTitle()
            }
            // Box height is income height + expense height + 30, the same as the 10 + 10 + 10 gaps
            // the translates below add, so the line at 218 falls on the box's bottom edge.
            lineStartH += (incomeTextWH[1] + 30)
            lineStartH += expenseTextWH[1]



            // The fill is drawn before the text so the text stays on top; the colour is reset
            // because circlePaint is shared.
            circlePaint.color = Color.parseColor("#EAEAEA")
            val rect = RectF(startX, 0f, endX, lineStartH.toFloat())
            pdfCanvas.drawRect(rect, circlePaint)
            circlePaint.color = Color.WHITE

            pdfCanvas.drawLine(startX, 0f, startX, lineStartH, linePaint)
            pdfCanvas.drawLine(endX, 0f, endX, lineStartH, linePaint)
            // On a new page no line sits above the block, so its top edge is drawn here.
            if (needDrawLine == 1) {
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            }

            // Savings is right-aligned at endX and centred in the box: for a box of 60 and text 20
            // high, the baseline is at 30 + 10 = 40.
            pdfCanvas.drawText(
                sumStr,
                endX - sumTextWH[0],
                lineStartH / 2 + sumTextWH[1] / 2,
                mPaint
            )

            pdfCanvas.translate(0f, 10f)
            pageHeight += 10
            pdfCanvas.drawText(incomeStr, startX, incomeTextWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, incomeTextWH[1].toFloat() + 10)
            pageHeight += incomeTextWH[1] + 10

            pdfCanvas.drawText(expenseStr, startX, expenseTextWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, expenseTextWH[1].toFloat() + 10)
            pageHeight += expenseTextWH[1] + 10

            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10
        }
    }

    //画分类
    private fun drawCategory() {
        initCategoryData()
        drawSummary(false)

        // This sorts the shared list in place by name; compareValues puts null names first.
        Collections.sort(zcbCategoryList) { category1, category2 ->
            compareValues(category1.ZNAME, category2.ZNAME)
        }
        val pays = zcbCategoryList.filter {
            it.ZCATEGORYTYPE == 1
        }
        // Each type's section is drawn only when it has categories: type 1 first, then type 0.
        if (pays.isNotEmpty()) {
            drawAmountByCategorys(1)
        }

        val incomes = zcbCategoryList.filter {
            it.ZCATEGORYTYPE == 0
        }
        if (incomes.isNotEmpty()) {
            drawAmountByCategorys(0)
        }

        drawCategoryTable()
    }

}
