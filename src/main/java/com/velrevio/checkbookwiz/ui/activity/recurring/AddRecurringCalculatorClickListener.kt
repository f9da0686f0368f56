/*
 * Handles a tap that opens the calculator popup for the recurring screen's amount. It hides the
 * keyboard and the date popup, then loads into the calculator the number that getNumberStr reads
 * from the amount text. It shows the popup through showUpWindow with the note layout, and 200 ms
 * later posts AddRecurringHideLayoutRunnable, which hides the recurring layout and shows the
 * bottom spacer.
 */
package com.velrevio.checkbookwiz.ui.activity.recurring

import android.view.View
import android.widget.LinearLayout
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getNumberStr
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil

/**
 * Opens the calculator popup with the current amount.
 */
internal class AddRecurringCalculatorClickListener(internal val activity: AddRecurringActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Taps while the popup is already open do nothing, so its current value is not reset.
        if (!activity.calculatorUpWindow.isShowing()) {
            KeyboardUtil.hideInput(activity.findViewById<LastInputStringEditText>(R.id.et_transaction_amount), activity)
            activity.dateLoopUpWindow.dismiss()

            //initData
            val edt_input = activity.findViewById<LastInputStringEditText>(R.id.et_transaction_amount)
            val amount = edt_input.text.toString().getNumberStr(activity.moneyUnit).toString()

            activity.calculatorView.initNum(0.toString())
            activity.calculatorView.initNum(amount)

            //set layout param
            val llayout =  activity.findViewById<LinearLayout>(R.id.llayout_transaction_note)
            activity.showUpWindow(activity.calculatorUpWindow, llayout)

            activity.mHandler.postDelayed(AddRecurringHideLayoutRunnable(this), 200)
        }
    }
}
