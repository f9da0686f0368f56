/*
 * Draws one passcode slot: a horizontal dash while the slot is empty, or a solid circle once
 * setCodeShape(true) is called. Its colour comes from the view's styled attributes, and each shape
 * change triggers a redraw.
 */
package com.velrevio.checkbookwiz.utils.customview.passcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrevio.checkbookwiz.R;

public class PassCodeView extends View {

    private Paint mPaint;
    /**
     * False draws the dash and true draws the circle. It starts false, so a new view shows a dash.
     */
    private boolean circleFlag = false;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PassCodeView);
        // Reads the first attribute of the PassCodeView styleable as the colour, and falls back to
        // a fixed colour when the layout does not set it.
        int color = a.getColor(0, Color.parseColor("#4A5A99"));

        mPaint = new Paint();
        // The stroke width only affects the dash. The circle uses the paint's default fill style,
        // so it is drawn solid.
        mPaint.setStrokeWidth(8);
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        // The typed array is recycled only after the colour is read, because it cannot be used
        // after recycling.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        if (!circleFlag) {
            // The dash spans one third of the width around the centre. For example, width 90 gives
            // centerX 45 and a line from 30 to 60.
            canvas.drawLine(centerX - getWidth() / 6, centerY, centerX + getWidth() / 6, centerY, mPaint);
        } else {
            // The radius is one third of the height. For example, height 60 gives radius 20, which
            // leaves a margin of 10 above and below.
            canvas.drawCircle(centerX, centerY, getHeight() / 3, mPaint);
        }
    }

    public void setCodeShape(boolean circleFlag) {
        this.circleFlag = circleFlag;
        // Requests a redraw so onDraw picks up the new shape.
        invalidate();
    }
}
