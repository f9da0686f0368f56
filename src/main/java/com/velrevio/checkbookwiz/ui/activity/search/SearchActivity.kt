/*
 * Searches transactions by text within a date range, shows cleared and uncleared income and
 * expense totals, and lists the results under sticky headers, one per monthly period, that can be
 * folded. Typing, the Done button, toggling cleared, deleting and returning from the editor all
 * call searchViewModel.querySearchData with searchText, startDate and endDate. The getSearchData
 * observer then refills zcbTransactionList and zcbCategoryList in place, and updateRecyclerView
 * refreshes the adapter and rebuilds the header decoration. The adapter, swipe menu and header
 * listener all index the same zcbTransactionList by position, so that list is never replaced, only
 * cleared and refilled. Dates picked on the wheel are clamped so that startDate never passes
 * endDate.
 */
package com.velrevio.checkbookwiz.ui.activity.search

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CalendarTransactionAdapter
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.setTextSize
import com.velrevio.checkbookwiz.base.toEndTime
import com.velrevio.checkbookwiz.base.toMonthEnd
import com.velrevio.checkbookwiz.base.toMonthStart
import com.velrevio.checkbookwiz.base.toStartTime
import com.velrevio.checkbookwiz.base.toTestTime
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_TRANSACTION
import com.velrevio.checkbookwiz.ui.activity.addentry.AddTransactionActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DateLoopView
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil
import com.velrevio.checkbookwiz.viewmodel.SearchViewModel
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import com.velrevio.checkbookwiz.constant.Constants

class SearchActivity : CheckBookBaseActivity() {

    /**
     * Set before AddTransactionActivity is opened for an edit or a copy; onResume clears it and
     * re-runs the current query so the list shows the saved change.
     */
    var updateFlag = false

    lateinit var searchViewModel: SearchViewModel

    /**
     * The same instance is handed to the adapter, so it is refilled in place on every search
     * result.
     */
    var zcbCategoryList = arrayListOf<ZCB_CATEGORY>()

    /**
     * Indexed by position in the swipe menu creator, the header listener, copy and delete; it must
     * be mutated in place because the adapter keeps this reference.
     */
    var zcbTransactionList = arrayListOf<ZCB_TRANSACTION>()


    /**
     * Epoch millis; initDateView replaces both bounds with a half-year range before any query.
     */
    var startDate = System.currentTimeMillis()

    var endDate = System.currentTimeMillis()

    /**
     * Scratch calendar used only by initDateView; getDecorationText builds its own.
     */
    var calendar = Calendar.getInstance()

    /**
     * Replaced in initData by the pattern from DateFormatUtils; it formats both the range labels
     * and the group titles.
     */
    var dateFormat = SimpleDateFormat("yyyy/M/d")

    /**
     * Chooses which bound the date wheel edits: true for the start, false for the end.
     */
    var startFlag = true

    lateinit var adapter: CalendarTransactionAdapter

    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise every
     * data refresh would stack another header layer.
     */
    var decoration: PowerfulStickyDecoration? = null

    var moneyUnit = "$"

    /**
     * Titles of folded groups; the list outlives decoration rebuilds, so a fold icon stays correct
     * after a re-query.
     */
    var goneRecurringList = arrayListOf<String>()

    /**
     * Day of the month on which a period begins; 1 gives plain calendar months.
     */
    var monthStartDate = 1

    /**
     * Last query text, reused whenever the dates change, a row is toggled or deleted, or the
     * screen resumes.
     */
    var searchText = ""

    override fun initLayout(): Int {
        return R.layout.activity_search
    }

    private fun <T : View> find(id: Int): T = findViewById(id)

    override fun initView() {
        setSoftInput(find(R.id.llayout_search_root))

        initAdUtils(find(R.id.flayout_ad))

        setOnclick()

        initSearchView()

        initDateView()

        initRecyclerView()
    }

    override fun initData() {
        initImgList()

        dateFormat = DateFormatUtils.getDayItemsimpleDateFormat(this)

        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)

        // Read once, so a period start changed elsewhere shows here only when the screen is
        // recreated.
        monthStartDate = searchViewModel.getZcbSetting().ZMONTHSTARTDATE

        moneyUnit = searchViewModel.settingMoneyUnit

        // Both lists are cleared and refilled before the adapter is notified, so positions never
        // point past the new data.
        searchViewModel.getSearchData().observe(this, Observer<ArrayList<ZCB_TRANSACTION>> {
            zcbTransactionList.clear()

            zcbTransactionList.addAll(it)

            zcbCategoryList.clear()

            zcbCategoryList.addAll(searchViewModel.getCategoryList())

            if (searchViewModel.showClearTipFlag) {
                find<TextView>(R.id.tv_search_showcleared).visibility = View.VISIBLE
            } else {
                find<TextView>(R.id.tv_search_showcleared).visibility = View.GONE
            }

            updateRecyclerView()
        })

        // The four totals arrive in a fixed order: cleared income, uncleared income, cleared
        // expense, uncleared expense.
        searchViewModel.totalListData.observe(this) {
            find<TextView>(R.id.tv_search_clearincome).text = getMoneyNumSize(it[0], moneyUnit)

            find<TextView>(R.id.tv_search_unclearincome).text = getMoneyNumSize(it[1], moneyUnit)

            find<TextView>(R.id.tv_search_clearexpense).text = getMoneyNumSize(it[2], moneyUnit)

            find<TextView>(R.id.tv_search_unclearexpense).text = getMoneyNumSize(it[3], moneyUnit)
        }
    }

    private fun setOnclick() {
        find<ImageView>(R.id.iv_search_home).setOnClickListener {
            finish()
        }

        // The start label and the "from" label both edit the start bound; the end and "to" labels
        // below edit the end bound.
        find<TextView>(R.id.tv_search_start).setOnClickListener {
            startFlag = true

            showDateLoopView()
        }

        find<TextView>(R.id.tv_search_end).setOnClickListener {
            startFlag = false

            showDateLoopView()
        }

        // Moving the wheel only updates the labels and dates; the search runs again only here,
        // when the picker panel is closed.
        find<TextView>(R.id.tv_search_done).setOnClickListener {
            find<ConstraintLayout>(R.id.clayout_search_total).visibility = View.VISIBLE

            find<LinearLayout>(R.id.llayout_search_date).visibility = View.GONE

            find<TextView>(R.id.tv_search_start).setTextColor(Color.WHITE)

            find<TextView>(R.id.tv_search_end).setTextColor(Color.WHITE)

            searchViewModel.querySearchData(searchText, startDate, endDate)
        }

        find<TextView>(R.id.tv_search_from).setOnClickListener {
            startFlag = true

            showDateLoopView()
        }

        find<TextView>(R.id.tv_search_to).setOnClickListener {
            startFlag = false

            showDateLoopView()
        }
    }

    private fun initSearchView() {
        // Reaches into SearchView's inner text field by its support library id so its text, hint
        // and cursor can be styled.
        val mSearchViewEdit = find<SearchView>(R.id.sv_search_search).findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)

        mSearchViewEdit.setTextColor(Color.WHITE)

        mSearchViewEdit.setHintTextColor(Color.parseColor("#C6C6C6"))

        // setTextCursorDrawable exists only from API 29, so older devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSearchViewEdit.setTextCursorDrawable(getDrawable(R.drawable.shape_searchcursor))
        }

        setTextSize(find(R.id.sv_search_search), getString(R.string.payeecategoryamtacctChecktypenote), 15f)

        find<SearchView>(R.id.sv_search_search).setIconifiedByDefault(false)

        // Both submitting and each keystroke re-run the query; null or empty text searches with
        // "", and searchText follows so later re-queries reuse it. Returning false leaves
        // SearchView's default handling in place.
        find<SearchView>(R.id.sv_search_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null && query.isNotEmpty()) {
                    searchViewModel.querySearchData(query, startDate, endDate)

                    searchText = query
                } else {
                    searchViewModel.querySearchData("", startDate, endDate)

                    searchText = ""
                }

                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null && newText.isNotEmpty()) {
                    searchViewModel.querySearchData(newText, startDate, endDate)

                    searchText = newText
                } else {
                    searchViewModel.querySearchData("", startDate, endDate)

                    searchText = ""
                }

                return false
            }

        })

        // The cancel button is shown only while the search field has focus.
        find<SearchView>(R.id.sv_search_search).setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                find<TextView>(R.id.tv_search_cancel).visibility = View.VISIBLE
            } else {
                find<TextView>(R.id.tv_search_cancel).visibility = View.GONE
            }
        }

        find<TextView>(R.id.tv_search_cancel).setOnClickListener {
            find<SearchView>(R.id.sv_search_search).setQuery("", false)

            find<SearchView>(R.id.sv_search_search).clearFocus()
        }
    }

    private fun initDateView() {
        // Setting the day to 1 first keeps the later MONTH changes from rolling over; on the 31st,
        // setting June would otherwise land in July.
        calendar.timeInMillis = startDate

        calendar.set(Calendar.DAY_OF_MONTH, 1)

        // Months are zero-based, so 0 to 5 pick January to June. For example, in August (MONTH 7)
        // the range runs from the start of July to the end of December of the same year.
        if (calendar.get(Calendar.MONTH) < 6) {
            calendar.set(Calendar.MONTH, 0)

            startDate = calendar.timeInMillis.toMonthStart()

            calendar.set(Calendar.MONTH, 5)

            endDate = calendar.timeInMillis.toMonthEnd()
        } else {
            calendar.set(Calendar.MONTH, 6)

            startDate = calendar.timeInMillis.toMonthStart()

            calendar.set(Calendar.MONTH, 11)

            endDate = calendar.timeInMillis.toMonthEnd()
        }

        find<TextView>(R.id.tv_search_start).text = dateFormat.format(startDate)

        find<TextView>(R.id.tv_search_end).text = dateFormat.format(endDate)

        find<DateLoopView>(R.id.dlpv_search_date).initLoopView(SystemUtil.getSystemLanguageLocale(), "年")

        find<DateLoopView>(R.id.dlpv_search_date).initLoopViewPosition(startDate)


        // The wheel reports a raw time, which is snapped to the start or end of its day and
        // clamped. Picking a start after endDate sets the start to the beginning of endDate's day
        // and moves the wheel back; picking an end before startDate does the reverse.
        find<DateLoopView>(R.id.dlpv_search_date).setTimeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                LogShow(this, "当前时间${dateTime.toTestTime()}||||$startFlag")

                if (startFlag) {
                    if (dateTime > endDate) {
                        startDate = endDate.toStartTime()

                        find<DateLoopView>(R.id.dlpv_search_date).initLoopViewPosition(startDate)
                    } else {
                        startDate = dateTime.toStartTime()
                    }

                    find<TextView>(R.id.tv_search_start).text = dateFormat.format(startDate)

                } else {
                    if (dateTime < startDate) {
                        endDate = startDate.toEndTime()

                        find<DateLoopView>(R.id.dlpv_search_date).initLoopViewPosition(endDate)
                    } else {
                        endDate = dateTime.toEndTime()
                    }

                    find<TextView>(R.id.tv_search_end).text = dateFormat.format(endDate)

                }
            }

        })
    }

    private fun initRecyclerView() {
        // Ad rows (adFlag) get no swipe menu; every other row gets copy, then delete, each one
        // fifth of the screen width wide.
        find<SwipeRecyclerView>(R.id.srv_search_transaction).setSwipeMenuCreator { leftMenu, rightMenu, position ->
            val zcbTransaction = zcbTransactionList[position]

            if (!zcbTransaction.adFlag) {
                // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
                // 2. 指定具体的高，比如80;
                // 3. WRAP_CONTENT，自身高度，不推荐;

                val copyItem = SwipeMenuItem(this).apply {

                    setBackgroundColor(Color.parseColor("#43E462"))

                    setImage(getDrawable(R.drawable.cell_btn_copy_ios11))

                    setWidth((DensityUtil.getDisplayMetricsWidth(this@SearchActivity) * 0.2).toInt())

                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }

                // Copy is added first, so it has menu position 0, which the click listener below
                // depends on.
                rightMenu.addMenuItem(copyItem) // 添加菜单到右侧。

                val deleteItem = SwipeMenuItem(this).apply {
                    setImage(getDrawable(R.drawable.cell_btn_delete_ios11))

                    setBackgroundColor(Color.RED)

                    setWidth((DensityUtil.getDisplayMetricsWidth(this@SearchActivity) * 0.2).toInt())

                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                }

                rightMenu.addMenuItem(deleteItem)
            }
        }

        // The adapter receives the live lists and the image lists prepared by initImgList in
        // initData.
        adapter = CalendarTransactionAdapter(this, zcbTransactionList, null, 2, imgArrayList, imgNameList, zcbCategoryList)

        adapter.addListener(object : CalendarTransactionAdapter.TransactionListener {
            // Opens the editor with activityType 2 and the row key; updateFlag makes onResume
            // reload the results afterwards.
            override fun transactionItemClick(zpk: Int) {
                updateFlag = true

                val bundle = Bundle()

                bundle.putInt("activityType", 2)

                bundle.putInt("zpk", zpk)

                startActivityIntent(AddTransactionActivity::class.java, bundle)
            }

            // Flips ZISCLEARED between 0 and 1 (any non-zero value becomes 0), saves it and
            // re-queries so the totals and the cleared tip update. The key must be in
            // zcbTransactionList, since first() throws when nothing matches.
            override fun clearIvClick(zpk: Int) {
                val transaction = zcbTransactionList.filter {
                    it.Z_PK == zpk
                }

                val zcbTransaction = transaction.first()

                zcbTransaction.ZISCLEARED = if (zcbTransaction.ZISCLEARED == 0) 1 else 0

                searchViewModel.updateZcbTransaction(zcbTransaction)

                searchViewModel.querySearchData(searchText, startDate, endDate)
            }

        })

        // adapterPosition is used directly as an index into zcbTransactionList.
        find<SwipeRecyclerView>(R.id.srv_search_transaction).setOnItemMenuClickListener { menuBridge, adapterPosition ->
            // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            menuBridge.closeMenu()

            // Position 0 is the copy item added first in the menu creator; every other position
            // deletes.
            if (menuBridge.position == 0) {
                copyTransaction(adapterPosition) //复制
            } else {
                deleteTransaction(adapterPosition) //删除
            }
        }

        // Inside apply, the name adapter means the RecyclerView's property, so the activity's
        // adapter is named explicitly.
        find<SwipeRecyclerView>(R.id.srv_search_transaction).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)

            adapter = this@SearchActivity.adapter
        }
    }

    /**
     * The decoration is rebuilt on every result so its listener reads the refreshed list.
     */
    private fun updateRecyclerView() {
        adapter.notifyDataSetChanged()

        initItemDecoration()
    }

    private fun initItemDecoration() {
        // The title returned for each row from getDecorationText decides which header that row
        // falls under; the view is drawn with a fold or unfold icon according to
        // goneRecurringList.
        var grauplistener = object : PowerGroupListener {
            override fun getGroupName(position: Int): String {
                val transaction = zcbTransactionList[position]

                return getDecorationText(transaction)
            }

            override fun getGroupView(position: Int): View {
                @SuppressLint("InflateParams") val iv = LayoutInflater.from(this@SearchActivity).inflate(R.layout.decoration_recurring, null, false)

                val tv = iv.findViewById<TextView>(R.id.tv_recurringitem_name)

                val ivExtend = iv.findViewById<ImageView>(R.id.iv_recurringitem_fold)

                val transaction = zcbTransactionList[position]

                //call your method to get the title for the group that this position is in

                val title = getDecorationText(transaction)

                tv.text = title

                if (goneRecurringList.contains(title)) {
                    ivExtend.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                } else {
                    ivExtend.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                }

                return iv

            }

        }

        // Removes the previous decoration so only one set of headers is drawn.
        if (decoration != null) {
            find<SwipeRecyclerView>(R.id.srv_search_transaction).removeItemDecoration(decoration!!)
        }

        decoration = PowerfulStickyDecoration.Builder.init(grauplistener)
                .setOnClickListener(object : OnGroupClickListener {
                    // Clicking a header toggles its title in goneRecurringList and sets goneFlag
                    // on every transaction with the same period title. A fresh header view with
                    // the new icon is passed to notifyRedraw, then the adapter is notified so the
                    // rows rebind with their new flags.
                    override fun onClick(position: Int, id: Int) {
                        //callback when click the group

                        //刷新
                        @SuppressLint("InflateParams") val iv = LayoutInflater.from(this@SearchActivity).inflate(R.layout.decoration_recurring, null, false)

                        val tv = iv.findViewById<TextView>(R.id.tv_recurringitem_name)

                        val ivExtend = iv.findViewById<ImageView>(R.id.iv_recurringitem_fold)

                        val transaction = zcbTransactionList[position]

                        //call your method to get the title for the group that this position is in

                        val title = getDecorationText(transaction)

                        tv.text = title

                        if (!goneRecurringList.contains(title)) {
                            goneRecurringList.add(title)

                            ivExtend.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))

                            val zcbTransactionlist = zcbTransactionList.filter {
                                val decoTitle = getDecorationText(it)

                                decoTitle == title
                            }

                            zcbTransactionlist.forEach {
                                it.goneFlag = true
                            }
                        } else {
                            goneRecurringList.remove(title)

                            ivExtend.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))

                            val zcbTransactionlist = zcbTransactionList.filter {
                                val decoTitle = getDecorationText(it)

                                decoTitle == title
                            }

                            zcbTransactionlist.forEach {
                                it.goneFlag = false
                            }
                        }

                        decoration!!.notifyRedraw(find(R.id.srv_search_transaction), iv, position)

                        adapter.notifyDataSetChanged()
                    }
                })
                .setGroupHeight(DensityUtil.dip2px(this, 41f))
                .setGroupBackground(Color.parseColor("#EAEAEA"))
                .build()

        find<SwipeRecyclerView>(R.id.srv_search_transaction).addItemDecoration(decoration!!)
    }

    /**
     * 获取交易所属月份周期的分组标题
     */
    fun getDecorationText(zcbTransaction: ZCB_TRANSACTION): String {
        // Shifts the calendar month of the transaction forward by monthStartDate minus 1 days.
        // Taking Constants.DAYTIME as one day, with monthStartDate 15 and a transaction on 20
        // March, the range is 15 March to 14 April, which contains it.
        val monthStartlong = zcbTransaction.ZDATE.iosToJavaTime().toMonthStart() + (monthStartDate - 1) * Constants.DAYTIME

        val monthEndlong = zcbTransaction.ZDATE.iosToJavaTime().toMonthEnd() + (monthStartDate - 1) * Constants.DAYTIME

        var showStartDate = monthStartlong

        var showEndDate = monthEndlong

        // A date before the shifted start belongs to the previous period. With the same setting, 5
        // March falls before 15 March, so the end becomes 14 March and the start moves back one
        // month to 15 February.
        if (zcbTransaction.ZDATE.iosToJavaTime() in showStartDate..showEndDate) {
            return dateFormat.format(showStartDate) + " - " + dateFormat.format(showEndDate)
        } else {
            var calendar = Calendar.getInstance()

            if (zcbTransaction.ZDATE.iosToJavaTime() < showStartDate) {
                showEndDate = showStartDate - Constants.DAYTIME

                calendar.timeInMillis = showStartDate

                // Calendar is lenient, so setting MONTH to -1 in January wraps to December of the
                // previous year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1)

                showStartDate = calendar.timeInMillis
            } else if (zcbTransaction.ZDATE.iosToJavaTime() > showEndDate) {
                showStartDate = showEndDate

                calendar.timeInMillis = showEndDate

                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1)

                showEndDate = calendar.timeInMillis
            }

            return dateFormat.format(showStartDate) + " - " + dateFormat.format(showEndDate)
        }
    }

    private fun showDateLoopView() {
        // The keyboard is hidden first, and the panel switch is posted 50 ms later on mHandler.
        KeyboardUtil.hideInput(find(R.id.llayout_search_root), this)

        mHandler.postDelayed({
            find<ConstraintLayout>(R.id.clayout_search_total).visibility = View.GONE

            find<LinearLayout>(R.id.llayout_search_date).visibility = View.VISIBLE

            // All four labels are set to the highlight colour, then the pair for the bound not
            // being edited is set back to white, so only the edited pair stays highlighted and the
            // wheel jumps to that bound.
            find<TextView>(R.id.tv_search_from).setTextColor(loadColor(this@SearchActivity, R.color.transferTextColor))

            find<TextView>(R.id.tv_search_to).setTextColor(loadColor(this@SearchActivity, R.color.transferTextColor))

            find<TextView>(R.id.tv_search_start).setTextColor(loadColor(this@SearchActivity, R.color.transferTextColor))

            find<TextView>(R.id.tv_search_end).setTextColor(loadColor(this@SearchActivity, R.color.transferTextColor))

            if (startFlag) {
                find<DateLoopView>(R.id.dlpv_search_date).initLoopViewPosition(startDate)

                find<TextView>(R.id.tv_search_to).setTextColor(Color.WHITE)

                find<TextView>(R.id.tv_search_end).setTextColor(Color.WHITE)
            } else {
                find<DateLoopView>(R.id.dlpv_search_date).initLoopViewPosition(endDate)

                find<TextView>(R.id.tv_search_from).setTextColor(Color.WHITE)

                find<TextView>(R.id.tv_search_start).setTextColor(Color.WHITE)
            }

        }, 50)
    }

    /**
     * While the soft keyboard is up, both the totals and the picker panel are hidden, leaving room
     * for the results. Once the keyboard closes, the search loses focus, which hides cancel
     * through the focus listener, and the totals come back unless the picker is open.
     */
    override fun windowChange() {
        super.windowChange()

        if (SystemUtil.isSoftShowing(this)) {
            find<ConstraintLayout>(R.id.clayout_search_total).visibility = View.GONE

            find<LinearLayout>(R.id.llayout_search_date).visibility = View.GONE

            find<TextView>(R.id.tv_search_start).setTextColor(Color.WHITE)

            find<TextView>(R.id.tv_search_end).setTextColor(Color.WHITE)

        } else {
            find<SearchView>(R.id.sv_search_search).clearFocus()

            if (find<LinearLayout>(R.id.llayout_search_date).visibility == View.GONE) {
                find<ConstraintLayout>(R.id.clayout_search_total).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the editor in the same mode as a row tap, with copyFlag added.
     */
    private fun copyTransaction(adapterPosition: Int) {
        updateFlag = true

        val bundle = Bundle()

        bundle.putInt("activityType", 2)

        bundle.putInt("zpk", zcbTransactionList[adapterPosition].Z_PK)

        bundle.putBoolean("copyFlag", true)

        startActivityIntent(AddTransactionActivity::class.java, bundle)
    }

    private fun deleteTransaction(adapterPosition: Int) {
        val zcbTransaction = zcbTransactionList[adapterPosition]

        // A transaction with a ZATTRIBUTE has a stored image named from it with a ".p" suffix,
        // which is deleted along with the row.
        if (zcbTransaction.ZATTRIBUTE != null) {
            imgUtils.deleteBitmap("${zcbTransaction.ZATTRIBUTE}.p")
        }

        // The row is not removed from the list here; the re-query refills it through the observer.
        searchViewModel.deleteZcbTransaction(zcbTransaction.Z_PK)

        searchViewModel.querySearchData(searchText, startDate, endDate)
    }

    override fun onResume() {
        super.onResume()

        // Resetting the flag first means only one reload runs per return from the editor.
        if (updateFlag) {
            updateFlag = false

            searchViewModel.querySearchData(searchText, startDate, endDate)
        }
    }
}
