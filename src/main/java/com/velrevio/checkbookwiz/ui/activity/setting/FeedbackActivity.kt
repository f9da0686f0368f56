/*
 * Screen for writing a support email. initData builds prefilled text holding the device model,
 * system version and app version, followed by a feedback label. initView puts that text in the
 * feedback field with the cursor at its end. The title bar's right side sends the field through
 * SmsUtils.sendNoAttachmentsEmail, and its left side closes the screen with a slide animation.
 * sendString is lateinit, so initData must run before initView reads it, or the read throws.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.SmsUtils
import com.velrevio.checkbookwiz.utils.SystemUtil

class FeedbackActivity : CheckBookBaseActivity(){
    lateinit var sendString :String

    override fun initData() {
        super.initData()

        // Each line is a localized label, ": " and a value; the last label ends with ": " so the
        // user's text follows it.
        sendString =  getString(R.string.Model) + ": " + SystemUtil.getSystemModel() + "\n" +
                getString(R.string.Version) + ": " +  SystemUtil.getSystemVersion() + "\n" +
                getString(R.string.App) + ": " +  SystemUtil.getAppVersion(baseContext) + "\n" +
                getString(R.string.Feedbackhere) + ": "


    }

    override fun initView() {
        initTitle()

        findViewById<EditText>(R.id.et_feedback).setText(sendString)
        findViewById<EditText>(R.id.et_feedback).requestFocus()
        // Places the cursor at the end of the prefilled text, so typing starts after the feedback
        // label.
        findViewById<EditText>(R.id.et_feedback).setSelection(findViewById<EditText>(R.id.et_feedback).text.length)
        setSoftInput(findViewById<LinearLayout>(R.id.llayout_root))
        editTextList = arrayListOf(findViewById<EditText>(R.id.et_feedback))
    }

    private fun initTitle(){
        findViewById<ImageView>(R.id.titleleft_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.CheckbookWizSupport)
        findViewById<TextView> (R.id.titleleft_tv).text = getString(R.string.Cancel)
        findViewById<TextView> (R.id.titleright_tv).text = getString(R.string.Send)
        findViewById<TextView> (R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)

        findViewById<LinearLayout> (R.id.titleright_llayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The EditText itself is passed rather than a string, so SmsUtils gets whatever
                // the field holds at tap time, including the device lines unless the user deleted
                // them.
                SmsUtils.sendNoAttachmentsEmail(this@FeedbackActivity,getString(R.string.CheckbookWizSupport),findViewById<EditText>(R.id.et_feedback))
            }

        })
        findViewById<LinearLayout> (R.id.titleleft_llayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                this@FeedbackActivity.finish()
                // Called right after finish() so that closing uses the leftin/rightout animations.
                this@FeedbackActivity.overridePendingTransition(R.anim.leftin, R.anim.rightout)
            }

        })

    }

    override fun initLayout(): Int {
        return R.layout.activity_feedback
    }
}
