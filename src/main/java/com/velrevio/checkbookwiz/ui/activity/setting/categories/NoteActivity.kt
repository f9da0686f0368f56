/*
 * Shows one text field for editing a note, filled in from the launching intent, and hands the
 * edited text back to the caller. initData reads the "Note" and "title" extras into the field and
 * into titleString. initView then builds the title bar from titleString, so the title depends on
 * that order. The keyboard opens at start and again whenever the scroll area is touched. Only the
 * title bar's left button returns a result: code 1002 with the current text under "Note".
 */
package com.velrevio.checkbookwiz.ui.activity.setting.categories

import android.content.Intent
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyBoardListener

class NoteActivity : CheckBookBaseActivity() {

    /**
     * Starts as the Note string and is replaced by the "title" extra when present. initTitle reads
     * it, so initData must run before initView.
     */
    var titleString: String = ""

    override fun initData() {
        titleString = getString(R.string.Note)
        editTextList = (
            arrayListOf(
                findViewById<EditText>(R.id.et_feedback)
            )
        )

        try {
            // The !! throws when the activity starts without extras. The catch below logs this and
            // leaves the field empty and titleString at its default.
            val bundle = intent.extras!!
            val note = bundle.getString("Note")
            findViewById<EditText>(R.id.et_feedback).setText(note)
            // The two-argument getString falls back to the Note string when the "title" key is
            // absent.
            titleString = bundle.getString("title", getString(R.string.Note))

        } catch (e: Exception) {
            LogShow("e=" + e.toString())
        }
    }

    override fun initView() {
        initTitle()
        val llayout_root = findViewById<LinearLayout>(R.id.llayout_root)
        setSoftInput(llayout_root)
        KeyBoardListener.getInstance(this, this.statusBarHeight + DensityUtil.dip2px(this, 200f)).init()
        findViewById<EditText>(R.id.et_feedback).setTextColor(this.loadColor(R.color.titleColor))
        SystemUtil.showEdittextKeyboard(findViewById<EditText>(R.id.et_feedback), this)
        val sp_note = findViewById<Space>(R.id.sp_note)
        sp_note.visibility = View.VISIBLE
        val sv_note = findViewById<ScrollView>(R.id.sv_note)
        sv_note.setOnTouchListener(object : View.OnTouchListener {
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls after
            // the keyboard is requested.
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                SystemUtil.showEdittextKeyboard(findViewById<EditText>(R.id.et_feedback), this@NoteActivity)
                return false
            }
        })

    }


    /**
     * 处理标题栏
     */
    private fun initTitle() {
        val titleright = findViewById<ImageView>(R.id.titleright_iv)
        titleright.visibility = View.GONE
        val title = findViewById<AppCompatTextView>(R.id.titletoolbar_tv)
        title.text = titleString
        val titleleft_text = findViewById<TextView>(R.id.titleleft_tv)
        titleleft_text.text = getString(R.string.Back)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "Note",
                findViewById<EditText>(R.id.et_feedback).text.toString()
            )
            // Result code 1002 carries the text under the same "Note" key used for the input
            // extra.
            setResult(1002, intent)
            finish()
        }
    }

    override fun initLayout(): Int = R.layout.activity_feedback
}
