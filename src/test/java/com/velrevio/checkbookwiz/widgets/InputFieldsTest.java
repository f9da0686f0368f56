/*
 * Types into EditTexts set up by EdittextUtils, through setText, append and Editable.delete, and
 * reads the reformatted text back. The money test sets up one field twice, each time with its own
 * list, and checks that only the latest callback hears of edits. The rate test treats the text as
 * a string of digits with a fixed two-decimal point.
 */
package com.velrevio.checkbookwiz.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.velrevio.checkbookwiz.utils.customview.EdittextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputFieldsTest {

    /** A split amount field: unit sign, thousands commas, the sign of a negative amount over 1,000 kept while typing. */
    @Test
    public void moneyFieldFormatsAndReportsToTheCurrentRowOnly() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        List<String> oldRow = new ArrayList<>();
        List<String> row = new ArrayList<>();
        EdittextUtils.INSTANCE.setMoneyUnitEditText(et, "$", 2, oldRow::add);
        EdittextUtils.INSTANCE.setMoneyUnitEditText(et, "$", 2, row::add);
        et.setText("-1234");
        assertEquals("-$1,234", et.getText().toString());
        et.append("5");
        // Grouping is redone on each edit: 12345 reads 12,345.
        assertEquals("-$12,345", et.getText().toString());
        assertEquals("-$12,345", row.get(row.size() - 1));
        assertEquals(0, oldRow.size());
    }

    /** The exchange-rate field: digits come in from the right with two decimals. */
    @Test
    public void rateFieldTakesDigitsFromTheRight() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        EdittextUtils.INSTANCE.setRighttoLeftEditText(et, 2);
        et.setText("1,250.00");
        assertEquals("1250.00", et.getText().toString());
        et.append("7");
        // The digits 125000 plus 7 make 1250007, read with two decimals as 12500.07.
        assertEquals("12500.07", et.getText().toString());
        et.getText().delete(et.length() - 2, et.length());
        // Deleting the last two characters leaves 12500., which is the digits 12500, shown as
        // 125.00.
        assertEquals("125.00", et.getText().toString());
    }
}
