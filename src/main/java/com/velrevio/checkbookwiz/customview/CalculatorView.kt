/*
 * Each key press goes to press, which updates four fields and then sends entry to the listener.
 * entry is the text shown, total is the running result, operator is the pending operation, and
 * newEntry marks that the next digit starts a fresh number. Operators work strictly left to right,
 * with no precedence, so 2 + 3 × 4 = gives 20. initNum resets the state without calling the
 * listener.
 */
package com.velrevio.checkbookwiz.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The amount keypad of the add-entry, recurring and account screens: digits, point, + - × ÷, =
 * and delete, worked left to right. Every key reports the number to show: the one being typed,
 * or the running result once an operator or = is pressed. Amounts keep two decimals.
 */
class CalculatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnResultListener {
        fun onResult(result: String)
    }

    /**
     * There is only one listener; addOnResultListener replaces any earlier one.
     */
    private var listener: OnResultListener? = null
    private var entry = "0"
    /**
     * This is null while nothing is pending, and after "=".
     */
    private var total: BigDecimal? = null
    /**
     * While this is null, calculate returns the right operand unchanged.
     */
    private var operator: String? = null
    /** The next digit starts a new number instead of extending the one shown. */
    private var newEntry = true

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val keys = listOf(listOf("7", "8", "9", "÷"), listOf("4", "5", "6", "×"), listOf("1", "2", "3", "-"),
            listOf(".", "0", "⌫", "+"), listOf("="))
        // 52dp is converted to pixels for the current screen.
        val keyHeight = (52 * resources.displayMetrics.density).toInt()
        for (row in keys) {
            val line = LinearLayout(context)
            // A width of 0 with weight 1 gives the keys in a row equal widths. "=" is alone in its
            // row, so it spans the whole width.
            for (key in row) {
                line.addView(TextView(context).apply {
                    text = key
                    gravity = Gravity.CENTER
                    textSize = 22f
                    setTextColor(Color.BLACK)
                    setOnClickListener { press(key) }
                }, LayoutParams(0, keyHeight, 1f))
            }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /** Shows num (a plain number such as "12.5") as the value to work on, with nothing pending. */
    fun initNum(num: String) {
        // BigDecimal throws NumberFormatException on text that is not a number. For example,
        // "12.50" is shown as "12.5".
        entry = format(BigDecimal(num))
        total = null
        operator = null
        newEntry = true
    }

    fun addOnResultListener(listener: OnResultListener) {
        this.listener = listener
    }

    private fun press(key: String) {
        when (key) {
            "+", "-", "×", "÷", "=" -> {
                // Two operators in a row only change the operator.
                if (!newEntry || total == null) {
                    // The first operand becomes total. After that, the pending operator combines
                    // total with the typed number: with total 2, "+" pending and "3" typed, total
                    // becomes 5.
                    total = total?.let { calculate(it, BigDecimal(entry)) } ?: BigDecimal(entry)
                }
                // total cannot be null here: it was either non-null when the calculation was
                // skipped, or it was just assigned.
                entry = format(total!!)
                operator = if (key == "=") null else key
                // Clearing total makes the next operator start from the shown result.
                if (key == "=") total = null
                newEntry = true
            }
            "⌫" -> {
                // Deleting from "-5" leaves "-", which becomes "0". Setting newEntry to false lets
                // ⌫ edit a result that is already shown.
                entry = entry.dropLast(1)
                if (entry.isEmpty() || entry == "-") entry = "0"
                newEntry = false
            }
            "." -> {
                if (newEntry) entry = "0." else if (!entry.contains(".")) entry += "."
                newEntry = false
            }
            else -> {
                // A zero or a fresh number is replaced. Digits are appended until there are two
                // decimals, so "12.34" ignores any further digits.
                if (newEntry || entry == "0") entry = key
                else if (!entry.contains(".") || entry.substringAfter(".").length < 2) entry += key
                newEntry = false
            }
        }
        listener?.onResult(entry)
    }

    /**
     * Division rounds to two places, so 10 ÷ 3 gives 3.33. The other operations keep full scale in
     * total: 1.25 × 1.25 keeps 1.5625, shows 1.56, and the next step uses 1.5625.
     */
    private fun calculate(left: BigDecimal, right: BigDecimal): BigDecimal = when (operator) {
        "+" -> left.add(right)
        "-" -> left.subtract(right)
        "×" -> left.multiply(right)
        "÷" -> if (right.signum() == 0) BigDecimal.ZERO else left.divide(right, 2, RoundingMode.HALF_UP)
        else -> right
    }

    /**
     * The value is rounded to two places and trailing zeros are dropped. toPlainString avoids
     * exponents, so 100.00 becomes "100" and not "1E+2".
     */
    private fun format(value: BigDecimal): String =
        value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
