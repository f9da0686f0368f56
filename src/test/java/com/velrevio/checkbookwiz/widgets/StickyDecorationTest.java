package com.velrevio.checkbookwiz.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.velrevio.checkbookwiz.customview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyDecorationTest {

    /** Each group's first row gets a header above it; a tap on a header reports that group, once, and not the row under it. */
    @Test
    public void headersOpenEachGroupAndTapsReportTheGroup() {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        String[] groups = {"A", "A", "A", "B", "B", "C"};
        int[] rowClicks = {0};
        List<int[]> groupClicks = new ArrayList<>();
        SwipeRecyclerView rv = new SwipeRecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(ctx);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                row.setOnClickListener(v -> rowClicks[0]++);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(groups[position] + position);
            }

            @Override
            public int getItemCount() {
                return groups.length;
            }
        });
        rv.addItemDecoration(PowerfulStickyDecoration.Builder.init(new PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                return groups[position];
            }

            @Override
            public View getGroupView(int position) {
                TextView header = new TextView(ctx);
                header.setId(7);
                header.setText(groups[position]);
                return header;
            }
        }).setGroupHeight(40).setOnClickListener((position, id) -> groupClicks.add(new int[]{position, id})).build());
        ctx.setContentView(rv, new ViewGroup.LayoutParams(300, 300));
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 300);
        rv.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        assertEquals(40, rv.getChildAt(0).getTop());
        assertEquals(rv.getChildAt(1).getBottom(), rv.getChildAt(2).getTop());
        assertEquals(rv.getChildAt(2).getBottom() + 40, rv.getChildAt(3).getTop());

        // Scrolled by 60, row 0 lies under group A's header, which sticks to the top.
        rv.scrollBy(0, 60);
        rv.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        int y = 20;
        assertTrue(rv.getChildAt(0).getTop() < y && rv.getChildAt(0).getBottom() > y);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, groupClicks.size());
        assertEquals("A", groups[groupClicks.get(0)[0]]);
        assertEquals(7, groupClicks.get(0)[1]);
        assertEquals(0, rowClicks[0]);
    }
}
