/*
 * Shows a screen of categories for either expenses or incomes, filled from a LiveData list of
 * grouped categories held by CategoriesViewModel. In list mode it manages them: add, edit on long
 * press, and delete after a confirmation. In picker mode (activityType 1) it returns the tapped
 * category's Z_PK to the caller. initData reads the intent extras and icon resources, subscribes
 * to the view model and starts the first expense query, while initView builds the title, tabs,
 * list and dialog. selectType picks which kind every query loads, and firstFlag and updateFlag
 * decide when extra queries run.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.categories

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.CategoriesAdapter
import com.velrevio.checkbookwiz.base.LogShow
import com.velrevio.checkbookwiz.base.loadColor
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.viewmodel.CategoriesViewModel
import kotlinx.android.synthetic.main.activity_categories.*

/**
 * @Description:  分类管理
 */
class CategoriesActivity : CheckBookBaseActivity() {

    // In list mode a new instance is built on every list emission; in picker mode the same
    // instance is only notified.
    lateinit var categoriesAdapter: CategoriesAdapter

    lateinit var categoriesViewModel: CategoriesViewModel
    // Set before opening AddCategoryActivity so onResume reloads the current type; nothing here
    // resets it, so once set every later resume reloads.
    var updateFlag = false //列表编辑后需要刷新列表
    var selectType = 0 //收入和支出选择，  0为支出，1为收入
    // While true in list mode, the next list emission auto-expands the first category of the first
    // group; a tab switch sets it back to true.
    var firstFlag = true //第一次列表的填充
    var activityType = 0 //0为列表,1为 选择分类项目

    // 0 means no preselection for that kind; a non-zero value is read only in picker mode.
    var expenseSelectZPK = 0 //支出已经选择的类型
    var incomeSelectZPK = 0 //收入已经选择的类型

    var childList: ArrayList<ZCB_CATEGORY> = arrayListOf()

    // Handed to the adapter by reference, so refilling it in place is what notifyDataSetChanged
    // shows in picker mode.
    var dataList: ArrayList<ArrayList<ZCB_CATEGORY>> = arrayListOf() //数组

    override fun initLayout(): Int {
        return R.layout.activity_categories
    }

    override fun initData() {
        // Without extras the defaults stay: list mode with nothing preselected.
        intent.extras?.run {
            activityType = getInt("activitytype", 0)
            if (activityType == 1) { //如果是选择进入的分类
                expenseSelectZPK = getInt("ZREL_PRIMARYEXPENSECATEGORY", 0)
                incomeSelectZPK = getInt("ZREL_PRIMARYINCOMECATEGORY", 0)
            }
        }

        val list = resources.getStringArray(R.array.categoryIconNameArray).toList()


        imgNameList = list as ArrayList<String>

        // Icon resource ids are copied by index into imgArrayList, with 0 for any entry that has
        // no resource id; the adapter receives them alongside imgNameList.
        val ta = resources.obtainTypedArray(R.array.categoryIconIdArray)

        val n = ta.length()
        imgArrayList = ArrayList()
        for (i in 0 until n) {
            imgArrayList.add(ta.getResourceId(i, 0))
        }

        categoriesViewModel =
            ViewModelProvider(this).get(CategoriesViewModel::class.java)

        // Each emission replaces dataList in place. Picker mode only notifies the existing
        // adapter, while list mode builds a fresh adapter, which also reruns setDefaultSelect.
        categoriesViewModel.getCategoriesList().observe(this, Observer {
            dataList.clear()
            dataList.addAll(it)
            if (activityType == 1) {
                updateRecyclerview()
            } else {
                initRecyclerView()
            }
            // The size check only guards the outer list; dataList[0][0] is the first category of
            // the first group.
            if (firstFlag && activityType != 1) {
                firstFlag = false
                if (dataList.size > 0) {
                    categoriesViewModel.queryChildsCategoriesList(dataList.get(0).get(0))
                }
            }
        })
        // The first query is for expenses (0), matching the default selectType.
        categoriesViewModel.queryCategoriesList(0)
    }

    override fun initView() {
        initTitle()
        setOnclick()
        initRecyclerView()
        initCustomDialog()
    }

    private fun initTitle() {
        if (activityType != 1) { //列表
            titletoolbar_tv.text = getString(R.string.Categories)
            titleleft_tv.text = getString(R.string.Settings)
        } else {
            titletoolbar_tv.text = getString(R.string.PrimaryCategory)
            titleleft_tv.text = getString(R.string.Back)
        }

        titletoolbar_tv.setTextColor(Color.WHITE)
        titleleft_tv.setTextColor(Color.WHITE)

        titleleft_iv.setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        titleright_iv.setImageDrawable(resources.getDrawable(R.drawable.nav_btn_add2x))

        titleleft_llayout.setOnClickListener {
            finish()
        }
        // updateFlag makes onResume reload the list, so a category added on the next screen shows
        // up on return.
        titleright_llayout.setOnClickListener {
            updateFlag = true
            val bundle = Bundle()
            bundle.putInt("type", selectType)
            startActivityIntent(AddCategoryActivity::class.java, bundle)
            overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)

        }
    }

    private fun setOnclick() {
        // Tapping the tab that is already active does nothing. firstFlag is reset before the
        // switch so that list mode auto-expands the first group of the new list.
        tv_categories_expense.setOnClickListener { //点击支出
            if (selectType == 1) {
                firstFlag = true
                setSelectTv()
                setDefaultSelect()
            }
        }
        tv_categories_income.setOnClickListener {//点击收入
            if (selectType == 0) {
                firstFlag = true
                setSelectTv()
                setDefaultSelect()
            }
        }
    }

    override fun initCustomDialog() {
        super.initCustomDialog()
        customDialog.leftTv.setTextColor(resources.getColor(R.color.accountCardOffColor))
        customDialog.rightTv.setTextColor(resources.getColor(R.color.accountCardCountColor))
    }

    // Toggles selectType and queries the parent list for the new kind. If a preselection exists
    // for that kind, its children are queried through a stub ZCB_CATEGORY that carries only Z_PK.
    // The active tab is disabled and coloured titleColor, and the other tab is shown in white.
    fun setSelectTv() {
        when (selectType) {
            0 -> {//切换到收入
                selectType = 1
                categoriesViewModel.queryCategoriesList(selectType)
                if (incomeSelectZPK != 0) {
                    val categoryZPK = ZCB_CATEGORY()
                    categoryZPK.Z_PK = incomeSelectZPK
                    categoriesViewModel.queryChildsCategoriesList(categoryZPK)
                }
                tv_categories_expense.isEnabled = true
                tv_categories_income.isEnabled = false

                tv_categories_expense.setTextColor(Color.WHITE)
                tv_categories_income.setTextColor(loadColor(this, R.color.titleColor))
            }
            else -> { //切换到支出
                selectType = 0
                categoriesViewModel.queryCategoriesList(selectType)
                if (expenseSelectZPK != 0) {
                    val categoryZPK = ZCB_CATEGORY()
                    categoryZPK.Z_PK = expenseSelectZPK
                    categoriesViewModel.queryChildsCategoriesList(categoryZPK)
                }

                tv_categories_expense.isEnabled = false
                tv_categories_income.isEnabled = true

                tv_categories_income.setTextColor(Color.WHITE)
                tv_categories_expense.setTextColor(loadColor(this, R.color.titleColor))
            }
        }
    }

    private fun initRecyclerView() {
        categoriesAdapter = CategoriesAdapter(this, dataList, imgArrayList, imgNameList)

        // In picker mode, edit features are turned off so that a tap selects an entry.
        if (activityType == 1) {
            categoriesAdapter.setEditFlag(false)//点击可以返回内容
        }

        rv_category_type.layoutManager = LinearLayoutManager(this)
        rv_category_type.adapter = categoriesAdapter

        categoriesAdapter.setCategoryListener(object : CategoriesAdapter.CategoriesAdapterOnClickListener {
            // In picker mode, an entry with ZISCHILD == 1 first has its children queried, and it
            // is returned only when that query reports 0. Any other entry is returned at once. For
            // example, tapping Z_PK 12 ends with result code 1002 and extra "zpk" = 12.
            override fun onClick(zcbCategory: ZCB_CATEGORY, position: Int) {

                if (activityType == 1) {
                    if (zcbCategory.ZISCHILD == 1) { //父类不能进行点击
                        val flag = categoriesViewModel.queryChildsCategoriesList(zcbCategory)
                        if (flag == 0) {
                            val intent = Intent()
                            intent.putExtra("zpk", zcbCategory.Z_PK)
                            setResult(1002, intent)
                            finish()
                        }
                    } else {
                        val intent = Intent()
                        intent.putExtra("zpk", zcbCategory.Z_PK)
                        setResult(1002, intent)
                        finish()
                    }
                } else {
                    // In list mode a tap only expands a category whose ZISCHILD is 1; other taps
                    // do nothing.
                    if (zcbCategory.ZISCHILD == 1) {
                        categoriesViewModel.queryChildsCategoriesList(zcbCategory)
                    }
                }

            }

            override fun onDelete(zcbCategory: ZCB_CATEGORY) {
                customDialog.titleTv.visibility = View.GONE

                // The confirmation message differs depending on whether the category has ZISCHILD
                // == 1.
                val content =
                    getString(if (zcbCategory.ZISCHILD == 1) R.string.DeleteparentcategorywillalsodeletealltransactionsunderthiscategorytherelatedsubcategorywouldbeturnedintoparentcategoryAreyousuretoproceed else R.string.DeletethiscategorywillalsodeletealltransactionsunderthiscategoryAreyousuretoproceed)
                showCustomDialog("", content, getString(R.string.Delete), getString(R.string.Cancel))

                // The left button's listener is replaced on each delete request, so it always
                // deletes the category from the latest request; only the Delete button is wired
                // here.
                customDialog.leftTv.setOnClickListener {
                    categoriesViewModel.deleteCategory(zcbCategory)
                    customDialog.disMiss()
                }


            }

            // Opens AddCategoryActivity in edit mode for this Z_PK, and sets updateFlag so the
            // edit appears after returning.
            override fun onLongClick(zcbCategory: ZCB_CATEGORY) {
                updateFlag = true
                val bundle = Bundle()
                bundle.putInt("type", selectType)
                bundle.putBoolean("editFlag", true) //编辑和新增标志
                bundle.putInt("zpk", zcbCategory.Z_PK)
                startActivityIntent(AddCategoryActivity::class.java, bundle)
            }
        })


        // Runs on every adapter rebuild, so a preselection is highlighted again after each reload.
        setDefaultSelect()
    }

    // Acts only in picker mode, looking up the preselection for the current tab. A category with
    // ZISCHILD == 1 is highlighted directly. With ZISCHILD == 0, its parent is found through
    // ZREL_SUPERCATEGORY, which must be non-null or !! throws, and the parent's children are
    // loaded before the child is highlighted. For example, income 7 with parent 3 loads 3's
    // children and highlights 7.
    private fun setDefaultSelect() {
        LogShow("查询菜单" + activityType)
        if (activityType == 1) {
            var zcbCategory = categoriesViewModel.getCategory(expenseSelectZPK)
            if (selectType == 1) {
                zcbCategory = categoriesViewModel.getCategory(incomeSelectZPK)
            }
            LogShow("查询菜单" + zcbCategory.ZISCHILD.toString() + "||||" + zcbCategory.ZNAME)
            if (zcbCategory.ZISCHILD == 1) {//已经选中了一级菜单
                categoriesAdapter.setSelectZPk(zcbCategory.Z_PK)
            } else if (zcbCategory.ZISCHILD == 0) {//选中了二级菜单
                LogShow("查询二级菜单" + zcbCategory.Z_PK)
                val zrelSupercategory = zcbCategory.ZREL_SUPERCATEGORY!!
                val zcbCategorySuper = categoriesViewModel.getCategory(zrelSupercategory)
                categoriesViewModel.queryChildsCategoriesList(zcbCategorySuper)
                categoriesAdapter.setSelectZPk(zcbCategory.Z_PK)
            }

        }

    }

    // Works without a new adapter because dataList is shared with it.
    fun updateRecyclerview() {
        categoriesAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after an add or edit screen was opened from here, using whichever kind is
        // currently selected.
        if (updateFlag) {
            categoriesViewModel.queryCategoriesList(selectType)
        }
    }

}
