/*
 * A linear layout manager whose programmatic scrolls animate the target item to the middle of the
 * list instead of only into view. Both scroll entry points hand a position to a private smooth
 * scroller. That scroller measures the gap between the item's center and the viewport's center,
 * and caps the animation time for long jumps.
 */
package com.velrevio.checkbookwiz.ckutils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManager extends LinearLayoutManager {

    /**
     * Kept because scrollToPosition receives no RecyclerView to take a context from.
     */
    Context context;

    public CenterLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps to the item at once, then a smooth scroll moves it to the center.
        super.scrollToPosition(position);
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(context);
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Example: box 0–1000 (center 500) and item 700–900 (center 800) give 500 − 800 =
            // −300, moving the item 300 px toward the start. snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Caps the distance used for timing, so any scroll longer than 3000 px takes the same
            // time as a 3000 px scroll.
            if (dx > 3000) {
                dx = 3000;
            }
            return super.calculateTimeForScrolling(dx);
        }

    }
}
