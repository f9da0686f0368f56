/*
 * Shows the recurring income and expense entries, grouped under sticky headers by recurrence
 * period, with headers that collapse their group, swipe-to-delete rows and buttons that open
 * AddRecurringActivity to add or edit an entry. Data comes from the RecurringViewModel LiveData.
 * The observer copies each result into recurringList and categoryList, re-applies the collapsed
 * state from goneRecurringList and then refreshes the adapter and rebuilds the header decoration.
 * The adapter holds the same list objects, so they are cleared and refilled in place rather than
 * replaced. onResume asks for a new query only while updateFlag is set, and every route that
 * leaves for an edit screen sets it again.
 */
package com.velrevio.checkbookwiz.ui.activity.recurring

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.RecurringAdapter
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.RecurringClickListener
import com.velrevio.checkbookwiz.base.iosToJavaTime
import com.velrevio.checkbookwiz.base.toTestTime
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_RECURRING
import com.velrevio.checkbookwiz.ui.activity.accounts.AddAccountActivity
import com.velrevio.checkbookwiz.utils.DensityUtil
import com.velrevio.checkbookwiz.viewmodel.RecurringViewModel
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

//循环支出与收入
class RecurringActivity : CheckBookBaseActivity() {

    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise the
     * headers would be drawn once per rebuild.
     */
    var decoration: PowerfulStickyDecoration? = null

    lateinit var recurringViewModel: RecurringViewModel

    /**
     * Passed by reference to RecurringAdapter in initRecyclerView, so it is only cleared and
     * refilled, never reassigned.
     */
    var recurringList = ArrayList<ZCB_RECURRING>()
    var categoryList = ArrayList<ZCB_CATEGORY>()

    /**
     * Indexed directly by a ZRECURRING value, so its order must match the period codes: for
     * example, code 5 gives Monthly and code 9 gives Yearly.
     */
    lateinit var recurringnNameList: ArrayList<String>//[Daily,...]

    lateinit var adapter: RecurringAdapter

    /**
     * Starts true so the first onResume runs a query. The add and edit handlers set it true again,
     * so returning from AddRecurringActivity reloads the list once.
     */
    var updateFlag = true //在onResume中使用，只需要onResume执行一次搜索

    /**
     * Holds the ZRECURRING codes of collapsed groups. It lives outside the loaded data, so
     * collapsed groups stay collapsed after a reload.
     */
    var goneRecurringList = ArrayList<Int>() //存放分组的周期数组[1,2]

    override fun initLayout(): Int {

        return R.layout.activity_recurring
    }

    override fun initData() {
        recurringViewModel = ViewModelProvider(this).get(RecurringViewModel::class.java)

        recurringViewModel.getRecurringData().observe(this, Observer {
            recurringList.clear()
            recurringList.addAll(it)
            categoryList.clear()
            categoryList.addAll(recurringViewModel.categoryList)

            // An empty result shows the no-data message, which tells the user to add an entry with
            // the button.
            if (recurringList.size > 0) {
                findViewById<TextView>(R.id.tv_recurring_nodata).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_recurring_nodata).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_recurring_nodata).text =
                    getString(R.string.NoRecurring) + "\n" + getString(R.string.addonewiththebutton)
            }
            // Newly loaded items get goneFlag again for every period the user collapsed. For
            // example, if goneRecurringList is [1], every Weekly item is marked hidden.
            val goneList = recurringList.filter {
                goneRecurringList.contains(it.ZRECURRING!!)
            }

            goneList.forEach {
                it.goneFlag = true
            }

            recurringList.forEach {
                LogShow(this, "时间" + (iosToJavaTime(it.ZSTARTDATE).toTestTime() + "|||" + it.ZRECURRINGMONEY))
            }

            updateRecyclerView()
        })

        imgNameList = resources.getStringArray(R.array.categoryIconNameArray).toList() as ArrayList<String>
        // Resource ids are read by index. An entry that is not a resource gives 0, the default
        // passed to getResourceId.
        val ta = resources.obtainTypedArray(R.array.categoryIconIdArray)
        val len = ta.length()
        imgArrayList = ArrayList()
        for (i in 0 until len) {
            imgArrayList.add(ta.getResourceId(i, 0))
        }

        // Order follows the period codes 0 to 9. getGroupName and getGroupView look up this list,
        // so it must be filled before the first data arrives.
        recurringnNameList = arrayListOf(
            getString(R.string.Daily),//循环周期
            getString(R.string.Weekly),
            getString(R.string.Every2Weeks),
            getString(R.string.Every4Weeks),
            getString(R.string.Semimonthly),
            getString(R.string.Monthly),
            getString(R.string.Every2Months),
            getString(R.string.Every3Months),
            getString(R.string.Every6Months),
            getString(R.string.Yearly)
        )
    }

    override fun initView() {
        initTitle()
        initAdUtils(findViewById<FrameLayout>(R.id.flayout_ad))
        initRecyclerView()
    }

    //设置标题栏
    private fun initTitle() {
        //设置标题
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.Recurring)
        //标题左侧图标
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_home2x))

        findViewById<ImageView>(R.id.titleright_iv)
                .setImageDrawable(getDrawable(R.drawable.nav_btn_add2x)) //添加按钮
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {//返回
            finish()
        }
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener(object : View.OnClickListener {//添加
            override fun onClick(v: View?) {
                // An entry can only be added once an account exists. Otherwise the error dialog's
                // confirm button closes it and opens AddAccountActivity.
                if (recurringViewModel.getAccountSize() > 0) {
                    updateFlag = true
                    val bundle = Bundle()
                    // activityType 3 tells AddRecurringActivity to create a new entry. The edit
                    // path below sends 4 together with the primary key.
                    bundle.putInt("activityType", 3) //添加循环支出类型
                    startActivityIntent(AddRecurringActivity::class.java, bundle)
                    overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first);
                } else {
                    showErrorDialog(getString(R.string.Youneedtoaddanaccountfirst))
                    errorDialog.enterTv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            errorDialog.disMiss()
                            startActivityIntent(AddAccountActivity::class.java)
                            doneIn()
                        }
                    })
                }

            }
        })
    }

    //初始化列表
    private fun initRecyclerView() {
        // The image lists are read here, so initData must already have filled imgArrayList and
        // imgNameList.
        adapter = RecurringAdapter(
                this@RecurringActivity,
                recurringList,
                imgArrayList,
                imgNameList,
                categoryList
        )

        findViewById<SwipeRecyclerView>(R.id.srv_recurring).setSwipeMenuCreator(object : SwipeMenuCreator {
            override fun onCreateMenu(
                    leftMenu: SwipeMenu?,
                    rightMenu: SwipeMenu?,
                    position: Int
            ) {
                /*删除按钮*/
                if (recurringList[position].adFlag == false) {
                    val deleteItem = SwipeMenuItem(this@RecurringActivity)
                    deleteItem.text = getString(R.string.Delete)
                    deleteItem.setTextColor(-1)
                    deleteItem.setBackgroundColor(Color.RED)
                    // The delete button is 20% of the screen width; on a 1080-pixel-wide display
                    // that is 216 pixels.
                    val width =
                            (DensityUtil.getDisplayMetricsWidth(this@RecurringActivity) * 0.2).toInt()
                    deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
                    deleteItem.width = width
                    rightMenu!!.addMenuItem(deleteItem)

                }
            }
        })

        findViewById<SwipeRecyclerView>(R.id.srv_recurring).setOnItemMenuClickListener(object : OnItemMenuClickListener {
            override fun onItemClick(menuBridge: SwipeMenuBridge?, position: Int) {
                // The menu position indexes recurringList directly, which assumes adapter
                // positions match list indices one to one.
                val recurring = recurringList[position]
                findViewById<SwipeRecyclerView>(R.id.srv_recurring).smoothCloseMenu()
                // After the delete, the new query goes through the LiveData observer, which
                // refreshes both the rows and the headers.
                recurringViewModel.deleteRecurring(recurring.Z_PK)
                recurringViewModel.queryRecurringData()

            }
        })

        findViewById<SwipeRecyclerView>(R.id.srv_recurring).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.srv_recurring).adapter = adapter

        adapter.addListener(object : RecurringClickListener {
            override fun onClick(zcbRecurring: ZCB_RECURRING, position: Int) {
                updateFlag = true
                val bundle = Bundle()
                // Update mode; zpk identifies which entry AddRecurringActivity loads.
                bundle.putInt("activityType", 4) //更新循环支出类型
                bundle.putInt("zpk", zcbRecurring.Z_PK)
                startActivityIntent(AddRecurringActivity::class.java, bundle)
            }
        })

        recurringViewModel.getRecurringData()
    }

    /**
     * The decoration is rebuilt after each data change because the positions where groups start
     * may have moved.
     */
    private fun updateRecyclerView() {
        adapter.notifyDataSetChanged()
        initItemDecoration()
    }

    //分组查询
    private fun initItemDecoration() {
        val mGroupListener = object : PowerGroupListener {
            // The header text comes from the item's period code. The sticky decoration puts
            // adjacent items whose group names match under one header.
            override fun getGroupName(position: Int): String {
                val zcb_recurring = recurringList[position]
                return recurringnNameList[zcb_recurring.ZRECURRING!!]
            }

            // Inflated fresh on each call. The fold icon is chosen from goneRecurringList, so the
            // header matches the group's collapsed state.
            override fun getGroupView(position: Int): View {        // 获取自定定义的组View
                val view =
                    LayoutInflater.from(this@RecurringActivity).inflate(R.layout.decoration_recurring, null, false)

                val nameTv = view.findViewById<TextView>(R.id.tv_recurringitem_name)
                val rightIv = view.findViewById<ImageView>(R.id.iv_recurringitem_fold)
                val zcb_recurring = recurringList[position]

                val posStr = recurringnNameList[zcb_recurring.ZRECURRING!!]
                nameTv.text = posStr
                if (goneRecurringList.contains(zcb_recurring.ZRECURRING!!)) {
                    rightIv.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x))
                } else {
                    rightIv.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x))
                }

                return view
            }
        }

        // Removing the old decoration first keeps exactly one decoration attached to the list.
        if (decoration != null) {
            findViewById<SwipeRecyclerView>(R.id.srv_recurring).removeItemDecoration(decoration!!)
        } //如果存在，则先删除，然后重新添加，解决重复添加问题

        decoration = PowerfulStickyDecoration.Builder.init(mGroupListener)
                .setOnClickListener(object : OnGroupClickListener {
                    // Toggles the group of the clicked position. Its period code is added to or
                    // removed from goneRecurringList, and goneFlag is set or cleared on every item
                    // with that code. For example, clicking a Weekly header while it is expanded
                    // adds 1 and hides all Weekly items; a second click reverses both.
                    override fun onClick(position: Int, id: Int) {
                        val view =
                                LayoutInflater.from(this@RecurringActivity)
                                        .inflate(R.layout.decoration_recurring, null, false)

                        val nameTv = view.findViewById<TextView>(R.id.tv_recurringitem_name)
                        val rightIv = view.findViewById<ImageView>(R.id.iv_recurringitem_fold)
                        val zcb_recurring = recurringList[position]

                        val posStr = recurringnNameList[zcb_recurring.ZRECURRING!!]

                        nameTv.text = posStr
                        val recurringId = zcb_recurring.ZRECURRING!!
                        //判断该分组是否已折叠
                        if (!goneRecurringList.contains(recurringId)) {
                            goneRecurringList.add(recurringId)
                            rightIv.setImageDrawable(getDrawable(R.drawable.sec_fold_icon2x)) //折叠
                            val goneList = recurringList.filter {
                                it.ZRECURRING == recurringId
                            }

                            goneList.forEach { recurring ->
                                recurring.goneFlag = true
                            }

                        } else {
                            goneRecurringList.remove(recurringId)
                            rightIv.setImageDrawable(getDrawable(R.drawable.sec_unfold_icon2x)) //展开

                            val goneList = recurringList.filter {
                                it.ZRECURRING == recurringId
                            }

                            goneList.forEach { recurring ->
                                recurring.goneFlag = false
                            }
                        }


                        // Redraws the clicked header with the view inflated above so the fold icon
                        // changes. The adapter notify then re-binds the rows with their new
                        // goneFlag values.
                        decoration!!.notifyRedraw(findViewById<SwipeRecyclerView>(R.id.srv_recurring), view, position)
                        adapter.notifyDataSetChanged()
                    }

                })
                .setGroupHeight(DensityUtil.dip2px(this, 41f))
                .setGroupBackground(Color.parseColor("#EAEAEA")) // 灰色
                .build()

        findViewById<SwipeRecyclerView>(R.id.srv_recurring).addItemDecoration(decoration!!)
    }

    override fun onResume() {
        super.onResume()
        // Runs the query once and clears the flag, so returning from a screen that did not set the
        // flag does not reload the list.
        if (updateFlag) {
            recurringViewModel.queryRecurringData()
            updateFlag = false
        }

    }

}
