package com.velrevio.checkbookwiz.ckutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SPLITTRANSACTION
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.utils.SystemUtil
import java.io.File
import java.io.FileOutputStream

class PdfUtils(var context: Context, var mSqliteOpenHelper: CheckBookSqliteOpenHelper, var startDate: Long, var endDate: Long,
               var zcbTransactionList: ArrayList<ZCB_TRANSACTION>, var zcbPayeeList: ArrayList<ZCB_PAYEE>, var zcbCategoryList: ArrayList<ZCB_CATEGORY>,
               var haveDataAccountList: ArrayList<ZCB_ACCOUNT>, var zcbSplitList: ArrayList<ZCB_SPLITTRANSACTION>,
               var zcbSetting: ZCB_SETTING, var totalList: ArrayList<Double>, var exchangeRateList: ArrayList<ExchangeRate>, var fileName: String) {

    internal lateinit var pdfCanvas: Canvas

    internal lateinit var document: PdfDocument
    internal lateinit var pageInfo: PdfDocument.PageInfo
    internal var page: PdfDocument.Page? = null

    var startX = 30f
    /**
     * 612 - 30 keeps a right margin equal to startX.
     */
    var endX = 582f
    var pageNum = 0

    var moneyUnit = "$"

    /**
     * Equals 792 minus a 30-point margin at the top and bottom.
     */
    var onePageHeight = 732f
    var pageHeight = 0f

    var mPaint: TextPaint
    var circlePaint: Paint
    var linePaint: Paint
    var boldPaint: TextPaint
    var rectPaint: Paint

    var zcbAccountList: ArrayList<ZCB_ACCOUNT>
    var tableNameList: ArrayList<String>
    lateinit var allCategoryList: ArrayList<ZCB_CATEGORY>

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

        // The home currency is stored as "--"-separated fields and the third is the symbol. This
        // throws if the setting is null or has fewer than three fields.
        moneyUnit = zcbSetting.ZHOMECURRENCY!!.split("--")[2]

        zcbAccountList = mSqliteOpenHelper.queryZCB_ACCOUNTList()
        allCategoryList = mSqliteOpenHelper.queryZCB_CATEGORYList()
    }

    init {
        tableNameList = arrayListOf(context.getString(R.string.ClearedStatus), context.getString(R.string.Date), context.getString(R.string.PayeePayer), context.getString(R.string.Category), context.getString(R.string.Type), context.getString(R.string.Amoun), context.getString(R.string.Balanc), context.getString(R.string.Check), context.getString(R.string.Note))
    }

    private fun initCanvas() {
        pageHeight = 0f
        // Only one page may be open at a time, so the previous page is finished before a new one
        // starts. It is skipped on the first call, while page is still null.
        page?.let {
            document.finishPage(page)
        }
        // Page size is in PostScript points, so 612 x 792 is 8.5 x 11 inches. Drawing is limited
        // to the content rect, which starts 30 points down.
        pageInfo = PdfDocument.PageInfo.Builder(612, 792, 1).setContentRect(Rect(0, 30, 612, 792)).create()
        page = document.startPage(pageInfo)
        pdfCanvas = page!!.canvas
    }

    private fun endCanvas(fileName: String) {
        // The last page must be finished before writeTo is called.
        document.finishPage(page)

        val file = File("/data/data/com.velrevio.checkbookwiz/files", "$fileName.pdf")
        try {
            document.writeTo(FileOutputStream(file))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // close the document
        document.close()
    }

    private fun drawTitle() {
        // Incremented once per drawn title, so drawTitle must run once per page.
        pageNum++

        //1、base setting
        mPaint.color = Color.parseColor("#393939")
        boldPaint.textSize = 20f

        //2、draw pdf title
        val titleSize = SystemUtil.getDrawTextWH(boldPaint, context.getString(R.string.CheckbookWiz))
        pdfCanvas.drawText(context.getString(R.string.CheckBookWiz), startX, titleSize[1].toFloat(), boldPaint)

        //3、draw pdf byline
        boldPaint.textSize = 13f
        val byLineSize = SystemUtil.getDrawTextWH(boldPaint, context.getString(R.string.ByLINKLINKS))
        pdfCanvas.drawText(context.getString(R.string.ByLINKLINKS), endX - byLineSize[0], titleSize[1].toFloat(), boldPaint)

        //4、draw page number
        boldPaint.textSize = 16f
        mPaint.textSize = 13f
        mPaint.typeface = Typeface.DEFAULT
        val pageSize = SystemUtil.getDrawTextWH(mPaint, "Page $pageNum")
        // 762 is 30 points above the bottom edge. Subtracting the text height keeps the number
        // inside it.
        pdfCanvas.drawText("Page $pageNum", endX - pageSize[0], 762 - pageSize[1].toFloat(), mPaint)

        //5、draw title divider line
        pdfCanvas.translate(0f, titleSize[1] + 10f)
        linePaint.color = Color.parseColor("#393939")
        pdfCanvas.drawLine(startX, 0f, endX, 0f, linePaint)
        // Restores the normal line color after the darker divider.
        linePaint.color = context.loadColor(R.color.lineColorPdf)

        pdfCanvas.translate(0f, 10f)
        // For example, a 20-point-high title gives 20 + 10 + 10 = 40.
        pageHeight = titleSize[1] + 10f + 10f
    }
}
