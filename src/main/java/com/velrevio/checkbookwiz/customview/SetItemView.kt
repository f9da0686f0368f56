/*
 * Builds a settings row by inflating basesetitem into this LinearLayout. It then reads left and
 * right icon, text and colour attributes from the SetItemView styleable and applies them to the
 * views in the layout. After that, the public setters replace the text, colour or icon of either
 * side.
 */
package com.velrevio.checkbookwiz.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.legacy.widget.Space

import com.velrevio.checkbookwiz.R

class SetItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr)  {
    var setLayout: View
    var leftIv: ImageView
    var leftTv: TextView
    var rightIv: ImageView
    var rightTv: TextView
    var spRight: Space
    init {
        setLayout = LayoutInflater.from(context).inflate(R.layout.basesetitem, this)
        // The attributes are read by index, in styleable order: 0 left icon, 1 left text, 2 left
        // colour, 3 right icon, 4 right text, 5 right colour.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SetItemView)
        //左文字
        val leftTextString = array.getString(1)
        //左文字颜色
        val leftTextColor = array.getColorStateList(2)
        //左图标img-id
        val leftImgId = array.getResourceId(0, 0)
        //右文字
        val rightTextString = array.getString(4)
        //右文字颜色
        val rightTextColor = array.getColorStateList(5)
        //右图标img-id
        val rightImgId = array.getResourceId(3, 0)
        // Every value has been copied out before this, because the array must not be used after it
        // is recycled.
        array.recycle()

        leftIv = setLayout.findViewById(R.id.iv_set_left)
        leftTv = setLayout.findViewById(R.id.tv_set_left)
        rightIv = setLayout.findViewById(R.id.iv_set_right)
        rightTv = setLayout.findViewById(R.id.tv_set_right)
        spRight = setLayout.findViewById(R.id.sp_set_right)

        // An absent icon attribute gives id 0, and getDrawable throws for it, so the left icon is
        // then hidden.
        try {
            leftIv.setImageDrawable(context.getDrawable(leftImgId))
        } catch (e: Exception) {
            leftIv.visibility = View.GONE
        }
        // If the right icon fails to load, the exception is ignored and the icon view keeps
        // whatever the layout gave it.
        try {
            rightIv.setImageDrawable(context.getDrawable(rightImgId))
        } catch (e: Exception) {
        }

        // A missing text attribute gives null, which leaves the TextView empty.
        leftTv.text = leftTextString
        // The layout's colour is kept when the attribute is absent.
        leftTextColor?.let { leftTv.setTextColor(it) }
        rightTv.text = rightTextString
        rightTextColor?.let { rightTv.setTextColor(it) }

    }

    fun setRightText(s: String) {
        rightTv.text = s
    }

    fun setRightColor(color: Int) {
        rightTv.setTextColor(color)
    }

    fun setRightImg(drawable: Drawable) {
        rightIv.setImageDrawable(drawable)
    }

    fun setLeftText(s: String) {
        leftTv.text = s
    }

    fun setLeftColor(color: Int) {
        leftTv.setTextColor(color)
    }

    fun setLeftImg(drawable: Drawable) {
        leftIv.setImageDrawable(drawable)
    }
}
