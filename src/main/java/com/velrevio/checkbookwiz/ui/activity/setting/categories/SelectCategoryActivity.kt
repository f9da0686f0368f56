/*
 * Lets the user pick a transaction category, either one category returned by its key or several
 * split categories with amounts. initData reads the launching extras and loads the icon resources.
 * It then registers observers on two ViewModel LiveData sources and only after that starts the
 * queries. initRecyclerView reads zcbCategory and categoriesViewModel, so initData must have run
 * first. The observers refill dataList and splitDataList in place, notify the adapters and reapply
 * the current mode through setSelectTv. A single pick finishes at once with result code 1005;
 * split selections are written back only by saveData when Back is pressed.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.categories

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CategoriesAdapter
import com.velrevio.checkbookwiz.adapter.CategorysListAdapter
import com.velrevio.checkbookwiz.base.CategoryClickListener
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.getMoneyNumSize
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyBoardListener
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil
import com.velrevio.checkbookwiz.viewmodel.CategoriesViewModel

import kotlinx.android.synthetic.main.activity_selecttransactioncategory.*

import kotlin.math.abs

class SelectCategoryActivity : CheckBookBaseActivity() {


    var categoryType: Int =0//0、支出类型 1、收入类型
    var recurringFlag: Boolean =false//true是循环交易的
    /**
     * Primary key of the preselected category from the extras; 0 means none and skips the lookup
     * in initData.
     */
    var zpk=0
    var moneyUnit: String  ="$"//单位
    lateinit var categoriesViewModel: CategoriesViewModel//viewmodel
    /**
     * Makes the preselection block in initRecyclerView run only once.
     */
    var firstFlag=true

    /**
     * Preselected category; it stays an empty instance when zpk is 0, and updateRecyclerview
     * scrolls to the row holding its Z_PK.
     */
    var zcbCategory: ZCB_CATEGORY = ZCB_CATEGORY()

    lateinit var categoriesAdapter: CategoriesAdapter//一层适配器
    /**
     * Each inner list is one row of the first-level adapter; it is cleared and refilled rather
     * than reassigned, because the adapter was built with this object.
     */
    var dataList: ArrayList<ArrayList<ZCB_CATEGORY>> = ArrayList()

    lateinit var categoryListAdapter: CategorysListAdapter
    /**
     * Categories from the all-categories query that are not marked goneFlag; filled in place for
     * the split adapter.
     */
    var splitDataList: ArrayList<ZCB_CATEGORY> = ArrayList()
    var splitFirstFlag=true

    /**
     * Split categories the caller passed in; the adapter receives them once, on the first split
     * emission.
     */
    var selectDataList: ArrayList<ZCB_CATEGORY> = ArrayList()
    var selectType=0//0是单个  1是多个
    /**
     * Set when the add-category screen is opened, so onResume runs the queries again.
     */
    var updateFlag=false//假的没有更新


    override fun initLayout(): Int {
        return R.layout.activity_selecttransactioncategory
    }


    override fun initData() {
        super.initData()

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            categoryType = extras.getInt("categoryType", 0)//0、支出类型 1、收入类型
            if (categoryType==0){//支出
                sv_category_amount.rightTv.setTextColor(loadColor(R.color.expenseTextColor))
            }else{//收入
                sv_category_amount.rightTv.setTextColor(loadColor(R.color.incomeTextColor))
            }
            recurringFlag = extras.getBoolean("recurringFlag", false)
            zpk=extras.getInt("zpk",0)
            LogShow("数据"+zpk)
            // Only sets the starting mode; the observers apply it to the views when their data
            // arrives.
            if (extras.getBoolean("splitFlag",false)){//需要分裂的传递数据
                selectType=1
            }else{//单个分类
                selectType=0
            }
            // Earlier split data is read only for non-recurring transactions, because recurring
            // ones get no split list.
            if (!recurringFlag) {
                val parcelableArrayList = extras.getParcelableArrayList<ZCB_CATEGORY>("splitData")
                if (parcelableArrayList != null && parcelableArrayList.size > 0) {
                    selectDataList.clear()
                    selectDataList.addAll(parcelableArrayList)
                }
            }
            // The default argument keeps "$" when the extra is missing.
            moneyUnit = extras.getString("moneyUnit", moneyUnit)
        }
        // Names and icon ids come from two resource arrays and are passed together to both
        // adapters; an entry that is not a resource yields id 0.
        imgNameList = resources.getStringArray(R.array.categoryIconNameArray).toList() as ArrayList<String>//获取字符串数组列表
        val arrays = resources.obtainTypedArray(R.array.categoryIconIdArray)//获取图片id
        imgArrayList = ArrayList<Int>()
        for (i in 0 until arrays.length()) {
            imgArrayList.add(arrays.getResourceId(i, 0))
        }

        categoriesViewModel = ViewModelProvider(this).get(CategoriesViewModel::class.java)
        // The default category is looked up only when a key was passed.
        if (zpk!=0){
            zcbCategory=categoriesViewModel.getCategory(zpk)//获取默认的分类
        }

//一层
        categoriesViewModel.getCategoriesList().observe(this, Observer {
            dataList.clear()
            dataList.addAll(it)
            // Each observer reapplies only its own mode, so a refresh of one list never switches
            // the user out of the other.
            if (selectType==0){//非spilte
                setSelectTv(0)
            }
            updateRecyclerview()
        })
//需要spilte的数据发生变化
        categoriesViewModel.getAllCategorieListData().observe(this, Observer {
            splitDataList.clear()
            // Hidden categories are dropped before the split list shows them.
            splitDataList.addAll(it.filter { !it.goneFlag })
            if (selectType==1){//spilte
                setSelectTv(1)
            }
            updateSpliteRecyclerview()
            // initSplitData runs only on the first emission, so later refreshes from
            // updateAllCategorieList or onResume keep what the user entered.
            if (splitFirstFlag){
                splitFirstFlag=false
                //初始化的时候让它全部状态初始
                categoryListAdapter.initSplitData(selectDataList)
            }
        })



        // Queries start after both observers are registered, so their results reach the lists.
        categoriesViewModel.queryCategoriesList(categoryType)//请求数据

        if (!recurringFlag) {//不是循环交易
            categoriesViewModel.queryAllCategorieList(categoryType)//所有分类数据
        }
    }

    override fun initView() {
        super.initView()
        setSoftInput(llayout_root)
        // Keyboard offset is the status bar height plus the dp_45 dimension.
        KeyBoardListener.getInstance(this, statusBarHeight+resources.getDimension(R.dimen.dp_45).toInt()).init()
        initTitle()
        setOnclick()
        initRecyclerView()
        // Recurring transactions hide the whole mode switch and never build the split list.
        if (!recurringFlag){
            initSpliteRecyclerView()
        }else{
            llayout_categories_select.visibility=View.GONE
        }
    }

    private fun initTitle(){
        titletoolbar_tv.text = getString(R.string.SelectCategory)
        titleleft_tv.text = getString(R.string.Back)
        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)
        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))
        // Back first writes any split result, then closes.
        titleleft_llayout.setOnClickListener { //点击事件
            saveData()
            finish()
        }
        titleright_llayout.setOnClickListener { //点击事件
            updateFlag=true
            val bundle = Bundle()
            bundle.putInt("type", categoryType)
            startActivityIntent(AddCategoryActivity::class.java, bundle)
            overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
        }
    }

    private fun setOnclick(){

        // Acts only when switching modes; tapping the active tab does nothing.
        tv_categories_one.setOnClickListener {
            if (selectType==1){//split
                setSelectTv(0)
            }
        }

        tv_categories_split.setOnClickListener {
            if (selectType==0){//非split
                setSelectTv(1)
            }
        }
    }

    /**
     * Any non-zero type means split mode. It hides the keyboard, disables the active tab, and
     * shows the amount total and divider only in split mode.
     */
    fun setSelectTv(type:Int){//类型0 非split  1.split
        KeyboardUtil.hideInput(llayout_categories_select, this)
        if (type!=0){//split
            selectType=1
            tv_categories_one.isEnabled=true
            tv_categories_split.isEnabled=false
            tv_categories_one.setTextColor(Color.WHITE)
            tv_categories_split.setTextColor(loadColor(R.color.titleColor))
            rv_category_split.visibility=View.VISIBLE
            rv_category_type.visibility=View.GONE
            sv_category_amount.visibility=View.VISIBLE
            iv_category_line.visibility=View.VISIBLE
        }else if (type==0){//非split
            selectType=0
            tv_categories_one.isEnabled=false
            tv_categories_split.isEnabled=true
            tv_categories_split.setTextColor(Color.WHITE)
            tv_categories_one.setTextColor(loadColor(R.color.titleColor))
            rv_category_split.visibility=View.GONE
            rv_category_type.visibility=View.VISIBLE
            sv_category_amount.visibility=View.GONE
            iv_category_line.visibility=View.GONE
        }
    }

//一层的分类信息列表
    private  fun initRecyclerView(){
        categoriesAdapter= CategoriesAdapter(this,dataList,imgArrayList,imgNameList)
        categoriesAdapter.setEditFlag(false)//没有对这个模块操作

        rv_category_type.layoutManager= LinearLayoutManager(this)
        rv_category_type.adapter=categoriesAdapter

        categoriesAdapter.setCategoryListener(object : CategoriesAdapter.CategoriesAdapterOnClickListener { override fun onDelete(zcbCategory: ZCB_CATEGORY) {
            categoriesViewModel.deleteCategory(zcbCategory)
        }

            // A category whose ZISCHILD is not 1 is returned at once. Otherwise
            // queryChildsCategoriesList returns a child count. With children, the screen stays
            // open and scrolls one row above; for example, position 3 scrolls to 2, and position 0
            // stays at 0 so the index is never negative. With no children, the category itself is
            // returned.
            override fun onClick(zcbCategory: ZCB_CATEGORY, position: Int) {
                val zischildTemp = zcbCategory.ZISCHILD
                if (zischildTemp==null||zischildTemp!=1){
                    val intent = Intent()
                    intent.putExtra("zpk",zcbCategory.Z_PK)
                    setResult(1005, intent)
                    finish()
                }else{
                    //当前的父类的数据
                    val size= categoriesViewModel.queryChildsCategoriesList(zcbCategory)
                    if (size!=0){//有子数据
                        if (position>0){
                            rv_category_type.scrollToPosition(position-1)
                        }else{
                            rv_category_type.scrollToPosition(position)
                        }
                    }else{
                        val intent = Intent()
                        intent.putExtra("zpk",zcbCategory.Z_PK)
                        setResult(1005, intent)
                        finish()
                    }
                }
            }
            override fun onLongClick(zcbCategory: ZCB_CATEGORY) {
            }
        })


        // For a preselected category whose ZISCHILD is not 1, its parent is fetched through
        // ZREL_SUPERCATEGORY and the parent's children are queried. In both branches the adapter
        // marks the key as selected.
        if (zcbCategory.Z_PK!=0&&firstFlag){//默认的数据请求对应的父类的数据
            firstFlag=false
            val zischildTemp = zcbCategory.ZISCHILD
            if (zischildTemp==null||zischildTemp!=1){
                val categorySup = categoriesViewModel.getCategory(zcbCategory.ZREL_SUPERCATEGORY!!)
                categoriesViewModel.queryChildsCategoriesList(categorySup)
                categoriesAdapter.setSelectZPk(zcbCategory.Z_PK)
            }else {
                categoriesAdapter.setSelectZPk(zcbCategory.Z_PK)
            }
        }
    }

    /**
     * Scrolls to the first row containing the selected key, one row above it; for example, a match
     * in row 4 scrolls to row 3. The return leaves the whole function at the first match, because
     * forEachIndexed is inline.
     */
    fun updateRecyclerview(){
        categoriesAdapter.notifyDataSetChanged()
        //滚动到当前选中分类所在的行
        dataList.forEachIndexed { i, it ->
            val arrayList=it
            if (arrayList.filter { it.Z_PK == zcbCategory.Z_PK}.isNotEmpty()){
                if (i>0){
                    rv_category_type.scrollToPosition(i-1)
                }else{
                    rv_category_type.scrollToPosition(i)
                }
                return
            }
        }
    }

    //子类的数据列表
    fun initSpliteRecyclerView(){
        categoryListAdapter= CategorysListAdapter(this,splitDataList,imgArrayList,imgNameList,moneyUnit,categoryType)
        val layoutManager= LinearLayoutManager(this)
        rv_category_split.layoutManager=layoutManager
        rv_category_split.adapter=categoryListAdapter
        categoryListAdapter.addListener(object : CategoryClickListener {
            override fun onClick(zcbCategory: ZCB_CATEGORY, position: Int) {
                //点击事件
                val zischildTemp = zcbCategory.ZISCHILD
                // Only categories with ZISCHILD equal to 1 are passed on; the updated list comes
                // back through the split observer.
                if (zischildTemp !=null&& zischildTemp == 1){
                    categoriesViewModel.updateAllCategorieList(zcbCategory)
                }
            }
        })
        //获取原始的位置
        var currentPosition=-1
        categoryListAdapter.fousListener = (object : CategorysListAdapter.FousChangeListener {
            override fun fousChange(position: Int, haveFous: Boolean) {//获取焦点true，失去焦点false
                currentPosition=position
            }
        })

        rv_category_split.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 假如列表发生了滑动并且键盘正在显示
                if (abs(dy) > 0&&SystemUtil.isSoftShowing(this@SelectCategoryActivity)){
                    // 获取当前屏幕显示到的 itemposition
                    val position1 = layoutManager.findFirstVisibleItemPosition()
                    val position2 = layoutManager.findLastVisibleItemPosition()
                    //当前位置不可见时隐藏键盘
                    if (currentPosition !in position1..position2){
                        KeyboardUtil.hideInput(llayout_root, this@SelectCategoryActivity)
                    }
                }
            }
        })

    }

    fun updateSpliteRecyclerview(){
        categoryListAdapter.notifyDataSetChanged()
    }




    private fun saveData(){
        // A result is set only in split mode with a non-empty selection; otherwise nothing is set
        // here. The adapter's splitData is copied into a new ArrayList for
        // putParcelableArrayListExtra.
        if (selectType==1){//spite多个数据
            if (categoryListAdapter.selectCATEGORYList.size>0){
                val splitData=ArrayList<ZCB_CATEGORY>()
                val intent = Intent()
                splitData.addAll(categoryListAdapter.splitData)
                intent.putExtra("splitFlag", true)
                intent.putParcelableArrayListExtra("splitData", splitData)
                setResult(1005,intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the queries again after returning from the add-category screen, since a new
        // category may exist.
        if (updateFlag){//发生更新了
            categoriesViewModel.queryCategoriesList(categoryType)//请求数据
            if (!recurringFlag) {//不是循环交易
                categoriesViewModel.queryAllCategorieList(categoryType)//所有分类数据
            }
        }
    }

    /**
     * Runs when the window changes. When the keyboard has closed, it clears edit focus and shows
     * the total of the non-null splitAmount values; for example, 12.5 and 7.5 show as 20.0
     * formatted with moneyUnit. Any exception, such as the split adapter never being built for a
     * recurring transaction, shows zero instead.
     */
    override fun windowChange() {
        super.windowChange()
        if (!SystemUtil.isSoftShowing(this)) {
            hiddenEditCursor()
            try {
                var amountTotal =0.0
                categoryListAdapter.splitData.forEach {
                    if (it.splitAmount!=null){
                        amountTotal+=it.splitAmount!!
                    }
                }
                sv_category_amount.rightTv.text=amountTotal.getMoneyNumSize(moneyUnit)
            }catch (e:Exception){
                sv_category_amount.rightTv.text= 0.toDouble().getMoneyNumSize(moneyUnit)
            }

        }
    }

    /**
     * 编辑框隐藏光标
     */
    private fun hiddenEditCursor() {
        // Only an EditText loses focus here, which removes its cursor once the keyboard is gone.
        val view = currentFocus
        if (view is EditText) {
            view.clearFocus()//失去焦点
        }
    }

}
