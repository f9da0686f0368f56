/*
 * Shows a two-page help screen in a ViewPager2 backed by HelpAdapter, with FAQ and guide text tabs
 * above it. initView builds the title bar, attaches the tab and scroll-to-top click handlers, and
 * then creates the adapter. A tab click moves the pager to its page and recolors the tabs. A page
 * change writes the new index into adapter.currentPosition. finish is overridden to play a custom
 * exit animation.
 */
package com.velrevio.checkbookwiz.ui.activity.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.HelpAdapter
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity

class HelpActivity : CheckBookBaseActivity() {
    /**
     * Assigned in initViewPager. The top-button and page-change handlers read it, and all of them
     * run after initView.
     */
    lateinit var adapter: HelpAdapter
    override fun initLayout(): Int {
        return R.layout.activity_help
    }

    // ******************************************************************************
    // * Definition override of base class
    // ******************************************************************************

    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * Purpose and Goals: Initialize Data
     *
     *
     */
    ///////////////////////////////////////////////////////////////////////////
    override fun initData() {
        super.initData()
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * Purpose and Goals: Initialize View
     *
     *
     */
    ///////////////////////////////////////////////////////////////////////////
    override fun initView() {
        // setOnClick may run before initViewPager because its listeners only touch the adapter
        // when clicked, and by then the adapter has been assigned.
        initTitle()
        setOnClick()
        initViewPager()
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     *
     * Set the Title bar content
     *
     *
     */
    ///////////////////////////////////////////////////////////////////////////
    private fun initTitle() {
        // The left title button shows a home icon and closes the screen.
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setText(getString(R.string.Help))
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_home2x))
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    private fun setOnClick() {
        findViewById<TextView>(R.id.tv_help_faq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Pager index 0 is the FAQ page and index 1 is the guide page. setFAQColor takes
                // the same numbers.
                findViewById<ViewPager2>(R.id.vp_help_info).setCurrentItem(0)
                setFAQColor(0)
            }
        })
        findViewById<TextView>(R.id.tv_help_guide).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ViewPager2>(R.id.vp_help_info).setCurrentItem(1)
                setFAQColor(1)
            }
        })
        findViewById<ImageView>(R.id.iv_help_top).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Asks the adapter to scroll its content to the top.
                adapter.scorllTop(true)
            }
        })
    }

    /**
     * Highlights the chosen tab with accountCardCountColor and resets the other tab to titleColor.
     * For example, 1 makes the guide tab accountCardCountColor and the FAQ tab titleColor. Any
     * number other than 0 or 1 leaves both colors unchanged.
     */
    private fun setFAQColor(num: Int) {
        when (num) {
            0 -> {
                findViewById<TextView>(R.id.tv_help_faq).setTextColor(loadColor(this, R.color.accountCardCountColor))
                findViewById<TextView>(R.id.tv_help_guide).setTextColor(loadColor(this, R.color.titleColor))
            }
            1 -> {
                findViewById<TextView>(R.id.tv_help_guide).setTextColor(loadColor(this, R.color.accountCardCountColor))
                findViewById<TextView>(R.id.tv_help_faq).setTextColor(loadColor(this, R.color.titleColor))
            }
            else -> {
            }
        }
    }

    private fun initViewPager() {
        adapter = HelpAdapter(this)
        findViewById<ViewPager2>(R.id.vp_help_info).adapter = adapter
        findViewById<ViewPager2>(R.id.vp_help_info).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Copies the selected page index into the adapter, whether the page changed
                // through a swipe or a tab click.
                adapter.currentPosition = position
            }
        })
    }

    override fun finish() {
        super.finish()
        // overridePendingTransition is called right after super.finish, so the given animations
        // apply to this closing transition.
        overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }
}
