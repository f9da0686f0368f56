// Stands in for com.weigan.loopview.OnItemSelectedListener (weidongjian/androidWheelView), which no
// registry here serves: told the index a LoopView settles on after the user moves it.
package com.weigan.loopview

interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
