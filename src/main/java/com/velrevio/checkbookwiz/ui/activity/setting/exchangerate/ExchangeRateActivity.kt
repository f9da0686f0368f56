/*
 * Shows the stored exchange rates in a RecyclerView with sticky first-letter headers, a search
 * box, a tap-to-jump letter index, and a select mode for refreshing chosen rates from the network.
 * initData loads both the currency names and the ParseCurrencyPList rates, and it must run before
 * initView, because the adapter, the decoration and the index are built from that data. Searching
 * rebuilds rateList in place from allRateList, so the adapter and the header listener both read
 * the changed list. Edits made in EditRateActivity and rates fetched from the network are written
 * to the plist, then read back into rateList by updateRecyclerview.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.exchangerate

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CurrencyAdapter
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.setTextSize
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.TopSmoothScroller
import kotlinx.android.synthetic.main.activity_homecurrency.*
import kotlinx.android.synthetic.main.decoration_currency.view.*

class ExchangeRateActivity : CheckBookBaseActivity() {
    lateinit var indexAdapter: SimpleAdapter
    lateinit var indexArrayList: ArrayList<String>
    lateinit var indexMapList: ArrayList<Map<String, Any>>
    lateinit var linearLayoutManager: LinearLayoutManager

    lateinit var currencyArray: Array<String>
    lateinit var adapter: CurrencyAdapter
    lateinit var currencyList: ArrayList<String>
    var decoration: PowerfulStickyDecoration? = null
    // The list the adapter displays; the adapter holds this same instance, so it is cleared and
    // refilled in place rather than replaced.
    var rateList = ArrayList<ExchangeRate>()
    lateinit var parseCurrencyPList: ParseCurrencyPList
    // Unfiltered copy of the loaded rates; searches filter from here, and a blank query restores
    // rateList from it.
    var allRateList = ArrayList<ExchangeRate>()
    // True when every row is selected; the check icon and the select-all state of the adapter
    // follow it.
    var editFlag = false
    // Currency names grouped by their first character; only its keys are used, and they become the
    // letters of the side index.
    lateinit var dataMap: HashMap<String, ArrayList<String>>
    // Pixel height of one index row, measured in onResume and used to turn a drag's y coordinate
    // into a letter.
    var height = 0
    lateinit var mScroller: TopSmoothScroller
    override fun initData() {
        super.initData()
        currencyArray = resources.getStringArray(R.array.currencyArray)
        currencyList = arrayListOf()
        currencyList.addAll(currencyArray.toList())
        dataMap = hashMapOf()
        val iterator = currencyArray.iterator()
        // For example, "EUR..." and "ETB..." both go into the list under key "E".
        iterator.forEach {
            val key = it[0].toString()
            if (dataMap.containsKey(key)) {
                dataMap[key]?.add(it)
            } else {
                val list = arrayListOf<String>()
                list.add(it)
                dataMap[key] = list
            }
        }
        parseCurrencyPList = ParseCurrencyPList(this)
        rateList.clear()
        rateList.addAll(parseCurrencyPList.getExchangeRate())
        allRateList.addAll(rateList)
    }


    override fun initView() {
        setSoftInput(llayout_currency_root)
        initTitle()
        initRecyclerView()
        initListView()
        initCustomDialog()
        sv_currency_search.setIconifiedByDefault(false)
        setTextSize(sv_currency_search, "Standard symbol,Currency name", 15f)
        sv_currency_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Each change filters on the uppercased text, so "eu" matches "EUR"; the names and
                // the rates are filtered separately.
                if (newText!!.isNotBlank()) {
                    val searchText = newText!!.toUpperCase()
                    currencyList.clear()
                    currencyList.addAll(currencyArray.toMutableList().filter {
                        it.toUpperCase().contains(searchText)
                    }.toMutableList())
                    rateList.clear()
                    rateList.addAll(allRateList.filter {
                        it.exchangeRateFrom!!.toUpperCase()
                            .contains(searchText)
                    }.toMutableList())
                    adapter.notifyDataSetChanged()
                    // The decoration is rebuilt because header names are read by row position, and
                    // the positions change with the filter.
                    initItemDecoration()
                } else {
                    currencyList.clear()
                    currencyList.addAll(currencyArray.toMutableList())
                    rateList.clear()
                    rateList.addAll(allRateList)
                    adapter.notifyDataSetChanged()
                    initItemDecoration()
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
        sv_currency_search.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tv_currency_cancel.visibility = View.VISIBLE
            } else {
                tv_currency_cancel.visibility = View.GONE
            }
        }
        tv_currency_cancel.setOnClickListener {
            // Clearing the query fires onQueryTextChange with blank text, which restores the full
            // lists before focus is dropped.
            sv_currency_search.setQuery("", false);
            sv_currency_search.clearFocus()
        }

    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        customDialog.leftTv.setTextColor(resources.getColor(R.color.accountCardOffColor))
        customDialog.rightTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
        // The confirm button of the cancel-update prompt closes the prompt and the progress
        // dialog, then calls showRateProgressDialog(false).
        customDialog.rightTv.setOnClickListener {
            customDialog.disMiss()
            circleProgressDialog.disMiss()
            showRateProgressDialog(false)
        }
        initCircleProgressDialog()
    }

    private fun initTitle() {
        titletoolbar_tv.text = getString(R.string.ExchangeRate)
        titleleft_tv.text = getString(R.string.Settings)
        titleleft_tv.setTextColor(Color.WHITE)
        titleright1_iv.visibility = View.VISIBLE
        titleleft_iv.setImageDrawable(getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(getDrawable(R.drawable.erview_btn_refresh2x))
        titleright1_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_check2x))
        titletoolbar_tv.setTextColor(Color.WHITE)
        // The refresh icon stays hidden until select mode is on or some rows are selected.
        titleright_iv.visibility = View.INVISIBLE

        titleleft_llayout.setOnClickListener {
            finish()
        }
        titleright1_iv.setOnClickListener {
            // Toggling switches the adapter between selecting all rows and none; refresh then
            // fetches rates for the selected rows.
            editFlag = !editFlag
            if (editFlag) {
                titleright_iv.visibility = View.VISIBLE
                titleright1_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_select_check2x))
            } else {
                titleright_iv.visibility = View.INVISIBLE
                titleright1_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_check2x))
            }
            adapter.setExchangeRateSelect(editFlag)
        }
        titleright_iv.setOnClickListener {
            getNetWorkRate()
        }
    }

    private fun initRecyclerView() {
        adapter = CurrencyAdapter(this, rateList, 1)
        linearLayoutManager = LinearLayoutManager(this)
        rv_currency.layoutManager = linearLayoutManager
        rv_currency.adapter = adapter
        initItemDecoration()
        adapter.addListener(object : CurrencyAdapter.ICurrencyListener {
            override fun onClickItem(position: Int, name: String) {
                val bundle = Bundle()
                // The tapped row's from/to codes and rate go to EditRateActivity under request
                // code 1001, which onActivityResult checks.
                bundle.putString("currencyRateFrom", rateList[position].exchangeRateFrom)
                bundle.putString("currencyRateTo", rateList[position].exchangeRateTo)
                bundle.putString("currencyRate", rateList[position].exchangeRate.toString())
                startActivityResult(
                    EditRateActivity::class.java,
                    1001,
                    bundle
                );
            }

            // Keeps the title bar in step with the adapter's selection count: any selection shows
            // refresh, and the check icon turns on only when all rows of rateList are selected.
            override fun onSelectItem(size: Int) {
                if (size > 0) {
                    titleright_iv.visibility = View.VISIBLE
                    if (size < rateList.size) {
                        editFlag = false
                        titleright1_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_check2x))
                    } else {
                        editFlag = true
                        titleright1_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_select_check2x))
                    }
                } else {
                    titleright_iv.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun initListView() {
        indexArrayList = arrayListOf()
        indexMapList = arrayListOf()
        // Letters come from currencyArray, not rateList, so a letter can be listed with no
        // matching rate row; scrollToPosition then does nothing.
        for ((key, _) in dataMap) {
            indexArrayList.add(key)
        }
        indexArrayList.sort()
        for (i in indexArrayList.indices) {
            var map = hashMapOf<String, Any>()
            map.put("index", indexArrayList[i])
            indexMapList.add(map)
        }
        indexAdapter = SimpleAdapter(
            this,
            indexMapList,
            R.layout.index_layout,
            arrayOf("index"),
            intArrayOf(R.id.index_tv)
        )
        lv_currency_index.adapter = indexAdapter
        // A tap jumps straight to the group without animation.
        lv_currency_index.setOnItemClickListener { parent, view, position, id ->
            scrollToPosition(position, false)
        }
        // Dragging over the index maps the finger's y to a row. With height 40 and 26 letters, y =
        // 85 falls in [80, 120) and picks index 2, and any y above 1000 picks the last letter.
        // Returning false lets the ListView keep handling the touch.
        lv_currency_index.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                for (i in 0..indexArrayList.size - 2) {
                    if (event.y > (height * (indexArrayList.size - 1))) {
                        scrollToPosition(indexArrayList.size - 1)
                        break
                    } else if (event.y >= (height * i) && event.y < height * (i + 1)) {
                        scrollToPosition(i)
                        break
                    }
                }
            }
            false
        }
    }

    // Replaces any earlier decoration, so only one is attached; a header is drawn where the first
    // letter of exchangeRateFrom changes between rows, each 40dp high.
    fun initItemDecoration() {
        val groupListener = object : PowerGroupListener {

            // Headers come from the adapter's own rateList item at the same position.
            override fun getGroupName(position: Int): String {
                //获取组名，用于判断是否是同一组
                return "${rateList[position].exchangeRateFrom.substring(0, 1)}"
            }

            override fun getGroupView(position: Int): View {
                //获取自定定义的组View
                val view =
                    LayoutInflater.from(this@ExchangeRateActivity)
                        .inflate(R.layout.decoration_currency, null, false)
                // The header shows the same first letter that getGroupName returns for the
                // position.
                view.tv_currency_decoration.setText("${rateList[position].exchangeRateFrom.substring(0, 1)}")
                return view
            }
        }
        if (decoration != null) {
            rv_currency.removeItemDecoration(decoration!!)
        }
        decoration = PowerfulStickyDecoration.Builder.init(groupListener)
            .setGroupHeight(
                DensityUtil.dip2px(
                    this@ExchangeRateActivity,
                    40f
                )
            )
            .build()

        rv_currency.addItemDecoration(decoration!!)
    }


    private fun scrollToPosition(position: Int, scrollFlag: Boolean = true) {
        try {
            // Finds the first row of rateList whose code starts with the chosen letter. If no row
            // matches, first() throws, the empty catch absorbs it, and nothing scrolls.
            val currencyList = rateList.map { it.exchangeRateFrom }
            val list = currencyList.filter {
                it.substring(0, 1) == indexArrayList[position]
            }
            val text = list.first()
            val index = currencyList.indexOf(text!!)
            if (scrollFlag) {
                // The smooth scroller is created on each call with its target set to the found
                // row.
                mScroller = TopSmoothScroller(this@ExchangeRateActivity)
                mScroller.targetPosition = index
                linearLayoutManager.startSmoothScroll(mScroller)
            } else {
                rv_currency.scrollToPosition(index)
            }
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        // Measured here rather than in initView so that the index adapter is already built; the
        // touch handler reads the value.
        height = getViewHeight(indexAdapter, lv_currency_index)
    }

    fun getViewHeight(adapter: SimpleAdapter, listView: ListView): Int {
        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height and not a
        // height from the list's layout.
        val itemView = adapter.getView(0, null, listView)
        itemView.measure(0, 0)
        return itemView.measuredHeight
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogShow(this, "数据${rateList.size}|||" + currencyList.size)
        when (requestCode) {
            1001 -> {
                // EditRateActivity must return result code 1001 for the list to reload; any other
                // result leaves it as it is.
                if (resultCode == 1001) {
                    //汇率数据发生了更改
                    updateRecyclerview()
                }
            }
        }
    }

    // Each shown row is swapped for the reloaded entry with the same exchangeRateFrom, so the
    // current filter and order stay while the values are refreshed.
    private fun updateRecyclerview() {
        var newRate = parseCurrencyPList.getExchangeRate()
        for (i in rateList.indices) {
            val rate = rateList[i]
            rateList[i] =
                newRate.filter {
                    it.exchangeRateFrom == rate.exchangeRateFrom
                }.first()
        }
        adapter.notifyDataSetChanged()
    }

    override fun windowChange() {
        super.windowChange()
        if (!SystemUtil.isSoftShowing(this)) {
            sv_currency_search.clearFocus()
        }
    }

    override fun getNetWorkRate() {
        super.getNetWorkRate()
        // While fetching, a tap on the dialog view, or cancelling the dialog by touching outside
        // it, asks for confirmation before the update stops.
        circleProgressDialog.dialog.setCanceledOnTouchOutside(true)
        circleProgressDialog.view.setOnClickListener {
            showCustomDialog(getString(R.string.Note),getString(R.string.Areyousuretocanceltheupdatingwork)
                ,getString(R.string.Cancel)
                ,getString(R.string.Ok))
        }
        circleProgressDialog.dialog.setOnCancelListener {
            showCustomDialog(getString(R.string.Note),getString(R.string.Areyousuretocanceltheupdatingwork)
                ,getString(R.string.Cancel)
                ,getString(R.string.Ok))
        }
    }

    override fun updateNetWorkRate(tempExchangeRateList: ArrayList<ExchangeRate>) {
        super.updateNetWorkRate(tempExchangeRateList)
        // First, each selected rate takes the fetched rate whose codes equal the parts of its own
        // codes before "--"; the local rateList here shadows the field.
        val selectRate = adapter.selectRateList
        for (i in selectRate) {
            val rateList = tempExchangeRateList.filter {
                it.exchangeRateTo == i.exchangeRateTo.split("--")[0]
                        && it.exchangeRateFrom == i.exchangeRateFrom.split("--")[0]
            }.toList()
            if (rateList.size > 0) {
                i.exchangeRate = rateList[0].exchangeRate
            }
        }
        // Second, the full stored list is reloaded and updated from the selected rates with exact
        // code matches, then written back to the plist.
        val rateList = parseCurrencyPList.getExchangeRate()
        for (j in rateList) {
            val rate = selectRate.filter {
                it.exchangeRateTo == j.exchangeRateTo
                        && it.exchangeRateFrom == j.exchangeRateFrom
            }.toList()
            if (rate.size > 0) {
                j.exchangeRate = rate[0].exchangeRate
            }
        }
        parseCurrencyPList.creatExchangeRatePlist(rateList)
        try {
            circleProgressDialog.disMiss()
            // The list is refreshed on the UI thread; an exception from closing the dialog skips
            // this refresh and is ignored.
            runOnUiThread {
                updateRecyclerview()
            }
        } catch (e: Exception) {
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_homecurrency
    }
}
