/*
 * Shows a payee report: a ring chart and a list of per-payee amounts for a date range, switched
 * between expense by payee (payeeType 0) and income by payer (1). The observer set in initData
 * refills the shared payeeList held by the adapter, refreshes the list, feeds each reportAmount to
 * the ring and shows their sum. Each query goes through queryPayeesData with the current payeeType
 * and date range: on list setup, on toggle taps, on range changes and on resume after a row was
 * opened. initRecyclerView and setDataTime use thirdViewModel, so initData must have run before
 * them or the lateinit access throws.
 */
package com.velrevio.checkbookwiz.ui.fragment.report

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.ThirdFragmentAdapter
import com.velrevio.checkbookwiz.base.getReportColorList
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toNumSize
import com.velrevio.checkbookwiz.base.PayeeClickListener
import com.velrevio.checkbookwiz.base.ui.BaseFragment
import com.velrevio.checkbookwiz.customview.SecondCircleView
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.ui.activity.reports.ReportsActivity
import com.velrevio.checkbookwiz.ui.activity.reports.thirdreport.PayeeTransactionActivity
import com.velrevio.checkbookwiz.viewmodel.report.ThirdFragmentViewModel

import kotlinx.android.synthetic.main.fragment_secondreport.*

class ThirdReportFragment : BaseFragment() {
    lateinit var thirdViewModel: ThirdFragmentViewModel
    // The adapter holds this same instance, so it is cleared and refilled in place and the adapter
    // sees changes only after notifyDataSetChanged.
    var payeeList: ArrayList<ZCB_PAYEE> = ArrayList()
    // The click handlers only ever switch this between 0 and 1.
    var payeeType = 0
    lateinit var adapter: ThirdFragmentAdapter
    var moneyUnit = "$"
    var dateType = 0
    // Set when a row opens the transaction screen, so onResume requeries exactly once on return.
    var updateFlag = false

    override fun initLayout(): Int {
        return R.layout.fragment_secondreport
    }

    override fun initData() {
        thirdViewModel = ViewModelProvider(this).get(ThirdFragmentViewModel::class.java)
        moneyUnit = thirdViewModel.settingMoneyUnit
        thirdViewModel.payeesData.observe(this, Observer {
            payeeList.clear()
            payeeList.addAll(it)
            updateRecyclerView()

            // payeeList now holds the same items as it, so this sums the emitted amounts.
            var totalPrice = 0.0
            for (payee in payeeList) {
                totalPrice += payee.reportAmount
            }

            val circleData = ArrayList<Double>()
            for (payee in it) {
                circleData.add(payee.reportAmount)
            }
            ccv_secondfragment_circle.setData(circleData)
            // For example, amounts 12.5 and 7.5 give a total of 20.0, which toNumSize(2) then
            // formats.
            tv_secondfragment_amount.text = totalPrice.toString().toNumSize(2)
        })
    }

    override fun initView() {
        tv_secondfragment_name.text = getString(R.string.PayeeName)
        initChartView()
        setOnClick()
        initRecyclerView()
    }

    private fun initChartView() {
        tv_secondfragment_account.text = getString(R.string.Amount, moneyUnit)
        tv_secondfragment_total.text = String.format(getString(R.string.Total), moneyUnit)

        iv_secondfragment_expense.setImageDrawable(
            requireContext().getDrawable(R.drawable.reporets_btn_select_payee2x)
        )
        iv_secondfragment_income.setImageDrawable(
            requireContext().getDrawable(R.drawable.reports_btn_payer2x)
        )
        ccv_secondfragment_circle.setColors(getReportColorList())
        ccv_secondfragment_circle.setRingsize(0.75f)
        // The ring reports its width and the amount layout is made a square of that size; toInt
        // truncates, so 300.7 becomes 300 by 300 pixels.
        ccv_secondfragment_circle.addListener(object : SecondCircleView.SecondCircleListener {
            override fun getWidth(width: Double) {
                val param = llayout_secondfragment_amount.layoutParams

                param.width = width.toInt()
                param.height = param.width
                llayout_secondfragment_amount.layoutParams = param
            }
        })
        // Draws a single full segment until the first observed data replaces it.
        ccv_secondfragment_circle.setData(arrayListOf(100.0))
    }

    private fun setOnClick() {
        iv_secondfragment_expense.setOnClickListener {
            // Tapping the button that is already selected does nothing, so there is no redundant
            // query.
            if (payeeType == 1) {
                payeeType = 0
                thirdViewModel.queryPayeesData(payeeType, startDate, endDate)
                setPayeeSelect()
                (activity as ReportsActivity).setTitle(getString(R.string.ExpensebyPayee))
            }
        }

        iv_secondfragment_income.setOnClickListener {
            if (payeeType == 0) {
                payeeType = 1
                thirdViewModel.queryPayeesData(payeeType, startDate, endDate)
                setPayeeSelect()
                (activity as ReportsActivity).setTitle(getString(R.string.IncomebyPayer))
            }
        }
    }

    fun initRecyclerView() {
        adapter = ThirdFragmentAdapter(requireContext(), payeeList)
        // Passes the type, Z_PK, name, date range and dateType under these bundle keys, and marks
        // updateFlag so the report refreshes on return.
        adapter.listener = (object : PayeeClickListener {
            override fun onClick(zcbPayee: ZCB_PAYEE, position: Int) {
                updateFlag = true

                val bundle = Bundle()
                bundle.putInt("activityType", payeeType)
                bundle.putInt("zpk", zcbPayee.Z_PK)
                bundle.putString("name", zcbPayee.ZNAME)
                bundle.putLong("startDate", startDate)
                bundle.putLong("endDate", endDate)
                bundle.putInt("dateType", dateType)
                startActivityIntent(PayeeTransactionActivity::class.java, bundle)
            }
        })
        rv_secondfragment.layoutManager = LinearLayoutManager(requireContext())
        rv_secondfragment.adapter = adapter
        // First query; its result arrives through the observer registered in initData, not here.
        thirdViewModel.queryPayeesData(payeeType, startDate, endDate)
    }

    fun updateRecyclerView() {
        adapter.notifyDataSetChanged()
    }

    // Shows the selected drawable on the button matching payeeType and the plain one on the other,
    // and colours the total in the expense or income colour.
    fun setPayeeSelect() {
        if (payeeType == 0) {
            iv_secondfragment_expense.setImageDrawable(
                requireContext().getDrawable(R.drawable.reporets_btn_select_payee2x)
            )
            iv_secondfragment_income.setImageDrawable(
                requireContext().getDrawable(R.drawable.reports_btn_payer2x)
            )
            tv_secondfragment_amount.setTextColor(
                loadColor(
                    requireContext(),
                    R.color.expenseTextColor
                )
            )
        } else {
            iv_secondfragment_expense.setImageDrawable(
                requireContext().getDrawable(R.drawable.reporets_btn_payee2x)
            )
            iv_secondfragment_income.setImageDrawable(
                requireContext().getDrawable(R.drawable.reports_btn_select_payer2x)
            )
            tv_secondfragment_amount.setTextColor(
                loadColor(
                    requireContext(),
                    R.color.incomeTextColor
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the buttons and total colour always match payeeType.
        setPayeeSelect()

        if (updateFlag) {
            updateFlag = false

            thirdViewModel.queryPayeesData(payeeType, startDate, endDate)
        }
    }

    // Passes the range to the base class, keeps dateType only to forward it to the transaction
    // screen, and requeries with the given dates using the current payeeType.
    override fun setDataTime(startDate: Long, endDate: Long, dateType: Int) {
        super.setDataTime(startDate, endDate, dateType)
        this.dateType = dateType
        thirdViewModel.queryPayeesData(payeeType, startDate, endDate)
    }
}
