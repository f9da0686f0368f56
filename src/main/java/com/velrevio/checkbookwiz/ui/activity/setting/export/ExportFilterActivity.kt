/*
 * Lets the user pick a date range, a report type, the accounts, categories or payees to include,
 * and an output format, then builds a CSV, HTML or PDF export through FilterViewModel. initData
 * sets the default range, from the first day of the current month to today, and subscribes to the
 * view model's account, category and payee lists before querying them. The click handlers change a
 * few shared fields: startTime, endTime, optionType, selectOption, exportType and selectZpkList.
 * The title bar's right button reads those fields when it builds the export. CSV exports are
 * limited by a count of export chances unless a purchase flag is set. One chance is used when the
 * activity gets result code 10086 after it has been stopped.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.export

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.FilterLvAdapter
import com.velrevio.checkbookwiz.adapter.FilterRvAdapter
import com.velrevio.checkbookwiz.base.PositionClickListener
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.toDay
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toYearDay
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.customview.SwipeRecyclerView
import com.velrevio.checkbookwiz.entity.CategoryNameEntity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SmsUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils
import com.velrevio.checkbookwiz.viewmodel.FilterViewModel

import java.io.File
import java.util.Calendar

class ExportFilterActivity : CheckBookBaseActivity() {
    var sendFlag=false//Set when a CSV export is sent
    var stopFlag=false//Set once the page has been stopped
    /**
     * Start of the export range in milliseconds, first set in initData and then changed by the
     * date picker; timeChange keeps it no later than endTime.
     */
    var startTime = 0L
    /**
     * End of the export range in milliseconds; timeChange keeps it no earlier than startTime.
     */
    var endTime = 0L
    /**
     * Sticky group-header decoration on the category RecyclerView; initItemDecoration replaces it
     * each time, so only one is attached.
     */
    var decoration: PowerfulStickyDecoration?=null
    /**
     * Index of the chosen report in optionList (0 accounts, 1 cash flow, 2 categories, 3 payees),
     * passed unchanged to the view model when exporting.
     */
    var optionType = 0
    /**
     * Output format chosen in rg_filter_format: 0 CSV, 1 HTML, 2 PDF; setOnClick leaves it at 2.
     */
    var exportType = 0
    /**
     * True until the first account list arrives, so the default account selection is made only
     * once, not on every later emission.
     */
    var firstFlag = true
    lateinit var optionList: ArrayList<String>
    /**
     * Which end of the range the date picker is editing: 0 start, 1 end.
     */
    var timeType = 0
    var timeCalendar: Calendar = Calendar.getInstance()
    lateinit var optionAdapter: FilterLvAdapter
    /**
     * Created lazily by whichever path first needs it; later code uses !! and relies on that
     * order.
     */
    var accountAdapter: FilterLvAdapter?=null
    var categoryAdapter: FilterRvAdapter?=null
    var payeeAdapter: FilterLvAdapter?=null
    var accountsList = arrayListOf<ZCB_ACCOUNT>()
    /**
     * Display names for the account list; index 0 is always the "All" entry, so adapter positions
     * are one ahead of accountsList positions.
     */
    var accountsNameList = arrayListOf<String>()

    var categoryList = arrayListOf<ZCB_CATEGORY>()
    /**
     * One entry per category with its type, name, Z_PK and two boolean flags; the category adapter
     * and the group headers both read and change these flags.
     */
    var categoryNameList = arrayListOf<CategoryNameEntity>()

    var payeeList = arrayListOf<ZCB_PAYEE>()
    /**
     * Same layout as accountsNameList: index 0 is "All", then one name per payee.
     */
    var payeeNameList = arrayListOf<String>()
    var selectOption = 1//1 Accounts, 2 CategoriesReports, 3 PayeesPayersReports
    /**
     * Replaced by the set*SelectText method of the current filter; the export sends whatever it
     * holds at that moment.
     */
    var selectZpkList=ArrayList<Int>()//Z_PKs of the selected items

    lateinit var filterViewModel: FilterViewModel

    override fun initData() {
        super.initData()
        // Moving the calendar to day 1 of the current month gives the default range start; on the
        // 17th the range becomes the 1st to the 17th.
        timeCalendar.set(Calendar.DAY_OF_MONTH, 1)
        startTime = timeCalendar.timeInMillis.toStartTime()
        // Moves the same calendar back to today's day-of-month, so the end lands on the current
        // date within the same month and year.
        timeCalendar.set(
            Calendar.DAY_OF_MONTH,
            System.currentTimeMillis().toDay()
        )
        endTime = timeCalendar.timeInMillis.toEndTime()
        optionList = arrayListOf(
            getString(R.string.AccountsReport),
            getString(R.string.CashFlowReport),
            getString(R.string.CategoriesReport),
            getString(R.string.PayeesPayersReport)
        )

        filterViewModel = ViewModelProvider(this).get(FilterViewModel::class.java)

        // Each emission replaces both account lists, so the "All" entry stays at index 0 and the
        // names stay aligned with accountsList.
        filterViewModel.accounts.observe(this, {
            accountsList.clear()
            accountsList.addAll(it)


            accountsNameList.clear()
            accountsNameList.add(getString(R.string.All))
            // ZNAME is force-unwrapped, so an account with a null name throws here.
            accountsNameList.addAll(it.map { a -> a.ZNAME!! })

            // The default selection runs only on the first emission; later emissions refresh the
            // lists but keep the user's choice.
            if (firstFlag) {
                firstFlag=false
                selectOption = 1
                if (accountAdapter == null) {
                    accountAdapter = FilterLvAdapter(this, accountsNameList, 0, 1)
                    // If any account has a null ZATTRIBUTE0, index 0 ("All") is selected;
                    // otherwise each account whose ZATTRIBUTE0 is "ON" is selected by looking up
                    // its name's index.
                    if (accountsList.filter { a -> a.ZATTRIBUTE0==null&&a.ZATTRIBUTE0 != "ON" }.size>0) {
                       //Select the first
                        accountAdapter!!.setLvSelectList(0)
                    }else{//Select the accounts marked ON
                        accountsList.filter { a -> a.ZATTRIBUTE0 == "ON" }.forEach { c ->
                            accountAdapter!!.setLvSelectList(accountsNameList.indexOf(
                                c.ZNAME
                            ))
                        }
                    }
                }
                // Turns the adapter's selection into the label and selectZpkList, so the export
                // has account Z_PKs before the user opens any list.
                setAccountSelectText()
                findViewById<TextView>(R.id.tv_filter_type).text = getString(R.string.Account)
            }
        })

        filterViewModel.categoryDataList.observe(this, {
            categoryList.clear()
            categoryList.addAll(it)

            categoryNameList.clear()
            // Categories are not given an "All" row. Every entry starts with both boolean flags
            // true, so by default every category is selected.
            categoryNameList.addAll(it.map { a -> CategoryNameEntity(a.ZCATEGORYTYPE!!, a.ZNAME!!, true,true,a.Z_PK) })
        })

        // Rebuilds the payee names with "All" at index 0 on each emission; the selection in
        // payeeAdapter is not touched here.
        filterViewModel.payeeDataList.observe(this, {
            payeeList.clear()
            payeeList.addAll(it)
            payeeNameList.clear()
            payeeNameList.add(getString(R.string.All))
            payeeNameList.addAll(it.map { a -> a.ZNAME!! })
        })

        // Accounts are queried without a range, while categories and payees depend on the dates
        // and are queried again whenever the range changes.
        filterViewModel.queryAccounts()
        filterViewModel.queryCategorys(startTime,endTime)
        filterViewModel.queryPayeeData(startTime,endTime)

    }

    /**
     * The order matters: the title handler and initDateLoopView use state from initData,
     * initAdapter needs optionList, and setOnClick sets the default radio button last.
     */
    override fun initView() {
        super.initView()

        initTitle()
        initBasePayUtil()

        initVideoUtils()
        initDateLoopView()

        initAdapter()

        setOnClick()
    }

    private fun initTitle() {

        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.Filter)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Settings)
        findViewById<TextView>(R.id.titleright_tv).text = getString(R.string.Nex)

        findViewById<AppCompatTextView>(R.id.titletoolbar_tv)
            .setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)

        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))

        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            finish()
        }
        // Export button. A set purchase flag for either product ID skips the chance check.
        // Otherwise a CSV export with no chances left shows the rewarded-video dialog. Any other
        // export runs at once; only CSV sets sendFlag.
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            if (SystemUtil.getADFlag("com.velrevio.checkbookwiz.export",this)||SystemUtil.getADFlag("subscription.com.links.checkbook.6month",this)){
                    creatExprotData()

            } else {
                if (exportType==0&&getExportNum()<=0){
                    showVideoDialog("Reward_ExportChances")
                }else{
                    if (exportType==0){sendFlag=true}
                    creatExprotData()
                }
            }
        }


    }

    override fun initBasePayUtil() {
        // skuList is cleared first so that index 0 is the export product; dialogPurchase buys
        // skuList[0].
        skuList.clear()
        skuList.add("com.velrevio.checkbookwiz.export")
        super.initBasePayUtil()
    }

    fun initDateLoopView() {
        // Sets up the picker with the system locale and a fixed label string, then moves it to
        // startTime, so the picker starts on the range start.
        findViewById<DateLoopView>(R.id.dlpv_time).initLoopView( SystemUtil.getSystemLanguageLocale(),"年")

        findViewById<DateLoopView>(R.id.dlpv_time).initLoopViewPosition(startTime)
        findViewById<TextView>(R.id.tv_filter_start).text = startTime.toYearDay(this)
        findViewById<TextView>(R.id.tv_filter_end).text = endTime.toYearDay(this)

        findViewById<DateLoopView>(R.id.dlpv_time).setTimeListener(object :
            DateLoopView.TimeChangeListener {
            // Called on each picker change. An edit that would make the range invert clamps that
            // end to the other end and moves the picker back. For example, a start picked after
            // endTime becomes endTime.toStartTime().
            override fun timeChange(dateTime: Long) {
                if (timeType == 0) {
                    if (dateTime > endTime) {
                        timeCalendar.timeInMillis = endTime
                        startTime = endTime.toStartTime()
                        setTimePicker(0)
                    } else {
                        startTime = dateTime
                    }
                    findViewById<TextView>(R.id.tv_filter_start).text =
                        startTime.toYearDay(this@ExportFilterActivity)
                } else {
                    if (dateTime < startTime) {
                        timeCalendar.timeInMillis = startTime
                        endTime = startTime.toEndTime()
                        setTimePicker(1)
                    } else {
                        endTime = dateTime
                    }
                    findViewById<TextView>(R.id.tv_filter_end).text =
                        endTime.toYearDay(this@ExportFilterActivity)
                }
                // The range changed, so the date-dependent lists are loaded again.
                filterViewModel.queryCategorys(startTime,endTime)
                filterViewModel.queryPayeeData(startTime,endTime)

                // Only the category and payee selections depend on the date; the account selection
                // is left as it is.
                when (selectOption) {
                    2-> {
                        // categoryAdapter exists here, because selectOption becomes 2 only in the
                        // branch that creates it.
                        categoryAdapter!!.setRvSelectList()
                        setCategorySelectText()
                    }
                    3-> {
                        // If not every payee is selected, the selection is reset to "All". With 4
                        // payees, payeeNameList has 5 entries; a selectZpkList of 2 differs from
                        // 4, so index 0 is selected.
                        if (selectZpkList.size != payeeNameList.size - 1) {
                            payeeAdapter!!.setLvSelectList(0)
                        }
                        setPayeeSelectText()
                    }
                }
            }
        })
    }

    private fun initAdapter() {
        // The report-type list is single-select; this is the only adapter built eagerly, so
        // initListView(0) can use it at once.
        optionAdapter = FilterLvAdapter(this, optionList, 0)
    }
    /**
     * Type 0 shows the report types; types 1 to 3 match selectOption and show the list for the
     * current filter. All of them share lv_filter_option except categories, which use the
     * RecyclerView.
     */
    private fun initListView(type: Int) {
        when (type) {
            0 -> {
                findViewById<ListView>(R.id.lv_filter_option).adapter = optionAdapter
                findViewById<ListView>(R.id.lv_filter_option).setOnItemClickListener { _, _, position, _ ->
                    optionType = position
                    optionAdapter.setLvSelect(position)
                    findViewById<TextView>(R.id.tv_filter_option).text = optionList[position]

                    // The cash-flow report has no item filter, so its row is hidden and
                    // selectOption and selectZpkList keep their previous values.
                    if (position == 1) {
                        findViewById<LinearLayout>(R.id.llayout_filter_account).visibility =View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.llayout_filter_account).visibility =View.VISIBLE
                        when (position) {
                            0 -> {//Select the first on initialization
                                initAccountListView()
                            }
                            2 -> {//CategoriesReports
                                selectOption = 2
                                // The category adapter and its RecyclerView are set up once; later
                                // visits only refresh the label from the current flags.
                                if (categoryAdapter == null){
                                      categoryAdapter = FilterRvAdapter(this, categoryNameList, 0, 1)
                                      categoryAdapter!!.positionClickListener = object : PositionClickListener {
                                          override fun onClick(position: Int) {
                                              setCategorySelectText()
                                              initItemDecoration()
                                          }

                                          override fun onLongClick(position: Int) {}
                                      }
                                      findViewById<SwipeRecyclerView>(R.id.rv_filter_category).layoutManager = LinearLayoutManager(this)
                                      findViewById<SwipeRecyclerView>(R.id.rv_filter_category).adapter = categoryAdapter!!
                                      categoryAdapter!!.setRvSelectList()
                                 }
                                  setCategorySelectText()
                                findViewById<TextView>(R.id.tv_filter_type).text = getString(R.string.Category)
                            }
                            3 -> {//PayeesPayersReports
                                selectOption = 3
                                // The payee adapter starts with "All" selected only on first
                                // creation; later visits keep the user's picks.
                                if (payeeAdapter==null){
                                payeeAdapter = FilterLvAdapter(this, payeeNameList, 0, 1)
                                 payeeAdapter!!.setLvSelectList(0)
                               }
                                setPayeeSelectText()
                                findViewById<TextView>(R.id.tv_filter_type).text = getString(R.string.PayeePayer)
                            }
                        }
                    }
                }
            }

            //Account
            1 -> {
                // Also covers the account list being opened before the first account emission has
                // created the adapter.
                if (accountAdapter==null){
                    accountAdapter = FilterLvAdapter(this, accountsNameList, 0, 1)
                    accountAdapter!!.setLvSelectList(0)
                    findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.All)
                }
                findViewById<ListView>(R.id.lv_filter_option).adapter = accountAdapter
                // The item listener is set again each time because lv_filter_option is shared by
                // the option, account and payee lists.
                findViewById<ListView>(R.id.lv_filter_option).setOnItemClickListener { _, _, position, _ ->
                    accountAdapter!!.setLvSelectList(position)
                    setAccountSelectText()
                }
            }

            //CategoriesReports
            2 -> {
                // Header state such as fold and full-selection icons comes from categoryNameList,
                // so the decoration is rebuilt after the adapter refreshes.
                categoryAdapter!!.notifyDataSetChanged()
                initItemDecoration()
            }

            //PayeesPayers
            3 -> {
                findViewById<ListView>(R.id.lv_filter_option).adapter = payeeAdapter
                findViewById<ListView>(R.id.lv_filter_option).setOnItemClickListener { _, _, position, _ ->
                    payeeAdapter!!.setLvSelectList(position)
                    setPayeeSelectText()
                }
            }
        }
    }

    //Select the first one
    fun initAccountListView(){
        // Sets the filter back to accounts; if the adapter is new, "All" is selected, otherwise
        // the earlier picks are kept.
        selectOption = 1
        if (accountAdapter==null){
            accountAdapter = FilterLvAdapter(this, accountsNameList, 0, 1)
            accountAdapter!!.setLvSelectList(0)
        }
         setAccountSelectText()
        findViewById<TextView>(R.id.tv_filter_type).text = getString(R.string.Account)
    }

    //Select Account
    private fun setAccountSelectText(){
        // A new list each time, so stale Z_PKs from another filter or an earlier pick are dropped.
        selectZpkList=ArrayList()
        val selectList = accountAdapter!!.selectList
        if (accountsList.size > 0) {
            // If "All" is among the picks, it wins: every account Z_PK is added, whatever else is
            // selected.
            if (selectList.contains(0)) {//Select all
                findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.All)
                for (a in accountsList) {
                    selectZpkList.add(a.Z_PK)
                }
            } else {//Select individual
                if (selectList.size >0){
                    if (selectList.size==1){//Only one is selected
                        findViewById<TextView>(R.id.tv_filter_account).text = accountsNameList[selectList[0]]
                    }else{
                        findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.ldaccounts,selectList.size.toString())
                    }
                    // Each adapter index goes back to a name and then to the first account with
                    // that name, so two accounts with the same name resolve to one Z_PK.
                    for (s in selectList) {
                        val s1 = accountsNameList[s]
                        selectZpkList.add(accountsList.filter { a -> a.ZNAME == s1 }
                            .first().Z_PK)
                    }
                }else{
                    findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.account0)
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.account0)
        }
    }


    //Select Category
    fun setCategorySelectText(){
        // With no categories the label shows the empty state and selectZpkList keeps its old
        // contents.
        if (categoryList.size > 0) {
            selectZpkList=ArrayList()
            // Reads the selectFlag values, which the adapter and the group-header clicks change;
            // none of the flags selected gives the empty-state label.
            val filter = categoryNameList.filter { a -> a.selectFlag }
            if (filter.size==categoryNameList.size){//Select all
                findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.All)
            }else if (filter.size==1){
                findViewById<TextView>(R.id.tv_filter_account).text = filter[0].name
            }else if (filter.size==0){
                findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.Category0)
            }else{
                findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.dCategories,filter.size.toString())
            }

            // Every category with its flag set adds its Z_PK, including when all are selected;
            // there is no "All" shortcut.
            for (f in filter){
                selectZpkList.add(f.zpk)
            }
        } else {
            findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.Category0)
        }
    }

    //Select Payee
    fun setPayeeSelectText(){
        // Same rules as setAccountSelectText, except that an empty payee list leaves selectZpkList
        // unchanged.
        if (payeeList.size > 0) {
            selectZpkList=ArrayList()
            val selectList = payeeAdapter!!.selectList
            // "All" at index 0 adds every payee Z_PK, no matter what else is picked.
            if (selectList.contains(0)) {//Select all
                findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.All)
                for (a in payeeList) {
                    selectZpkList.add(a.Z_PK)
                }
            } else {//Select individual
                if (selectList.size >0){
                    if (selectList.size==1){//Only one is selected
                        findViewById<TextView>(R.id.tv_filter_account).text = payeeNameList[selectList[0]]
                    }else{
                        LogShow(this,"size=="+selectList.size.toString())
                        findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.ldPayeesPayers,selectList.size.toString())
                    }
                    // Names are resolved back to the first payee with that name, as for accounts.
                    for (s in selectList) {
                        val s1 = payeeNameList[s]
                        selectZpkList.add(payeeList.filter { a -> a.ZNAME == s1 }
                            .first().Z_PK)
                        LogShow(this,"数据"+s1+"|||"+selectList.size)
                    }
                }else{
                    findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.PayeePayer0)
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_filter_account).text = getString(R.string.PayeePayer0)
        }
    }


    //Click handlers
    private fun setOnClick() {
        // Checked before the group listener is attached, so no callback runs for it.
        findViewById<RadioButton>(R.id.rb_filter_csv).isChecked = true
        //startTime
        findViewById<LinearLayout>(R.id.llayout_filter_start).setOnClickListener {
            findViewById<LinearLayout>(R.id.llayout_filter_lv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llayout_filter_time).visibility = View.VISIBLE
            showTimePicker(0)
        }
        //endTime
        findViewById<LinearLayout>(R.id.llayout_filter_end).setOnClickListener {
            findViewById<LinearLayout>(R.id.llayout_filter_lv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llayout_filter_time).visibility = View.VISIBLE
            showTimePicker(1)
        }
        //setOption
        findViewById<LinearLayout>(R.id.llayout_filter_option).setOnClickListener {
            initListView(0)
            findViewById<LinearLayout>(R.id.llayout_filter_time).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llayout_filter_lv).visibility = View.VISIBLE
            findViewById<SwipeRecyclerView>(R.id.rv_filter_category).visibility=View.GONE
            findViewById<ListView>(R.id.lv_filter_option).visibility=View.VISIBLE
        }
        //Select accounts, categories or payees
        findViewById<LinearLayout>(R.id.llayout_filter_account).setOnClickListener {
            initListView(selectOption)
            findViewById<LinearLayout>(R.id.llayout_filter_time).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llayout_filter_lv).visibility = View.VISIBLE
            if (selectOption==2){//openCategoriesReport
                findViewById<ListView>(R.id.lv_filter_option).visibility=View.GONE
                findViewById<SwipeRecyclerView>(R.id.rv_filter_category).visibility=View.VISIBLE
            }else{
                findViewById<SwipeRecyclerView>(R.id.rv_filter_category).visibility=View.GONE
                findViewById<ListView>(R.id.lv_filter_option).visibility=View.VISIBLE
            }

        }

        //Select Start Time
        findViewById<TextView>(R.id.tv_filter_lpstart).setOnClickListener {
            showTimePicker(0)
        }
        //Select End Time
        findViewById<TextView>(R.id.tv_filter_lpend).setOnClickListener {
            showTimePicker(1)
        }
        //Hide the time picker
        findViewById<TextView>(R.id.tv_fliter_done).setOnClickListener {
            findViewById<LinearLayout>(R.id.llayout_filter_time).visibility = View.GONE
        }
        //Done
        findViewById<ImageView>(R.id.iv_filter_done).setOnClickListener {
            findViewById<LinearLayout>(R.id.llayout_filter_lv).visibility = View.GONE
        }

        //Data Format
        findViewById<RadioGroup>(R.id.rg_filter_format).setOnCheckedChangeListener { _, p1 ->
            findViewById<RadioButton>(R.id.rb_filter_csv).setTextColor(loadColor(this,R.color.titleColor))
            findViewById<RadioButton>(R.id.rb_filter_html).setTextColor(loadColor(this,R.color.titleColor))
            findViewById<RadioButton>(R.id.rb_filter_pdf).setTextColor(loadColor(this,R.color.titleColor))
            when (p1) {
                R.id.rb_filter_csv -> {
                    exportType = 0
                    findViewById<RadioButton>(R.id.rb_filter_csv).setTextColor(loadColor(this,R.color.colorWhite))
                }
                R.id.rb_filter_html -> {
                    exportType = 1
                    findViewById<RadioButton>(R.id.rb_filter_html).setTextColor(loadColor(this,R.color.colorWhite))
                }
                R.id.rb_filter_pdf -> {
                    exportType = 2
                    findViewById<RadioButton>(R.id.rb_filter_pdf).setTextColor(loadColor(this,R.color.colorWhite))
                }
            }
        }
        // Runs after the listener is attached, so it sets exportType to 2 and highlights PDF as
        // the default.
        findViewById<RadioButton>(R.id.rb_filter_pdf).isChecked = true
    }

    /**
     * Highlights the edited end of the range and moves the picker to it
     */
    fun showTimePicker(type: Int) {
        // Sets which end timeChange updates before the picker moves.
        timeType = type

        if (timeType == 0) {
            findViewById<TextView>(R.id.tv_filter_lpstart).setTextColor(loadColor(this,R.color.transferTextColor))
            findViewById<TextView>(R.id.tv_filter_lpend).setTextColor(Color.WHITE)
        } else {
            findViewById<TextView>(R.id.tv_filter_lpend).setTextColor(loadColor(this,R.color.transferTextColor))
            findViewById<TextView>(R.id.tv_filter_lpstart).setTextColor(Color.WHITE)
        }
        setTimePicker(type)
    }

    /**
     * Moves the date picker to the start or end time
     */
    fun setTimePicker(type: Int) {

        // Moves the picker without changing startTime or endTime.
        if (type == 0) {
            findViewById<DateLoopView>(R.id.dlpv_time).initLoopViewPosition(startTime)
        } else {
            findViewById<DateLoopView>(R.id.dlpv_time).initLoopViewPosition(endTime)
        }
    }

    /**
     * Dispatches on exportType: 0 mails a CSV, 1 writes the HTML file and opens its preview,
     * 2 creates a PDF and opens its preview.
     */
    private fun creatExprotData(){
        // The file name comes from both formatted dates; each format uses it, with ".csv" added
        // for the mail attachment.
        val outFileName = getString(
            R.string.TransactionsData, startTime.toYearDay(this)
            , endTime.toYearDay(this)
            )
        when (exportType) {
            0 -> {
                // getHtmlData is called with exportType 0 for CSV as well; the attachment path
                // expects the result in the app's files directory.
                filterViewModel.getHtmlData(
                    startTime,
                    endTime,
                    this,
                    optionType,
                    exportType,
                    selectZpkList,
                    outFileName
                )
                // Mails the file at that path; the chance is used later, when onActivityResult
                // sees request code 10086 after onStop.
                SmsUtils.sendAttachmentEmail(this, "/data/data/com.velrevio.checkbookwiz/files"+File.separator+outFileName+".csv", outFileName)
            }
            1 -> {
                filterViewModel.getHtmlData(startTime,
                    endTime,
                    this,
                    optionType,exportType,
                    selectZpkList,
                    outFileName
                    )
                val bundle = Bundle()
                bundle.putString("htmlName", outFileName)
                // HtmlPreViewActivity gets only the base name under "htmlName".
                startActivityIntent(HtmlPreViewActivity::class.java, bundle)
            }
            2 -> {
                // The PDF uses creatPdf, which takes no exportType, and opens PreViewActivity with
                // the name under "pdfName".
                filterViewModel.creatPdf(startTime,
                    endTime,
                    this,  optionType, selectZpkList, outFileName)

                val bundle = Bundle()
                bundle.putString("pdfName", outFileName)
                startActivityIntent(PreViewActivity::class.java, bundle)
            }
        }
    }

    override fun dialogPurchase() {
        val payUtil = this.payUtil
        // Buys the export product that initBasePayUtil put at index 0.
        payUtil.launchPurchase(skuList[0], this@ExportFilterActivity)
    }

    /**
     * stopFlag must be set, so a chance is used only when the activity went to the background
     * first, as when the mail app opens, and only once per stop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //After returning from the email, use up one export chance
        if (requestCode==10086&&stopFlag){
            stopFlag=false
                useExportChances()
        }
    }

    /**
     * Marks that the activity left the foreground, which onActivityResult needs before it uses an
     * export chance.
     */
    override fun onStop() {
        super.onStop()
        stopFlag=true
    }

    override fun initLayout() = R.layout.activity_exportfilter

    /**
     * Builds sticky headers that group categories by type. A new decoration is attached each time,
     * so the headers match the current flags.
     */
    fun initItemDecoration() {
        val groupListener: PowerGroupListener = object : PowerGroupListener {
            // Adjacent items with the same type share one header, so the list has one group per
            // type value.
            override fun getGroupName(position: Int): String {
                return categoryNameList[position].type.toString()
            }

            override fun getGroupView(position: Int): View {
                val view = LayoutInflater.from(this@ExportFilterActivity)
                    .inflate(R.layout.decoration_categoryfilter, null, false)
                val textView = view.findViewById<TextView>(R.id.tv_categoryfilter_name)
                val unfoldView = view.findViewById<ImageView>(R.id.iv_categoryfilter_fold)
                val checkView = view.findViewById<ImageView>(R.id.iv_categoryfilter_select)
                val item = categoryNameList[position]
                // Type 0 is labeled Expense; any other type is labeled Income.
                if (item.type ==0){
                    textView.text= getString(R.string.Expense)
                }else{
                    textView.text= getString(R.string.Incom)
                }

                if (item.visibleFlag){
                        unfoldView.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                }else{
                    unfoldView.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                }

                // The header check shows only when every category of that type is selected; one
                // cleared category hides it.
                var selectflag = true
                categoryNameList.forEach {
                    if (it.type == item.type) {
                        if (!it.selectFlag)
                            selectflag = false
                    }
                }
                if (selectflag) {
                    checkView.visibility=View.VISIBLE
                } else {
                    checkView.visibility=View.INVISIBLE
                }
                return view
            }
        }

        // Removes the old decoration first so headers are not drawn twice; any exception from the
        // removal is ignored.
        if (decoration != null){
            try {
                findViewById<SwipeRecyclerView>(R.id.rv_filter_category).removeItemDecoration(decoration!!)
            }catch (e:Exception){}
        }
        decoration =PowerfulStickyDecoration.Builder
            .init(groupListener)
            .setOnClickListener(object : OnGroupClickListener{
                // Handles taps on a header. The fold icon shows or hides all categories of that
                // type. A tap on the header toggles selection for the whole type. A fresh header
                // view is then redrawn at that position.
                override fun onClick(position: Int, viewId: Int) {
                            val view = LayoutInflater.from(this@ExportFilterActivity)
                                .inflate(R.layout.decoration_categoryfilter, null, false)
                            val textView = view.findViewById<TextView>(R.id.tv_categoryfilter_name)
                            val unfoldView = view.findViewById<ImageView>(R.id.iv_categoryfilter_fold)
                            val checkView = view.findViewById<ImageView>(R.id.iv_categoryfilter_select)
                            val item = categoryNameList[position]

                            var selectflag = true
                            var selectialFlag = true
                            when (viewId) {

                                // Every category of the type gets the same visibleFlag, so the
                                // group folds or unfolds as one.
                                R.id.iv_categoryfilter_fold -> {
                                    if (item.visibleFlag) {
                                        categoryNameList.forEach {
                                            if (it.type == item.type) {
                                                it.visibleFlag = false
                                            }
                                        }
                                    } else {
                                        categoryNameList.forEach {
                                            if (it.type == item.type) {
                                                it.visibleFlag = true
                                            }
                                        }
                                    }
                                }//fold
                                // If all categories of the type are selected, all are cleared;
                                // otherwise all are selected. With 3 Expense categories, 2 of them
                                // picked, all 3 become selected.
                                R.id.llayout_categoryfilter_root -> {
                                    categoryNameList.forEach {
                                        if (it.type == item.type) {
                                            if (!it.selectFlag)
                                                selectflag = false
                                        }
                                    }
                                    if (selectflag) {
                                        categoryNameList.forEach {
                                            if (it.type == item.type) {
                                                it.selectFlag = false
                                            }
                                        }
                                    } else {
                                        categoryNameList.forEach {
                                            if (it.type == item.type) {
                                                it.selectFlag = true
                                            }
                                        }
                                    }
                                    // Starts as the new group state; the loop below clears it if
                                    // any category of the type is still unselected.
                                    selectialFlag=!selectflag


                                }//checkbox

                            }
                            if (categoryNameList[position].type ==0){
                                textView.text= getString(R.string.Expense)
                            }else{
                                textView.text= getString(R.string.Incom)
                            }



                            if (categoryNameList[position].visibleFlag){
                                unfoldView.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                            }else{
                                unfoldView.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                            }

                            // This recheck also covers fold taps, where selectialFlag starts true
                            // and depends only on the current flags.
                            categoryNameList.forEach {
                                if (it.type == item.type) {
                                    if (!it.selectFlag)
                                        selectialFlag = false
                                }
                            }
                            // Both branches refresh the adapter and the label the same way and
                            // differ only in whether the check icon shows.
                            if (selectialFlag) {
                                categoryAdapter!!.setRvSelectList()
                                checkView.visibility=View.VISIBLE
                                setCategorySelectText()
                            } else {
                                categoryAdapter!!.setRvSelectList()
                                checkView.visibility=View.INVISIBLE
                                setCategorySelectText()
                            }


                            // Redraws the header at this position with the view built here, so its
                            // label and icons follow the changed flags.
                            decoration!!.notifyRedraw(
                                findViewById<SwipeRecyclerView>(R.id.rv_filter_category),
                                view,
                                position
                            )
                }
            })
            .setGroupHeight(DensityUtil.dip2px(this, 45f)).build()
        // Adds the new decoration; initItemDecoration removes it before the next one is built.
        findViewById<SwipeRecyclerView>(R.id.rv_filter_category).addItemDecoration(decoration!!)
    }

    override fun finish() {
        super.finish()
        // After the normal finish, the app's files directory is deleted, with any CSV, HTML or PDF
        // made here, so exports do not stay once the activity ends.
        FileUtils.deleteDirectory("/data/data/com.velrevio.checkbookwiz/files")
    }
}
