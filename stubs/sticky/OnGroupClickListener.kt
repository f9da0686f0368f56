// Stands in for com.gavin.com.library.listener.OnGroupClickListener (Gavin-ZYX StickyDecoration),
// which no registry here serves: told a position of the tapped group and the id of the tapped
// header view (the header's own id when no child with an id was hit).
package com.gavin.com.library.listener

fun interface OnGroupClickListener {
    fun onClick(position: Int, id: Int)
}
