/*
 * Keeps an EditText formatted as a money amount with a currency prefix, comma thousands grouping
 * and at most textsize decimal digits. On each edit the watcher strips the prefix and non-numeric
 * characters, works out the sign, and setEditTextString rewrites the text through
 * setMonetaryNumber. Because setText inside afterTextChanged fires the watcher again, text is only
 * rewritten when the formatted form differs, so the loop settles.
 */
package com.velrevio.checkbookwiz.utils.customview

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

class EdittextMoneyUnits(
    var edittext: EditText,
    var textsize: Int = 2,
) {
    /**
     * Kept so a later setMoneyTextWacther call can remove it before adding a new one.
     */
    private var textWatcher: TextWatcher? = null
    private lateinit var stringBuilder: StringBuilder
    /**
     * The prefix currently shown; setMoneyTextWacther strips it from the old text before the new
     * prefix is applied.
     */
    private var lastDollarsign:String = "$"
    var textListener:TextListener?=null

    init {
        edittext.textDirection = View.TEXT_DIRECTION_LOCALE

        edittext.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val text = edittext.text
                // Moving the cursor to the end on each touch keeps edits at the tail; returning
                // false lets the EditText handle the touch as usual.
                edittext.setSelection(text.length)
                return false
            }
        })
    }
    fun setMoneyTextWacther( dollarsign:String,) {
        textWatcher?.let { edittext.removeTextChangedListener(it) }

        textWatcher = getMoneyUnitEditText(edittext, dollarsign,  textsize)
        // Setting the stripped text fires the new watcher, which adds the new prefix;
        // lastDollarsign changes only afterwards so the old prefix is the one removed.
        var json = getNumberStr(edittext.text.toString().replace(lastDollarsign,""))
        edittext.setText(json)
        lastDollarsign = dollarsign
    }


    fun getMoneyUnitEditText( editText: EditText,dollarsign:String,  size:Int): TextWatcher {
        // setMonetaryNumber needs this builder, so this method must run before any formatting.
        stringBuilder = StringBuilder()
        if (size == 0) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        }
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}


            override fun afterTextChanged(editable: Editable) {
                //处理对应的金钱
                var editStr = editable.toString().replace(dollarsign,"")
                var numStr = getNumberStr(editStr)
                var numInt: Int
                try {
                    // The sign is taken from the value with commas removed; text that doesn't
                    // parse as a number counts as non-negative.
                    numInt = if (numStr.replace(",", "").toDouble() < 0) 1 else 0
                } catch (e: Exception) {
                    numInt = 0
                }
                // Minus signs leave the digits and go in front of the prefix, e.g. "$-12" becomes
                // "-$12".
                var newString = numStr.replace("-", "")
                if (numInt == 1) {
                    setEditTextString(newString,"-"+dollarsign, editText, editable, size)
                } else {
                    setEditTextString(newString,dollarsign, editText, editable, size)
                }
                textListener?.textChange()
            }
        }
        editText.addTextChangedListener(textWatcher)
        return textWatcher
    }

    private fun setEditTextString(
        string: String,
        dollarsign:String,
        editText: EditText,
        editable: Editable,
        size: Int
    ) {
        var string = string
        // With no digits the text resets to a zero amount; a single digit only gets the prefix if
        // it is missing.
        if (string.length <= 1) {               //初始化美元符号
            if (string.length == 0) {
                editText.setText("${dollarsign}0")
            } else if (editable.toString().indexOf(dollarsign) == -1) {
                var s = "${dollarsign}$string"
                editText.setText(s)
            }
        } else if (string.length > 1) {
            if (!string.contains(".")) {
                // A leading zero is dropped, e.g. "05" becomes "$5".
                if (string.indexOf("0") == 0) {
                    var s = string.substring(1, string.length)
                    editText.setText("${dollarsign}${setMonetaryNumber(s)}")
                } else {
                    val string1 = setMonetaryNumber(string.replace(",", ""))
                    if (editable.toString().indexOf(dollarsign) != -1) {
                        // Rewriting only when grouping changed stops the re-entrant watcher.
                        if (string1 != string) editText.setText("${dollarsign}$string1")
                    } else {
                        editText.setText("${dollarsign}$string1")
                    }
                }
            } else {
                val strings = string.split("\\.".toRegex()).toTypedArray()
                if (strings.size > 1) {
                    // Decimals are cut to size digits, e.g. size 2 turns "1234.567" into
                    // "1234.56", shown as "1,234.56".
                    if (strings[1].length > size) string = strings[0] + "." + strings[1].substring(0, size)
                }
                val string1 = setMonetaryNumber(string.replace(",", ""))
                if (editable.toString().indexOf(dollarsign) != -1) {
                    // Compared with the whole current text minus the prefix, so an unchanged value
                    // causes no further setText.
                    if (string1 != editable.toString().replace("${dollarsign}", "")) editText.setText("${dollarsign}$string1")
                } else {
                    editText.setText("${dollarsign}$string1")
                }
            }
        }
        try {
            editText.setSelection(editText.text.length)
        }catch (e:Exception){

        }
    }

    /**
     * Puts a comma every three digits of the integer part, counting from the right, then
     * reattaches the decimal part or a trailing dot.
     */
    private fun setMonetaryNumber(inputNumber: String): String {
        stringBuilder.delete(0, stringBuilder.length)
        val strings = inputNumber.split("\\.".toRegex()).toTypedArray()
        if (strings.size > 1) stringBuilder.append(strings[0]) else if (inputNumber.contains(".")) stringBuilder.append(strings[0]) else stringBuilder.append(inputNumber)
        var j = stringBuilder.length
        // Inserting right to left keeps earlier indices valid: for "1234567", j=7 is skipped, j=4
        // gives "1234,567", j=1 gives "1,234,567".
        while (j > 0) {
            if (j != stringBuilder.length) stringBuilder.insert(j, ",")
            j -= 3
        }
        if (strings.size > 1) stringBuilder.append("." + strings[1]) else if (inputNumber.contains(".")) stringBuilder.append(".")
        return stringBuilder.toString()
    }

    // keeps only digits, commas, dots, minus signs and spaces
    private fun getNumberStr(pro: String): String {
        var pro = pro
        val p = Pattern.compile("[^\\,\\.\\- 0-9]")
        val m = p.matcher(pro)
        pro = m.replaceAll("")
        return pro
    }

    interface TextListener {
        fun textChange()
    }
}
