/*
 * Lets the user pick one category from a grid as the parent and returns the choice with result
 * code 1003. The "zpk" extra sets the preselected key, and the "type" extra sets which list
 * CategoriesViewModel loads. Each time that LiveData emits, zcbCategoryList is replaced and
 * updateRecyclerView highlights the row whose Z_PK equals zpk. Tapping a new cell returns its key
 * and name. Tapping the highlighted cell returns key 0 and an empty name. Both paths finish the
 * activity.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.categories

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.AddCategoryAdapter
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.viewmodel.CategoriesViewModel

class SelectParentCategoryActivity : CheckBookBaseActivity() {
    /**
     * Holds the preselected parent key. getInt gives 0 when the extra is missing, which
     * updateRecyclerView treats as no preselection. Each tap overwrites it.
     */
    var zpk: Int = 0
    /**
     * Chooses which category list getSelectCategorieList returns.
     */
    var type: Int = 0
    var zcbCategoryList = ArrayList<ZCB_CATEGORY>()

    lateinit var categoryGvAdapter: AddCategoryAdapter.CategoryGvAdapter
    var selectNum = -1 //-1 表示尚未选择
    lateinit var categoriesViewModel: CategoriesViewModel

    override fun initData() {
        super.initData()
        val intent = intent
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            zpk = bundle.getInt("zpk")
            type = bundle.getInt("type")
        }
        //创建的该viewmodel会和宿主activity绑定在一起，只要宿主activity存活，viewmodel就存活。
        categoriesViewModel = ViewModelProvider(this).get(CategoriesViewModel::class.java)
        //获取母分类的list
        categoriesViewModel.getSelectCategorieList(type)
            .observe(this) {
                zcbCategoryList.clear()
                zcbCategoryList.addAll(it)
                // updateRecyclerView uses categoryGvAdapter, so this callback relies on
                // initRecyclerview having run before the first emission.
                updateRecyclerView()
            }

        val nameArray = resources.getStringArray(R.array.categoryIconNameArray)
        imgNameList = nameArray.toList() as ArrayList<String>

        val imgArray = resources.obtainTypedArray(R.array.categoryIconIdArray)
        val len = imgArray.length()
        imgArrayList = ArrayList()
        for (i in 0 until len) {
            // Resource ids are read by index into imgArrayList, with 0 for any entry that is not a
            // resource. Both icon lists go to the adapter in initRecyclerview.
            imgArrayList.add(imgArray.getResourceId(i, 0))
        }
    }

    override fun initView() {
        initTitle()

        initRecyclerview()
    }

    /**
     * 处理标题栏
     */
    private fun initTitle() {
        val titleright = findViewById<ImageView>(R.id.titleright_iv)
        titleright.visibility = View.GONE
        val title = findViewById<AppCompatTextView>(R.id.titletoolbar_tv)
        title.text = getString(R.string.SelectParentCategory)
        val titleleft_text = findViewById<TextView>(R.id.titleleft_tv)
        titleleft_text.text = getString(R.string.Back)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener {
            finish()
        }
    }

    override fun initLayout(): Int = R.layout.activity_selectcategory

    private fun initRecyclerview() {
        categoryGvAdapter = AddCategoryAdapter.CategoryGvAdapter(this, zcbCategoryList, 1, imgArrayList, imgNameList)
        findViewById<GridView>(R.id.gv_selectcategory).adapter = categoryGvAdapter

        // selectNum is still -1 here unless updateRecyclerView has already run, so the grid starts
        // with nothing highlighted.
        categoryGvAdapter.setSelect(selectNum)
        findViewById<GridView>(R.id.gv_selectcategory).setOnItemClickListener { _, _, position, _ ->
            if (selectNum != position) {
                categoryGvAdapter.setSelect(position)
                selectNum = position
                // Example: with selectNum 2, tapping position 4 highlights cell 4 and sets zpk to
                // that row's Z_PK. The row's ZNAME is added to the result unless that key is 0.
                zpk = zcbCategoryList[position].Z_PK
                val intent = Intent()
                intent.putExtra("zpk", zpk)
                if (zpk != 0) {
                    intent.putExtra("name", zcbCategoryList[selectNum].ZNAME)
                }
                setResult(1003, intent)
            }else{
                // Tapping the already highlighted cell clears the choice by returning key 0 and an
                // empty name.
                val intent = Intent()
                intent.putExtra("zpk", 0)
                intent.putExtra("name", "")
                setResult(1003, intent)
            }
            finish()
        }
    }

    fun updateRecyclerView() {
        categoryGvAdapter.notifyDataSetChanged()
        if (zpk != 0) {
            // Finds the row matching the preselected key and highlights its index. For example,
            // zpk 7 at list index 3 gives selectNum 3.
            val list = zcbCategoryList.filter { it.Z_PK==zpk }

            selectNum = zcbCategoryList.indexOf(list.first())
            categoryGvAdapter.setSelect(selectNum)
        }
    }
}
