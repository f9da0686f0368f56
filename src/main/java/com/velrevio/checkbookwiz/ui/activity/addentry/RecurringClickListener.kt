/*
 * Opens the date picker popup on AddTransactionActivity. It hides the recurring row, closes the
 * calculator popup and hides the keyboard. After a 200 ms delay it shows activity.dateLoopUpWindow
 * under the note row with the picker positioned at activity.transactionDate, and makes the bottom
 * spacer visible.
 */
package com.velrevio.checkbookwiz.ui.activity.addentry

import android.view.View
import android.widget.LinearLayout
import androidx.legacy.widget.Space
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil

internal class RecurringClickListener(private val activity: AddTransactionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.findViewById<LinearLayout>(R.id.llayout_transaction_recurring).visibility = View.GONE
        activity.calculatorUpWindow.dismiss()
        KeyboardUtil.hideInput(activity.findViewById<LastInputStringEditText>(R.id.et_transaction_amount), activity)
        activity.mHandler.postDelayed({
            // Moves the loop view to the stored transaction date before the window appears, so the
            // picker opens on the current value.
            activity.dateLoopView.initLoopViewPosition(activity.transactionDate)
            activity.showUpWindow(activity.dateLoopUpWindow, activity.findViewById<LinearLayout>(R.id.llayout_transaction_note))
            activity.findViewById<Space>(R.id.sp_transaction_bottom).visibility = View.VISIBLE
        }, 200)
    }
}
