/*
 * Shows a stored photo full-screen in a ScaleImageView. initData builds the file name from the
 * "photoName" intent extra, and initView sets up the title bar. initView then assigns the image,
 * which the bitMap getter loads through ImageUtils from the app's databases/images directory.
 */
package com.velrevio.checkbookwiz.ui.activity.home

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.customview.ScaleImageView
import com.velrevio.checkbookwiz.utils.fileutil.ImageUtils
import java.io.File

class ViewImageActivity : CheckBookBaseActivity() {
    /**
     * Set in initData from the intent and read by bitMap. It must be assigned before initView
     * reads bitMap.
     */
    lateinit var photoName: String
    var imageUtils = ImageUtils.getInstance()
    override fun initLayout(): Int {
        return R.layout.activity_viewimage
    }

    // ******************************************************************************
    // * Definition override of base class
    // ******************************************************************************
    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * Purpose and Goals: Initialize Variable
     *
     *
     */
    ///////////////////////////////////////////////////////////////////////////
    override fun initData() {
        super.initData()
        val intent = intent
        val bundle = intent.extras

        // extras must be present, or !! throws. The ".p" suffix is appended, so "abc" becomes
        // "abc.p". A missing key yields "null.p" through string concatenation.
        photoName = bundle!!.getString("photoName") + ".p"
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * Purpose and Goals: Initialize View
     *
     *
     */
    ///////////////////////////////////////////////////////////////////////////
    override fun initView() {
        super.initView()
        initTitle()
        // Reading bitMap here triggers the file load, once per call of initView.
        findViewById<ScaleImageView>(R.id.iv_viewimage).setImageBitmap(bitMap)
    }

    private fun initTitle() {
        val title = findViewById<View>(R.id.titletoolbar_tv) as AppCompatTextView
        title.setText(getString(R.string.ViewPhoto))
        findViewById<TextView>(R.id.titleleft_tv).setText(getString(R.string.Back))
        // The back label is drawn in white next to the left-arrow icon.
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * There is no backing field, so each read loads and processes the file again.
     */
    val bitMap: Bitmap
        get() {
            // compressBitmp loads photoName from the images directory with a factor of 1.
            // rotateJpg then receives the file's full path together with that bitmap and returns
            // the result shown.
            return imageUtils.rotateJpg("/data/data/com.velrevio.checkbookwiz/databases/images" + File.separator + photoName,
                    imageUtils.compressBitmp(this, "/data/data/com.velrevio.checkbookwiz/databases/images", photoName, 1))
        }
}
