/*
 * Shows a category report as a ring chart with a list: each category-data update from the view
 * model refills the list, redraws the chart slices and sets the total in the chart's centre.
 * dataType picks expense (0) or income (1), and the two buttons switch it and query again.
 * setDataTime also queries again, for a new date range. secondViewModel is assigned in initData,
 * and initRecyclerView queries through it, so initData must run before initView. Once a list item
 * has been opened, onResume queries again on return.
 */
package com.velrevio.checkbookwiz.ui.fragment.report

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.SecondFragmentAdapter
import com.velrevio.checkbookwiz.base.CategoryClickListener
import com.velrevio.checkbookwiz.base.getReportColorList
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.customview.SecondCircleView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.ui.activity.reports.AmountByCategoryActivity
import com.velrevio.checkbookwiz.ui.activity.reports.ReportsActivity
import com.velrevio.checkbookwiz.ui.activity.reports.secondreport.CategoryTransactionActivity
import com.velrevio.checkbookwiz.viewmodel.report.SecondFragmentViewModel

class SecondReportFragment : BaseFragment() {

    lateinit var secondViewModel: SecondFragmentViewModel
    /**
     * Date-range kind from setDataTime; it is only forwarded in the bundle to the detail screens.
     */
    var dateType = 0
    /**
     * 0 selects expense categories and 1 selects income; setOnClick only ever switches between
     * these two values.
     */
    var dataType = 0
    /**
     * Set when a list item opens a detail screen, so onResume queries again on return.
     */
    var updateFlag = false
    lateinit var adapter: SecondFragmentAdapter
    /**
     * The same instance is given to the adapter and is refilled in place by the observer.
     */
    var zcbCategoryList = ArrayList<ZCB_CATEGORY>()
    /**
     * Placeholder currency symbol, replaced in initData by the view model's setting before the
     * chart labels use it.
     */
    var moneyUnit = "$"


    override fun initData() {
        secondViewModel = ViewModelProvider(this).get(SecondFragmentViewModel::class.java)
        moneyUnit = secondViewModel.settingMoneyUnit
        // Each emission refreshes the list, the ring and the total together. An item with a null
        // splitAmount throws at the !! below.
        secondViewModel.categoryData.observe(this, object :
            Observer<ArrayList<ZCB_CATEGORY>> {
            override fun onChanged(t: ArrayList<ZCB_CATEGORY>) {
                // Clearing and adding keeps the list object the adapter was built with, instead of
                // swapping in t.
                zcbCategoryList.clear()
                zcbCategoryList.addAll(t)
                updateRecyclerView()

                // Example: splitAmounts 30.0 and 70.0 give totalMoney 100.0, the ring gets [30.0,
                // 70.0], and "100.0".toNumSize(2) becomes the shown total.
                var totalMoney = 0.0
                for (item in zcbCategoryList) {
                    totalMoney += item.splitAmount!!
                }

                val dataSetList = ArrayList<Double>()
                for (item in t) {
                    dataSetList.add(item.splitAmount!!)
                }
                // An empty list gives the ring an empty data set and a total of 0.0.
                requireView().findViewById<SecondCircleView>(R.id.ccv_secondfragment_circle)
                    .setData(dataSetList)

                requireView().findViewById<TextView>(R.id.tv_secondfragment_amount).text =
                    totalMoney.toString().toNumSize(2)
            }
        })
    }

    override fun initView() {
        initChartView()
        initRecyclerView()
        setOnClick()
    }

    private fun initChartView() {
        // Both labels format moneyUnit into their string resources, so initData must have set it
        // first.
        requireView().findViewById<TextView>(R.id.tv_secondfragment_account).text =
            getString(R.string.Amount, moneyUnit)
        requireView().findViewById<TextView>(R.id.tv_secondfragment_total).text =
            getString(R.string.Total, moneyUnit)

        requireView().findViewById<SecondCircleView>(R.id.ccv_secondfragment_circle)
            .setColors(getReportColorList())
        requireView().findViewById<SecondCircleView>(R.id.ccv_secondfragment_circle)
            .setRingsize(0.75f)

        // Keep the centre amount block square, sized to the circle's reported width
        requireView().findViewById<SecondCircleView>(R.id.ccv_secondfragment_circle)
            .addListener(object : SecondCircleView.SecondCircleListener {

                // Called by the ring with its width. The amount block gets that value as both
                // width and height, which keeps it square over the ring's centre.
                override fun getWidth(width: Double) {
                    val params = requireView().findViewById<LinearLayout>(
                        R.id
                            .llayout_secondfragment_amount
                    ).layoutParams
                    params.width = width.toInt()
                    params.height = params.width
                    requireView().findViewById<LinearLayout>(R.id.llayout_secondfragment_amount).layoutParams =
                        params
                }

            })

        // One 100.0 slice fills the ring until the first query result arrives.
        requireView().findViewById<SecondCircleView>(R.id.ccv_secondfragment_circle)
            .setData(arrayListOf(100.0))

    }

    private fun initRecyclerView() {
        adapter =
            SecondFragmentAdapter(requireContext(), zcbCategoryList)
        // type 0 opens the category's transactions, type 1 opens its amount view, and any other
        // type does nothing. Both bundles carry the same keys.
        adapter.listener = (object : CategoryClickListener {
            override fun onClick(zcbCategory: ZCB_CATEGORY, type: Int) {
                if (type == 0) {
                    updateFlag = true
                    val bd = Bundle()
                    bd.putInt("activityType", dataType)
                    bd.putInt("zpk", zcbCategory.Z_PK)
                    bd.putString("name", zcbCategory.ZNAME)
                    // startDate and endDate are inherited fields, not the parameters last passed
                    // to setDataTime.
                    bd.putLong("startDate", startDate)
                    bd.putLong("endDate", endDate)
                    bd.putInt("dateType", dateType)
                    startActivityIntent(CategoryTransactionActivity::class.java, bd)
                } else if (type == 1) {
                    updateFlag = true
                    val bd = Bundle()
                    bd.putInt("activityType", dataType)
                    bd.putInt("zpk", zcbCategory.Z_PK)
                    bd.putString("name", zcbCategory.ZNAME)
                    bd.putLong("startDate", startDate)
                    bd.putLong("endDate", endDate)
                    bd.putInt("dateType", dateType)
                    startActivityIntent(AmountByCategoryActivity::class.java, bd)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_secondfragment)
            .layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_secondfragment)
            .adapter = adapter
        // First query, for the current dataType and date range; its result comes back through the
        // observer set in initData.
        secondViewModel.queryCategoryData(dataType, startDate, endDate)
    }

    /**
     * Redraws every row, because the observer replaces the whole list contents.
     */
    private fun updateRecyclerView() {
        adapter.notifyDataSetChanged()
    }


    private fun setOnClick() {
        requireView().findViewById<ImageView>(R.id.iv_secondfragment_expense)
            .setOnClickListener {
                // Tapping the button that is already selected does nothing, so a repeated tap does
                // not query again.
                if (dataType == 1) {
                    dataType = 0
                    secondViewModel.queryCategoryData(dataType, startDate, endDate)
                    setCategorySelect()
                    (activity as ReportsActivity).setTitle(getString(R.string.ExpensebyCategory))
                }
            }
        requireView().findViewById<ImageView>(R.id.iv_secondfragment_income)
            .setOnClickListener {
                if (dataType == 0) {
                    dataType = 1
                    secondViewModel.queryCategoryData(dataType, startDate, endDate)
                    setCategorySelect()
                    (activity as ReportsActivity).setTitle(getString(R.string.IncomebyCategory))
                }
            }
    }

    // Highlights the expense or income button and tints the total amount accordingly
    fun setCategorySelect() {
        if (dataType == 0) {
            requireView().findViewById<ImageView>(R.id.iv_secondfragment_expense)
                .setImageDrawable(
                    requireContext().getDrawable(
                        R
                            .drawable
                            .reporets_btn_select_expense2x
                    )
                )
            requireView().findViewById<ImageView>(R.id.iv_secondfragment_income)
                .setImageDrawable(
                    requireContext().getDrawable(
                        R.drawable
                            .reports_btn_income2x
                    )
                )
            requireView().findViewById<TextView>(R.id.tv_secondfragment_amount)
                .setTextColor(
                    requireContext()
                        .loadColor(R.color.expenseTextColor)
                )
        } else {
            requireView().findViewById<ImageView>(R.id.iv_secondfragment_expense)
                .setImageDrawable(
                    requireContext().getDrawable(
                        R.drawable
                            .reporets_btn_expense2x
                    )
                )
            requireView().findViewById<ImageView>(R.id.iv_secondfragment_income)
                .setImageDrawable(
                    requireContext().getDrawable(
                        R.drawable
                            .reports_btn_select_income2x
                    )
                )
            requireView().findViewById<TextView>(R.id.tv_secondfragment_amount)
                .setTextColor(
                    requireContext().loadColor(
                        R.color.incomeTextColor
                    )
                )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the button state on every resume, because dataType may have changed while the
        // view was hidden.
        setCategorySelect()
        if (updateFlag) {
            // updateFlag stays true after the first detail screen is opened, so from then on every
            // resume queries again.
            secondViewModel.queryCategoryData(dataType, startDate, endDate)
        }
    }


    override fun setDataTime(startDate: Long, endDate: Long, dateType: Int) {
        super.setDataTime(startDate, endDate, dateType)
        this.dateType = dateType
        // Queries with the passed dates, not the startDate and endDate fields. dataType is kept,
        // so the same expense or income view is reloaded.
        secondViewModel.queryCategoryData(dataType, startDate, endDate)

    }

    override fun initLayout(): Int {
        // The layout must contain every view id this fragment looks up.
        return R.layout.fragment_secondreport
    }
}
