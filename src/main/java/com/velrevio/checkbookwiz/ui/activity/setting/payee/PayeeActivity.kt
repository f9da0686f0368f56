/*
 * Shows the payee list in first-letter groups with sticky headers and an alphabet side index.
 * Depending on adapterType, it either returns one chosen payee to the caller or lets the user add,
 * edit and delete payees. Each emission of the view model's payeeData refills the parallel lists
 * and rebuilds both the index ListView and the RecyclerView. Searching, deleting and returning
 * from AddPayeeActivity all start a new query, which the observer then redraws. The index row
 * height measured in onResume drives the drag-to-scroll mapping.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.payee

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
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
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.TopSmoothScroller
import com.velrevio.checkbookwiz.viewmodel.PayeeViewModel

import kotlinx.android.synthetic.main.activity_payee.*

import java.util.Collections

class PayeeActivity : CheckBookBaseActivity() {

    lateinit var payeeViewModel: PayeeViewModel
    /**
     * Distinct upper-cased first letters of the shown names, sorted in initListView; a position
     * here equals a row position in lv_payee_index.
     */
    var indexArrayList = ArrayList<String>()
    /**
     * Filled in the same order as payeeNameList, so an adapter position indexes both lists.
     */
    var zcbPayeeList = ArrayList<ZCB_PAYEE>()
    var payeeNameList = ArrayList<String>()
    lateinit var indexMapList: ArrayList<Map<String, Any>>
    var decoration: PowerfulStickyDecoration? = null
    /**
     * Pixel height of one index row, measured in onResume; while it is 0, any drag below the top
     * edge maps to the last letter.
     */
    var height = 0
    /**
     * 2 returns the tapped payee's Z_PK to the caller; 3 only changes the titles; every value
     * other than 2 opens the editor on tap.
     */
    var adapterType: Int = 2
    var searchText: String = ""

    lateinit var mScroller: TopSmoothScroller
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: CurrencyAdapter

    lateinit var indexAdapter: SimpleAdapter

    override fun initLayout(): Int {
        return R.layout.activity_payee
    }

    override fun initData() {
        // The launching intent must carry an extras bundle, otherwise this throws.
        adapterType = intent.extras!!.getInt("adapterType", 2)

        payeeViewModel = ViewModelProvider(this).get(PayeeViewModel::class.java)
        // Every emission replaces all three lists, so a search result fully replaces the full list
        // and positions refer to the filtered data.
        payeeViewModel.payeeData.observe(this, Observer {
            indexArrayList.clear()
            zcbPayeeList.clear()
            payeeNameList.clear()
            zcbPayeeList.addAll(it)
            for (payee in it) {
                // Each ZNAME must be non-null and non-empty, or this line throws.
                val flag = payee.ZNAME!!.substring(0, 1)
                // Upper-casing merges cases: "apple" and "Avon" both yield a single "A" entry.
                if (!indexArrayList.contains(flag.toUpperCase())) {
                    indexArrayList.add(flag.toUpperCase())
                }
                payeeNameList.add(payee.ZNAME!!)
            }
            initListView()
            initRecyclerView()
        })
        // The first query fills the screen through the observer above.
        payeeViewModel.queryPayeeData()
    }

    override fun initView() {
        setSoftInput(llayot_payee_root)
        initTitle()//标题栏
        initSearchView()
        initCustomDialog()
    }

    private fun initTitle() {
        // Only mode 3 gets the settings-style titles; every other mode reads as a selection
        // screen.
        if (adapterType == 3) {
            titletoolbar_tv.text = getString(R.string.PayeePayer)
            titleleft_tv.text = getString(R.string.Settings)
        } else {
            titletoolbar_tv.text = getString(R.string.SelectPayeePayer)
            titleleft_tv.text = getString(R.string.Back)
        }
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)

        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))
        titleleft_llayout.setOnClickListener {
            finish()
        }

        // Adding uses request code 1001 with editFlag false; onActivityResult reloads when the
        // editor answers 1002.
        titleright_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("editFlag", false)
            startActivityResult(AddPayeeActivity::class.java, 1001, bundle)
            doneIn()
        }
    }

    private fun initSearchView() {
        sv_payee_search.setIconifiedByDefault(false)
        setTextSize(sv_payee_search, getString(R.string.PayeePayerName), 15f)
        sv_payee_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke queries the view model. searchText keeps the current filter so a
                // delete can re-run the same query.
                payeeViewModel.querySearchPayeeData(newText!!)
                if (newText.isNotEmpty()) {
                    this@PayeeActivity.searchText = newText
                } else {
                    this@PayeeActivity.searchText = ""
                }
                return false
            }
        })
        // The cancel label is visible only while the search field has focus.
        sv_payee_search.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tv_payee_cancel.visibility = View.VISIBLE
            } else {
                tv_payee_cancel.visibility = View.GONE
            }
        }
        tv_payee_cancel.setOnClickListener {
            // Clearing the query fires onQueryTextChange with an empty string, which also resets
            // searchText.
            sv_payee_search.setQuery("", false)
            sv_payee_search.clearFocus()
        }
    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        customDialog.leftTv.setTextColor(resources.getColor(R.color.accountCardOffColor))
        customDialog.rightTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
    }

    private fun initListView() {
        indexMapList = ArrayList()
        // Natural String order, so index rows run alphabetically whatever order the names arrived
        // in.
        Collections.sort(indexArrayList)
        for (i in 0 until indexArrayList.size) {
            val map = HashMap<String, Any>()
            map["index"] = indexArrayList[i]
            indexMapList.add(map)
        }
        indexAdapter = SimpleAdapter(this, indexMapList, R.layout.index_layout, arrayOf("index"), intArrayOf(R.id.index_tv))
        lv_payee_index.adapter = indexAdapter
        lv_payee_index.setOnItemClickListener { parent, view, position, id ->
            scrollToPosition(position)
        }
        // Dragging maps the finger's y to a row: row i covers [height*i, height*(i+1)). With
        // height 40 and five letters, y=90 gives row 2 and y=170 (above 160) gives the last row.
        // Returning false leaves taps to the item click listener.
        lv_payee_index.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    //首先判断是否可以正常滚动然后再去滚动
                    val index = indexArrayList.size - 2
                    // Fewer than two letters gives a negative value, so dragging does nothing.
                    if (index >= 0) {
                        if (!(event.y > height * (indexArrayList.size - 1))) {
                            for (i in 0 until index + 1) {
                                if (event.y >= height * i && event.y < height * (i + 1)) {
                                    scrollToPosition(i);
                                    break;
                                }
                                if (i == index) {
                                    break;
                                }
                            }
                        } else {
                            scrollToPosition(indexArrayList.size - 1);
                        }

                    }
                }
                MotionEvent.ACTION_UP -> {
                }

            }
            false
        }
    }

    private fun initRecyclerView() {
        // A new adapter and layout manager are created on each emission, bound to the freshly
        // filled payeeNameList.
        adapter = CurrencyAdapter(this, payeeNameList, adapterType)
        linearLayoutManager = LinearLayoutManager(this)
        rv_payee.layoutManager = linearLayoutManager
        rv_payee.adapter = adapter
        initItemDecoration()
        adapter.addPayeeListener(object : CurrencyAdapter.PayeeListener {
            override fun onEditItem(position: Int) {
                // Picker mode returns the tapped payee's Z_PK with result code 1002 and closes.
                if (adapterType == 2) {
                    val intent = Intent()

                    intent.putExtra("zpk", zcbPayeeList[position].Z_PK)
                    setResult(1002, intent)
                    finish()
                } else {
                    val bundle = Bundle()
                    bundle.putInt("zpk", zcbPayeeList[position].Z_PK)
                    bundle.putBoolean("editFlag", true)
                    startActivityResult(AddPayeeActivity::class.java, 1001, bundle)
                    // The search is cleared 200 ms after launching the editor, submitting the
                    // empty query.
                    mHandler.postDelayed(
                        object : Runnable {
                            override fun run() {
                                sv_payee_search.setQuery("", true)
                            }
                        }, 200
                    )
                }
            }

            // The confirm listener reads zcbPayeeList at click time, so it deletes whatever payee
            // sits at that position when confirmed.
            override fun onDeleteItem(position: Int) {
                customDialog.titleTv.visibility = View.GONE
                customDialog.leftTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val payee = zcbPayeeList[position]
                        payeeViewModel.deletePayee(payee.Z_PK)
                        // Re-running the current search keeps the list filtered after the delete.
                        if (!searchText.isBlank()) {
                            payeeViewModel.querySearchPayeeData(searchText)
                        } else {
                            payeeViewModel.queryPayeeData()
                        }
                        customDialog.disMiss()
                    }

                })
                showCustomDialog("", getString(R.string.DeletethispayerpayeewillalsodeletealltransactionsunderthispayerpayeeAreyousuretoproceed), getString(R.string.Delete), getString(R.string.Cancel))
            }
        })

        // Highlights the payee whose Z_PK matches the passed zpk. getInt gives 0 when the key is
        // absent, and when nothing matches, nothing is selected.
        if (adapterType == 2) {
            val intent = intent
            val zpk = intent.extras!!.getInt("zpk")
            val pays: List<ZCB_PAYEE> = zcbPayeeList.filter { payee -> payee.Z_PK == zpk }
            if (pays.size > 0) {
                adapter.setSelect(pays.first().ZNAME!!)
            }
        }
    }

    private fun initItemDecoration() {
        // initRecyclerView runs on every emission, so the old decoration is removed to keep
        // headers from stacking.
        if (decoration != null) {
            rv_payee.removeItemDecoration(decoration!!)
        }
        decoration = PowerfulStickyDecoration.Builder.init(object : PowerGroupListener {
            override fun getGroupName(position: Int): String {
                //获取组名，用于判断是否是同一组
                return payeeNameList[position].substring(0, 1).toUpperCase()
            }

            override fun getGroupView(position: Int): View {
                //获取自定定义的组View
                val view = LayoutInflater.from(this@PayeeActivity)
                    .inflate(R.layout.decoration_currency, null, false)
                val tvGroup = view.findViewById<TextView>(R.id.tv_currency_decoration)
                tvGroup.text = payeeNameList[position].substring(0, 1).toUpperCase()
                return view
            }
        }).setGroupHeight(DensityUtil.dip2px(this, 40f)).build()
        rv_payee.addItemDecoration(decoration!!)
    }

    /**
     * 根据索引跳转联系人
     */
    private fun scrollToPosition(position: Int) {
        try {
            // Finds the first payee whose initial equals the tapped letter. A missing match
            // (first() throws) or a bad position is swallowed, and no scroll happens.
            val pays = zcbPayeeList.filter {
                val flag = it.ZNAME!!.substring(0, 1)
                flag.toUpperCase() == indexArrayList[position]
            }
            val payee = pays.first()
            val index = zcbPayeeList.indexOf(payee)
            // A fresh scroller is needed per scroll because its target position is set before each
            // start.
            mScroller = TopSmoothScroller(this)
            mScroller.targetPosition = index
            linearLayoutManager.startSmoothScroll(mScroller)
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Throws while indexAdapter is not yet initialized or has no rows; the exception is
            // swallowed and height keeps its previous value.
            val height = getViewHeight(
                indexAdapter,
                lv_payee_index
            )

            this.height = height
        } catch (e: Exception) {
        }
    }

    /**
     * 测量索引View的高度
     */
    fun getViewHeight(
        adapter: SimpleAdapter,
        listView: ListView
    ): Int {
        var view: View? = null
        // Only row 0 is measured, on the assumption that all index rows share its height.
        view = adapter.getView(0, view, listView)
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so measuredHeight is the row's
        // natural height.
        view.measure(0, 0)
        return view.measuredHeight
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 comes from the add and edit launches, and 1002 is the answer that triggers a
        // reload.
        if (requestCode == 1001) {
            if (resultCode == 1002) {
                payeeViewModel.queryPayeeData()
            }
        }
    }

    override fun windowChange() {
        super.windowChange()
        // When the soft keyboard is hidden, focus is dropped, which also hides the cancel label
        // through the focus listener.
        if (!SystemUtil.isSoftShowing(this)) {
            sv_payee_search.clearFocus()
        }
    }
}
