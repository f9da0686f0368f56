/*
 * Creates a new category or edits an existing one, collecting a name, an optional parent, a note
 * and an icon, then saving them through CategoriesViewModel. initData reads the intent extras and
 * the icon resources. In edit mode it asks the view model to load the record, and an observer
 * fills the form; otherwise it seeds a category of the chosen type with no parent. The parent and
 * the note are picked in child screens and come back through onActivityResult, which changes
 * zcbCategory in place until saveData writes it. The observer calls adapter.setCurrentIcon, so the
 * adapter built in initViewpager must exist by the time loaded data arrives.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.categories

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.AddCategoryAdapter
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.CircleImageView
import com.velrevio.checkbookwiz.utils.customview.LastInputStringEditText
import com.velrevio.checkbookwiz.utils.keyboardutil.KeyboardUtil
import com.velrevio.checkbookwiz.viewmodel.CategoriesViewModel
import androidx.lifecycle.ViewModelProvider

class AddCategoryActivity: CheckBookBaseActivity() {

    lateinit var categoriesViewModel: CategoriesViewModel
    /**
     * Category type from the "type" extra; it is copied into ZCATEGORYTYPE and also forwarded to
     * the parent picker.
     */
    var selectType = 0
    lateinit var adapter: AddCategoryAdapter
    lateinit var ivList: ArrayList<CircleImageView>
    /**
     * The record being built. In edit mode the observer replaces it wholesale, so any earlier
     * changes to the old instance are dropped.
     */
    var zcbCategory= ZCB_CATEGORY()
    var editFlag=false
    /**
     * Lets windowChange open the keyboard only on its first call.
     */
    var isFirst=true
    override fun initLayout(): Int = R.layout.activity_addcategory
    override fun initData() {
        super.initData()
        val extras = intent.extras
        extras?.apply {
            selectType=getInt("type")
            editFlag= getBoolean("editFlag",false)
        }
        // The name list and the id list are parallel: imgNameList[i] names the drawable at
        // imgArrayList[i]. ZICON stores the name, so lookups go from name to index to resource id.
        imgNameList= resources.getStringArray(R.array.categoryIconNameArray).toList() as ArrayList<String>
        val iconArray=resources.obtainTypedArray(R.array.categoryIconIdArray)
        val length=iconArray.length()
        imgArrayList= arrayListOf()
        for (i in 0 until length){
            // An entry that is not a resource reference yields 0.
            imgArrayList.add(iconArray.getResourceId(i,0))
        }

        val pageDot1 = findViewById<CircleImageView>(R.id.iv_addcategory_page1)
        val pageDot2 = findViewById<CircleImageView>(R.id.iv_addcategory_page2)
        val pageDot3 = findViewById<CircleImageView>(R.id.iv_addcategory_page3)
        val pageDot4 = findViewById<CircleImageView>(R.id.iv_addcategory_page4)
        val pageDot5 = findViewById<CircleImageView>(R.id.iv_addcategory_page5)
        // Page indicator dots, indexed by pager position in setSelectPage.
        ivList= arrayListOf(pageDot1,pageDot2,pageDot3,pageDot4,pageDot5)

        categoriesViewModel= ViewModelProvider(this).get(CategoriesViewModel::class.java)
        // Fires after queryCategory loads the record, and moves the cursor to the end of the
        // loaded name.
        categoriesViewModel.categoryData.observe(this,Observer{
            zcbCategory=it
            findViewById<LastInputStringEditText>(R.id.et_category_name).setText(zcbCategory.ZNAME)
            findViewById<LastInputStringEditText>(R.id.et_category_name).requestFocus()
            findViewById<LastInputStringEditText>(R.id.et_category_name).setSelection(findViewById<LastInputStringEditText>(R.id.et_category_name).text!!.length)
            // Here ZISCHILD of 1 marks a category with no parent (onActivityResult sets it to 1
            // when the parent is cleared), so the parent row is hidden. Otherwise
            // ZREL_SUPERCATEGORY must be non-null for the !! to succeed.
            if(zcbCategory.ZISCHILD==1){
                findViewById<LinearLayout>(R.id.llayout_addcategory_parent).visibility= View.GONE
            }else{
                findViewById<LinearLayout>(R.id.llayout_addcategory_parent).visibility= View.VISIBLE
                findViewById<TextView>(R.id.tv_category_parent).text=categoriesViewModel.getCategory(zcbCategory.ZREL_SUPERCATEGORY!!).ZNAME
            }
            if(zcbCategory.ZNOTE!=null){
                findViewById<TextView>(R.id.tv_category_note).text=zcbCategory.ZNOTE
            }
            // indexOf returns -1 for a null or unknown icon name, and then the preview and the
            // adapter selection stay as they were.
            val categoryIconIndex=imgNameList.indexOf(zcbCategory.ZICON)
            if(categoryIconIndex!=-1){
                findViewById<ImageView>(R.id.iv_category_icon).setImageDrawable(getDrawable(imgArrayList[categoryIconIndex]))
                adapter.setCurrentIcon(categoryIconIndex)
            }
        })
        // editFlag can only become true when extras exist, so extras!! holds here.
        if(editFlag){
            categoriesViewModel.queryCategory(extras!!.getInt("zpk"))
        }else{
            // A new category starts with no parent and the passed type.
            zcbCategory.ZISCHILD=1
            zcbCategory.ZCATEGORYTYPE=selectType
        }

    }
    override fun initView() {
        setSoftInput(findViewById(R.id.llayout_category_root))
        initTitle()
        initViewpager()
        setOnclick()
        editTextList = arrayListOf<EditText>(findViewById<LastInputStringEditText>(R.id.et_category_name))
    }
    private fun initTitle(){
        if(editFlag){
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text= this.getString(R.string.EditCategory)
        }else{
            findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text= this.getString(R.string.AddCategory)
        }
        findViewById<TextView>(R.id.titleleft_tv).text= this.getString(R.string.Cancel)
        findViewById<TextView>(R.id.titleright_tv).text= this.getString(R.string.Save)
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).visibility=View.GONE
        findViewById<ImageView>(R.id.titleright_iv).visibility=View.GONE
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener{ finish() }
        findViewById<LinearLayout>(R.id.titleright_llayout).setOnClickListener {
            saveData()
        }
    }

    private fun initViewpager(){
        adapter= AddCategoryAdapter(this, imgArrayList)

        findViewById<ViewPager2>(R.id.vp_addcategory_icon).adapter = adapter
        findViewById<ViewPager2>(R.id.vp_addcategory_icon).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // For example, a position of 5 or more matches no dot, so every dot takes the
                // background color.
                override fun onPageSelected(position: Int) {
                    setSelectPage(position)
                }
            })
        // Updates the preview and stores the icon's name at the same index, so saving records the
        // name rather than the resource id.
        adapter.addItemListener(object:AddCategoryAdapter.IconItemClickListener{
            override fun onClick(position: Int) {
                findViewById<ImageView>(R.id.iv_category_icon).setImageDrawable(getDrawable(imgArrayList[position]))
                zcbCategory.ZICON=imgNameList[position]
            }
        })
    }
    private fun setSelectPage(position: Int) {
        for (i in ivList.indices) {
            if (i==position){
                ivList[i].setSrcColor(resources.getColor(R.color.titleColor))
            }else{
                ivList[i].setSrcColor(resources.getColor(R.color.homeBgColor))
            }
        }
    }


    private fun setOnclick(){
        findViewById<LinearLayout>(R.id.llayout_addcategory_parent).setOnClickListener {
            val bundle= Bundle()
            // The current parent key is sent only when one is set, so a category without a parent
            // sends just the type.
            zcbCategory.ZREL_SUPERCATEGORY?.apply {
                bundle.putInt("zpk",zcbCategory.ZREL_SUPERCATEGORY!!)
            }
            bundle.putInt("type",selectType)
            startActivityResult(SelectParentCategoryActivity::class.java, 1003,bundle)
            rightIn()
        }
        findViewById<LinearLayout>(R.id.llayout_category_icon).setOnClickListener {

            KeyboardUtil.hideInput(findViewById(R.id.et_category_name), this)
            // Shows the icon panel 200 ms after hiding the keyboard. windowChange hides this panel
            // whenever the keyboard is showing, so showing it right away could be undone.
            mHandler.postDelayed({
                findViewById<ConstraintLayout>(R.id.clayout_category_icon).visibility=View.VISIBLE
            },200)
        }
        findViewById<LinearLayout>(R.id.llayout_addcategory_note).setOnClickListener {
            val bundle=Bundle()
            bundle.putString("Note",zcbCategory.ZNOTE)
            startActivityResult(NoteActivity::class.java, 1002,bundle)
            rightIn()
        }
        findViewById<ImageView>(R.id.iv_addcategory_done).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.clayout_category_icon).visibility=View.GONE
        }

    }
    /**
     * A blank name, such as "  ", shows the empty-name dialog. A non-blank name is stored
     * untrimmed, then checked by getZcbCategoryFlag, where false shows the duplicate-name dialog.
     * Only when both checks pass is the record inserted or updated and the screen closed.
     */
    private fun saveData(){
        zcbCategory.ZCATEGORYTYPE= selectType
        if(findViewById<LastInputStringEditText>(R.id.et_category_name).text!!.isNotBlank()){
            zcbCategory.ZNAME=findViewById<LastInputStringEditText>(R.id.et_category_name).text.toString()
            val flag: Boolean =categoriesViewModel.getZcbCategoryFlag(zcbCategory)
            if(flag){
                if(zcbCategory.ZICON.isNullOrEmpty()){
                    // A category saved without a chosen icon gets the first icon name.
                    zcbCategory.ZICON=imgNameList[0]
                }
                if(editFlag){
                    categoriesViewModel.updateZcbCategory(zcbCategory)
                }else{
                    categoriesViewModel.insertCategories(zcbCategory)
                }
                finish()
            }else{
                showErrorDialog(this.getString(R.string.Youhaveaddedthesamenamebeforepleasetrytosetadifferentone))
            }

        }else{
            showErrorDialog(this.getString(R.string.Namecannotbeempty))
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The child screens answer with a result code equal to the request code, and data!!
        // assumes they return an intent.
        if(requestCode==1002 && resultCode== 1002){
            val info=data!!.getStringExtra("Note")
            zcbCategory.ZNOTE=info
            findViewById<TextView>(R.id.tv_category_note).text=info
        }
        if(requestCode==1003 && resultCode== 1003){
            val pk=data!!.getIntExtra("zpk",0)
            // A key of 0, also the default when "zpk" is absent, means no parent: the link is
            // cleared and ZISCHILD goes back to 1. Any other key sets the parent and ZISCHILD to
            // 0.
            if(pk!=0){
                zcbCategory.ZREL_SUPERCATEGORY=pk
                val str=data.getStringExtra("name")
                findViewById<TextView>(R.id.tv_category_parent).text=str
                zcbCategory.ZISCHILD= 0;
            }else{
                zcbCategory.ZREL_SUPERCATEGORY=null
                findViewById<TextView>(R.id.tv_category_parent).text=""
                zcbCategory.ZISCHILD= 1;
            }

        }
    }



    override fun windowChange() {
        super.windowChange()
        // Opens the keyboard on the name field once, 200 ms after the first window change.
        if(isFirst){
            isFirst=false
            mHandler.postDelayed({
                SystemUtil.showEdittextKeyboard(findViewById<LastInputStringEditText>(R.id.et_category_name), this)
            }, 200)
        }
        // Closes the icon panel whenever the keyboard is visible, so the two never overlap.
        if(SystemUtil.isSoftShowing(this)){
            findViewById<ConstraintLayout>(R.id.clayout_category_icon).visibility=View.GONE
        }

    }
    override fun finish() {
        super.finish()
        // Only the add screen uses this exit animation; the edit screen keeps the default
        // transition.
        if(!editFlag){
            overridePendingTransition(R.anim.default_anim_first,R.anim.default_activityup_out)
        }
    }
}
