/*
 * Shows a previously exported HTML page in a WebView and lets the user email that file or back
 * out. The Send button sends the file only when either of two purchase flags is set or export
 * chances remain; otherwise it offers a reward video. onStop raises stopFlag, and a later result
 * for request 10086 clears it and spends one export chance.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.export

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.SmsUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

import java.io.File

class HtmlPreViewActivity : CheckBookBaseActivity() {
    private var htmlName: String = ""

    fun getHtmlName(): String = htmlName
    fun setHtmlName(htmlName: String) {
        this.htmlName = htmlName
    }

    private var stopFlag = false

    fun getStopFlag(): Boolean = stopFlag
    fun setStopFlag(stopFlag: Boolean) {
        this.stopFlag = stopFlag
    }

    override fun initData() {
        super.initData()
    }


    override fun initView() {
        super.initView()
        initTitle()
        initBasePayUtil()
        initVideoUtils()
        // The extras must exist, or the !! throws; the name carries no extension, so ".html" is
        // appended when building the file path.
        htmlName = intent.extras!!.getString("htmlName", "")
        // The page is read from the file the export wrote, as the whole page could exceed what an
        // intent may carry.
        val htmlString = File("/data/data/com.velrevio.checkbookwiz/files" + File.separator + htmlName + ".html").readText()
        // Colour 0 is fully transparent ARGB, so the page shows over the layout's background.
        findViewById<WebView>(R.id.wv_html).setBackgroundColor(0)
        findViewById<WebView>(R.id.wv_html).loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "")

    }

    override fun initBasePayUtil() {
        // The list is reset before the base setup runs, so only the export SKU is registered;
        // dialogPurchase later buys index 0.
        skuList!!.clear()
        skuList!!.add("com.velrevio.checkbookwiz.export")
        super.initBasePayUtil()
    }

    private fun initTitle() {
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.Preview)
        // -0x1 is 0xFFFFFFFF, opaque white.
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(-0x1)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Cancel)
        findViewById<TextView>(R.id.titleright_tv).text = getString(R.string.Send)
        findViewById<TextView>(R.id.titleleft_tv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleright_tv).setOnClickListener {
            // Either purchase flag grants unlimited sends; otherwise getExportNum() must be at
            // least 1.
            if (SystemUtil.getADFlag("com.velrevio.checkbookwiz.export", this@HtmlPreViewActivity) ||
                SystemUtil.getADFlag("subscription.com.links.checkbook.6month", this@HtmlPreViewActivity) ||
                getExportNum() > 0
            ) {
                SmsUtils.sendAttachmentEmail(this@HtmlPreViewActivity, "/data/data/com.velrevio.checkbookwiz/files"
                        + File.separator + htmlName + ".html", htmlName)

            } else{
                showVideoDialog("Reward_ExportChances")

            }
        }
    }

    override fun dialogPurchase() {
        super.dialogPurchase()
        payUtil!!.launchPurchase(skuList!![0], this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            // A chance is spent only if this activity stopped after the request was made, and the
            // flag reset keeps one stop from being counted twice.
            10086 -> if (stopFlag) {
                stopFlag = false
                useExportChances()
            }
        }


    }

    override fun onStop() {
        super.onStop()
        // Read by onActivityResult to tell whether the user actually left this screen.
        stopFlag = true
        LogShow(this, "onStop")
    }

    override fun initLayout(): Int = R.layout.activity_htmlpreview
}
