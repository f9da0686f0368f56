/*
 * Base for screens built as fragments: it inflates the layout id a subclass returns, then runs the
 * subclass's data setup before its view setup. It holds a start and end date range that defaults
 * to the current month and that setDataTime replaces. It also offers helpers that launch
 * activities with a shared slide transition, toggle a popup window and format signed money
 * amounts.
 */
package com.velrevio.checkbookwiz.base.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.base.toNumSize
import kotlin.math.abs

abstract class BaseFragment : Fragment() {

    /**
     * Both bounds are computed once, when the fragment object is created, so a fragment kept alive
     * past month end keeps the old month until setDataTime is called.
     */
    var startDate: Long = toMonthStart(System.currentTimeMillis())
    var endDate: Long = toMonthEnd(System.currentTimeMillis())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with no parent, so the root view's XML layout params are not
        // resolved against a container.
        return inflater.inflate(initLayout(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs first so that initView can read whatever data it prepared.
        initData()
        initView()
    }

    abstract fun initData()

    abstract fun initLayout(): Int

    abstract fun initView()

    fun startActivityIntent(activityClass: Class<out Activity>, bundle: Bundle? = null) {
        val mIntent = Intent()
        if (bundle != null) {
            mIntent.putExtras(bundle)
        }
        mIntent.setClass(requireActivity(), activityClass)
        startActivity(mIntent)
        // The transition is applied after startActivity, and requireActivity throws if the
        // fragment is not attached.
        requireActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first)
    }

    fun startActivityByIntent(activityClass: Class<out Activity>, mIntent: Intent) {
        mIntent.setClass(requireActivity(), activityClass)
        startActivity(mIntent)
    }

    fun startActivityResult(activityClass: Class<out Activity>, requestCode: Int, bundle: Bundle? = null) {
        val mIntent = Intent()
        if (bundle != null) {
            mIntent.putExtras(bundle)
        }
        mIntent.setClass(requireActivity(), activityClass)
        startActivityForResult(mIntent, requestCode)
        requireActivity().overridePendingTransition(R.anim.rightin, R.anim.default_anim_first)
    }

    open fun onTouchEvent(event: MotionEvent) {}

    /**
     * dateType is ignored here; overriding subclasses may use it.
     */
    open fun setDataTime(startDate: Long, endDate: Long, dateType: Int = 0) {
        this.startDate = startDate
        this.endDate = endDate
    }

    open fun showUpWindow(
        popupWindow: PopupWindow, view: View,
        gravity: Int = Gravity.BOTTOM,
        xOffset: Int = 0, yOffset: Int = 0
    ) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAtLocation(view, gravity, xOffset, yOffset)
        }
    }

    fun getMoneyNumSize(num: Double, moneyUnit:String, size: Int = 2): String {
        val numStr = abs(num).toString().toNumSize(size)
        // The sign goes before the unit: -12.5 with unit "$" gives "- $" followed by the sized
        // digits of 12.5.
        return if (num < 0) "- $moneyUnit$numStr" else moneyUnit + numStr
    }
}
