// Stands in for com.weigan.loopview.LoopView (weidongjian/androidWheelView), which no registry here
// serves: a vertical wheel picker with only the members the app calls. Dragging moves the items;
// on release the wheel settles on the nearest item (a tap settles on the tapped one) and tells
// the listener. Without setNotLoop the items wrap round.
package com.weigan.loopview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

class LoopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var items: List<String> = emptyList()
    private var loop = true
    private var listener: OnItemSelectedListener? = null
    private val visibleCount = 7
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val linePaint = Paint().apply { color = Color.LTGRAY; strokeWidth = 2f }
    private var offset = 0f
    private var downY = 0f
    private var lastY = 0f

    /** The index of the item in the middle of the wheel. */
    var selectedItem = 0
        private set

    init {
        setTextSize(16f)
    }

    private val itemHeight get() = paint.textSize * 2

    fun setItems(items: List<String>) {
        this.items = items
        invalidate()
    }

    /** Size in sp. */
    fun setTextSize(size: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        requestLayout()
        invalidate()
    }

    fun setNotLoop() {
        loop = false
    }

    fun setCurrentPosition(position: Int) {
        if (position in items.indices) {
            selectedItem = position
            offset = 0f
            invalidate()
        }
    }

    fun setInitPosition(position: Int) {
        selectedItem = if (position < 0) 0 else if (position < items.size) position else selectedItem
    }

    fun setListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((itemHeight * visibleCount).toInt(), heightMeasureSpec))
    }

    /**
     * Rows are drawn flat and fade with distance, where the library curves them as on a cylinder.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return
        val centerY = height / 2f
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, linePaint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, linePaint)
        val shift = offset / itemHeight
        val whole = floor(shift).toInt()
        val half = visibleCount / 2 + 1
        for (k in -half..half) {
            val index = indexAt(selectedItem - whole + k) ?: continue
            val y = centerY + (k + shift - whole) * itemHeight
            val distance = abs(y - centerY) / (itemHeight * half)
            paint.color = if (distance < 0.5f / half) Color.BLACK else Color.GRAY
            paint.alpha = (255 * (1 - distance.coerceAtMost(1f))).toInt()
            canvas.drawText(items[index], width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    /** The item index shown at wheel slot i, or null where a wheel that doesn't loop has none. */
    private fun indexAt(i: Int): Int? =
        if (loop) Math.floorMod(i, items.size) else if (i in items.indices) i else null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                downY = event.y
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                if (!loop) offset = offset.coerceIn(-(items.size - 1 - selectedItem) * itemHeight, selectedItem * itemHeight)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Release snaps at once to one item, with no fling or scroll animation, so a fast
                // swipe moves only as far as the finger went. The library keeps scrolling with the
                // fling's speed.
                val steps = if (abs(event.y - downY) < ViewConfiguration.get(context).scaledTouchSlop) {
                    ((event.y - height / 2f) / itemHeight).roundToInt()
                } else {
                    -(offset / itemHeight).roundToInt()
                }
                offset = 0f
                selectedItem = indexAt(selectedItem + steps) ?: (selectedItem + steps).coerceIn(0, items.size - 1)
                invalidate()
                // The listener is told within this touch event, where the library posts the call
                // to run after a short delay.
                listener?.onItemSelected(selectedItem)
            }
        }
        return true
    }
}
