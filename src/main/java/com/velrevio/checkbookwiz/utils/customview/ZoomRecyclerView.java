/*
 * Applies zoom and sideways offset only when drawing the children: dispatchDraw moves the canvas
 * by translateX and scales it about (0, pivotY), while scrolling and layout stay with
 * RecyclerView. The scale detector and the drag handling update these two values, and moveBy keeps
 * the offset in range.
 */
package com.velrevio.checkbookwiz.utils.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that, once setEnableScale(true) is called, zooms with two fingers (1x to 3x) and
 * while zoomed is dragged sideways; the PDF preview shows its pages in it.
 */
public class ZoomRecyclerView extends RecyclerView {
    private boolean enableScale;
    private float scale = 1f;
    private float pivotY;
    private float translateX;
    private float lastX;
    private final ScaleGestureDetector scaleDetector;

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped from 1 to 3; moveBy(0) then re-clamps the offset for the new scale.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                pivotY = detector.getFocusY();
                moveBy(0);
                return true;
            }
        });
    }

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
    }

    private void moveBy(float dx) {
        // translateX stays between width times (1 - scale) and 0: at width 1000 and scale 2 it
        // lies from -1000 to 0, and at scale 1 it is always 0.
        translateX = Math.min(0, Math.max(getWidth() * (1 - scale), translateX + dx));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (enableScale) {
            scaleDetector.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
                moveBy(e.getX() - lastX);
            }
            // Tracked on every event so that each move is measured from the one before.
            lastX = e.getX();
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(translateX, 0);
        canvas.scale(scale, scale, 0, pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
