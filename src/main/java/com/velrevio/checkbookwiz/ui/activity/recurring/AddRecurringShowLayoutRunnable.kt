package com.velrevio.checkbookwiz.ui.activity.recurring

import android.view.View
import android.widget.LinearLayout
import com.velrevio.checkbookwiz.R

/**
 * Shows the recurring layout again after the popups are dismissed.
 */
internal class AddRecurringShowLayoutRunnable(private val listener: AddRecurringDismissClickListener) : Runnable {
    /**
     * Runs 200 ms after the popups close. The spacer is not touched here.
     */
    override fun run() {
        val llayout_transaction = listener.activity.findViewById<LinearLayout>(R.id.llayout_transaction_recurring)
        llayout_transaction.visibility = View.VISIBLE
    }
}
