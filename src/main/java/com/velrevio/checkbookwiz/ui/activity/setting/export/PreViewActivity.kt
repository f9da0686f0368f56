/*
 * Shows a PDF from the app's files directory as a scrollable list of page bitmaps, with print and
 * email buttons in the title bar. initData reads the file name from the intent extras, and
 * initView then sets up the title bar, billing and rewarded video, and renders every page before
 * giving the list to the adapter. Emailing needs a purchase flag or a remaining export chance;
 * otherwise a reward video dialog is offered. The renderer, descriptor and stream opened while
 * rendering are closed in finish, and onStop works with onActivityResult to spend an export
 * chance.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.export

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.print.PrintManager
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.PreViewAdapter
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.MyPrintPdfAdapter
import com.velrevio.checkbookwiz.utils.SmsUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

import kotlinx.android.synthetic.main.activity_preview.*

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException

class PreViewActivity:CheckBookBaseActivity() {

    var pdfFile = ""//需要加载的 pdf 文件名
    var pageCount = 0 //PDF 总页数
    internal var fileInputStream: FileInputStream? = null
    lateinit var pdfList:ArrayList<Bitmap>
    lateinit var previewAdapter:PreViewAdapter
    internal lateinit var pdfRenderer: PdfRenderer
    internal lateinit var page : PdfRenderer.Page
    internal lateinit var parcelFileDescriptor: ParcelFileDescriptor
    internal lateinit var fd:FileDescriptor
    internal var bitmap: Bitmap? = null
    /**
     * Set by onStop, then checked and reset in onActivityResult, so a chance is spent only if the
     * activity was stopped before the result for request 10086 arrived.
     */
    var stopFlag = false

    override fun initLayout(): Int {
        return R.layout.activity_preview
    }

    override fun initData() {
        super.initData()
        val bundle = intent.extras
        // The "pdfName" extra is required: either !! throws if the extras or the string are
        // missing. The name has no extension, and ".pdf" is appended wherever the path is built.
        pdfFile = bundle!!.getString("pdfName")!!
    }

    override fun initView() {
        super.initView()
        initTitle()
        initBasePayUtil()
        initVideoUtils()
        // Relies on pdfFile having been set in initData.
        initPdfpriewData(pdfFile)
    }

    override fun initBasePayUtil() {
        // Cleared first so that repeated calls do not add the SKU twice.
        skuList.clear()
        // dialogPurchase buys skuList[0], so this entry must stay first.
        skuList.add("com.velrevio.checkbookwiz.export")
        super.initBasePayUtil()
    }


    private fun initTitle(){
        titletoolbar_tv.text = getString(R.string.Preview)
        titleleft_tv.text = getString(R.string.Back)
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleright1_iv.visibility = View.VISIBLE
        titleright_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_print2x))
        titleright1_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_email2x))
        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titleleft_llayout.setOnClickListener {
            finish()
        }
        titleright_iv.setOnClickListener {
            val filePath = "/data/data/com.velrevio.checkbookwiz/files" + File.separator + pdfFile +".pdf"
            doPdfPrint(filePath)
        }
        titleright1_iv.setOnClickListener {
            // Email is allowed only when either purchase flag is set or getExportNum is positive;
            // with no flag and zero or fewer chances, the reward dialog is shown instead.
            if(!SystemUtil.getADFlag("com.velrevio.checkbookwiz.export",this)&&!SystemUtil.getADFlag("subscription.com.links.checkbook.6month",this)&&getExportNum()<=0){
                showVideoDialog("Reward_ExportChances")
            }else{
                val filePath = "/data/data/com.velrevio.checkbookwiz/files" + File.separator + pdfFile +".pdf"
                SmsUtils.sendAttachmentEmail(this, filePath,pdfFile)
            }
        }
    }

    private fun doPdfPrint(filePath:String) {
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = "jobName"
        val printAdapter = MyPrintPdfAdapter(filePath)
        // Null print attributes leave the defaults to the print framework.
        printManager.print(jobName,printAdapter, null)
    }

    private fun initPdfpriewData(pdfName:String){
        pdfList = ArrayList()
        try {

            val file = "/data/data/com.velrevio.checkbookwiz/files" +File.separator+pdfName+".pdf"
            //创建文件描述器
            fileInputStream = FileInputStream(file)
            fd = fileInputStream!!.fd
            // The duplicate gives PdfRenderer its own descriptor, so both it and the stream must
            // be closed, which closePdfResources does.
            parcelFileDescriptor = ParcelFileDescriptor.dup(fd)
            pdfRenderer = PdfRenderer(parcelFileDescriptor)
            pageCount = pdfRenderer.pageCount
            var i = 0
            while (i < pdfRenderer.pageCount) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                page = pdfRenderer.openPage(i)
                // Pages are rendered at twice their size. For example, a 612x792 page becomes a
                // 1224x1584 ARGB_8888 bitmap of about 7.8 MB.
                val width: Int = (page.width * 2).toFloat().toInt()
                val height: Int = (page.height * 2).toFloat().toInt()
                bitmap = try {
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                } catch (e: OutOfMemoryError) {
                    // Show the pages already rendered when no memory is left for the next one.
                    page.close()
                    break
                }
                //开始渲染
                page.render(bitmap!!, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                // The bitmap field keeps only the latest page; earlier pages are referenced only
                // by pdfList.
                pdfList.add(bitmap!!)
                page.close()
                ++i
            }
            runOnUiThread {
                rv_pdf.layoutManager = LinearLayoutManager(this@PreViewActivity)
                previewAdapter = PreViewAdapter(this@PreViewActivity, pdfList)
                rv_pdf.adapter = previewAdapter
                rv_pdf.setEnableScale(true)
            }

        }catch (e:Exception){
            // If loading fails before runOnUiThread, no adapter is attached and the list stays
            // blank.
            e.printStackTrace()
        }
        // The listener is attached even when loading failed.
        rv_pdf.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (pageCount > 1) {
                    page_tv.visibility = View.VISIBLE
                    val lastVisiblePosition = SystemUtil.getCurrentViewIndex(recyclerView, 1) + 1
                    // Shows the visible position over the total page count, such as "3/10", and
                    // only for documents with more than one page.
                    page_tv.text =  lastVisiblePosition.toString() + "/" + pageCount
                }
                val scrollState = recyclerView.scrollState
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each idle state posts a new hide after 2000 ms. Earlier posts are not
                    // removed, so the label can hide two seconds after an earlier stop.
                    mHandler.postDelayed( object :Runnable{
                        override fun run() {
                            page_tv.visibility = View.INVISIBLE
                        }
                    },2000)

                }
            }
        })
    }

    override fun dialogPurchase() {
        super.dialogPurchase()
        // Buys the export SKU registered in initBasePayUtil.
        payUtil.launchPurchase(skuList[0],this )
    }

    override fun finish() {
        super.finish()
        // Only the last rendered bitmap is recycled here.
        closePdfResources()
    }
    private fun closePdfResources(){
        bitmap?.recycle()
        // The isInitialized checks cover a failure that happened before these objects were
        // created.
        if (::pdfRenderer.isInitialized) {
            pdfRenderer.close()
        }
        try {
            if (::parcelFileDescriptor.isInitialized) {
                parcelFileDescriptor.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (fileInputStream != null) {
            try {
                fileInputStream!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        stopFlag = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Spends an export chance only when returning from request 10086 after the activity had
        // been stopped.
        if(requestCode == 10086&&stopFlag){
            stopFlag = false
            useExportChances()
        }
    }
}
