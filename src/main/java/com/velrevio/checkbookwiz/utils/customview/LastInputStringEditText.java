/*
 * Adds nothing to LastInputEditText but its own class name, so layouts can use either one with the
 * same cursor behaviour.
 */
package com.velrevio.checkbookwiz.utils.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text-field form of LastInputEditText: the cursor always stays after the last character.
 */
public class LastInputStringEditText extends LastInputEditText {

    public LastInputStringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
