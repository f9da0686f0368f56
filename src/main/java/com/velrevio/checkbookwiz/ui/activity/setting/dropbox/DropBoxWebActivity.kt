/*
 * Shows the Dropbox link page in a WebView loaded from the launching intent's data URI, with a
 * progress bar that tracks loading. The chrome client drives the progress bar. The view client
 * checks each page start for a URL whose scheme matches the callback scheme; on a match it
 * forwards that URI with an ACTION_VIEW intent and closes. finish is overridden to tear down the
 * WebView, so both the back button and the redirect path release it.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.dropbox

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyBoardListener

/**
 * Filename: DropBoxWebActivity
 *
 * dropboxWeb页面
 */
class DropBoxWebActivity : CheckBookBaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_dropboxweb
    }

    override fun initData() {
        super.initData()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        super.initView()
        initTitle()
        initDropboxWebView()
        KeyBoardListener.getInstance(this, statusBarHeight).init()
        // JavaScript is turned on for the loaded page; the matching lint warning is suppressed on
        // this method.
        findViewById<WebView>(R.id.wv_drop).settings.javaScriptEnabled = true
        // The page address comes from the intent's data URI, not from an extra.
        val uri = intent.data
        LogShow("地址" + uri)

        findViewById<WebView>(R.id.wv_drop).loadUrl(uri.toString())
        // A maximum of 100 matches the 0–100 scale of the newProgress values reported by
        // WebChromeClient.
        findViewById<ProgressBar>(R.id.pb_progress).max = 100
    }

    private fun initTitle() {
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.LinktoDropbox)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener { finish() }
    }

    private fun initDropboxWebView() {

        // Fully transparent background, so the layout behind shows until the page paints.
        findViewById<WebView>(R.id.wv_drop).setBackgroundColor(0x00000000)
        findViewById<WebView>(R.id.wv_drop).alpha = 1.0f
        findViewById<WebView>(R.id.wv_drop).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is shown again if progress arrives after it was hidden. For example, a
                // new navigation after a load reached 100 makes it reappear.
                if (findViewById<ProgressBar>(R.id.pb_progress).visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.pb_progress).visibility = View.VISIBLE
                }
                findViewById<ProgressBar>(R.id.pb_progress).progress = newProgress

                // The bar hides once a load reports 100.
                if (findViewById<ProgressBar>(R.id.pb_progress).progress == 100) {
                    findViewById<ProgressBar>(R.id.pb_progress).visibility = View.GONE
                }
            }
        }
        findViewById<WebView>(R.id.wv_drop).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Hand the Dropbox redirect back to the app and close the web page
                val uri = Uri.parse(url)
                // The scheme is compared case-sensitively. A URL with no scheme gives a null
                // scheme and does not match.
                if (uri.scheme.equals("db-your-app-key", false)) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                    // Loading stops before the screen closes, so the WebView does not go on to
                    // load the callback URL.
                    findViewById<WebView>(R.id.wv_drop).stopLoading()
                    finish()
                }
            }
        }
    }

    /**
     * The activity is finished first and the WebView is torn down afterwards; destroy comes last
     * because the WebView cannot be used after it.
     */
    override fun finish() {
        super.finish()
        findViewById<WebView>(R.id.wv_drop).removeAllViews()
        findViewById<WebView>(R.id.wv_drop).stopLoading()
        findViewById<WebView>(R.id.wv_drop).destroy()
    }
}
