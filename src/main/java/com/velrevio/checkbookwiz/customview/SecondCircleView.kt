/*
 * Extends the donut view so that after each draw it reports the diameter of the ring's inner disc
 * to an optional listener.
 */
package com.velrevio.checkbookwiz.customview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class SecondCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomCircleView(context, attrs, defStyleAttr) {
    var listener: SecondCircleListener? = null


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // With radius 100 and ringSize 0.5, this reports 100 * 0.4 * 2 = 80.
        listener?.getWidth(currentRadius * (ringSize - 0.1) * 2)
    }

    fun addListener(listener: SecondCircleListener) {
        this.listener = listener
    }

    interface SecondCircleListener{
        fun getWidth(wdith: Double)
    }
}
