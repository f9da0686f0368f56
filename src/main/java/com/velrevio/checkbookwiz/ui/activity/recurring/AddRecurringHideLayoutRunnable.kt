package com.velrevio.checkbookwiz.ui.activity.recurring

import android.view.View
import android.widget.LinearLayout
import androidx.legacy.widget.Space
import com.velrevio.checkbookwiz.R

/**
 * Hides the recurring layout and shows the bottom spacer once the calculator is up.
 */
internal class AddRecurringHideLayoutRunnable(private val listener: AddRecurringCalculatorClickListener) : Runnable {
    /**
     * Runs 200 ms after the calculator popup opens. Views are looked up at run time through the
     * listener's activity.
     */
    override fun run() {
        val llayout_transaction = listener.activity.findViewById<LinearLayout>(R.id.llayout_transaction_recurring)
        llayout_transaction.visibility = View.GONE
        val tv = listener.activity.findViewById<Space>(R.id.sp_transaction_bottom1)
        tv.visibility = View.VISIBLE
    }
}
