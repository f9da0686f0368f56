/*
 * Renders one of four checkbook reports (by account, cash flow, by category or by payee) as a
 * multi-page PDF and writes it to fileName.pdf. Pages are 612 by 792 points and are laid out top
 * to bottom with a vertical cursor. After each block the page canvas is translated down and
 * pageHeight grows by the same amount. Before the next block, pageHeight plus the block's height
 * is compared with onePageHeight; on overflow, initCanvas finishes the page and drawTitle heads
 * the next one. Each report fills totalList for drawSummary, draws income and expense breakdowns
 * with a pie from drawCircle, then per-group tables through drawTable. Shared fields such as
 * totalList, tableNameList, zcbTransactionList and the paints are replaced along the way, so the
 * methods only work in the order drawPdf runs them.
 */
package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.getColorList
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.getPosition
import com.velrevio.checkbookwiz.base.getReportColorList
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.toPct
import com.velrevio.checkbookwiz.base.toYearDayNoString
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.BigDecimalUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import kotlin.math.abs

/**
 * Holds every input of one report. drawSummary reads totalList as eight values in this order:
 * total balance, cleared balance, cleared income, uncleared income, income total, cleared expense,
 * uncleared expense, expense total. The account report draws totalList as passed; the cash flow,
 * category and payee reports rebuild it before drawing. startDate and endDate are only formatted
 * into the date-range line of the summary.
 */
class PdfUtils(var context: Context, var mSqliteOpenHelper: CheckBookSqliteOpenHelper, var startDate: Long, var endDate: Long,
               var zcbTransactionList: ArrayList<ZCB_TRANSACTION>, var zcbPayeeList: ArrayList<ZCB_PAYEE>, var zcbCategoryList: ArrayList<ZCB_CATEGORY>,
               var haveDataAccountList: ArrayList<ZCB_ACCOUNT>, var zcbSplitList: ArrayList<ZCB_SPLITTRANSACTION>,
               var zcbSetting: ZCB_SETTING, var totalList: ArrayList<Double>, var exchangeRateList: ArrayList<ExchangeRate>, var fileName: String) {

    /**
     * Replaced by initCanvas on every new page. It is lateinit, so initCanvas must run before any
     * drawing method touches it.
     */
    internal lateinit var pdfCanvas: Canvas

    internal lateinit var document: PdfDocument
    internal lateinit var pageInfo: PdfDocument.PageInfo
    /**
     * Stays null until the first initCanvas. initCanvas finishes the previous page only when this
     * is non-null, so the first call starts page one without finishing anything.
     */
    internal var page: PdfDocument.Page? = null

    /**
     * Left margin. With endX at 582 the drawable band is 552 points wide, which is exactly the sum
     * of either column-width list in getWidthList.
     */
    var startX = 30f
    /**
     * Right margin, 30 points in from the 612-point page width, mirroring startX.
     */
    var endX = 582f
    /**
     * Incremented by each drawTitle call and printed as "Page n". drawPdf does not reset it.
     */
    var pageNum = 0

    /**
     * Overwritten in init with the home currency symbol; it formats every amount that has been
     * converted to the home currency.
     */
    var moneyUnit = "$"

    /**
     * Largest pageHeight a block may reach. Each section checks pageHeight plus the next block's
     * height against it before drawing.
     */
    var onePageHeight = 732f
    /**
     * Distance the canvas has been translated down on the current page. initCanvas zeroes it and
     * drawTitle sets it to the header height.
     */
    var pageHeight = 0f

    /**
     * Body-text paint. drawTitle sets its size to 13 and drawTable sets it to 12 after a page
     * break, and drawTable leaves its colour set to the last cell drawn. Any text measured with
     * getDrawTextWH depends on the state the previous call left here.
     */
    var mPaint: TextPaint
    /**
     * Fill paint shared by pie slices, the pie's centre circles and the grey or white table and
     * footer backgrounds. Its colour is set just before each use.
     */
    var circlePaint: Paint
    /**
     * Border and divider paint. drawTitle briefly switches it to the dark text colour for the
     * header rule, then restores lineColorPdf.
     */
    var linePaint: Paint
    var boldPaint: TextPaint
    /**
     * Fill paint for the small coloured legend squares next to pie labels.
     */
    var rectPaint: Paint

    /**
     * Every account loaded from the database. Rows use it to look up account names and currencies
     * by Z_PK; haveDataAccountList only chooses which accounts get sections.
     */
    var zcbAccountList: ArrayList<ZCB_ACCOUNT>
    /**
     * Column headers of the current table. Its length must match the width list passed by typeNum,
     * and drawTableTitle reads it when it repeats headers after a page break.
     */
    var tableNameList: ArrayList<String>
    lateinit var allCategoryList: ArrayList<ZCB_CATEGORY>

    /**
     * Paints are created here because later drawing methods only change colour and size. The
     * account and category lists come from the database at construction, not from the constructor
     * arguments.
     */
    init {
        mPaint = TextPaint()
        mPaint.isAntiAlias = true
        mPaint.color = Color.parseColor("#393939")

        boldPaint = TextPaint()
        boldPaint.isAntiAlias = true
        boldPaint.color = Color.parseColor("#393939")
        boldPaint.isFakeBoldText = true
        boldPaint.textSize = 16f

        circlePaint = Paint()
        circlePaint.isAntiAlias = true

        linePaint = Paint()
        linePaint.isAntiAlias = true
        linePaint.strokeWidth = 1.5f
        linePaint.color = context.loadColor(R.color.lineColorPdf)

        rectPaint = Paint()
        rectPaint.isAntiAlias = true

        // Takes the third "--"-separated field of the home currency setting as the money symbol.
        // It throws if the setting is null or has fewer than three fields.
        moneyUnit = zcbSetting.ZHOMECURRENCY!!.split("--")[2]

        // Every later first() lookup by account key searches this list and throws
        // NoSuchElementException when no account matches.
        zcbAccountList = mSqliteOpenHelper.queryZCB_ACCOUNTList()
        allCategoryList = mSqliteOpenHelper.queryZCB_CATEGORYList()
    }

    init {
        // Nine headers for the account report, in the same order as the nine values built per row
        // in drawAccountData and the nine widths of getWidthList(0).
        tableNameList = arrayListOf(context.getString(R.string.ClearedStatus), context.getString(R.string.Date), context.getString(R.string.PayeePayer), context.getString(R.string.Category), context.getString(R.string.Type), context.getString(R.string.Amoun), context.getString(R.string.Balanc), context.getString(R.string.Check), context.getString(R.string.Note))
    }

    /**
     * Ends the current page, if any, and starts a fresh 612 by 792 page. The caller must call
     * drawTitle next, because drawTitle assumes an untranslated canvas and sets pageHeight rather
     * than adding to it.
     */
    private fun initCanvas() {
        pageHeight = 0f
        page?.let {
            document.finishPage(page)
        }
        // The PageInfo page number is 1 for every page; the visible numbering comes from pageNum
        // in drawTitle.
        pageInfo = PdfDocument.PageInfo.Builder(612, 792, 1).setContentRect(Rect(0, 30, 612, 792)).create()
        page = document.startPage(pageInfo)
        pdfCanvas = page!!.canvas
    }

    /**
     * Must run after all drawing, since it finishes the last open page before writing. The
     * document is closed even when writing fails, so the object cannot be reused for the same
     * document.
     */
    private fun endCanvas(fileName: String) {
        document.finishPage(page)

        // The output name is fileName plus ".pdf" in the app's files directory; an existing file
        // with that name is overwritten by FileOutputStream.
        val file = File("/data/data/com.velrevio.checkbookwiz/files", "$fileName.pdf")
        try {
            // use closes the stream whether or not writeTo throws; the exception is then printed
            // and swallowed, so callers get no failure signal.
            FileOutputStream(file).use { document.writeTo(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // close the document
        document.close()
    }

    /**
     * Draws the page header: the app title at the left, the byline right-aligned on the same
     * baseline, the page number near the bottom, and a rule under the title. Leaves boldPaint at
     * size 16 and mPaint at size 13 with the default typeface, which later measurements rely on.
     */
    private fun drawTitle() {
        pageNum++

        //1、base setting
        mPaint.color = Color.parseColor("#393939")
        boldPaint.textSize = 20f

        //2、draw pdf title
        val titleSize = SystemUtil.getDrawTextWH(boldPaint, context.getString(R.string.CheckbookWiz))
        pdfCanvas.drawText(context.getString(R.string.CheckbookWiz), startX, titleSize[1].toFloat(), boldPaint)

        //3、draw pdf byline
        boldPaint.textSize = 13f
        val byLineSize = SystemUtil.getDrawTextWH(boldPaint, context.getString(R.string.ByLINKLINKS))
        // Right-aligned by starting at endX minus the measured width, for example at 502 for an
        // 80-point-wide byline.
        pdfCanvas.drawText(context.getString(R.string.ByLINKLINKS), endX - byLineSize[0], titleSize[1].toFloat(), boldPaint)

        //4、draw page number
        boldPaint.textSize = 16f
        mPaint.textSize = 13f
        mPaint.typeface = Typeface.DEFAULT
        val pageSize = SystemUtil.getDrawTextWH(mPaint, "Page $pageNum")
        // Drawn before the canvas is translated, so its y is in page coordinates: the baseline
        // sits the text height above y 762.
        pdfCanvas.drawText("Page $pageNum", endX - pageSize[0], 762 - pageSize[1].toFloat(), mPaint)

        //5、draw title divider line
        pdfCanvas.translate(0f, titleSize[1] + 10f)
        // The header rule is drawn in the text colour, then linePaint goes back to lineColorPdf so
        // later table lines keep their colour.
        linePaint.color = Color.parseColor("#393939")
        pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
        linePaint.color = context.loadColor(R.color.lineColorPdf)

        pdfCanvas.translate(0f, 10f)
        // Assigned, not added, because initCanvas has just zeroed it. For a 20-point title this
        // sets 40: the title height plus 10 above and 10 below the rule.
        pageHeight = titleSize[1] + 10f + 10f
    }

    /**
     * Starts a new PdfDocument and page, draws the header, runs the report chosen by type, then
     * writes and closes the file. Types 0 to 3 pick account, cash flow, category and payee; any
     * other value produces a file holding only the header page.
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
        // The account report draws the summary with both balance lines from the constructor's
        // totalList, then the income breakdown (type 1), the expense breakdown (type 0), and one
        // section per account.
        drawSummary()
        //有数据的账户
        val accountCollection:ArrayList<ZCB_ACCOUNT> = arrayListOf()
        val accountCollection1:ArrayList<ZCB_ACCOUNT> = arrayListOf()

        // Collects accounts that are on the income side of at least one transaction, as income or
        // transfer-target account; only the list's size is used.
        haveDataAccountList.forEach {
            if(getHaveData(it.Z_PK,1)){
                accountCollection.add(it)
            }
        }
        if(accountCollection.size>0) {
            // The income breakdown is skipped when no account has income-side transactions.
            drawAmountByAccounts(1)
        }
        // Same test for the expense side: expense or transfer-source account.
        haveDataAccountList.forEach {
            if(getHaveData(it.Z_PK,0)){
                accountCollection1.add(it)
            }
        }
        if(accountCollection1.size>0) {
            // Drawn after the income breakdown, so income comes first in the report.
            drawAmountByAccounts(0)
        }
        // Per-account balance headers, transaction tables and totals follow the breakdowns.
        drawAccountData()
    }

    /**
     * Draws the date range, the summary heading, optionally the total and cleared balances, and a
     * 120-point box with a two-slice pie of income total against expense total. When haveBalance
     * is false, a gap the height of the heading replaces the balance lines. Ends with the cursor
     * 130 points below the box top.
     */
    private fun drawSummary(haveBalance:Boolean=true){
        //画摘要文字
        mPaint.color=Color.parseColor("#393939")
        val datePattern= DateFormatUtils.getDayItemsimpleDateFormat(context)
        val date="${datePattern.format(startDate)} - ${datePattern.format(endDate)}"
        val dateWH=SystemUtil.getDrawTextWH(boldPaint,date)
        // Only the single text line is checked; the 120-point box drawn later in this method is
        // not checked for room.
        if(pageHeight+dateWH[1]>onePageHeight){
            initCanvas()
            drawTitle()
        }
        // Text is drawn with its baseline at its own measured height, so the glyphs sit just below
        // the current cursor line.
        pdfCanvas.drawText(date,startX,dateWH[1].toFloat(),boldPaint)
        pdfCanvas.translate(0f, (dateWH[1]+10).toFloat())
        pageHeight+=(dateWH[1]+10).toFloat()
        //摘要
        val summary=context.getString(R.string.Summary)
        // Indices 0 and 1 are the two balances, shown only when haveBalance is true.
        val totalBalance=getMoneyNumSize(totalList[0],moneyUnit)
        val clearBalance=getMoneyNumSize(totalList[1],moneyUnit)
        // The format string gets an empty first argument and the formatted amount as the second.
        val totalBalanceText=context.getString(R.string.TotalBalances,"",totalBalance)
        val clearBalanceText=context.getString(R.string.ClearedBalance,"",clearBalance)
        val totalBalanceWH=SystemUtil.getDrawTextWH(mPaint,totalBalanceText)
        val clearBalanceWH=SystemUtil.getDrawTextWH(mPaint,clearBalanceText)
        val summaryWH=SystemUtil.getDrawTextWH(boldPaint,summary)
        if(pageHeight+summaryWH[1]>onePageHeight){
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawText(summary,startX,summaryWH[1].toFloat(),boldPaint)

        // The cash flow, category and payee reports pass false, so their totalList slots 0 and 1
        // are never printed.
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
        // Box edges run from the cursor to 120 points below it: a 100-point pie plus 10 points
        // above and below.
        pdfCanvas.drawLine(startX, 120f, endX, 120f,linePaint)
        pdfCanvas.drawLine(startX, 0f, startX, 120f,linePaint)
        pdfCanvas.drawLine(endX, 0f, endX, 120f,linePaint)
        //画饼图
        val circleColor= arrayListOf(Color.parseColor("#00C325"),Color.parseColor("#FD716D"))
        // Index 4 is the income total and index 7 the expense total; the two-entry colour list
        // makes drawCircle take each colour by data index.
        val circleData= arrayListOf(totalList[4],totalList[7])
        // Puts the pie's 100-point square at x 50 to 150, 10 points below the box top.
        drawCircle(pdfCanvas,circleColor,startX+20,10f,circleData)
        //画标题
        val colRight=startX+40+100
        // Splits the width right of the legend into four columns. Example: colRight is 170, so
        // summarySpace is (582 - 170) / 4 = 103, and the Cleared, Uncleared and Total columns
        // start at 273, 376 and 479.
        val summarySpace=(endX-colRight)/4
        mPaint.color=loadColor(context,R.color.titleColor)
        var showWord= context.getString(R.string.Cleared)
        val showWordWH=SystemUtil.getDrawTextWH(mPaint,showWord)
        val colCleared=colRight+summarySpace
        showWord= context.getString(R.string.Cleared)
        // Centres the header inside its 103-point column; the same offset helper centres every
        // amount below it.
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
        // Centres the 10-point legend square against the text height. For text 13 points tall the
        // offset is 1.5.
        val rectYOffset=if(showWordWH[1]>10){
            (showWordWH[1]-10f)/2
        }else{
            0f
        }
        // For 13-point text: 13 + 25 + 1.5 = 39.5, so the square spans 43.5 to 53.5 and its bottom
        // lines up with the income row's baseline at 20 + 13 + 20 = 53.
        val rectOneTopY=showWordWH[1]+20f+5f+rectYOffset
        val colOne=RectF(colRight,rectOneTopY+4f,colRight+10f,rectOneTopY+10f+4f)
        pdfCanvas.drawRect(colOne, rectPaint)
        //画incom 文字
        showWord= context.getString(R.string.Incom)
        // The label starts the text height plus 5 points right of colRight, clearing the 10-point
        // square when the text is taller than 5 points.
        pdfCanvas.drawText(showWord,colRight+showWordWH[1]+5,20f+showWordWH[1]+20f,mPaint)
        ///画数字 收入
        mPaint.color=Color.parseColor("#393939")
        // Income row: cleared (index 2), uncleared (index 3) and total (index 4), each centred in
        // its column.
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
        // The expense square sits one text height plus 20 points below the income square; the
        // expense row below uses indices 5, 6 and 7.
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
        // Moves past the 120-point box and a 10-point gap, keeping pageHeight equal to the
        // translation.
        pageHeight += 130f
    }

    /**
     * Returns the left offset that centres the text in a column summarySpace wide, or 0 when the
     * text is as wide as the column or wider. Example: text 43 wide in a 103 column gives (103 -
     * 43) / 2 = 30.
     */
    private fun getSummaryAmountStartX(summarySpace:Float,amountString:String): Float {
        val amountWH=SystemUtil.getDrawTextWH(mPaint,amountString)
        return if(amountWH[0]<summarySpace){
            (summarySpace-amountWH[0])/2
        }else{
            0f
        }
    }

    //画按账户的收支表格和饼图
    private fun drawAmountByAccounts(type: Int) {

        // type 0 draws the expense breakdown and 1 the income breakdown: a heading, one legend row
        // per account with amount and share, a total line, and a bordered box with the pie. The
        // box is closed and redrawn on each page the rows spill onto.
        var title = context.getString(R.string.IncomebyAccounts)
        if (type == 0) {
            //支出类
            title = context.getString(R.string.ExpensebyAccounts)
        }

        // Every legend row below uses the heading's bold height as its row height, though rows are
        // drawn with mPaint.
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

        // The 10-point gap above the box is counted in pageHeight.
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10
        var accountTotalCount = 0.0
        var j = 0
        //饼图的数据
        var pointList = arrayListOf<Double>()
        ///有数据的账户
        var dataAccountList = arrayListOf<ZCB_ACCOUNT>()
        var sortedAccountList = arrayListOf<ZCB_ACCOUNT>()
        // Copies haveDataAccountList so the descending sort by rateExpense or rateIncome leaves
        // the constructor list in its own order.
        sortedAccountList.addAll(haveDataAccountList)
        //按金额从大到小排序
        Collections.sort(sortedAccountList, object : Comparator<ZCB_ACCOUNT> {
            // Compares o2 with o1 to sort from the largest to the smallest amount.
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
            // The pie gets a value for every sorted account, but only accounts with transactions
            // on this side get table rows.
            if (getHaveData(rAccount.Z_PK, type)) {
                dataAccountList.add(rAccount)
            }
        }
        //饼图是否还未画（1表示未画）
        var canvasCount = 1
        // Height of the box drawn so far on this page, starting with the 10-point top padding; it
        // is used to translate back up and outline the box.
        var pageContainHeight = 10f

        //画表格
        for (i in dataAccountList) {
            // j is the 1-based row number; it picks the legend colour and detects the last row for
            // the remainder share.
            j++
            //如果当前高度+文字高度大于页面高度
            if (pageHeight + twh1[1] > onePageHeight) {
                //有饼图需要增加高度，画一个框
                if (pageContainHeight > 0) {
                    //回到本页表格的顶部
                    pdfCanvas.translate(0f, -pageContainHeight)
                    // Before the page break, the cursor goes back up by pageContainHeight, the box
                    // for this page's rows is outlined, and the canvas stays there, since
                    // initCanvas starts a new canvas anyway.
                    pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                    pdfCanvas.drawLine(startX, pageContainHeight, endX, pageContainHeight, linePaint)
                    pdfCanvas.drawLine(startX, 0f, startX, pageContainHeight, linePaint)
                    pdfCanvas.drawLine(endX, 0f, endX, pageContainHeight, linePaint)
                    //如果本页有剩余空间并且还没画饼图，那就画一个
                    if (pageContainHeight > 120f && canvasCount != 0) {
                        //背景框画在X轴上
                        drawCircle(pdfCanvas, colorList, startX + 20, (pageContainHeight - 100) / 2, pointList)
                        // The pie is drawn at most once, in the first page's box taller than 120
                        // points; later box pieces stay empty.
                        canvasCount = 0
                    }
                }

                //换页设置
                initCanvas()
                //换页后也要画出标题
                drawTitle()
                // Padding above the box's continuation on the new page. Unlike the category and
                // payee breakdowns, this step does not add 10 to pageHeight.
                pdfCanvas.translate(0f, 10f)
                pageContainHeight = 10f
            }


            //画矩形
            rectPaint.color = getColorList(j - 1)

            //矩形的起始x y 结尾x y
            var rectFloat = RectF()
            var textLocate = 0f

            // Centres the 10-point square on the row: with a 16-point row height it spans 7 to 17.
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

                // The amount column starts two column widths right of the legend, for example at
                // 170 + 2 × 103 = 376.
                pdfCanvas.drawText(getMoneyNumSize(i.rateExpense, moneyUnit), position1 + 2 * accountWdith, twh1[1].toFloat(), mPaint)
                //写占比
                var accountPercent = toPct(BigDecimalUtils.div(i.rateExpense, totalList[7]))

                // The remainder branch runs on the last row drawn, when j reaches
                // dataAccountList.size. That row then shows 1 minus the earlier
                // shares, so the rounded column adds to 100%. For example, with three equal
                // accounts the rows show 1/3, 1/3, then 1 - 2/3.
                if (j != dataAccountList.size) {
                    // Adds this row's share unrounded, so the last row's remainder absorbs any
                    // rounding in the earlier rows.
                    accountTotalCount += BigDecimalUtils.div(i.rateExpense, totalList[7])
                } else {
                    //剩余的百分比，不一定是 (1-前面所有的和)，这个时候要看有没有变量
                    if (accountTotalCount != 0.0) {
                        accountPercent = toPct(1 - accountTotalCount)
                    } else {
                        // With no earlier share, the last row shows 100% when its own amount is
                        // non-zero and 0% otherwise; a single account with an expense of 50
                        // therefore shows 100%.
                        if (i.rateExpense != 0.0) {
                            accountPercent = toPct(1 - accountTotalCount)
                        } else {
                            accountPercent = toPct(0.0)
                        }

                    }

                }
                var twh = SystemUtil.getDrawTextWH(mPaint, accountPercent)

                // Right-aligned 15 points in from the box's right edge.
                pdfCanvas.drawText(accountPercent, endX - twh[0] - 15f, twh1[1].toFloat(), mPaint)

            } else {

                // The income branch mirrors the expense branch, using rateIncome and income total
                // (index 4) in place of rateExpense and expense total (index 7).
                var accountPercent = toPct(BigDecimalUtils.div(i.rateIncome, totalList[4]))

                if (j != dataAccountList.size) {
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


            // Each row advances the cursor, pageHeight and the box height by the row height plus
            // 10.
            pageHeight += (twh1[1] + 10f)
            pdfCanvas.translate(0f, twh1[1] + 10f)
            pageContainHeight += (twh1[1] + 10f)
        }

        //写总计
        var totalAmount = ""
        if (type == 0) {

            // The formatted total is the first argument and an empty string the second.
            totalAmount = context.getString(R.string.TotalExpense, getMoneyNumSize(totalList[7], moneyUnit), "")
        } else {
            totalAmount = context.getString(R.string.TotalIncome, getMoneyNumSize(totalList[4], moneyUnit), "")


        }
        // The total needs its own height plus 20 points: a 10-point gap and 10 points of bottom
        // padding.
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
            // Reset to 0 rather than 10 because no top padding is added before the total on the
            // new page.
            pageContainHeight = 0f
        }

        // The separator over the total spans only the legend and amount columns, not the pie area.
        pdfCanvas.drawLine(position1, 0f, endX, 0f, linePaint)


        pageContainHeight += 10f

        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

        // Drawn at baseline 10 after the 10-point move, so it sits 20 points under the separator.
        pdfCanvas.drawText(totalAmount, endX - twh2[0] - 15, 10f, mPaint)

        pdfCanvas.translate(0f, twh2[1] + 10f)
        pageContainHeight += twh2[1] + 10f

        pageHeight += twh2[1] + 10f
        //回到本页表格的开始
        pdfCanvas.translate(0f, -pageContainHeight)

        //画饼形图的框
        //总结部分的高度不足一个饼图
        if (canvasCount != 0) {

            // A box shorter than 120 points is stretched to 120 so the 100-point pie fits with 10
            // points above and below, and pageHeight grows by the difference. A taller box gets
            // the pie centred: for a 160-point box the pie top is at (160 - 100) / 2 = 30.
            if (pageContainHeight < 120) {

                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                //画饼图高度
                pdfCanvas.drawLine(startX, 120f, endX, 120f, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, 120f, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, 120f, linePaint)

                //背景框画在X轴上
                drawCircle(pdfCanvas, colorList, startX + 20f, 10f, pointList)
                // For a 90-point box this adds 30, so pageHeight still matches the bottom of the
                // stretched box.
                pageHeight += 120-pageContainHeight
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

        // Returns the cursor to the bottom of the box after it was moved to the top, then adds a
        // 10-point gap.
        pdfCanvas.translate(0f, pageContainHeight)
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

    }

    //判断这个账户是否有记录
    private fun getHaveData(ZPK: Int, type: Int): Boolean {

        // Returns whether any transaction puts the account on the given side: type 0 means expense
        // or transfer-source account, any other type means income or transfer-target account.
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

    //绘制每个账户的余额、交易行和合计
    private fun drawAccountData(){
        // Each account gets a header block, a column header, one row per transaction that touches
        // it on any side, and a grey total block.
        mPaint.color = Color.parseColor("#393939")
        for (i in haveDataAccountList){
            val zPk = i.Z_PK
            // Symbol of the account's own currency. Amounts in this section are shown unconverted
            // in it.
            val currency = i.ZCURRENCY!!.split("--")[2]
            val title = i.ZNAME!!
            val titleWH = SystemUtil.getDrawTextWH(boldPaint,title)
            // The balance and cleared balance labels take an empty first argument and the
            // formatted amount as the second.
            val clearedLabel = String.format(context.getString(R.string.ClearedBalance),"",i.endDateBalanceClear.getMoneyNumSize(currency))
            val clearedLabelWH = SystemUtil.getDrawTextWH(mPaint,clearedLabel)
            val balanceLabel = String.format(context.getString(R.string.Balances),"",i.endDateBanalce.getMoneyNumSize(currency))
            val balanceLabelWH = SystemUtil.getDrawTextWH(mPaint,balanceLabel)
            //总高度：两个标示高度+空隙
            val height = balanceLabelWH[1] + clearedLabelWH[1] + 10f

            // The header block needs both labels plus a 10-point gap; if it does not fit, it moves
            // whole to a new page.
            if (height + pageHeight > onePageHeight){
                initCanvas()
                drawTitle()
            }

            pdfCanvas.drawText(balanceLabel,endX - balanceLabelWH[0],balanceLabelWH[1].toFloat(),mPaint)
            pdfCanvas.drawText(clearedLabel,endX - clearedLabelWH[0],balanceLabelWH[1] + 10f + clearedLabelWH[1],mPaint)
            // Vertically centres the account name in the block: the baseline sits at half the
            // spare height plus the name's height.
            pdfCanvas.drawText(title,startX,(height - titleWH[1]) / 2 + titleWH[1],boldPaint)
            pdfCanvas.translate(0f,height + 10f)
            pageHeight += height + 10f

            //处理表头
            val headerHeight = getTableMaxHeight(0,tableNameList)
            // Moves to a new page before the header row when it will not fit, so drawTable's own
            // break does not fire for a header.
            if (headerHeight + pageHeight > onePageHeight){
                initCanvas()
                drawTitle()
            }
            drawTable(0,tableNameList,true)

            // Keeps the transactions where this account is the expense, income, transfer-source or
            // transfer-target account.
            val filterList = ArrayList(zcbTransactionList.filter {
                it.ZREL_EXPENSEACCOUNT == zPk ||
                        it.ZREL_INCOMEACCOUNT == zPk ||
                        it.ZREL_FROMACCOUNT == zPk ||
                        it.ZREL_TOACCOUNT == zPk
            })
            var totalExp = 0.0
            var totalIncome = 0.0

            for (i in filterList){
                // Cleared transactions are marked with a check and the others with a cross.
                val symbol = if(i.ZISCLEARED == 1) "√" else "×"
                val dateStr = iosToJavaTime(i.ZDATE).toYearDayNoString(context)
                val checkNo = i.ZCHECKNUMBER ?: ""
                val infoStr = i.ZNOTE ?: ""
                val payee: String
                val category:String
                val typeStr:String
                val amount:String
                when(i.ZTYPE){
                    // For a transfer, the side this account is on decides the text: as source it
                    // reads "XFER to" the other account and counts as expense using ZAMOUNT; as
                    // target it reads "XFER from" and counts as income using rateAmount.
                    2 ->{
                        category = context.getString(R.string.Transfer)
                        if (i.ZREL_FROMACCOUNT == zPk){
                            // first() throws when the other account's key is not in
                            // zcbAccountList.
                            payee = String.format(context.getString(R.string.XFERto),zcbAccountList.filter { it.Z_PK == i.ZREL_TOACCOUNT }.first().ZNAME)
                            typeStr = context.getString(R.string.Expense)
                            amount = i.ZAMOUNT!!.getMoneyNumSize(currency)
                            totalExp += i.ZAMOUNT!!
                        }else if (i.ZREL_TOACCOUNT == zPk){
                            payee = String.format(context.getString(R.string.XFERfrom),zcbAccountList.filter { it.Z_PK == i.ZREL_FROMACCOUNT }.first().ZNAME)
                            typeStr = context.getString(R.string.Incom)
                            // Incoming transfer rows show and sum rateAmount, not ZAMOUNT.
                            amount = i.rateAmount.getMoneyNumSize(currency)
                            totalIncome += i.rateAmount
                        }else{
                            payee = ""
                            typeStr = ""
                            amount = ""
                        }
                    }
                    else ->{
                        // Non-transfer rows need a matching payee with a name; first() and !!
                        // throw otherwise.
                        payee = zcbPayeeList.filter { it.Z_PK == i.ZREL_PAYEE }.first().ZNAME!!
                        if (i.ZISSPLIT != 1){
                            val cate = zcbCategoryList.filter { it.Z_PK == i.ZREL_CATEGORY }.first()
                            // When ZISCHILD is not 1 the label is "parent: name", with the parent
                            // found through ZREL_SUPERCATEGORY; when it is 1 only the name is
                            // shown. Split transactions show the Split label instead.
                            category = if (cate.ZISCHILD != 1){
                                val parentCate = zcbCategoryList.filter { it.Z_PK == cate.ZREL_SUPERCATEGORY }.first().ZNAME!!
                                "$parentCate: ${cate.ZNAME!!}"
                            }else cate.ZNAME!!
                        }else category = context.getString(R.string.Split)
                        // Any non-transfer type other than 0 is shown and summed as income.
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
                // The balance column uses fromBalance or toBalance for transfers, depending on
                // this account's side, and balance for other types.
                val balance:String = when (i.ZTYPE) {
                    2 -> {
                        if (i.ZREL_FROMACCOUNT == zPk){
                            // If the !! or the formatting throws, the value is shown as the
                            // currency symbol followed by its string form passed through
                            // toNumSize(2).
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


                // Same order as tableNameList, so each value lands under its header.
                val infoList = arrayListOf(symbol, dateStr, payee, category, typeStr, amount, balance, checkNo, infoStr)
                val maxHeight = getTableMaxHeight(0,infoList)
                // Uses the same measurement as drawTable, so when this check moves to a new page
                // drawTable's own check does not fire; the row then opens the page with a top
                // border and no repeated header.
                if (maxHeight + pageHeight > onePageHeight){
                    initCanvas()
                    drawTitle()
                    pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                }
                drawTable(0,infoList,false)
            }

            // Same value as currency; the totals stay in the account's currency and are not
            // converted.
            val currency1 = i.ZCURRENCY!!.split("--")[2]
            val incomeStr = context.getString(R.string.Incomes) + " " + totalIncome.getMoneyNumSize(currency1)
            val expStr = context.getString(R.string.Expenses) + " " + totalExp.getMoneyNumSize(currency1)
            // The savings line is income minus expense for this account's rows in the period.
            val savingStr = context.getString(R.string.Savingss,"","") + " " + (totalIncome - totalExp).getMoneyNumSize(currency1)
            val incomeWH = SystemUtil.getDrawTextWH(mPaint,incomeStr)
            val expWH = SystemUtil.getDrawTextWH(mPaint,expStr)
            val savingWH = SystemUtil.getDrawTextWH(mPaint,savingStr)
            // The total block needs both line heights plus 30: 10 above, 10 between and 10 below
            // the lines.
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
            // The grey background is as tall as the lines it holds; for 13-point lines that is 13
            // + 13 + 30 = 56.
            val rect = RectF(startX,0.5f,endX,heightF)
            pdfCanvas.drawRect(rect,circlePaint)
            circlePaint.color = Color.WHITE
            pdfCanvas.drawLine(startX,0f,startX,heightF,linePaint)
            pdfCanvas.drawLine(endX,0f,endX,heightF,linePaint)
            // A top border is only needed on a new page; otherwise the last row's bottom line
            // already closes the table above.
            if (bottomBool){
                pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
            }
            // Right-aligned and vertically centred: the baseline sits at half the block height
            // plus half the text height.
            pdfCanvas.drawText(savingStr,endX - savingWH[0],heightF/2 + savingWH[1]/2,mPaint)
            pdfCanvas.translate(0f,py)
            pageHeight += py
            pdfCanvas.drawText(incomeStr,startX,incomeWH[1].toFloat(),mPaint)
            // The three moves of 10, line height plus 10 and line height plus 10 add up to the
            // background height, so the next line falls on its bottom edge.
            pdfCanvas.translate(0f,incomeWH[1] + py)
            pageHeight += (incomeWH[1] + py)
            pdfCanvas.drawText(expStr,startX,expWH[1].toFloat(),mPaint)
            pdfCanvas.translate(0f,expWH[1] + py)
            pageHeight += (expWH[1] + py)
            // Closes the block at its bottom and leaves a 10-point gap after it.
            pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
            pdfCanvas.translate(0f,py)
            pageHeight += py
        }
    }

    // Keeps the transactions of accounts marked "ON", totals their income and expenses
    // in the home currency, then draws the summary and the per-month cash flow table.
    private fun drawCashFlow() {
        // Replaces the shared transaction list, so later steps of this report only see the kept
        // transactions.
        zcbTransactionList = zcbTransactionList.filter { getCashFlowFlag(it) } as ArrayList<ZCB_TRANSACTION>
        tableNameList = arrayListOf(
            context.getString(R.string.ClearedStatus),
            context.getString(R.string.Date),
            context.getString(R.string.PayeePayer),
            context.getString(R.string.Account),
            context.getString(R.string.Category),
            context.getString(R.string.Type),
            context.getString(R.string.Amoun),
            context.getString(R.string.Check),
            context.getString(R.string.Note)
        )
        val monthAndYearSdf = DateFormatUtils.getLocaleMonthAndYearFormat()
        // Month labels are kept in first-appearance order of the transaction list, so sections
        // follow that order and each month appears once.
        var dateList = ArrayList<String>()
        zcbTransactionList.forEach {
            monthAndYearSdf.format(it.ZDATE.iosToJavaTime()).apply {
                if (!dateList.contains(this)) {
                    dateList.add(this)
                }
            }
        }
        var totalIncome = 0.0
        var totalExpense = 0.0
        var totalClearedIncome = 0.0
        var totalClearedExpense = 0.0
        dateList.forEach { date ->
            zcbTransactionList.filter { monthAndYearSdf.format(it.ZDATE.iosToJavaTime()) == date }.forEach {
                // Only types 1 and 0 count; each amount is converted to the home currency with the
                // account's rate before it is added.
                if (it.ZTYPE == 1) {
                    val account = zcbAccountList.first { account -> account.Z_PK == it.ZREL_INCOMEACCOUNT }
                    val rate = getCurrencyRate(account.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    val countAmount = BigDecimalUtils.mul(it.ZAMOUNT!!, rate).toDouble()
                    if (it.ZISCLEARED != 1) {
                        // Here totalIncome and totalExpense collect uncleared amounts only; the
                        // cleared amounts go to the totalCleared variables.
                        totalIncome  += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    } else {
                        totalClearedIncome  += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    }
                } else if (it.ZTYPE == 0) {
                    val account = zcbAccountList.first { account -> account.Z_PK == it.ZREL_EXPENSEACCOUNT }
                    val rate = getCurrencyRate(account.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    val countAmount = BigDecimalUtils.mul(it.ZAMOUNT!!, rate).toDouble()
                    if (it.ZISCLEARED != 1) {
                        totalExpense  += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    } else {
                        totalClearedExpense += BigDecimalUtils.mul(it.ZAMOUNT!!, rate)
                    }
                }
            }
        }
        // The net figures are the cleared plus the uncleared amounts.
        val totalNetIncome = BigDecimalUtils.add(totalIncome, totalClearedIncome)
        val totalNetExpense = BigDecimalUtils.add(totalExpense, totalClearedExpense)
        var totalBalance = BigDecimalUtils.sub(totalNetIncome, totalNetExpense)

        // Start balances of accounts marked "ON" are converted and added, so totalBalance is those
        // start balances plus income minus expense.
        zcbAccountList.filter { it.ZATTRIBUTE0.equals("ON") }.forEach {
            val rate = getCurrencyRate(it.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
            totalBalance += BigDecimalUtils.mul(it.ZSTARTBALANCE!!, rate)
        }

        // Adds back uncleared expense and takes out uncleared income. Example: a balance of 1000
        // with 50 uncleared expense and 20 uncleared income gives 1030.
        val reconciledBalance = BigDecimalUtils.sub(BigDecimalUtils.add(totalBalance, totalExpense), totalIncome)
        totalList = arrayListOf(
            totalBalance, reconciledBalance, totalClearedIncome, totalIncome, totalNetIncome,
            totalClearedExpense, totalExpense, totalNetExpense
        )
        // haveBalance is false, so the two balances computed above are stored but not printed.
        drawSummary(false)
        drawCashFlowTable(dateList)
    }

    // Transfers are left out; other transactions count when their account is marked "ON".
    private fun getCashFlowFlag(zcbTransaction: ZCB_TRANSACTION): Boolean {
        // first() throws when the referenced account is missing; every type other than 1 and 2 is
        // checked through the expense account.
        return if (zcbTransaction.ZTYPE == 2) {
            false
        } else if (zcbTransaction.ZTYPE == 1) {
            // Compares with "ON" exactly, so any other value, or null, excludes the transaction.
            zcbAccountList.filter { it.Z_PK == zcbTransaction.ZREL_INCOMEACCOUNT }.first().ZATTRIBUTE0 == "ON"
        } else {
            zcbAccountList.filter { it.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT }.first().ZATTRIBUTE0 == "ON"
        }
    }

    /**
     * Draws one section per month label: a heading, the nine-column header, one row per
     * transaction whose date formats to that label, and a grey block with that month's income,
     * expense and savings in the home currency.
     */
    private fun drawCashFlowTable(dateList: ArrayList<String>) {
        val dateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()

        // The labels must come from the same month-and-year format used here, or no transaction
        // matches a label.
        dateList.forEach { dataStr ->

            var sumIncome = 0.0
            var sumExpense = 0.0


            val titleH = SystemUtil.getDrawTextWH(boldPaint, dataStr)
            if (pageHeight + titleH[1] > onePageHeight) {
                initCanvas()
                drawTitle()
            }
            pdfCanvas.drawText(dataStr, startX, titleH[1].toFloat(), boldPaint)
            pdfCanvas.translate(0f, titleH[1].toFloat() + 10)
            pageHeight += titleH[1] + 10



            // Moves to a new page before the header row when it will not fit.
            val maxHeight = getTableMaxHeight(0, tableNameList)
            if (pageHeight + maxHeight > onePageHeight) {
                initCanvas()
                drawTitle()

            }
            drawTable(0, tableNameList, true)

            // Re-filters the whole list for each month, so a transaction appears only in the
            // section of its own month.
            zcbTransactionList.filter {
                dateFormat.format(it.ZDATE.iosToJavaTime()) == dataStr
            }.forEach {
                val conciliated = if (it.ZISCLEARED == 1) "√" else "×"
                val dateStr = it.ZDATE.iosToJavaTime().toYearDayNoString(context)
                // first() and !! throw when the payee is missing or has no name.
                val payeeName = zcbPayeeList.filter { payee -> payee.Z_PK == it.ZREL_PAYEE }.first().ZNAME!!
                val catStr = if (it.ZISSPLIT == 1) {
                    context.getString(R.string.Split)
                } else {
                    val categoryResultBean1 =
                        zcbCategoryList.filter { category -> category.Z_PK == it.ZREL_CATEGORY }.first()
                    // Non-child categories are shown as "parent: name", with the parent found
                    // through ZREL_SUPERCATEGORY.
                    if (categoryResultBean1.ZISCHILD != 1) {
                        val categoryResultBean2 =
                            zcbCategoryList.filter { category -> categoryResultBean1.ZREL_SUPERCATEGORY == category.Z_PK }.first()
                        "${categoryResultBean2.ZNAME!!}: ${categoryResultBean1.ZNAME!!}"
                    } else {
                        categoryResultBean1.ZNAME!!
                    }
                }

                // Type 0 reads as expense and every other type as income.
                val typeStr = if (it.ZTYPE == 0) {
                    context.getString(R.string.Expense)
                } else {
                    context.getString(R.string.Incom)
                }

                val catCurrency: String
                val accountName: String

                // The account comes from the expense account for type 0 and the income account for
                // type 1. The row shows its currency and name, and the amount is converted for the
                // month sums.
                when {
                    it.ZTYPE == 0 -> {
                        val accountResultBean =
                            zcbAccountList.first { account -> account.Z_PK == it.ZREL_EXPENSEACCOUNT }
                        catCurrency = accountResultBean.ZCURRENCY!!.split("--")[2]
                        accountName = accountResultBean.ZNAME!!
                        val rate = getCurrencyRate(
                            accountResultBean.ZCURRENCY!!,
                            zcbSetting.ZHOMECURRENCY!!
                        )
                        // The month sums are in the home currency, while the row below shows the
                        // unconverted amount.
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
                        // Other types fall back to a "$" symbol, no account name and no
                        // contribution to the sums.
                        catCurrency = "$"
                        accountName = ""

                    }
                }

                // Shown in the account's currency, not converted.
                val amountStr = it.ZAMOUNT!!.getMoneyNumSize(catCurrency)

                val checkString = it.ZCHECKNUMBER ?: ""
                val noteString = it.ZNOTE ?: ""
                // drawTable moves to a new page and repeats the header when the row does not fit.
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

            // The month totals use moneyUnit because the sums were converted to the home currency.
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
            // The 30 extra points cover the 10-point gaps above, between and below the two lines.
            if (pageHeight + incomeTextWH[1] + expenseTextWH[1] + 30/*画线的空间和上下线离的空间*/ > onePageHeight) {
                needDrawLine = 1
                initCanvas()
                drawTitle()
            }
            // The background height is both line heights plus 30, the same total the cursor moves
            // below.
            lineStartH += (incomeTextWH[1] + 30)
            lineStartH += expenseTextWH[1]



            circlePaint.color = Color.parseColor("#EAEAEA")
            val rect = RectF(startX, 0f, endX, lineStartH.toFloat())
            pdfCanvas.drawRect(rect, circlePaint)
            circlePaint.color = Color.WHITE

            pdfCanvas.drawLine(startX, 0f, startX, lineStartH, linePaint)
            pdfCanvas.drawLine(endX, 0f, endX, lineStartH, linePaint)
            // On a new page the block needs its own top border; otherwise it sits directly under
            // the last row's line.
            if (needDrawLine == 1) {
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            }

            // Savings is right-aligned and centred vertically in the block.
            pdfCanvas.drawText(
                sumStr,
                endX - sumTextWH[0],
                lineStartH / 2 + sumTextWH[1] / 2,
                mPaint
            )

            // The three moves add up to the block height, so the line below closes its bottom
            // edge.
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10
            pdfCanvas.drawText(incomeStr, startX, incomeTextWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, incomeTextWH[1].toFloat() + 10)
            pageHeight += incomeTextWH[1] + 10

            pdfCanvas.drawText(expenseStr, startX, expenseTextWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, expenseTextWH[1].toFloat() + 10)
            pageHeight += expenseTextWH[1] + 10

            // Closes the block and leaves a 10-point gap before the next month.
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10
        }
    }

    //画分类
    private fun drawCategory() {
        // The totals must be computed before drawSummary, which reads totalList.
        initCategoryData()
        drawSummary(false)

        // Sorts the shared list by name in place; compareValues places null names first. The
        // breakdowns and the table both use this order.
        Collections.sort(zcbCategoryList) { category1, category2 ->
            compareValues(category1.ZNAME, category2.ZNAME)
        }
        // Categories with type 1 feed the income breakdown (drawAmountByCategorys(1)) and those
        // with type 0 the expense breakdown.
        val pays = zcbCategoryList.filter {
            it.ZCATEGORYTYPE == 1
        }
        if (pays.isNotEmpty()) {
            drawAmountByCategorys(1)
        }

        val incomes = zcbCategoryList.filter {
            it.ZCATEGORYTYPE == 0
        }
        if (incomes.isNotEmpty()) {
            drawAmountByCategorys(0)
        }

        // The table follows the breakdowns and recomputes each category's amounts.
        drawCategoryTable()
    }

    // Sums each category's income and expense in the home currency and fills totalList
    private fun initCategoryData() {
        // Removes transfers from the shared list for the rest of the category report.
        zcbTransactionList = zcbTransactionList.filter { it.ZTYPE != 2 } as ArrayList<ZCB_TRANSACTION>
        var incomeclearedtotal = 0.0
        var incomeUnclearedtotal = 0.0
        var expenseclearedtotal = 0.0
        var expenseUnclearedTotal = 0.0
        var incometotal = 0.0
        var expensetotal = 0.0
        // Checks every transaction against every category. A plain transaction counts in full for
        // its own category; a split transaction counts through its split lines.
        for (category in zcbCategoryList) {
            var totalExpense = 0.0
            var totalIncome = 0.0
            for (transaction in zcbTransactionList) {
                var amouont = 0.0
                var hasValue = false
                // A null ZISSPLIT is handled as not split.
                if (transaction.ZISSPLIT == null || transaction.ZISSPLIT != 1){
                    if (transaction.ZREL_CATEGORY == category.Z_PK){
                        hasValue = true
                        amouont = transaction.ZAMOUNT!!
                    }
                }else{
                    // Only the first split line for this category is used, so a second line of the
                    // same transaction in the same category is not counted.
                    val splitTransactionList = zcbSplitList.filter { e -> e.ZREL_TRANSACTION != null && e.ZREL_TRANSACTION == transaction.Z_PK && e.ZREL_CATEGORY == category.Z_PK }
                    if (splitTransactionList.isEmpty()) continue
                    hasValue = true
                    amouont = splitTransactionList[0].ZAMOUNT
                }
                if (hasValue.not()) continue
                // Type 0 adds to the category's expense; type 1 adds to its income. Other types
                // match but add nothing.
                if (transaction.ZTYPE != null && transaction.ZTYPE == 0){
                    val expenseAccount = zcbAccountList.filter { it.Z_PK == transaction.ZREL_EXPENSEACCOUNT }.first()
                    val payee = zcbPayeeList.first { it.Z_PK == transaction.ZREL_PAYEE }
                    val accountCurrencyData = expenseAccount.ZCURRENCY!!.split("--")
                    val accountCurrencyCode = accountCurrencyData[2]
                    // Converts from the account's currency to the home currency; with no matching
                    // rate entry the rate is 0.0 and the amount adds nothing.
                    val currencyRate = getCurrencyRate(expenseAccount.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    totalExpense += BigDecimalUtils.mul(amouont,currencyRate)
                    // A null ZISCLEARED counts as uncleared.
                    if (transaction.ZISCLEARED  == null || transaction.ZISCLEARED != 1) {
                        expenseUnclearedTotal += BigDecimalUtils.mul(amouont,currencyRate)
                    } else {
                        expenseclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    }
                    // Set only when a matching transaction is found, so a category without matches
                    // keeps whatever value it held before.
                    category.totalExpense = totalExpense
                }else if (transaction.ZTYPE != null && transaction.ZTYPE == 1){
                    val incomeAccount = zcbAccountList.filter { it.Z_PK == transaction.ZREL_INCOMEACCOUNT }.first()
                    val payee = zcbPayeeList.first { it.Z_PK == transaction.ZREL_PAYEE }
                    val accountCurrencyData = incomeAccount.ZCURRENCY!!.split("--")
                    val accountCurrencyCode = accountCurrencyData[2]
                    val currencyRate = getCurrencyRate(incomeAccount.ZCURRENCY!!,zcbSetting.ZHOMECURRENCY!!)
                    totalIncome += BigDecimalUtils.mul(amouont,currencyRate)
                    if (transaction.ZISCLEARED  == null || transaction.ZISCLEARED != 1) {
                        incomeUnclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    } else {
                        incomeclearedtotal += BigDecimalUtils.mul(amouont,currencyRate)
                    }
                    category.totalIncome = totalIncome
                }
            }
        }
        // The expense total is cleared plus uncleared, matching the sum of the categories' expense
        // values.
        expensetotal = BigDecimalUtils.add(expenseclearedtotal,expenseUnclearedTotal)

        incometotal = BigDecimalUtils.add(incomeclearedtotal,incomeUnclearedtotal)

        // The two balance slots are 0.0 because the category summary is drawn without balances.
        totalList = arrayListOf(
            0.0,
            0.0,
            incomeclearedtotal,
            incomeUnclearedtotal,
            incometotal,
            expenseclearedtotal,
            expenseUnclearedTotal,
            expensetotal
        )
    }

    //绘制收入/支出分类
    fun drawAmountByCategorys(type: Int){
        // Draws the heading, one legend row per category of the given type with its amount and
        // share, the total line, and the outlined box with the pie. It works like
        // drawAmountByAccounts but in name order, and it measures rows with mPaint.
        var title = context.getString(R.string.IncomebyCategory)
        if (type==0){
            title  = context.getString(R.string.ExpensebyCategory)
        }
        // This height serves both as the heading size and as every legend row's height.
        val nameTextWH = SystemUtil.getDrawTextWH(mPaint,title)
        val nameT = nameTextWH[1].toFloat()
        if (pageHeight+nameT>onePageHeight){
            //换页
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawText(title,startX,nameT,mPaint)
        pdfCanvas.translate(0f,nameT+10)
        pageHeight += nameT+10
        // The legend starts 140 points right of the margin, 20 points past the pie's right edge at
        // x 150.
        val nameX = startX+40+100
        val dis = (endX-nameX)/4

        //画饼图
        val colorList = getReportColorList()

        pdfCanvas.translate(0f,10f)
        pageHeight +=10f
        var tag = true
        // Pie values in the same name order as the rows, so slice order follows row order.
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
        // index counts rows from 1; it picks the legend colour and marks the last row.
        for (category in zcbCategoryList.filter { it.ZCATEGORYTYPE==type }) {
            index++
            if (pageHeight+nameT>onePageHeight){
                // Before the page break the cursor goes back to the top of this page's box, the
                // box is outlined, and the pie is drawn if the box is taller than 120 and the pie
                // has not been drawn yet.
                if (recordYList>0){
                    pdfCanvas.translate(0f,-recordYList)
                    pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                    pdfCanvas.drawLine(startX,recordYList,endX,recordYList,linePaint)
                    pdfCanvas.drawLine(startX,0f,startX,recordYList,linePaint)
                    pdfCanvas.drawLine(endX,0f,endX,recordYList,linePaint)
                    // tag stays true until the pie has been drawn once.
                    if (recordYList>100+20f&&tag){
                        drawCircle(pdfCanvas,colorList,startX+20,(recordYList-100)/2,zCATEGORYTotalValueList)
                        tag = false
                    }
                }
                //换页
                initCanvas()
                drawTitle()
                pdfCanvas.translate(0f,10f)
                // Unlike drawAmountByAccounts, the 10-point padding on the new page is added to
                // pageHeight.
                pageHeight +=10f
                recordYList = 10f
            }
            rectPaint.color = getColorList(index-1)
            // Centres the 10-point square on the row: for a 14-point row it spans 6 to 16.
            val offsetY =  if (nameT>10){
                (nameT-10)/2
            }else{
                0f
            }
            val rect = RectF(nameX,4f+offsetY,nameX+10f,offsetY+10f+4f)
            pdfCanvas.drawRect(rect,rectPaint)
            pdfCanvas.drawText(category.ZNAME!!,nameX+nameT+5,nameT,mPaint)
            if (type==0){
                // The amount column starts 2 × dis right of the legend, for example at 170 + 206 =
                // 376.
                pdfCanvas.drawText(category.totalExpense.getMoneyNumSize(moneyUnit),nameX+dis*2,nameT,mPaint)
                for (item in zcbCategoryList) {
                    item.totalExpense
                }
                // The share uses the category's expense over the expense total in totalList index
                // 7.
                val results = BigDecimalUtils.div(category.totalExpense,totalList[7])
                var pctStr = toPct(results)
                // A zero total shows 0% on every row, including the last.
                if (totalList[7]==0.0){
                    pctStr = toPct(0.0)
                }else{
                    // The last row shows 1 minus the earlier unrounded shares; for three equal
                    // categories that is 1 - 2/3.
                    if (index==zCATEGORYTotalValueList.size){
                        pctStr = toPct(1-totalOtherPCT)
                    }else{
                        totalOtherPCT += results
                    }
                }
                val wh = SystemUtil.getDrawTextWH(mPaint,pctStr)
                pdfCanvas.drawText(pctStr,endX-wh[0]-15f,nameT,mPaint)
            }else{
                // The income branch mirrors the expense branch with totalIncome and index 4.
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
            // Each row moves the cursor, pageHeight and the box height by the row height plus 10.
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
        // The total line needs its height plus 20 points; without room, the box is closed and the
        // total goes to a new page.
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
            // Set to 0 because no top padding is added before the total on the new page.
            recordYList = 0f
        }
        // The separator spans only the legend and amount area.
        pdfCanvas.drawLine(nameX,0f,endX,0f,linePaint)
        recordYList +=10
        pdfCanvas.translate(0f,10f)
        pageHeight +=10f
        pdfCanvas.drawText(totalStr,endX-totalW-15f,10f,mPaint)
        recordYList +=(totalH+10f)
        pdfCanvas.translate(0f,totalH+10f)
        pageHeight +=totalH+10f
        // Moves back to the top of this page's box so the outline and pie can be drawn from y 0.
        pdfCanvas.translate(0f,-recordYList)
        if (tag){
            // A box under 120 points is stretched to 120 and the pie placed 10 below its top; a
            // taller box gets the pie centred, for example at 40 for a 180-point box.
            if (recordYList<20+100){
                //小于120
                pdfCanvas.drawLine(startX,0f,endX,0f,linePaint)
                pdfCanvas.drawLine(startX,120f,endX,120f,linePaint)
                pdfCanvas.drawLine(startX,0f,startX,120f,linePaint)
                pdfCanvas.drawLine(endX,0f,endX,120f,linePaint)
                drawCircle(pdfCanvas,colorList,startX+20,10f,zCATEGORYTotalValueList)
                // Adds the stretch so pageHeight matches the bottom of the stretched box.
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
        // Goes back to the bottom of the box, then leaves a 10-point gap.
        pdfCanvas.translate(0f,recordYList)
        pdfCanvas.translate(0f,10f)
        pageHeight +=10f
        // Logs the final pageHeight.
        LogShow(this,"高度"+pageHeight)
    }

    // Draws the category section of the PDF report, with its transaction rows and totals.
    private fun drawCategoryTable() {
        // Eight headers, matching the eight widths of getWidthList(1) used by this table.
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
        // Every category gets a section in name order, even one without transactions, which shows
        // only its header row and a zero total.
        for (zcbCategory in zcbCategoryList) {
            val categoryName = zcbCategory.ZNAME!!
            val categoryNameWH = SystemUtil.getDrawTextWH(boldPaint, categoryName)
            if (pageHeight + categoryNameWH[1] > onePageHeight) {
                initCanvas()
                drawTitle()
            }
            pdfCanvas.drawText(categoryName, startX, categoryNameWH[1].toFloat(), boldPaint)
            pdfCanvas.translate(0f, categoryNameWH[1] + 10f)

            pageHeight += categoryNameWH[1] + 10f

            // Moves to a new page before the header row when it will not fit.
            if (pageHeight + getTableMaxHeight(
                    0,
                    tableNameList
                ) > onePageHeight
            ) {
                initCanvas()
                drawTitle()
            }
            // Uses the eight-column widths in which the account and payer columns are 93 points
            // wide.
            drawTable(1, tableNameList, true)

            var incomSum = 0.00
            var expenseSum = 0.00

            //遍历账本流水的项目
            for (zcbTransaction in zcbTransactionList) {
                //经分流的分类单笔金额
                var amount = 0.00
                //不输出标记
                var noWrite = false
                // Plain transactions match on their own category with the full amount; split
                // transactions match through the first split line for this category.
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
                    // Transactions without a split line for this category are skipped.
                    if (zcbSplitArr.isEmpty()) {
                        noWrite = true
                    } else {
                        amount = zcbSplitArr[0].ZAMOUNT
                    }
                }

                //如果没有不输出标记，则添加数据表
                if (noWrite) {
                    continue
                }
                // Cleared transactions are marked with a check and the others with a cross.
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
                    // Type 0 adds the converted amount to this section's expense sum and type 1 to
                    // its income sum; other types show blank fields.
                    0 -> {
                        val zcbAccountArr: List<ZCB_ACCOUNT> = zcbAccountList.filter {
                            it.Z_PK == zcbTransaction.ZREL_EXPENSEACCOUNT
                        }
                        val zcbAccount = zcbAccountArr.first()
                        val zcbPayee = zcbPayeeList.first { it.Z_PK == zcbTransaction.ZREL_PAYEE }

                        symbol = zcbAccount.ZCURRENCY!!.split("--")[2]
                        // The sum uses the home currency, while the row shows the amount in the
                        // account's currency.
                        expenseSum += BigDecimalUtils.mul(
                            amount,
                            getCurrencyRate(
                                zcbAccount.ZCURRENCY!!,
                                zcbSetting.ZHOMECURRENCY!!
                            )
                        )

                        // Overwrites the total that initCategoryData stored with this running sum;
                        // after the last match both hold the same amount.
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
                        // Other types give an empty currency symbol, so their amount is formatted
                        // with no symbol.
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

                // drawTable moves to a new page and repeats the eight headers when the row does
                // not fit.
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

            // Only one total is shown, chosen by the category type: income when the type is not 0,
            // expense when it is 0.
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
            // The block needs the text height plus 20 points: 10 above and 10 below.
            if (pageHeight + totalWH[1] + 20f > onePageHeight) {
                isBroke = true
                initCanvas()
                drawTitle()
            }
            // For a 13-point line the grey block is 33 points tall, which the two moves below
            // cover exactly.
            val totalRectHeight = totalWH[1] + 20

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

            if (isBroke) {
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            }

            // 10 + 13 + 10 reaches the bottom of a 33-point block, where the closing line is
            // drawn.
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10

            pdfCanvas.drawText(categoryTotalNum, startX, totalWH[1].toFloat(), mPaint)
            pdfCanvas.translate(0f, totalWH[1] + 10f)
            pageHeight += totalWH[1] + 10

            // Closes the block and leaves a 10-point gap before the next category.
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10

        }
    }

    // Sums income and expense per payee in home currency, stores the summary figures,
    // then draws the summary, the amounts by payee and the payee table.
    private fun drawPayee() {
        // skip transactions of type 2
        zcbTransactionList = ArrayList(
            zcbTransactionList.filter { transaction -> transaction.ZTYPE != 2 }
        )

        // Period totals in the home currency, split into cleared and uncleared, used to fill
        // totalList.
        var totalRtranIncomeClear = 0.0
        var totalRtranIncomeUnclear = 0.0
        var totalRtranExpenseClear = 0.0
        var totalRtranExpenseUnclear = 0.0
        // Each flag turns true as soon as one transaction of that side is seen, which decides
        // whether its breakdown is drawn.
        var haveIncome = false
        var haveExpense = false

        // Each payee's amounts are summed and stored on the payee for the breakdown percentages
        // and the table footers.
        zcbPayeeList.forEach { payee ->
            val transactionByPayee = zcbTransactionList.filter { transaction ->
                transaction.ZREL_PAYEE == payee.Z_PK
            }
            var totalIncome = 0.0
            var totalExpense = 0.0
            // Type 0 is expense; every other remaining type goes to the income branch.
            transactionByPayee.forEach { transaction ->
                if (transaction.ZTYPE == 0) {
                    // expense
                    val expenseAccount = zcbAccountList.filter { account ->
                        account.Z_PK == transaction.ZREL_EXPENSEACCOUNT
                    }
                    val nextCurrency = expenseAccount.first().ZCURRENCY!!
                    val homeCurrency = zcbSetting.ZHOMECURRENCY!!
                    val currencyRate = getCurrencyRate(nextCurrency, homeCurrency) // account currency -> home currency
                    totalExpense += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate) // expense amount ++

                    // Anything but ZISCLEARED 1 counts as uncleared.
                    if (transaction.ZISCLEARED != 1) {
                        totalRtranExpenseUnclear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        totalRtranExpenseClear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                    // Updated on each expense, ending with the payee's full converted expense
                    // total.
                    payee.totalExpense = totalExpense
                    haveExpense = true
                } else {
                    // income
                    val incomeAccount = zcbAccountList.filter { account ->
                        account.Z_PK == transaction.ZREL_INCOMEACCOUNT
                    }
                    // The same conversion as the expense branch, through the income account's
                    // currency.
                    val nextCurrency = incomeAccount.first().ZCURRENCY!!
                    val homeCurrency = zcbSetting.ZHOMECURRENCY!!
                    val currencyRate = getCurrencyRate(nextCurrency, homeCurrency) // account currency -> home currency
                    totalIncome += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate) // income amount ++
                    if (transaction.ZISCLEARED != 1) {
                        totalRtranIncomeUnclear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    } else {
                        totalRtranIncomeClear += BigDecimalUtils.mul(transaction.ZAMOUNT!!, currencyRate)
                    }
                    // Updated on each income, ending with the payee's full converted income total.
                    payee.totalIncome = totalIncome
                    haveIncome = true
                }
            }

            // profit = income - expense; the result is not stored
            BigDecimalUtils.sub(totalIncome, totalExpense).toDouble()
        }

        // Expense total for the period: cleared plus uncleared.
        val totalPeriodExpense = BigDecimalUtils.add(
            totalRtranExpenseClear,
            totalRtranExpenseUnclear
        )
        val totalPeriodIncome = BigDecimalUtils.add(
            totalRtranIncomeClear,
            totalRtranIncomeUnclear
        )
        // The two balance slots are 0.0 because the payee summary is drawn without balances.
        totalList = arrayListOf(
            0.0,
            0.0,
            totalRtranIncomeClear,
            totalRtranIncomeUnclear,
            totalPeriodIncome,
            totalRtranExpenseClear,
            totalRtranExpenseUnclear,
            totalPeriodExpense
        )
        drawSummary(false)

        // Income is drawn before expense, so the expense sort of zcbPayeeList happens last when
        // both are drawn.
        if (haveIncome) {
            drawAmountByPayee(1)
        }
        if (haveExpense) {
            drawAmountByPayee(0)
        }
        drawPayeeTable()
    }

    /**
     * Draws the payee breakdown for type 0 (expense) or 1 (income): a heading, one legend row per
     * payee with a transaction of that type, the total line, and the pie box, broken across pages
     * in the same way as the category breakdown.
     */
    fun drawAmountByPayee(type: Int) {
        //type 0 表示支出分析, 1 表示收益分析
        var leftInfo = context.getString(R.string.IncomebyPayer)
        if (type == 0) {
            leftInfo = context.getString(R.string.ExpensebyPayee)
        }
        // The heading height is reused as every row's height.
        var textHW = SystemUtil.getDrawTextWH(mPaint, leftInfo)
        if (pageHeight + textHW[1] > onePageHeight) {
            //新建页面
            initCanvas()
            drawTitle()
        }
        pdfCanvas.drawText(leftInfo, startX, textHW[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, textHW[1] + 10f)
        pageHeight += textHW[1] + 10f
        // The legend starts at x 170, and the amount column sits two column widths further: 170 +
        // 2 × 103 = 376.
        val nameLeft = startX + 40 + 100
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
            // Sorts the shared zcbPayeeList in place from the largest to the smallest amount, so
            // drawPayeeTable later lists payees in the order of the last breakdown drawn.
            override fun compare(o1: ZCB_PAYEE, o2: ZCB_PAYEE): Int {
                return if (type == 0) {
                    o2.totalExpense.compareTo(o1.totalExpense)
                } else {
                    o2.totalIncome.compareTo(o1.totalIncome)
                }
            }
        })
        // The pie gets every payee's value in sorted order, including payees with zero.
        for (item in zcbPayeeList) {
            if (type == 0) {
                dataList.add(item.totalExpense)
            } else {
                dataList.add(item.totalIncome)
            }
        }
        //付款人 或者 收款人 进行一次过滤
        val newZcbPayeeList = arrayListOf<ZCB_PAYEE>()
        // Rows only list payees with a transaction whose ZTYPE equals type; rows follow the sorted
        // order.
        for (item in zcbPayeeList) {
            //该项目的交易明细
            val zcbTransactionList1 = arrayListOf<ZCB_TRANSACTION>()
            for (item1 in zcbTransactionList) {
                // A transaction with a null payee or null type never matches.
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
        // Row counter from 1, used for the legend colour and to spot the last row.
        var num = 0
        //当前页表格已画的高度
        var painterNum = 10f
        //饼图是否还未画过
        var isFirstPain = true
        var percent = 0.0
        for (item in newZcbPayeeList) {
            num += 1
            // Before the page break, this page's box is outlined and the pie is drawn once if the
            // box is taller than 120.
            if (pageHeight + textHW[1] > onePageHeight) {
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
                pdfCanvas.translate(0f, 10f)
                pageHeight += 10f
                // The new page's box starts with 10 points of padding, already counted in
                // pageHeight.
                painterNum = 10f
            }
            // Legend colour by row position; the pie colours are chosen separately in drawCircle.
            rectPaint.color = getColorList(num - 1)
            val rectTop = if (textHW[1] > 10) {
                (textHW[1] - 10).toFloat() / 2
            } else {
                0f
            }
            val rectF = RectF(nameLeft, rectTop + 4, nameLeft + 10, rectTop + 10 + 4)
            pdfCanvas.drawRect(rectF, rectPaint)
            val nameStr = item.ZNAME!!
            pdfCanvas.drawText(nameStr, nameLeft + textHW[1] + 5, textHW[1].toFloat(), mPaint)
            var percStr: String
            if (type == 0) { //显示支出
                // The amount is drawn at the same column for both types; the share is the payee's
                // expense over totalList index 7.
                pdfCanvas.drawText(item.totalExpense.getMoneyNumSize(moneyUnit), 2 * numLeft + nameLeft, textHW[1].toFloat(), mPaint)
                percStr = toPct(BigDecimalUtils.div(item.totalExpense, totalList[7]))
                // The row whose count equals newZcbPayeeList.size shows the remainder 1 - percent instead
                // of its own ratio, so the shares add up to 100% despite rounding. For example,
                // 0.3333 + 0.3333 leaves 0.3334.
                if (num != newZcbPayeeList.size) {
                    percent += BigDecimalUtils.div(item.totalExpense, totalList[7])
                } else {
                    // When no earlier share was added and this payee's expense is 0, the last row
                    // shows 0% instead of 100%.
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
                // The income branch mirrors expense with totalIncome and index 4.
                if (num != newZcbPayeeList.size) {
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
        // The total needs its height plus 20; without room, the box is closed and the total moves
        // to a new page.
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
            // No top padding precedes the total on the new page, so the box height restarts at 0.
            painterNum = 0f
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
        // Back to the top of this page's box for the outline and the pie.
        pdfCanvas.translate(0f, -painterNum)
        if (isFirstPain) {
            // A box under 120 points is stretched so the 100-point pie fits with 10 points around
            // it.
            if (painterNum < 120) {
                //画边框
                pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
                pdfCanvas.drawLine(startX, 120f, endX, 120f, linePaint)
                pdfCanvas.drawLine(startX, 0f, startX, 120f, linePaint)
                pdfCanvas.drawLine(endX, 0f, endX, 120f, linePaint)
                drawCircle(pdfCanvas, colorList, startX + 20, 10f, dataList)
                // Keeps pageHeight equal to the bottom of the stretched box.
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
        // Back to the bottom of the box before the 10-point gap.
        pdfCanvas.translate(0f, painterNum)
        //间距
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f
    }

    /**
     * Draws one section per payee with at least one transaction, in the current order of
     * zcbPayeeList: the name, an eight-column header, the payee's transactions, and a grey block
     * with income, expense and saving taken from the payee's stored totals.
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
            // The name is measured with the bold paint it is drawn with.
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
                    // Type 0 uses the expense account; every other type uses the income account.
                    // The Triple carries the name, the type label and the currency symbol.
                    val accountTemp =
                        zcbAccountList.filter { it.Z_PK == transaction.ZREL_EXPENSEACCOUNT }.first()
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
                    context.getString(R.string.Split)

                } else {
                    val categoryDetail =
                        zcbCategoryList.filter { it.Z_PK == transaction.ZREL_CATEGORY }.first()
                    // When ZISCHILD is 1 only the name is shown; otherwise the parent's name is
                    // looked up and prefixed.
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
                        // Check number and note fall back to an empty string, so the !! in the row
                        // list below does not throw.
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
            // The footer block is both line heights plus 30 tall, matching the cursor moves of 10,
            // line plus 10 and line plus 10 that follow.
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

    /**
     * Draws one table row at the cursor: each cell is laid out centred in its column width, the
     * row takes the tallest cell's height, and cell dividers, the bottom line and the outer edges
     * are drawn. Header rows get a white background, a top line and header colours; data rows get
     * grey. Advances the cursor and pageHeight by the row height.
     */
    private fun drawTable(typeNum: Int, stringList: ArrayList<String>, isTitle: Boolean) {
        // typeNum 0 gives nine columns and 1 gives eight, so stringList must have the same count.
        val widthList = getWidthList(typeNum)
        val layoutList = ArrayList<StaticLayout>()
        var maxLineHeight = 0
        //lineHeight最大值  即该行hi高度
        stringList.indices.forEach { temp ->
            val layout = StaticLayout(stringList[temp], mPaint, widthList[temp].toInt(),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            // The row height is the tallest wrapped cell; a note wrapping to three lines makes the
            // whole row three lines tall.
            if (layout.height > maxLineHeight) {
                maxLineHeight = layout.height
            }
            layoutList.add(layout)
        }
        //换页
        if (pageHeight + maxLineHeight > onePageHeight) {
            // When the row does not fit, a new page is started; for a data row the column headers
            // are repeated first so the row keeps its header.
            initCanvas()//初始化画纸
            drawTitle() //标题
            // Stays at 12 until the next drawTitle sets 13, which changes the height of rows
            // measured afterwards.
            mPaint.textSize = 12f
            // Headers are not repeated before a header row, which would draw it twice.
            if (!isTitle) { //如果不是标题, 先画表格头
                drawTableTitle(typeNum)  //每一页的表格头
            }
        }
        //标题填充为白色, 表格填充为灰色
        if (isTitle) {
            // circlePaint only gets the background colour here; the rectangle is drawn in the loop
            // below.
            circlePaint.color = Color.WHITE //填充的颜色
        } else {
            circlePaint.color = Color.parseColor("#EAEAEA")
        }
        //画背景矩形与格子间的竖线
        var initLineWidth = startX  //当前竖线的x坐标
        stringList.indices.forEach { temp ->
            if (temp == 0) {
                // Drawn once, for the first cell, across the full width; the half-point offset
                // keeps the previous row's bottom line visible.
                val rect = RectF(startX, 0.5f, endX, maxLineHeight.toFloat() + 0.5f)
                pdfCanvas.drawRect(rect, circlePaint)   //画矩形
            }
            initLineWidth += widthList[temp]
            // No divider after the last column, whose right edge is drawn as the table's outer
            // border.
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
        // Moves the origin to the left margin so each layout draws at x 0 and the loop can step
        // right by column widths.
        pdfCanvas.translate(startX, 0f)
        val maxLine = layoutList.maxBy { it.lineCount }?.lineCount ?: 1
        stringList.indices.forEach { temp ->
            val currentWidth = widthList[temp]
            var needTransY = 0f
            //如果这个格子高度小于最大高(多行),每个单格自己居中
            if (layoutList[temp].height < maxLineHeight) {
                // Cells shorter than the row move down by needTransY / 2. Example with a 30-point
                // row, a 15-point cell and an ascent-descent sum of 3: canFillHeight is 15 + 1.5,
                // layoutHeight is 7 + 1.5 with integer halving, needTransY is (16.5 - 8.5 + 30) /
                // 2 = 19, so the cell moves down 9.5.
                val canFillHeight = (maxLineHeight / 2) + (abs(mPaint.ascent() + mPaint.descent()) / 2)
                val layoutHeight = (layoutList[temp].height / 2) + (abs(mPaint.ascent() + mPaint.descent()) / 2)
                needTransY = (canFillHeight - layoutHeight + maxLineHeight) / 2
                pdfCanvas.translate(0f, needTransY / 2)
            }
            layoutList[temp].draw(pdfCanvas)
            // Steps right by the column width and undoes the vertical shift, so each cell starts
            // from the row's top.
            pdfCanvas.translate(widthList[temp], -(needTransY / 2))
            // Draws this cell's bottom edge back over the column just passed, from minus its width
            // to the new origin.
            pdfCanvas.drawLine(-widthList[temp], maxLineHeight.toFloat(), 0f,
                    maxLineHeight.toFloat(), linePaint)
            if (isTitle) {
                mPaint.color = loadColor(context, R.color.titleColor)
            } else {
                mPaint.color = Color.parseColor("#393939")
            }
        }
        // After all columns the x origin is at 30 + 552 = 582, which equals endX, so subtracting
        // endX returns it to 0.
        pdfCanvas.translate(-endX, 0f)
        if (!isTitle) {
            //非标题只画最左与最右的竖线
            linePaint.color = loadColor(context, R.color.lineColorPdf)
            // Data rows only add the outer edges, half a point inside the margins; header rows
            // also get a top line.
            pdfCanvas.drawLine(startX + 0.5f, 0f, startX + 0.5f, maxLineHeight.toFloat(), linePaint)
            pdfCanvas.drawLine(endX - 0.5f, 0f, endX - 0.5f, maxLineHeight.toFloat(), linePaint)
        } else {
            //如果是标题,画所有的线
            linePaint.color = loadColor(context, R.color.lineColorPdf)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)  //标题头部横线
            pdfCanvas.drawLine(startX + 0.5f, 0f, startX + 0.5f, maxLineHeight.toFloat(), linePaint)
            pdfCanvas.drawLine(endX - 0.5f, 0f, endX - 0.5f, maxLineHeight.toFloat(), linePaint)
        }
        // The cursor and pageHeight move by the same row height, ready for the next row.
        pdfCanvas.translate(0f, maxLineHeight.toFloat())
        pageHeight += maxLineHeight
    }


    /**
     * Repeats the current tableNameList as a header row on a new page, with white cells and every
     * border. It must use the same typeNum as the row that triggered it, or the column edges will
     * not line up.
     */
    private fun drawTableTitle(typeNum: Int) {
        // Reads the shared field, so each table must set tableNameList before drawing its rows.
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
        // Each header cell gets its own white rectangle, unlike drawTable's single full-width one.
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
                // Cells with fewer lines than the tallest move down by half of canFillHeight; for
                // a 30-point row and an ascent-descent sum of 3 that is (15 + 1.5) / 2 = 8.25.
                val canFillHeight = (maxLineHeight / 2) + (abs(mPaint.ascent() + mPaint.descent()) / 2)
                needTransY = canFillHeight
                pdfCanvas.translate(0f, needTransY / 2)
            }
            layoutList[temp].draw(pdfCanvas)    //画小块
            pdfCanvas.translate(widthList[temp], -(needTransY / 2))
            pdfCanvas.drawLine(-widthList[temp], maxLineHeight.toFloat(), 0f, maxLineHeight.toFloat(), linePaint)
        }
        // Resets x to 0 as in drawTable, since the columns end at endX.
        pdfCanvas.translate(-endX, 0f)
        pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)  //标题头部横线
        pdfCanvas.drawLine(startX, 0f, startX, maxLineHeight.toFloat(), linePaint)
        pdfCanvas.drawLine(endX, 0f, endX, maxLineHeight.toFloat(), linePaint)
        pdfCanvas.translate(0f, maxLineHeight.toFloat())

        pageHeight += maxLineHeight
    }

    /**
     * Measures the row height drawTable would use for these strings with the current mPaint,
     * without drawing, so callers can break the page before a header or row.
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

    /**
     * Both lists add up to 552, the distance from startX to endX, so the last column ends at the
     * right margin.
     */
    private fun getWidthList(typeNum: Int): ArrayList<Float> {
        val widthList = if (typeNum == 0) {
            // Nine columns for the account and cash flow tables.
            arrayListOf(60f, 60f, 60f, 60f, 60f, 60f, 66f, 60f, 66f)
        } else {
            // Eight columns for the category and payee tables, with the third and fourth 93 points
            // wide.
            arrayListOf(60f, 60f, 93f, 93f, 60f, 60f, 60f, 66f)
        }
        return widthList
    }

    /**
     * Draws a 100-point pie whose top-left corner is at (offsetX, offsetY), then draws the centre
     * circles over it. The default of two zeros draws no slices, only the centre.
     */
    fun drawCircle(canvas: Canvas, colorList: ArrayList<Int>,
                   offsetX: Float, offsetY: Float,
                   dataList: ArrayList<Double> = arrayListOf(
                           0.0, 0.0)) {
        // drawArc measures angles clockwise from three o'clock, so -90 starts the first slice at
        // twelve o'clock.
        var startRotate = -90.0
        var count = 0
        //总金额
        val totalMoney = dataList.sumByDouble { it }
        // An entry of zero or less draws nothing and does not move startRotate, but still advances
        // the colour counter.
        dataList.indices.forEach { temp ->
            val rotate = dataList[temp]
            // A zero total gives every slice a sweep of 0.
            val currentRotate = if (totalMoney > 0) {
                if (temp != dataList.size - 1) {//不为最后一个数据
                    BigDecimalUtils.mul(360.0, BigDecimalUtils.div(rotate, totalMoney))
                } else {  //最后一个数据
                    // The last slice sweeps whatever closes the circle. For data [1, 1, 2] the
                    // first two slices sweep 90 each, startRotate reaches 90, and the last sweeps
                    // 360 - (90 + 90) = 180.
                    BigDecimalUtils.sub(360.0, (90 + startRotate))
                }
            } else {
                0.0
            }
            // With exactly two colors the color follows the data index. Otherwise count
            // advances on every entry, so each slice keeps the color of its row.
            if (colorList.size == 2) {  //只有两个颜色时按数据下标取色
                count = temp
            }
            // The colour comes from getPosition with the counter and the list size.
            if (rotate > 0) {
                val rect = RectF(offsetX + 0.0f, 0.0f + offsetY, offsetX + 100.0f, 100f + offsetY)
                circlePaint.color = colorList[getPosition(count, colorList.size)]
                if (temp != dataList.size - 1) {//不为最后一个数据, 直接画
                    canvas.drawArc(rect, startRotate.toFloat(), currentRotate.toFloat(), true, circlePaint)
                } else {    //最后一个数据,补位
                    canvas.drawArc(rect, startRotate.toFloat(), currentRotate.toFloat(), true, circlePaint)
                }
                // Advances the start angle by the sweep, so the next slice begins where this one
                // ends.
                startRotate += currentRotate
            }
            count += 1
        }

        drawShadow(canvas, offsetX, offsetY)
    }

    /**
     * Draws two circles over the pie's centre: a tinted one of radius 27.5, then a white one of
     * radius 22.5, leaving a 5-point band.
     */
    fun drawShadow(canvas: Canvas, offsetX: Float, offsetY: Float) {
        //设置底下层的一片透明灰色,模仿阴影  前两个为x轴 y 轴 偏移长度
        circlePaint.color = Color.parseColor("#1A000000")
        // The centre is 50 points in from the offsets, the middle of the pie's 100-point square.
        canvas.drawCircle(offsetX + 50f, offsetY + 50f, 27.5f, circlePaint)
        circlePaint.color = Color.WHITE
        canvas.drawCircle(offsetX + 50f, offsetY + 50f, 22.5f, circlePaint)
    }

    /**
     * Returns the rate from the first currency to the second, from the last matching entry in
     * exchangeRateList. An entry stored as 0.0 between equal currencies gives 1.0.
     */
    fun getCurrencyRate(accountCurrency: String, setCurrency: String): Double {
        var exchangeRate = 0.0
        // Both strings must match the entry exactly, so amounts in this file pass the full
        // currency settings, not the extracted symbols.
        val list = exchangeRateList.filter { it.exchangeRateFrom == accountCurrency && it.exchangeRateTo == setCurrency }
        list.forEach {
            // When several entries match, the loop keeps the last one.
            exchangeRate = if (accountCurrency == setCurrency && it.exchangeRate == 0.0) {
                1.0
            } else {
                it.exchangeRate
            }
        }
        // With no matching entry, even between equal currencies, the result is 0.0 and every
        // amount converted with it becomes 0.
        return exchangeRate
    }
}
