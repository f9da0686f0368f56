/*
 * Watches every global layout of the activity's content view. When the visible window area falls
 * short of the root view's height by more than a quarter, it sets the content height to the
 * visible height less offset; otherwise it restores MATCH_PARENT. getInstance builds a new
 * listener on each call. init must run after the content view is set, because it attaches to child
 * 0 of android.R.id.content and does nothing if there is no such child.
 */
package com.velrevio.checkbookwiz.utils.keyboardutil;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shrinks the content view to the part of the window that the soft keyboard leaves visible,
 * less the given offset.
 */
public class KeyBoardListener {
    private final Activity activity;
    private final int offset;
    private View content;
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    public static KeyBoardListener getInstance(Activity activity, int offset) {
        return new KeyBoardListener(activity, offset);
    }

    public void init() {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect rect = new Rect();
        content.getWindowVisibleDisplayFrame(rect);
        int usableHeight = rect.bottom - rect.top;
        // usableHeightPrevious starts at 0, so the first layout always resizes; a later layout
        // with an unchanged height returns early, so the layout that requestLayout triggers is not
        // acted on again.
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Example: a root of 2000 with 1200 visible hides 800, which is above 500, so the height
        // becomes 1200 - offset.
        if (fullHeight - usableHeight > fullHeight / 4) {
            params.height = fullHeight - (fullHeight - usableHeight) - offset;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
