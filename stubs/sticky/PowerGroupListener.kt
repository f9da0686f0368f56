// Stands in for com.gavin.com.library.listener.PowerGroupListener (Gavin-ZYX StickyDecoration),
// which no registry here serves: names the group of an adapter position and builds its header.
package com.gavin.com.library.listener

import android.view.View

interface PowerGroupListener {
    fun getGroupName(position: Int): String?
    fun getGroupView(position: Int): View?
}
