// Stands in for com.gavin.com.library.PowerfulStickyDecoration (Gavin-ZYX StickyDecoration), which
// no registry here serves: the sticky-header decoration whose headers are views from a
// PowerGroupListener, built with Builder.init(listener)...build().
package com.gavin.com.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener

class PowerfulStickyDecoration private constructor(
    private val listener: PowerGroupListener,
    groupHeight: Int,
    groupBackground: Int,
    onGroupClickListener: OnGroupClickListener?
) : BaseDecoration(groupHeight, groupBackground, onGroupClickListener) {

    /** Header views by group name, so each is built once. */
    private val views = HashMap<String, View?>()

    override fun getGroupName(position: Int): String? = listener.getGroupName(position)

    /**
     * Headers are always cached here, unlike the library, whose setCacheEnable(false) rebuilds
     * them.
     */
    override fun getHeaderView(position: Int): View? {
        val name = getGroupName(position) ?: return null
        return views.getOrPut(name) { listener.getGroupView(position) }
    }

    /** Replaces the header of the group that position is in by view, and redraws. */
    fun notifyRedraw(recyclerView: RecyclerView, view: View, position: Int) {
        getGroupName(position)?.let { views[it] = view }
        recyclerView.invalidate()
    }

    /**
     * This stub's Builder sets only height, background and click listener, unlike the library's,
     * which also offers setCacheEnable, setSticky, setDivideHeight, setDivideColor and
     * setHeaderCount.
     */
    class Builder private constructor(private val listener: PowerGroupListener) {
        private var groupHeight = 120
        private var groupBackground = 0xFF48BDFF.toInt()
        private var onGroupClickListener: OnGroupClickListener? = null

        companion object {
            @JvmStatic
            fun init(listener: PowerGroupListener) = Builder(listener)
        }

        fun setGroupHeight(groupHeight: Int) = apply { this.groupHeight = groupHeight }

        fun setGroupBackground(color: Int) = apply { groupBackground = color }

        fun setOnClickListener(listener: OnGroupClickListener) = apply { onGroupClickListener = listener }

        fun build() = PowerfulStickyDecoration(listener, groupHeight, groupBackground, onGroupClickListener)
    }
}
