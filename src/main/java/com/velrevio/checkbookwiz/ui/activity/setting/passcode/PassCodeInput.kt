/*
 * All views are looked up in the activity when the object is built, so it must be created after
 * the layout is set, as both callers do in initView. Digits collect in code, and the number of dot
 * views, four, is the code length. onFull fires once when the last digit arrives. Further digits
 * are ignored until the owner calls clear, which both callers do inside onFull.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.passcode

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.utils.customview.passcode.PassCodeView

/**
 * The four-digit entry of the passcode screens (layout passcode_panel): keypad, one PassCodeView
 * per digit and a tips line. [onFull] gets the code once four digits are in.
 */
class PassCodeInput(activity: Activity, private val onFull: (String) -> Unit) {
    val tipsTv: TextView = activity.findViewById(R.id.tv_passcode_tips)
    private val code = StringBuilder()
    private val codeViews = intArrayOf(R.id.pcv_passcode_1, R.id.pcv_passcode_2, R.id.pcv_passcode_3, R.id.pcv_passcode_4)
        .map { activity.findViewById<PassCodeView>(it) }

    init {
        // The position in this array is the digit, so key0 enters 0.
        intArrayOf(R.id.tv_passcode_key0, R.id.tv_passcode_key1, R.id.tv_passcode_key2, R.id.tv_passcode_key3,
            R.id.tv_passcode_key4, R.id.tv_passcode_key5, R.id.tv_passcode_key6, R.id.tv_passcode_key7,
            R.id.tv_passcode_key8, R.id.tv_passcode_key9).forEachIndexed { digit, id ->
            activity.findViewById<View>(id).setOnClickListener { press(digit) }
        }
        activity.findViewById<View>(R.id.tv_passcode_delete).setOnClickListener {
            // Delete on an empty code changes nothing except redrawing the dots.
            if (code.isNotEmpty()) code.deleteCharAt(code.length - 1)
            showCode()
        }
    }

    private fun press(digit: Int) {
        // Once the code is full, presses are ignored until clear empties it.
        if (code.length == codeViews.size) return
        code.append(digit)
        showCode()
        // The dots are drawn before onFull runs, so a clear inside onFull takes effect on screen.
        if (code.length == codeViews.size) onFull(code.toString())
    }

    fun clear() {
        code.setLength(0)
        showCode()
    }

    private fun showCode() {
        codeViews.forEachIndexed { i, view -> view.setCodeShape(i < code.length) }
    }
}
