/*
 * Shows an income/expense summary for a date range: two totals, a two-colour ring and a two-column
 * grid of accounts, plus an info icon that toggles a popup. initData observes the activity-scoped
 * view model, and initView styles the ring, wires the icon, creates the popup and runs the first
 * query. setDataTime re-queries when the range changes.
 */
package com.velrevio.checkbookwiz.ui.fragment.report

import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.FirstFragmentAdapter
import com.velrevio.checkbookwiz.base.ui.BaseActivity
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.customview.CustomCircleView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.viewmodel.report.FirstReportViewModel

class FirstReportFragment : BaseFragment() {
    override fun initData() {
        // Scoped to the activity, so other fragments getting FirstReportViewModel from it share
        // this LiveData and these settings.
        firstFragemntViewModel = ViewModelProvider(requireActivity()).get(FirstReportViewModel::class.java)
        //获取币种数据
        moneyUnit = firstFragemntViewModel.settingMoneyUnit
        firstFragemntViewModel.accountData.observe(this, object : Observer<ArrayList<ZCB_ACCOUNT>?> {
            override fun onChanged(t: ArrayList<ZCB_ACCOUNT>?) {
                // Each emission builds a fresh layout manager and adapter rather than updating an
                // existing one.
                initRecyclerview(t!!)
                //根据流水的数据，去判断是否有汇率的问题
                if (firstFragemntViewModel.transferFlag) {
                    requireView().findViewById<ImageView>(R.id.iv_firstfragment_info).visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the layout does not
                    // shift when transferFlag changes.
                    requireView().findViewById<ImageView>(R.id.iv_firstfragment_info).visibility = View.INVISIBLE
                }
            }

        })

        //设置右上角的支出和收入数据
        firstFragemntViewModel.accountsAmountData.observe(this, object : Observer<ArrayList<Double>> {
            // The list holds expense at index 0 and income at index 1, and the ring gets them
            // reversed so that income takes the first colour. For example, [120.0, 300.0] shows
            // 300 as income and 120 as expense, and draws [300.0, 120.0].
            override fun onChanged(t: ArrayList<Double>?) {
                //收入
                requireView().findViewById<TextView>(R.id.tv_firstfragment_income).text = getMoneyNumSize(t!![1], moneyUnit)
                //支出
                requireView().findViewById<TextView>(R.id.tv_firstfragment_expense).text = getMoneyNumSize(t[0], moneyUnit)
                //设置圆形的图像
                requireView().findViewById<CustomCircleView>(R.id.ccv_firstfragment_circle).setData(
                    arrayListOf(
                        t[1],
                        t[0]
                    )
                )
            }
        })
    }

    /**
     * Green then red, shared by the ring and the grid adapter so that both use the same colour
     * order.
     */
    var colors = arrayListOf(Color.parseColor("#00C325"), Color.parseColor("#FD716D"))

    override fun initView() {
        //初始化中间的图形
        initChartView()
        //点击事件设置
        setOnClick()
        //初始化信息提示弹窗
        initUpWindow()
        // Initial query for the range held by BaseFragment; results arrive through the observers
        // set up in initData.
        firstFragemntViewModel.queryAccountData(startDate, endDate)
    }

    lateinit var firstFragemntViewModel: FirstReportViewModel

    /**
     * 初始化图形
     */
    private fun initChartView() {
        requireView().findViewById<CustomCircleView>(R.id.ccv_firstfragment_circle).setColors(colors)
        requireView().findViewById<CustomCircleView>(R.id.ccv_firstfragment_circle).setRingsize(0.45f)
    }

    private fun setOnClick() {
        val window = requireActivity().window
        val manager = window.windowManager
        // Read once when the listener is set up, so the popup's x position does not follow later
        // changes in display width.
        val width = manager.defaultDisplay.width

        //点击事件显示
        requireView().findViewById<ImageView>(R.id.iv_firstfragment_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // infoWindow is created by initUpWindow after this listener is attached, which
                // works because the listener reads it only on click.
                if (infoWindow.isShowing) {
                    infoWindow.dismiss()
                } else {
                    val baseActivity = requireActivity() as BaseActivity
                    val point = IntArray(2)
                    requireView().findViewById<ImageView>(R.id.iv_firstfragment_info).getLocationOnScreen(point)
                    // Places the popup's left edge 232dp (converted by DensityUtil) in from the
                    // right screen edge, at the icon's screen y less the status bar height.
                    infoWindow.showAtLocation(
                        requireView(),
                        Gravity.NO_GRAVITY, width - DensityUtil.dip2px(requireContext(), 232f),
                        point[1] - baseActivity.statusBarHeight
                    )

                }
            }

        })
    }

    //个人的多币支持下，可能出现汇率出现问题，信息提示
    lateinit var infoWindow: PopupWindow
    lateinit var infoView: View

    /**
     * 初始化信息提示框的弹窗
     */
    private fun initUpWindow() {
        infoView = requireActivity().layoutInflater.inflate(R.layout.upwindow_info, null)
        // Built without focus, so it does not close on outside touches by itself; onTouchEvent and
        // the icon click dismiss it.
        infoWindow = PopupWindow(infoView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    var moneyUnit = "$"


    /**
     *  初始化底部账户信息的RecyclerView
     */
    private fun initRecyclerview(dataList: ArrayList<ZCB_ACCOUNT>) {
        //甜甜圈的颜色
        val layoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(R.id.rv_firstreport).layoutManager = layoutManager

        val adapter = FirstFragmentAdapter(requireContext(), dataList, colors)
        this.requireView().findViewById<RecyclerView>(R.id.rv_firstreport).adapter = adapter
    }

    /**
     * 时间改变的时候调用
     */
    override fun setDataTime(startDate: Long, endDate: Long, dateType: Int) {
        super.setDataTime(startDate, endDate, dateType)
        //重新查询图表数据
        firstFragemntViewModel.queryAccountData(startDate, endDate)
    }

    override fun onTouchEvent(event: MotionEvent) {
        super.onTouchEvent(event)
        //信息提醒界面直接销毁掉
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (infoWindow.isShowing) {
                infoWindow.dismiss()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_firstreport
    }
}
