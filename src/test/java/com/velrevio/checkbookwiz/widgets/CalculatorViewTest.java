/*
 * Clicks a CalculatorView's keys by their labels under Robolectric and checks the value its result
 * listener last reported. press splits a space-separated key string and clicks each key that key
 * finds in the view tree. The listener writes into result, so each assertion reads the latest
 * report.
 */
package com.velrevio.checkbookwiz.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.checkbookwiz.customview.CalculatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalculatorViewTest {

    private CalculatorView calculator;
    /**
     * A one-slot array, because the listener lambda can't assign a local variable.
     */
    private final String[] result = {null};

    private void press(String keys) {
        for (String key : keys.split(" ")) {
            key(calculator, key).performClick();
        }
    }

    /**
     * Searches depth first and returns the first TextView with that exact label. A missing label
     * returns null, so press then throws NullPointerException and the test fails.
     */
    private static View key(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            if (child instanceof ViewGroup) {
                View found = key((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The amount on the screen is the first operand; operators work left to right, results keep two decimals. */
    @Test
    public void computesFromTheLoadedAmountAndReportsEachStep() {
        calculator = new CalculatorView(RuntimeEnvironment.getApplication());
        calculator.addOnResultListener(r -> result[0] = r);
        calculator.initNum("0");
        calculator.initNum("12.5");
        press("+ 3");
        assertEquals("3", result[0]);
        press("×");
        // Pressing × settles the pending sum: 12.5 + 3 = 15.5.
        assertEquals("15.5", result[0]);
        press("2 ⌫ 3 ÷ 7 =");
        // ⌫ removed the 2, so this is 15.5 × 3 = 46.5, then ÷ 7 = 6.642…, shown with two decimals.
        assertEquals("6.64", result[0]);
        press("5 . 2 5 9");
        // The third decimal is dropped, not rounded, since 5.259 would round to 5.26.
        assertEquals("5.25", result[0]);
    }
}
