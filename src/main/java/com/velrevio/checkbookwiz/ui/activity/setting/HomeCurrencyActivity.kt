/*
 * Lets the user pick a currency from the string-array resource, either as the stored home currency
 * (activityType 0) or as a plain picker that hands the choice back to its caller (activityType 1).
 * initData builds the full list and its deduplicated first-letter index, reads the launch extras
 * and subscribes to the setting LiveData, whose arrival sets the highlighted entry. The search box
 * filters currencyList in place, after which the adapter is notified and the sticky letter headers
 * are rebuilt; the side letter list smooth-scrolls the RecyclerView to the first entry of a
 * letter. In home mode a confirmed choice is written to zcbSetting and saved, and exchange rates
 * are fetched and merged into the local rate plist.
 */
package com.velrevio.checkbookwiz.ui.activity.setting

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CurrencyAdapter
import com.velrevio.checkbookwiz.base.setTextSize
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.ckutils.CenterLinearLayoutManager
import com.velrevio.checkbookwiz.ckutils.ParseCurrencyPList
import com.velrevio.checkbookwiz.entity.ExchangeRate
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.TopSmoothScroller
import com.velrevio.checkbookwiz.viewmodel.SettingViewModel

import kotlinx.android.synthetic.main.activity_homecurrency.*

import java.util.Locale

/*
 * 独立的首页货币界面
 * 1.index不为-1时根据传入的index选中对应货币
 */

class HomeCurrencyActivity : CheckBookBaseActivity() {
    /**
     * 0 is home-currency mode (home title, saving, rate refresh); 1 is picker mode that returns
     * the tapped entry with result code 1002; for any other value a tap only changes
     * defaultCurrency.
     */
    var activityType = 0                  //本界面被activity触发

    lateinit var settingViewModel: SettingViewModel
    /**
     * Assigned only in the setting observer, while saveData and the refresh path read it, so both
     * rely on the setting having arrived.
     */
    lateinit var zcbSetting: ZCB_SETTING
    lateinit var parseCurrencyPList: ParseCurrencyPList

    lateinit var currencyArray: Array<String>
    /**
     * First characters of the entries, one per letter; sorted in initListView so that a side-list
     * position maps to one letter.
     */
    lateinit var indexArrayList: ArrayList<String>
    lateinit var adapter: CurrencyAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The list the adapter shows and the header listener reads; the search mutates it in place, so
     * the adapter keeps holding the same reference.
     */
    lateinit var currencyList: ArrayList<String>

    var decoration: PowerfulStickyDecoration? = null
    /**
     * Pixel height of one index row, measured in onResume; the touch handler splits the index list
     * into bands of this height.
     */
    var height = 0// 获取index_layout高度
    lateinit var indexAdapter: SimpleAdapter
    lateinit var indexMapList: ArrayList<MutableMap<String, Any>>
    /**
     * Entries use the "code--name--symbol" form; defaultCurrency is the entry that is highlighted
     * or chosen.
     */
    var defaultCurrency: String = "CNY--Chinese Yuan Renminbi--￥"
    /**
     * The home currency the stored rates currently point at; updateNetWorkRate compares the
     * setting against it to detect a change.
     */
    var currentCurrency: String = "CNY--Chinese Yuan Renminbi--￥"

    override fun initData() {

        parseCurrencyPList = ParseCurrencyPList(this)

        val intent = intent
        val bundle = intent.extras



        //获取货币列表
        currencyArray = resources.getStringArray(R.array.currencyArray)
        currencyList = ArrayList()
        currencyList.addAll(currencyArray.toList())       //筛选之后的仍旧用以显示

        indexArrayList = ArrayList()
        // A letter is added only the first time it is seen, so two entries starting with "C"
        // contribute a single "C".
        for (index in currencyArray) {
            val firstLetter = index[0].toString()
            if (!indexArrayList.contains(
                            firstLetter
                    )
            ) {
                //实现去重
                indexArrayList.add(
                        firstLetter
                )
            }
        }
        // A missing extra reads as 0 and picks the first entry; -1 keeps the built-in default; any
        // other value indexes currencyArray directly, so it has to be within the array's bounds.
        if (bundle != null) {
            activityType = bundle.getInt("activityType", 0)
            val index = bundle.getInt("index", 0)
            if (index != -1) {
                defaultCurrency = currencyArray[index]
            }
        }


        settingViewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        // Outside picker mode the stored home currency replaces whatever the intent chose and also
        // becomes currentCurrency; in every mode the adapter then highlights the entry and the
        // list jumps to its position in currencyList.
        settingViewModel.setData.observe(this, Observer {
            zcbSetting = it
            if (activityType != 1) {
                defaultCurrency = it.ZHOMECURRENCY!!
                currentCurrency = it.ZHOMECURRENCY!!
            }

            adapter.setSelect(defaultCurrency)
            rv_currency.scrollToPosition(currencyList.indexOf(defaultCurrency))
        })
        settingViewModel.querySettingData()
    }

    override fun initView() {
        //设置listLayout获取焦点
        setSoftInput(llayout_currency_root)
        initCustomDialog()
        initTitle()
        initRecyclerView()
        initListView()
        sv_currency_search.setIconifiedByDefault(false)
        sv_currency_search.setTextSize("Standard symbol,Currency name", 15f)
        //根据搜索结果决定显示的Item
        sv_currency_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Non-blank text is upper-cased and matched as a substring anywhere in the entry, so
            // "yuan" finds "CNY--Chinese Yuan Renminbi--￥" through its name as well as by code;
            // blank text restores the full array. The decoration is rebuilt because group names
            // are looked up by position in currencyList.
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText == null) {
                    throw NullPointerException()
                }
                if (newText.isNotBlank()) {
                    val query = newText.uppercase(Locale.getDefault())
                    currencyList.clear()
                    val filterText = currencyArray.filter {
                        it.uppercase(Locale.getDefault()).contains(query)
                    }
                    currencyList.addAll(filterText)
                    adapter.notifyDataSetChanged()
                    initItemDecoration()
                } else {
                    currencyList.clear()
                    currencyList.addAll(currencyArray.toList())
                    adapter.notifyDataSetChanged()
                    initItemDecoration()
                }
                return true
            }
        })
        // The cancel text is visible only while the search box holds focus.
        sv_currency_search.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, p1: Boolean) {
                if (p1) {
                    tv_currency_cancel.visibility = View.VISIBLE
                } else {
                    tv_currency_cancel.visibility = View.GONE
                }
            }

        })
        // Setting an empty query goes through onQueryTextChange, which restores the full list;
        // dropping focus then hides this cancel text.
        tv_currency_cancel.setOnClickListener {
            sv_currency_search.setQuery("", false)
            sv_currency_search.clearFocus()
        }
    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        customDialog.leftTv.setTextColor(resources.getColor(R.color.accountCardOffColor))
        customDialog.rightTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
        initCircleProgressDialog()
    }

    private fun initTitle() {
        titleright_iv.visibility = View.GONE
        if (activityType == 0) {
            titletoolbar_tv.text = getString(R.string.HomeCurrency)
        } else {
            titletoolbar_tv.text = getString(R.string.Currency)
        }
        titleleft_tv.text = getString(R.string.Back)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titletoolbar_tv.setTextColor(Color.WHITE)

        // Back persists the setting in home mode and finishes.
        titleleft_llayout.setOnClickListener {
            saveData()
        }
    }

    private fun initRecyclerView() {
        adapter = CurrencyAdapter(this@HomeCurrencyActivity, currencyList)
        linearLayoutManager = CenterLinearLayoutManager(this@HomeCurrencyActivity)
        rv_currency.layoutManager = linearLayoutManager
        rv_currency.adapter = adapter
        initItemDecoration()
        adapter.setSelect(defaultCurrency)
        //Item触发对话框，确认、取消后完成
        adapter.addListener(object : CurrencyAdapter.ICurrencyListener {
            override fun onSelectItem(position: Int) {

            }

            // In picker mode the entry returns to the caller at once; in home mode the choice
            // waits on the dialog, where "Fresh" writes it to zcbSetting, highlights it and starts
            // the rate refresh, while Cancel only closes the dialog, leaving defaultCurrency
            // changed but zcbSetting untouched.
            override fun onClickItem(position: Int, item: String) {
                defaultCurrency = item
                if (activityType == 1) {
                    val intent = Intent()
                    intent.putExtra(
                            "defaultCurrency",
                            defaultCurrency
                    )
                    setResult(1002, intent)
                    finish()
                } else if (activityType == 0) {
                    //如果让软键盘关闭
                    if (SystemUtil.isSoftShowing(this@HomeCurrencyActivity)) {
                        sv_currency_search.clearFocus()
                    }
                    showCustomDialog(
                            getString(R.string.Note),
                            "Change home currency will fresh the exchange rate.",
                            getString(R.string.Cancel),
                            "Fresh"
                    )
                    customDialog.rightTv.setOnClickListener {
                        zcbSetting.ZHOMECURRENCY = defaultCurrency
                        adapter.setSelect(defaultCurrency)
                        customDialog.disMiss()
                        getNetWorkRate()
                    }
                    customDialog.leftTv.setOnClickListener {
                        customDialog.disMiss()
                    }
                }
            }
        })
    }

    private fun initListView() {
        indexMapList = ArrayList()
        //索引排序
        indexArrayList.sort()
        for (index in indexArrayList.indices) {
            val map: MutableMap<String, Any> = HashMap()
            map["index"] = indexArrayList[index]
            indexMapList.add(map)
        }
        indexAdapter = SimpleAdapter(
                this, indexMapList, R.layout.index_layout,
                arrayOf("index"), intArrayOf(R.id.index_tv)
        )
        lv_currency_index.adapter = indexAdapter
        lv_currency_index.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id -> scrollToPosition(position) }
        // With a row height of 40 and five letters, y = 90 falls in band 2 (80 to 120) and scrolls
        // to the third letter, while any y above 160 goes to the last letter. Returning false
        // leaves the touch to the ListView, so taps still reach its item click listener.
        lv_currency_index.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                for (i in 0..indexArrayList.size - 2) {
                    if (event.y > height * (indexArrayList.size - 1)) {
                        scrollToPosition(indexArrayList.size - 1)
                        break
                    }
                    if (event.y >= height * i && event.y < height * (i + 1)) {
                        scrollToPosition(i)
                        break
                    }

                }
            }
            false
        }
    }

    /**
     * Each group is the first character of an entry, so "CNY--..." sits under "C"; the header
     * height of 40dp is converted to pixels for the builder.
     */
    fun initItemDecoration() {
        //绘制粘性悬浮布局
       val groupListener: PowerGroupListener = object : PowerGroupListener {
            override fun getGroupName(position: Int): String {
                return currencyList[position].substring(0, 1)

            }

            override fun getGroupView(position: Int): View {
                val view = LayoutInflater.from(this@HomeCurrencyActivity)
                    .inflate(R.layout.decoration_currency, null, false)
                val textView: TextView = view.findViewById(R.id.tv_currency_decoration)
                textView.text = currencyList[position].substring(0, 1)
                return view
            }
        }
        // Removing the previous decoration first stops repeated calls from stacking header layers;
        // any exception from the removal is ignored.
        if(decoration!=null){
            try {
                rv_currency.removeItemDecoration(decoration!!)
            } catch (e: Exception) {
            }
        }
        decoration = PowerfulStickyDecoration.Builder
            .init(groupListener)
            .setGroupHeight(DensityUtil.dip2px(this@HomeCurrencyActivity, 40f))
            .build()
        rv_currency.addItemDecoration(decoration!!)

    }

    /**
     * 根据索引列表点击位置选择
     * LinearSmoothScroller平滑过度
     */
    lateinit var mScroller: TopSmoothScroller
    /**
     * Finds the first shown entry whose first character equals the letter at this index position
     * and smooth-scrolls to it through TopSmoothScroller; when the filtered list holds no such
     * entry, first() throws and the catch leaves the list where it is.
     */
    private fun scrollToPosition(position: Int) {
        try {
            val item = currencyList.filter {
                it.substring(0, 1) == indexArrayList[position]
            }.first()
            val index = currencyList.indexOf(item)
            mScroller = TopSmoothScroller(this@HomeCurrencyActivity)
            mScroller.targetPosition = index
            linearLayoutManager.startSmoothScroll(mScroller)
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
        // Measured on every resume, after the index ListView has its adapter.
        height = getViewHeight(indexAdapter, lv_currency_index)
    }

    /**
     * measure(0, 0) passes unspecified specs, so the sample row inflated for position 0 reports
     * its natural height, which is then used for every row.
     */
    fun getViewHeight(adapter: SimpleAdapter, listView: ListView): Int {
        var v = adapter.getView(0, null, listView)
        v.measure(0, 0)
        return v.getMeasuredHeight()
    }

    /**
     * When the keyboard is hidden, focus leaves the search box, which also hides the cancel text.
     */
    override fun windowChange() {
        super.windowChange()
        if (!SystemUtil.isSoftShowing(this)) {
            //如果让软键盘关闭
            sv_currency_search.clearFocus()
        }
    }

    /**
     * In home mode the setting is saved before the fetch starts. Tapping the progress view or
     * cancelling the dialog asks whether to stop the update.
     */
    override fun getNetWorkRate() {
        if (activityType == 0) {
            settingViewModel.updateSetting(zcbSetting)
        }
        super.getNetWorkRate()
        circleProgressDialog.dialog.setCanceledOnTouchOutside(true)
        circleProgressDialog.view.setOnClickListener {
            rateDialogClick()
        }
        circleProgressDialog.dialog.setOnCancelListener{
            rateDialogClick()
        }
    }

    override fun updateNetWorkRate(tempExchangeRateList: ArrayList<ExchangeRate>) {
        super.updateNetWorkRate(tempExchangeRateList)
        // If the home currency differs from the one the stored rates last pointed at, every stored
        // rate is reset to 0 and pointed at the new currency before any fetched rate is merged.
        if (!zcbSetting.ZHOMECURRENCY.equals(currentCurrency)) {
            val localExchangeRate = parseCurrencyPList.getExchangeRate()
            for (index in localExchangeRate) {
                index.exchangeRate = 0.0
                index.exchangeRateTo = defaultCurrency
            }
            parseCurrencyPList.creatExchangeRatePlist(localExchangeRate)
            currentCurrency = zcbSetting.ZHOMECURRENCY!!
        }
        // Each stored rate is matched on the code before the first "--" of both its to and from
        // fields, so "CNY--Chinese Yuan Renminbi--￥" compares as "CNY"; stored rates with no
        // fetched match keep their value. An empty fetched list writes nothing beyond the reset
        // above.
        if (tempExchangeRateList.isNotEmpty()) {
            val localExchangeRate = parseCurrencyPList.getExchangeRate()
            for (index in localExchangeRate) {
                val rate = tempExchangeRateList.filter {
                    it.exchangeRateTo == index.exchangeRateTo.split("--")[0]
                            && it.exchangeRateFrom == index.exchangeRateFrom.split("--")[0]
                }
                if (rate.isNotEmpty()) {
                    index.exchangeRate = rate[0].exchangeRate
                }
            }
            parseCurrencyPList.creatExchangeRatePlist(localExchangeRate)
        }
        // The progress dialog is closed whether or not any rate was merged, and a failure to
        // dismiss it is ignored.
        try {
            circleProgressDialog.disMiss()
        } catch (e: Exception) {
        }
    }



    /**
     * Confirming returns result 1001 with networkFlag false, then saves and finishes through
     * saveData.
     */
    private fun rateDialogClick(){
        showCustomDialog(
                getString(R.string.Note),
                getString(R.string.Areyousuretocanceltheupdatingwork),
                getString(R.string.Cancel),
                getString(R.string.Ok)
        )
        customDialog.rightTv.setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                    "networkFlag",
                    false
            )
            setResult(1001, intent)
            saveData()
        }
    }

    /**
     * Only home mode persists zcbSetting; picker mode finishes without writing the stored setting.
     */
    private fun saveData() {
        if (activityType == 0) {
            settingViewModel.updateSetting(zcbSetting)
        }
        finish()
    }

    override fun initLayout(): Int {
        return R.layout.activity_homecurrency
    }
}
