/*
 * Shows the transactions of a date range as a balance chart above a list, with column headers
 * labelled in the configured currency. initData creates the view model and subscribes to
 * chartData. initView then builds the list, formats the headers and queries the current range, so
 * it relies on fourthViewModel and moneyUnit already being set by initData. Each chartData
 * emission feeds both the chart and the list, and setDataTime re-queries when the range changes.
 */
package com.velrevio.checkbookwiz.ui.fragment.report

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.FifthFragmentAdapter
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.customview.AccountsBalanceChart
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.viewmodel.report.FourthFragmentViewModel

class FifthReportFragment : BaseFragment() {
    override fun initData() {
        // Scoped to this fragment, so this instance is not shared with other fragments of the
        // activity.
        fourthViewModel = ViewModelProvider(this).get(FourthFragmentViewModel::class.java)
        // Captured once; the headers formatted later use this value until initData runs again.
        moneyUnit = fourthViewModel.settingMoneyUnit
        fourthViewModel.chartData.observe(this, object : Observer<ArrayList<AccountTransactionEntity>> {
            override fun onChanged(t: ArrayList<AccountTransactionEntity>?) {
                requireView().findViewById<AccountsBalanceChart>(R.id.chart_fifthfragment_transaction).setData(t!!)
                //将需要添加的数据进行添加
                dataList.clear()
                // Refilled in place so the list stays the same instance that initRecyclerView
                // handed to the adapter.
                dataList.addAll(t)
                // Rebinds every row, since the whole list may differ after a new range.
                adapter.notifyDataSetChanged()

            }

        })
    }

    override fun initView() {
        initRecyclerView()
        //设置币种
        requireView().findViewById<TextView>(R.id.tv_fifthfragment_amount).text = java.lang.String.format(
            getString(R.string.Amount),
            moneyUnit
        )
        requireView().findViewById<TextView>(R.id.tv_fifthfragment_balance).text = java.lang.String.format(
            getString(R.string.Balance),
            moneyUnit
        )
        requireView().findViewById<TextView>(R.id.tv_fifthfragment_fluctuation).text = java.lang.String.format(
            getString(
                R.string.Fluctuation
            ), moneyUnit
        )
        // First load queries the fragment's own range (the current year's months); later range
        // changes go through setDataTime.
        fourthViewModel.queryTransactionsData(startDate, endDate)
    }


    lateinit var fourthViewModel: FourthFragmentViewModel

    lateinit var adapter: FifthFragmentAdapter
    var dataList = ArrayList<AccountTransactionEntity>()

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        adapter = FifthFragmentAdapter(requireContext(), dataList)
        requireView().findViewById<RecyclerView>(R.id.rv_fifthfragment).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_fifthfragment).adapter = adapter

    }

    /**
     * 时间改变的时候调用
     */
    override fun setDataTime(startDate: Long, endDate: Long, dateType: Int) {
        super.setDataTime(startDate, endDate, dateType)
        //重新查询图表数据
        fourthViewModel.queryTransactionsData(startDate, endDate)
    }

    /**
     * Default only; initData overwrites it from the view model's setting before initView formats
     * the headers.
     */
    var moneyUnit: String = "$"

    override fun initLayout(): Int {
        return R.layout.fragment_fifthreport
    }

}
