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
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

class PdfUtils {

    private var mPaint: TextPaint =
        TextPaint(TextPaint.ANTI_ALIAS_FLAG or TextPaint.LINEAR_TEXT_FLAG or TextPaint.SUBPIXEL_TEXT_FLAG)//主要画笔

    private var boldPaint: TextPaint = TextPaint(mPaint)//画粗体的笔

    private lateinit var circlePaint: Paint
    private lateinit var linePaint: Paint

    private lateinit var tableNameList: ArrayList<String>

    private lateinit var moneyUnit: String

    private lateinit var context: Context

    private var startX = 0f
    private var endX = 0f

    private var pageHeight = 0f

    private var onePageHeight = 0f

    lateinit var pdfCanvas: Canvas

    private lateinit var zcbTransactionList: ArrayList<ZCB_TRANSACTION>
    private lateinit var zcbAccountList: ArrayList<ZCB_ACCOUNT>
    private lateinit var zcbPayeeList: ArrayList<ZCB_PAYEE>
    private lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>
    private lateinit var zcbSplitList: ArrayList<ZCB_SPLITTRANSACTION>
    private lateinit var zcbSetting: ZCB_SETTING

    // Draws the category section of the PDF report, with its transaction rows and totals.
    private fun drawCategoryTable() {
        // Header labels must stay in the same order as the row values passed to drawTable further
        // down.
        tableNameList = arrayListOf(
            context.getString(R.string.ClearedStatus),
            context.getString(R.string.Date),
            context.getString(R.string.Account),
            context.getString(R.string.PayeePayer),
            context.getString(R.string.Type),
            context.getString(R.string.Amoun),
            context.getString(R.string.Check),
            context.getString(R.string.Note)
        )
        for (zcbCategory in zcbCategoryList) {
            val categoryName = zcbCategory.ZNAME!!
            val categoryNameWH = SystemUtil.getDrawTextWH(boldPaint, categoryName)
            // The canvas is translated after each drawn block, so y = 0 is the current write
            // position and pageHeight must grow by the same amount as each translate.
            if (pageHeight + categoryNameWH[1] > onePageHeight) {
                initCanvas()
                drawTitle()
            }
            // The baseline sits at the text height so the glyphs start at the current position
            // instead of above it.
            pdfCanvas.drawText(categoryName, startX, categoryNameWH[1].toFloat(), boldPaint)
            pdfCanvas.translate(0f, categoryNameWH[1] + 10f)

            pageHeight += categoryNameWH[1] + 10f

            // Breaks before the header row when it would not fit below the category name.
            if (pageHeight + getTableMaxHeight(
                    0,
                    tableNameList
                ) > onePageHeight
            ) {
                initCanvas()
                drawTitle()
            }
            drawTable(1, tableNameList, true)

            // Totals restart for every category.
            var incomSum = 0.00
            var expenseSum = 0.00

            //遍历账本流水的项目
            for (zcbTransaction in zcbTransactionList) {
                //经分流的分类单笔金额
                var amount = 0.00
                //不输出标记
                var noWrite = false
                // Unsplit transactions count only under their own category; split ones take the
                // amount from their split row for this category.
                if (zcbTransaction.ZISSPLIT != 1) {
                    //未分流的分类金额取自账本流水
                    if (zcbTransaction.ZREL_CATEGORY == zcbCategory.Z_PK) {
                        amount = zcbTransaction.ZAMOUNT!!
                    } else {
                        noWrite = true
                    }
                } else {
                    //分流的分类金额取自子分类
                    val zcbSplitArr: List<ZCB_SPLITTRANSACTION> = zcbSplitList.filter {
                        it.ZREL_TRANSACTION == zcbTransaction.Z_PK && it.ZREL_CATEGORY == zcbCategory.Z_PK
                    }
                    if (zcbSplitArr.isEmpty()) {
                        noWrite = true
                    } else {
                        // Only the first matching split row is used, even if several rows share
                        // this category.
                        amount = zcbSplitArr[0].ZAMOUNT
                    }
                }

                //如果没有不输出标记，则添加数据表
                if (noWrite) {
                    // Transactions that don't belong to this category draw no row.
                    continue
                }
                val cleared = if (zcbTransaction.ZISCLEARED == 1) {
                    "√"
                } else {
                    "×"
                }

                val date = iosToJavaTime(zcbTransaction.ZDATE).toYearDayNoString(context)
                var type: String
                var payer: String
                var fromAccount: String
                var symbol: String
                // 0：支出 1：收入
                when (zcbTransaction.ZTYPE) {
                    0 -> {
                        val zcbAccountArr: List<ZCB_ACCOUNT> = zcbAccountList.filter {
                            it.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT
                        }
                        // first() throws if no account matches the transaction's account key; the
                        // payee lookup below does the same.
                        val zcbAccount = zcbAccountArr.first()
                        val zcbPayee = zcbPayeeList.first { it.Z_PK == zcbTransaction.ZREL_PAYEE }

                        // The currency string needs at least three "--"-separated fields, or this
                        // throws; "a--b--s" yields "s".
                        symbol = zcbAccount.ZCURRENCY!!.split("--")[2]
                        // The row shows the amount in the account's currency, while the sum is
                        // converted to the home currency. With a rate of 0.5, a row of 100 adds
                        // 50.
                        expenseSum += BigDecimalUtils.mul(
                            amount,
                            getCurrencyRate(
                                zcbAccount.ZCURRENCY!!,
                                zcbSetting.ZHOMECURRENCY!!
                            )
                        )

                        // This is rewritten on every matching row, so it ends as the category's
                        // full sum; with no matching expense rows it is left unchanged.
                        zcbCategory.totalExpense = expenseSum
                        fromAccount = zcbAccount.ZNAME!!
                        payer = zcbPayee.ZNAME!!
                        type = context.getString(R.string.Expense)
                    }
                    1 -> {
                        val zcbAccountArr: List<ZCB_ACCOUNT> = zcbAccountList.filter {
                            it.Z_PK == zcbTransaction.ZREL_INCOMEACCOUNT
                        }
                        val zcbAccount = zcbAccountArr.first()
                        val zcbPayee = zcbPayeeList.first { it.Z_PK == zcbTransaction.ZREL_PAYEE }

                        symbol = zcbAccount.ZCURRENCY!!.split("--")[2]
                        incomSum += BigDecimalUtils.mul(
                            amount,
                            getCurrencyRate(
                                zcbAccount.ZCURRENCY!!,
                                zcbSetting.ZHOMECURRENCY!!
                            )
                        )

                        zcbCategory.totalIncome = incomSum
                        fromAccount = zcbAccount.ZNAME!!
                        payer = zcbPayee.ZNAME!!
                        type = context.getString(R.string.Incom)
                    }
                    else -> {
                        fromAccount = ""
                        payer = ""
                        type = ""
                        symbol = ""
                    }
                }

                val checkNo = if (zcbTransaction.ZCHECKNUMBER == null) {
                    ""
                } else {
                    zcbTransaction.ZCHECKNUMBER!!
                }

                val note = zcbTransaction.ZNOTE ?: ""

                drawTable(
                    1,
                    arrayListOf(
                        cleared,
                        date,
                        fromAccount,
                        payer,
                        type,
                        amount.getMoneyNumSize(symbol),
                        checkNo,
                        note
                    ),
                    false
                )

            }

            // Only one total is printed, chosen by category type, though both sums are computed.
            val categoryTotalNum: String = if (zcbCategory.ZCATEGORYTYPE != 0) {
                context.getString(R.string.Incomes) + " " + incomSum.getMoneyNumSize(
                    moneyUnit
                )
            } else {
                context.getString(R.string.Expenses) + " " + expenseSum.getMoneyNumSize(
                    moneyUnit
                )
            }
            val totalWH = SystemUtil.getDrawTextWH(mPaint, categoryTotalNum)
            var isBroke = false
            // The total box is the text height plus 10 of padding above and below.
            if (pageHeight + totalWH[1] + 20f > onePageHeight) {
                isBroke = true
                initCanvas()
                drawTitle()
            }
            val totalRectHeight = totalWH[1] + 20

            // The fill colour is switched only for this rectangle and set back to white right
            // after.
            circlePaint.color = Color.parseColor("#EAEAEA")
            val totalRectBg = RectF(
                startX,
                0f,
                endX,
                totalRectHeight.toFloat()
            )
            pdfCanvas.drawRect(totalRectBg, circlePaint)
            circlePaint.color = Color.WHITE

            pdfCanvas.drawLine(
                startX,
                0f,
                startX,
                totalRectHeight.toFloat(),
                linePaint
            )
            pdfCanvas.drawLine(endX, 0f, endX, totalRectHeight.toFloat(), linePaint)

            // After a page break, the table's bottom line is on the previous page, so the box
            // needs its own top border.
            if (isBroke) {
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            }

            pdfCanvas.translate(0f, 10f)
            pageHeight += 10

            pdfCanvas.drawText(categoryTotalNum, startX, totalWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, totalWH[1] + 10f)
            pageHeight += totalWH[1] + 10

            // Closes the box with a bottom border, then leaves a 10 gap before the next category.
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10

        }
    }

}
