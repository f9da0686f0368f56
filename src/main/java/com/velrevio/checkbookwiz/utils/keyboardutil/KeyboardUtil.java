/*
 * Asks the input method service to hide the soft keyboard shown for the window that holds view,
 * doing nothing when the service or the view is null; flag 0 adds no conditions.
 */
package com.velrevio.checkbookwiz.utils.keyboardutil;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtil {
    public static void hideInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
