/*
 * Two helpers let tests drive RecyclerView screens: row() forces a list to lay out so that a given
 * adapter position has a bound view, and await() polls for work that finishes on another thread.
 * Both run queued main-looper tasks through idle(), because Robolectric leaves posted work pending
 * until the looper is idled.
 */
package com.velrevio.checkbookwiz.setting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

/** Test helpers for the settings list screens: rows of a list, and waiting for work off the main thread. */
final class Screens {
    /**
     * No instances: the class holds only static helpers.
     */
    private Screens() {
    }

    /** The row view at an adapter position, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the adapter's queued update run before layout, so rows
        // past the first screen can be reached.
        list.scrollToPosition(position);
        idle();
        // An exact 1080 × 1920 size gives the list room to bind the rows near the scrolled
        // position; if the position still has no holder, the lookup below returns null and
        // itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (10 s at most) until the condition holds, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms bound the wait to 10 s; a timeout raises no error, so the caller's
        // next assertion is what fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One more pass runs main-thread work posted by the same background task that made the
        // condition true.
        idle();
    }
}
