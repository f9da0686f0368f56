/*
 * Opens the calculator popup for editing the transaction amount on AddTransactionActivity. It
 * hides the keyboard, loads the amount field's current number into activity.calculatorView, and
 * shows activity.calculatorUpWindow under the note row. If that window is not showing afterwards,
 * a handler task 200 ms later closes the date popup and shows the bottom spacer for transactions
 * that are not splits.
 */
package com.velrevio.checkbookwiz.ui.activity.addentry

import android.view.View
import android.widget.LinearLayout
import androidx.legacy.widget.Space
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.getNumberStr
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil

internal class AmountClickListener(private val activity: AddTransactionActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        KeyboardUtil.hideInput(activity.findViewById<LastInputStringEditText>(R.id.et_transaction_amount), activity)
        val amountStr = (activity.findViewById<View>(R.id.et_transaction_amount) as LastInputStringEditText).getText()
                .toString()
        // The amount text is parsed with activity.moneyUnit, so the calculator gets the number
        // from the field's text.
        val preAmount = amountStr.getNumberStr(activity.moneyUnit).toString()
        activity.calculatorView.initNum("0")
        activity.calculatorView.initNum(preAmount)
        activity.showUpWindow(activity.calculatorUpWindow, activity.findViewById<LinearLayout>(R.id.llayout_transaction_note))
        if (!activity.calculatorUpWindow.isShowing) {
            activity.mHandler.postDelayed({
                activity.dateLoopUpWindow.dismiss()
                // A null ZISSPLIT or any value other than 1 counts as not split. For example, 0
                // shows the spacer and 1 leaves it unchanged.
                if (activity.zcbTransaction.ZISSPLIT == null || activity.zcbTransaction.ZISSPLIT != 1) {
                    activity.findViewById<Space>(R.id.sp_transaction_bottom1).visibility = View.VISIBLE
                }
            }, 200)
        }
    }
}
