/*
 * Pages through a fixed list of report fragments: each position returns its fragment, and the list
 * size is the page count.
 */
package com.velrevio.checkbookwiz.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.velrevio.checkbookwiz.base.ui.BaseFragment

import java.util.ArrayList

class ReportAdapter(var fragmentList:ArrayList<BaseFragment>, var fm:FragmentManager)
    :FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragmentList.get(position)
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
