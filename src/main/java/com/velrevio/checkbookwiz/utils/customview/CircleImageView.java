/*
 * A View that fills a circle in the paint's colour, centred, with a radius of half the smaller
 * side; setSrcColor changes the colour and redraws.
 */
package com.velrevio.checkbookwiz.utils.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round dot filled with srcColor (page indicators, report colour keys).
 */
public class CircleImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSrcColor() {
        return paint.getColor();
    }

    public void setSrcColor(int srcColor) {
        paint.setColor(srcColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 100 x 60 view draws a circle of radius 30 at (50, 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
