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
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

/**
 * Keeps layout state between calls. pageHeight mirrors every translate applied to pdfCanvas on the
 * current page and is checked against onePageHeight before each block, so the two must always
 * change together.
 */
class PdfUtils {

    // pdf画布
    lateinit var pdfCanvas: Canvas

    // 上下文
    private lateinit var context: Context

    // 所有交易数据
    private lateinit var zcbTransactionList: ArrayList<ZCB_TRANSACTION>
    // 所有Payees
    private lateinit var zcbPayeeList: ArrayList<ZCB_PAYEE>
    // 所有account
    private lateinit var zcbAccountList: ArrayList<ZCB_ACCOUNT>
    // 所有category
    private lateinit var zcbCategoryList: ArrayList<ZCB_CATEGORY>

    // 画布开始X点
    private var startX = 0F

    // 画布结束X点
    private var endX = 0F

    // 账户币种
    private lateinit var moneyUnit: String

    // 表格名称列表
    private lateinit var tableNameList: ArrayList<String>

    // 一页多高
    private var onePageHeight = 0F

    // 当前pdf page多高
    private var pageHeight = 0F

    // 文字画笔
    private lateinit var mPaint: TextPaint

    // 文字画笔
    private lateinit var boldPaint: TextPaint

    // 圆形画笔
    private lateinit var circlePaint: Paint

    // 线条画笔
    private lateinit var linePaint: Paint

    /**
     * Draws one block per payee that has at least one transaction: the bold name, a header row,
     * one row per transaction, then a shaded summary band. Before each part, if the remaining
     * height is too small, a new canvas is started and the title is drawn again. All lateinit
     * fields must be set first.
     */
    fun drawPayeeTable() {

        // 表格名词列表
        tableNameList = arrayListOf(
            context.getString(R.string.ClearedStatus),
            context.getString(R.string.Date),
            context.getString(R.string.Account),
            context.getString(R.string.Category),
            context.getString(R.string.Type),
            context.getString(R.string.Amoun),
            context.getString(R.string.Check),
            context.getString(R.string.Note)
        )

        //draw table
        for (payee in zcbPayeeList.filter { getPayeeFlag(it) }) {
            // 画payee name
            val payeeName = payee.ZNAME!!
            // Index 1 of the result is used as the text height and index 0 as its width. Text is
            // drawn with its baseline at that height so it fits inside the band that the following
            // translate skips.
            val payeeNameYX =
                SystemUtil.getDrawTextWH(boldPaint, payeeName)

            // 如果剩余高度不能画下
            if (pageHeight + payeeNameYX[1] > onePageHeight) {

                // 更换画布
                initCanvas()

                // 画title和时间表格
                drawTitle()

            }

            // 画payee name
            pdfCanvas.drawText(
                payeeName,
                startX,
                payeeNameYX[1].toFloat(),
                boldPaint
            )

            // 画布向下平移到表格起始位置
            pdfCanvas.translate(0F, payeeNameYX[1] + 10F)

            // 记录当前page画多高 并且留出10的边距
            pageHeight += payeeNameYX[1] + 10F

            // title
            // 1、cleared status
            // 2、Date
            // 3、Account
            // 4、Category
            // 5、Type
            // 6、Amoun
            // 7、Check #
            // 8、Note
            // 如果当前剩余高度不能画title
            if (pageHeight + getTableMaxHeight(0, tableNameList) > onePageHeight) {

                // 更换画布
                initCanvas()

                // 画title和时间表格
                drawTitle()

            }

            // 画title表格
            drawTable(1, tableNameList, true)

            //draw data

            // 当前payee中的所有交易记录
            for (transaction in zcbTransactionList.filter { it.ZREL_PAYEE == payee.Z_PK }) {

                // cleared status
                val clearedStatus = if (transaction.ZISCLEARED == 1) {
                    "√"
                } else {
                    "×"
                }

                // date
                val date =
                    iosToJavaTime(
                        transaction.ZDATE
                    ).toYearDayNoString(context)

                // Account
                val (account, type, currency) = if (transaction.ZTYPE == 0) { // 支出
                    // first() throws NoSuchElementException if no account matches. ZTYPE 0 takes
                    // the expense account, and any other value takes the income account.
                    val accountTemp =
                        zcbAccountList.filter { it.Z_PK == transaction.ZREL_EXPENSEACCOUNT }.first()
                    // The currency is the third "--"-separated field, so "a--b--c" gives "c". A
                    // value with fewer than three fields throws IndexOutOfBoundsException.
                    val currencyTemp = accountTemp.ZCURRENCY!!.split("--")[2]
                    Triple(accountTemp.ZNAME!!, context.getString(R.string.Expense), currencyTemp)
                } else {
                    val accountTemp =
                        zcbAccountList.filter { it.Z_PK == transaction.ZREL_INCOMEACCOUNT }.first()
                    val currencyTemp = accountTemp.ZCURRENCY!!.split("--")[2]
                    Triple(accountTemp.ZNAME!!, context.getString(R.string.Incom), currencyTemp)

                }

                // category
                val category = if (transaction.ZISSPLIT == 1) {
                    // Split transactions get a fixed label, and ZREL_CATEGORY is not looked up.
                    context.getString(R.string.Split)

                } else {
                    // first() throws if the category or its parent is missing from
                    // zcbCategoryList.
                    val categoryDetail =
                        zcbCategoryList.filter { it.Z_PK == transaction.ZREL_CATEGORY }.first()
                    // When ZISCHILD is 1, only the category's own name is shown. Otherwise the
                    // name is prefixed with the ZREL_SUPERCATEGORY name, as "Parent: Name".
                    if (categoryDetail.ZISCHILD == 1) {
                        categoryDetail.ZNAME!!
                    } else {
                        val parentCategoryDetail =
                            zcbCategoryList.filter { it.Z_PK == categoryDetail.ZREL_SUPERCATEGORY }
                                .first()
                        "${parentCategoryDetail.ZNAME!!}: ${categoryDetail.ZNAME!!}"
                    }

                }

                // checknumber
                val checknumber =
                    if (transaction.ZCHECKNUMBER != null) {
                        // Null becomes "", so the later !! on checknumber and note cannot throw.
                        transaction.ZCHECKNUMBER
                    } else {
                        ""
                    }


                // note
                val note =
                    if (transaction.ZNOTE != null) {
                        transaction.ZNOTE
                    } else {
                        ""
                    }

                // 组装表格内容
                val contentList = arrayListOf(
                    clearedStatus,
                    date,
                    account,
                    category,
                    type,
                    transaction.ZAMOUNT!!.getMoneyNumSize(currency),
                    checknumber!!,
                    note!!
                )

                // 画表格内容
                drawTable(1, contentList, false)
            }

            // 总收入
            val incomes = "${context.getString(R.string.Incomes)} ${
                payee.totalIncome.getMoneyNumSize(
                    moneyUnit
                )
            }"
            // 总支出
            val expenses =
                "${context.getString(R.string.Expenses)} ${
                    payee.totalExpense.getMoneyNumSize(
                        moneyUnit
                    )
                }"
            // 储蓄
            val saving =
                "${context.getString(R.string.Saving)}: ${
                    BigDecimalUtils.sub(payee.totalIncome, payee.totalExpense)
                        .getMoneyNumSize(
                            moneyUnit
                        )
                }"

            // 获取总收入文字长宽高
            val incomesXY =
                SystemUtil.getDrawTextWH(
                    mPaint,
                    incomes
                )

            // 获取总支出文字长宽高
            val expensesXY =
                SystemUtil.getDrawTextWH(
                    mPaint,
                    expenses
                )

            // 获取储蓄文字长宽高
            val savingXY =
                SystemUtil.getDrawTextWH(
                    mPaint,
                    saving
                )

            // 是否更换了画布
            var isChange = 0

            // 发现剩余高度是否充足
            if (incomesXY[1] + expensesXY[1] + 30 + pageHeight > onePageHeight) {

                // 更换画布
                initCanvas()

                // 画title和时间表格
                drawTitle()

                // 记录已更换画布
                isChange = 1
            }

            // 设置底部汇总background高
            val bottomHeight = incomesXY[1] + 30F + expensesXY[1]

            // 画bottom背景
            circlePaint.color = Color.parseColor("#EAEAEA")
            // The band is drawn before any translate, at y 0 to bottomHeight. Its height is
            // incomes height + expenses height + 30, which covers 10 above, 10 between and 10
            // below the two lines, and matches the page-break check above. Savings is centred
            // vertically at bottomHeight/2 + textHeight/2 and right-aligned to endX. It equals
            // totalIncome minus totalExpense, so 100 and 30 give 70. Summary amounts use
            // moneyUnit, while the rows use each transaction account's currency.
            pdfCanvas.drawRect(
                RectF(
                    startX,
                    0F,
                    endX,
                    bottomHeight
                ), circlePaint
            )

            // 設置画笔顏色
            circlePaint.color = Color.WHITE

            // 画左边界线
            pdfCanvas.drawLine(
                startX,
                0F,
                startX,
                bottomHeight,
                linePaint
            )

            // 画右边界线
            pdfCanvas.drawLine(
                endX,
                0F,
                endX,
                bottomHeight,
                linePaint
            )

            // 如果更换了画布
            if (isChange == 1) {

                // 画上边界线
                pdfCanvas.drawLine(
                    startX,
                    0F,
                    endX,
                    0F,
                    linePaint
                )
            }

            // 计算储蓄字体距离上边距离
            val savingY = (bottomHeight / 2) + savingXY[1] / 2

            // 画储蓄
            pdfCanvas.drawText(
                saving,
                endX - savingXY[0],
                savingY,
                mPaint
            )

            // 画布向下平移10个像素
            pdfCanvas.translate(0F, 10F)

            // 记录当前page画多高
            pageHeight += 10F

            // 画总收入
            pdfCanvas.drawText(
                incomes,
                startX,
                incomesXY[1].toFloat(),
                mPaint
            )

            // 画布向下平移到支出
            pdfCanvas.translate(0F, incomesXY[1] + 10F)

            // 记录当前page画多高
            pageHeight += incomesXY[1] + 10F

            // 画总支出
            pdfCanvas.drawText(
                expenses,
                startX,
                expensesXY[1].toFloat(),
                mPaint
            )

            // 画布向下平移到底部边界线
            pdfCanvas.translate(0F, expensesXY[1] + 10F)

            // 记录当前page画多高
            pageHeight += expensesXY[1] + 10F

            // 画底部边界线
            pdfCanvas.drawLine(
                startX,
                0F,
                endX,
                0F,
                linePaint
            )

            // 画布向下平移10个像素
            pdfCanvas.translate(0F, 10F)

            // 记录当前page画多高
            pageHeight += 10F

        }
    }

    /**
     * 获取payee标记
     */
    private fun getPayeeFlag(zcbPayee: ZCB_PAYEE): Boolean {
        // payee下面存在交易记录
        return zcbTransactionList.filter { it.ZREL_PAYEE == zcbPayee.Z_PK }.size > 0
    }

}
