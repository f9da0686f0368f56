// Stands in for com.gavin.com.library.BaseDecoration (Gavin-ZYX StickyDecoration), which no
// registry here serves: a sticky-header ItemDecoration. Each group's first row gets room for a
// header above it, the current group's header sticks to the top (pushed up by the next one), and
// a tap on a header goes to the OnGroupClickListener instead of the row beneath it.
package com.gavin.com.library

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.gavin.com.library.listener.OnGroupClickListener

abstract class BaseDecoration(
    private val groupHeight: Int,
    groupBackground: Int,
    private val onGroupClickListener: OnGroupClickListener?
) : RecyclerView.ItemDecoration() {

    private class Header(val rect: Rect, val position: Int, val view: View?)

    private val backgroundPaint = Paint().apply { color = groupBackground }
    private val headers = ArrayList<Header>()
    private var downHeader: Header? = null
    private var touchParent: RecyclerView? = null

    abstract fun getGroupName(position: Int): String?

    /** The header view of the group that position is in. */
    abstract fun getHeaderView(position: Int): View?

    private fun isFirstInGroup(position: Int): Boolean {
        val name = getGroupName(position) ?: return false
        return position == 0 || name != getGroupName(position - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        listenTo(parent)
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) outRect.top = groupHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        headers.clear()
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val count = parent.adapter?.itemCount ?: 0
        var stickyDrawn = false
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || getGroupName(position) == null) continue
            val bottom = if (!stickyDrawn) {
                stickyDrawn = true
                var b = maxOf(groupHeight + parent.paddingTop, child.top)
                // The last row of a group pushes its header up as the next group's header arrives.
                if (position + 1 < count && isFirstInGroup(position + 1) && child.bottom < b) b = child.bottom
                b
            } else if (isFirstInGroup(position)) {
                child.top
            } else {
                continue
            }
            drawHeader(c, Header(Rect(left, bottom - groupHeight, right, bottom), position, getHeaderView(position)))
        }
    }

    private fun drawHeader(c: Canvas, header: Header) {
        headers.add(header)
        c.drawRect(header.rect, backgroundPaint)
        val view = header.view ?: return
        view.measure(View.MeasureSpec.makeMeasureSpec(header.rect.width(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, header.rect.width(), groupHeight)
        c.save()
        c.translate(header.rect.left.toFloat(), header.rect.top.toFloat())
        view.draw(c)
        c.restore()
    }

    /** Takes the list's touches once, for as long as this decoration stays on it. */
    private fun listenTo(parent: RecyclerView) {
        if (touchParent != null) return
        touchParent = parent
        parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if ((0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) === this@BaseDecoration }) {
                    rv.post { rv.removeOnItemTouchListener(this) }
                    return false
                }
                if (e.actionMasked == MotionEvent.ACTION_DOWN) onEventDown(e)
                return onEventUp(e)
            }
        })
    }

    /** Notes the header (drawn last) under a finger going down. */
    fun onEventDown(e: MotionEvent) {
        downHeader = headers.lastOrNull { it.rect.contains(e.x.toInt(), e.y.toInt()) }
    }

    /**
     * True, once, when the finger that went down on a header comes up on it: the group click is
     * reported then, and the row beneath gets no click.
     */
    fun onEventUp(e: MotionEvent): Boolean {
        val header = downHeader ?: return false
        if (e.actionMasked == MotionEvent.ACTION_CANCEL) downHeader = null
        if (e.actionMasked != MotionEvent.ACTION_UP) return false
        downHeader = null
        if (!header.rect.contains(e.x.toInt(), e.y.toInt())) return false
        val view = header.view
        val id = if (view == null) View.NO_ID
            else childIdAt(view, e.x.toInt() - header.rect.left, e.y.toInt() - header.rect.top) ?: view.id
        onGroupClickListener?.onClick(header.position, id)
        return true
    }

    /** The id of the innermost visible view with an id under (x, y) inside the laid-out header. */
    private fun childIdAt(view: View, x: Int, y: Int): Int? {
        if (view !is ViewGroup) return null
        for (i in view.childCount - 1 downTo 0) {
            val child = view.getChildAt(i)
            if (child.visibility != View.VISIBLE || x < child.left || x >= child.right || y < child.top || y >= child.bottom) continue
            return childIdAt(child, x - child.left, y - child.top) ?: child.id.takeIf { it != View.NO_ID }
        }
        return null
    }
}
