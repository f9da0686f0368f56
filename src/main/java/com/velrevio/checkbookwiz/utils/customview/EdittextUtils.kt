/*
 * Attaches TextWatchers that reformat a number field after every edit: cash-register entry with
 * fixed decimals, plain decimals, grouped account numbers, and money with a unit sign through
 * EdittextMoneyUnits. Each rewrite sets the text again, which runs the same watcher once more.
 * Every format gives its own output back unchanged, so that second pass stops.
 */
package com.velrevio.checkbookwiz.utils.customview

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import com.velrevio.checkbookwiz.base.toCardNum
import java.math.BigDecimal

/**
 * Input rules for the number fields: each call attaches a watcher that rewrites the text as it
 * is typed.
 */
object EdittextUtils {

    interface AfterTextChangedListener {
        fun changedSucess(moneyStr: String?)
    }

    /** Attaches a watcher that calls format with the text and puts the result back when it differs, cursor at the end. */
    private fun watch(editText: EditText, format: (String) -> String) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = format(s.toString())
                // Without this check the setText below would call the watcher again endlessly.
                if (text != s.toString()) {
                    editText.setText(text)
                    editText.setSelection(text.length)
                }
            }
        })
    }

    /**
     * Cash-register entry: digits come in from the right with a fixed number of decimals, so with
     * 2 decimals typing 1, 2, 5 shows 0.01, 0.12, 1.25, and deleting shifts them back.
     */
    fun setRighttoLeftEditText(editText: EditText, decimals: Int) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        watch(editText) {
            val digits = it.replace(Regex("[^0-9]"), "")
            // An empty field shows 0 at full scale, so 0.00 with 2 decimals.
            BigDecimal(if (digits.isEmpty()) "0" else digits).movePointLeft(decimals).setScale(decimals).toPlainString()
        }
    }

    /** A plain decimal number (digits and one point, no grouping) with at most the given decimals. */
    fun setDecimalEditText(editText: EditText, decimals: Int) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        watch(editText) {
            val parts = it.replace(Regex("[^0-9.]"), "").split(".")
            // Extra points merge into the decimals, so 12.3.45 with 2 decimals becomes 12.34; text
            // without a point is kept as its digits only.
            if (parts.size == 1) parts[0] else parts[0] + "." + parts.drop(1).joinToString("").take(decimals)
        }
    }

    /** Account numbers shown in groups of four digits. */
    fun setCardEdit(editText: EditText) {
        // Spaces are stripped before grouping so that text already grouped is grouped again from
        // scratch.
        watch(editText) { it.replace(" ", "").toCardNum() }
    }

    /**
     * Money entry with the unit sign and thousands commas (EdittextMoneyUnits); the listener gets
     * the text after each change. A recycled row's field keeps one formatter, whose listener is
     * replaced, so an earlier row's listener no longer hears it.
     */
    fun setMoneyUnitEditText(editText: EditText, moneyUnit: String, decimals: Int, listener: AfterTextChangedListener) {
        // The formatter is kept in the field's tag, so a field gets one EdittextMoneyUnits however
        // often this runs; any other kind of tag on the field is replaced.
        val units = editText.tag as? EdittextMoneyUnits ?: EdittextMoneyUnits(editText, decimals).also { editText.tag = it }
        // Cleared first so that the old row's listener is not called while setMoneyTextWacther
        // sets the unit.
        units.textListener = null
        units.setMoneyTextWacther(moneyUnit)
        units.textListener = object : EdittextMoneyUnits.TextListener {
            override fun textChange() {
                listener.changedSucess(editText.text.toString())
            }
        }
    }
}
