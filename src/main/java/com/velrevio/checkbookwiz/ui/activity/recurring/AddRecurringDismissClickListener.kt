/*
 * Handles a tap that closes the recurring screen's input aids: it hides the keyboard and dismisses
 * both the date and calculator popups. After 200 ms it posts AddRecurringShowLayoutRunnable, which
 * makes the recurring layout visible again after the calculator listener's runnable hid it.
 */
package com.velrevio.checkbookwiz.ui.activity.recurring

import android.view.View
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil

/**
 * Hides the keyboard and popups, then restores the recurring layout.
 */
internal class AddRecurringDismissClickListener(internal val activity: AddRecurringActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        KeyboardUtil.hideInput(activity.findViewById<LastInputStringEditText>(R.id.et_transaction_amount), activity)

        activity.dateLoopUpWindow.dismiss()
        activity.calculatorUpWindow.dismiss()
        activity.mHandler.postDelayed(AddRecurringShowLayoutRunnable(this), 200)
    }
}
