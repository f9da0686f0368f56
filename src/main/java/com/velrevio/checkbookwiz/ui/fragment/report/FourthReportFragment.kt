/*
 * Shows a cash-flow bar chart and a transaction list for a date range, with column labels that
 * carry the configured money unit. initData gets the view model, reads its money unit and observes
 * its chart data. initView then builds the list, fills the labels and starts the first query. Each
 * later emission of chartData goes to both the chart and the list. initView and setDataTime use
 * the lateinit view model, so initData must run before either one.
 */
package com.velrevio.checkbookwiz.ui.fragment.report

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.FourthFragmentAdapter
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.customview.CashFlowBarChart
import com.velrevio.checkbookwiz.entity.AccountTransactionEntity
import com.velrevio.checkbookwiz.viewmodel.report.FourthFragmentViewModel

class FourthReportFragment : BaseFragment() {
    lateinit var fourthViewModel: FourthFragmentViewModel
    lateinit var adapter: FourthFragmentAdapter
    var moneyUnit = "$"
    /**
     * The adapter is given this same list instance, so it is refilled in place and never
     * reassigned.
     */
    var dataList: ArrayList<AccountTransactionEntity> = ArrayList()

    override fun initLayout(): Int = R.layout.fragment_fourthreport
    override fun initData() {
        fourthViewModel = ViewModelProvider(this).get(FourthFragmentViewModel::class.java)
        moneyUnit = fourthViewModel.settingMoneyUnit
        // The adapter has to be built by initView before the first emission arrives, because
        // onChanged calls notifyDataSetChanged on the lateinit adapter.
        fourthViewModel.chartData.observe(this,
                object : Observer<ArrayList<AccountTransactionEntity>> {
                    override fun onChanged(t: ArrayList<AccountTransactionEntity>) {
                        val chart = view!!.findViewById<CashFlowBarChart>(R.id.chart_fourthfragment_amount)
                        chart.setData(t)
                        dataList.clear()
                        dataList.addAll(t)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    override fun initView() {
        initRecyclerView()
        // Each header format gets moneyUnit, so the labels show the unit that initData read
        // earlier.
        view!!.findViewById<TextView>(R.id.tv_fourthfragment_amount).text =
                String.format(getString(R.string.Amount), moneyUnit)
        view!!.findViewById<TextView>(R.id.tv_fourthfragment_income).text =
                String.format(getString(R.string.Income), moneyUnit)
        view!!.findViewById<TextView>(R.id.tv_fourthfragment_expense).text =
                String.format(getString(R.string.Expens), moneyUnit)
        // The result comes back through the chartData observer and is not returned here.
        fourthViewModel.queryFourthFragmentTransactionsData(startDate, endDate)
    }

    private fun initRecyclerView() {
        adapter = FourthFragmentAdapter(requireContext(), dataList)
        view!!.findViewById<RecyclerView>(R.id.rv_fourthfragment).layoutManager = LinearLayoutManager(requireContext())
        view!!.findViewById<RecyclerView>(R.id.rv_fourthfragment).adapter = adapter
    }

    /**
     * The parent call runs first, and then the data is queried again for the new range.
     */
    override fun setDataTime(startDate: Long, endDate: Long, dateType: Int) {
        super.setDataTime(startDate, endDate, dateType)
        fourthViewModel.queryFourthFragmentTransactionsData(startDate, endDate)
    }
}
