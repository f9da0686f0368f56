/*
 * Reads ZCB_CATEGORY rows through mySqliteOpenHelper and publishes them as LiveData in two shapes:
 * a flat list of each top-level row followed by its children, and a grid of rows of up to four
 * categories. In the grid, a tapped category's children are spliced in after its row.
 * queryAllCategorieList must run before updateAllCategorieList because it fills splitList.
 * queryCategoriesList must run before queryChildsCategoriesList because it fills dataList and
 * childList. Deleting or updating a category also rewrites the setting's primary expense and
 * income category references.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY

class CategoriesViewModel : BaseViewModel() {


    /**
     * Shared by getSelectCategorieList, queryAllCategorieList and updateAllCategorieList, so
     * observers of getAllCategorieListData see whichever of these ran last.
     */
    private val categoryList = MutableLiveData<ArrayList<ZCB_CATEGORY>>()
    /**
     * Holds the dataList instance itself, so later in-place edits to dataList are already visible
     * to anyone holding the published value.
     */
    private val categorysList = MutableLiveData<ArrayList<ArrayList<ZCB_CATEGORY>>>()
    /**
     * Grid rows; inner lists hold at most four categories, and child rows sit directly after the
     * row containing their parent.
     */
    private val dataList: ArrayList<ArrayList<ZCB_CATEGORY>> = ArrayList<ArrayList<ZCB_CATEGORY>>()
    /**
     * Every row with ZISCHILD 0, of any category type; refilled on each queryCategoriesList call.
     */
    private val childList: ArrayList<ZCB_CATEGORY> = ArrayList()
    /**
     * Replaced by a new list on each queryAllCategorieList call, so updateAllCategorieList toggles
     * exactly the objects currently published.
     */
    private var splitList: ArrayList<ZCB_CATEGORY> = ArrayList()


    fun insertCategories(zcbCategory: ZCB_CATEGORY) {

        mySqliteOpenHelper!!.insertZCB_CATEGORY(zcbCategory)

    }

    fun getSelectCategorieList(categoryType :Int): LiveData<ArrayList<ZCB_CATEGORY>> {
        // Kotlin's filter builds an ArrayList, which is what makes this cast succeed.
        categoryList.value = mySqliteOpenHelper?.queryZCB_CATEGORYList()!!.filter {
            if (it.ZISCHILD == 1 && it.ZCATEGORYTYPE == categoryType){
                return@filter true
            }
            return@filter false
        } as ArrayList<ZCB_CATEGORY>
        return categoryList
    }

    fun getAllCategorieListData():LiveData<ArrayList<ZCB_CATEGORY>> {
        return categoryList
    }

    fun queryAllCategorieList(categoryType: Int) {
        val list = mySqliteOpenHelper?.queryZCB_CATEGORYList()!!
        // Here ZISCHILD 1 marks top-level rows and ZISCHILD 0 marks children.
        val primaryList = list.filter { zcbCategory ->
            (zcbCategory.ZCATEGORYTYPE == categoryType) && (zcbCategory.ZISCHILD == 1)
        }
        val childList = list.filter { zcbCategory1 ->
            (zcbCategory1.ZCATEGORYTYPE == categoryType) && (zcbCategory1.ZISCHILD == 0)
        }
        splitList = ArrayList()
        // Example: parents A (Z_PK 1) and B (Z_PK 2) with children c (super 1) and d (super 2)
        // give A, c, B, d. A child whose ZREL_SUPERCATEGORY matches no parent of this type is left
        // out.
        primaryList.forEach { primaryCategory ->
            // Add the parent category to the ArrayList
            splitList.add(primaryCategory)
            // Get the corresponding child categories for this parent category
            val childForThisParent =
                childList.filter { it.ZREL_SUPERCATEGORY == primaryCategory.Z_PK }
            // Add the child categories to the ArrayList
            splitList.addAll(childForThisParent)
        }
        categoryList.value = splitList

    }

    fun updateAllCategorieList(zcbCategory: ZCB_CATEGORY) {
        // Flips goneFlag only on direct children of the given category; calling twice restores the
        // original state.
        val subList =
            splitList.filter { it.ZREL_SUPERCATEGORY == zcbCategory.Z_PK }
        subList.forEach { zcbCategory ->
            zcbCategory.goneFlag = !zcbCategory.goneFlag
        }
        // Republishes the same list so observers redraw with the toggled flags.
        categoryList.value = splitList
    }

    fun getCategory(zpk: Int): ZCB_CATEGORY {
        // Throws if the helper returns null for this key.
        return mySqliteOpenHelper?.queryZCB_CATEGORY(zpk)!!
    }

    fun queryCategoriesList(categoryType: Int) {
        val list = mySqliteOpenHelper!!.queryZCB_CATEGORYList()

        val primaryList = list?.filter { zcbCategory ->
            (zcbCategory.ZISCHILD == 1) && (zcbCategory.ZCATEGORYTYPE == categoryType)
        }

        // Cleared before refilling so repeated calls do not append duplicate rows.
        dataList.clear()
        childList.clear()
        childList.addAll(list?.filter { zcbCategory -> zcbCategory.ZISCHILD == 0 }!!)
        var subList: ArrayList<ZCB_CATEGORY> = ArrayList<ZCB_CATEGORY>()
        // Chunks top-level rows into fours. Six rows give [4],[2]: the full row is added at i=3,
        // and the partial row at the last index. Four rows give a single row with no spare list.
        // No rows leave dataList empty.
        primaryList?.forEachIndexed { i, _ ->
            if (subList.size < 4) {
                subList.add(primaryList[i])
            }
            if (subList.size == 4 || i == primaryList.size - 1) {
                dataList.add(subList)
                if (i != primaryList.size - 1)
                {
                    subList = ArrayList<ZCB_CATEGORY>()
                }
            }
        }

        categorysList.value = dataList

    }

    fun queryChildsCategoriesList(zcbCategory: ZCB_CATEGORY): Int {

        // Becomes true when some shown row already holds a child of this category, meaning it is
        // already expanded; the method then changes nothing and returns 0.
        var isParent = false

        dataList.forEach { zcbCategories ->
            val sub = zcbCategories.filter { it.ZREL_SUPERCATEGORY == zcbCategory.Z_PK }
            if (sub.size > 0) {
                isParent = true
                return@forEach
            }
        }


        // Otherwise any child rows currently shown are dropped first, so only one category's
        // children are expanded at a time.
        if (!isParent) {
            val subList =
                childList.filter { zcbCategory1 -> zcbCategory1.ZREL_SUPERCATEGORY == zcbCategory.Z_PK }
            // The category has no children, so the call only collapses the grid and reports 0
            // inserted rows.
            if (subList.size <= 0) {
                // Rows are recognized as child rows by their first element's ZISCHILD. Filtering
                // first and then removing avoids changing dataList while iterating it.
                dataList.filter { zcbCategories -> zcbCategories[0].ZISCHILD == 0 }
                    .forEach { zcbCategories -> dataList.remove(zcbCategories) }
                categorysList.value = dataList
                return 0
            } else {
                dataList.filter { zcbCategories -> zcbCategories[0].ZISCHILD == 0 }
                    .forEach { zcbCategories -> dataList.remove(zcbCategories) }
                var newChildList: ArrayList<ArrayList<ZCB_CATEGORY>> =
                    ArrayList<ArrayList<ZCB_CATEGORY>>()

                var sublist: ArrayList<ZCB_CATEGORY> = ArrayList()
                // Same chunking into fours, for example five children give [4],[1], so two rows
                // are inserted.
                subList.forEachIndexed { i, _ ->
                    if (sublist.size < 4) {
                        sublist.add(subList[i])
                    }
                    if (sublist.size == 4) {
                        newChildList.add(sublist)
                        if (i != subList.size -1) {
                            sublist = ArrayList()
                        }
                    } else {
                        if (i == subList.size - 1) {
                            newChildList.add(sublist)
                        }
                    }
                }

                // Insert the child rows right after the row holding the parent category
                for (num in 0 until dataList.size) {
                    // Searches after the removal above, so num indexes the current list.
                    val parent = dataList[num].filter { it.Z_PK == zcbCategory.Z_PK }
                    if (parent.size > 0) {
                        dataList.addAll(num + 1, newChildList)
                        break
                    }
                }

                categorysList.value = dataList

                // Number of grid rows just inserted.
                return newChildList.size
            }
        } else {
            return 0
        }



    }

    fun getCategoriesList(): LiveData<ArrayList<ArrayList<ZCB_CATEGORY>>> {

        return categorysList
    }


    fun deleteCategory(zcbCategory: ZCB_CATEGORY) {
        val zcbSetting = getZcbSetting()
        // Deleted before re-reading, so list no longer contains this row.
        mySqliteOpenHelper.deleteZCB_CATEGORY(zcbCategory.Z_PK)
        val list = mySqliteOpenHelper!!.queryZCB_CATEGORYList()
        // Deleting a top-level row turns its children into top-level rows by clearing both
        // supercategory references and setting ZISCHILD to 1. Exceptions are caught so the setting
        // update below still runs.
        if (zcbCategory.ZISCHILD != 0) {
            try {
                var subList =
                    list?.filter { zcbCategory1 -> zcbCategory1.ZREL_SUPERCATEGORY == zcbCategory.Z_PK }
                subList?.forEach { zcbCategory1 ->
                    zcbCategory1.ZREL_SUPERCATEGORY = null
                    zcbCategory1.Z3_REL_SUPERCATEGORY = null
                    zcbCategory1.ZISCHILD = 1
                    mySqliteOpenHelper.updateZCB_CATEGORY(zcbCategory1)
                }
                queryCategoriesList(zcbCategory.ZCATEGORYTYPE!!)
            } catch (e: Exception) {
            }

        } else {
            // Deleting a child rebuilds the grid and re-expands its parent so the remaining
            // siblings stay visible. If no parent is found, first() throws and the grid is not
            // rebuilt.
            try {
                var subList =
                    list?.filter { zcbCategory1 -> zcbCategory1.Z_PK == zcbCategory.ZREL_SUPERCATEGORY }
                var superCate: ZCB_CATEGORY = subList!!.first()
                queryCategoriesList(zcbCategory.ZCATEGORYTYPE!!)
                queryChildsCategoriesList(superCate)
            } catch (e: Exception) {
            }

        }

        val catelist =
            mySqliteOpenHelper!!.queryZCB_CATEGORYList().filter { zcbCategory1 -> zcbCategory1.ZISCHILD != null }
        // When the deleted row was the primary expense category, the reference moves to the first
        // remaining type 0 row, or to 0 if there is none.
        if (zcbCategory.Z_PK == zcbSetting.ZREL_PRIMARYEXPENSECATEGORY) {
            var subList = catelist?.filter { zcbCategory1 -> zcbCategory1.ZCATEGORYTYPE == 0 }
            if (subList!!.isNotEmpty() && subList[0].ZISCHILD  != null) {
                zcbSetting.ZREL_PRIMARYEXPENSECATEGORY = subList[0].Z_PK
                zcbSetting.Z3_REL_PRIMARYEXPENSECATEGORY = subList[0].Z_ENT
            } else {
                zcbSetting.ZREL_PRIMARYEXPENSECATEGORY = 0
                zcbSetting.Z3_REL_PRIMARYEXPENSECATEGORY = 0
            }

        } else if (zcbCategory.Z_PK == zcbSetting.ZREL_PRIMARYINCOMECATEGORY) {
            var subList = catelist?.filter { zcbCategory1 -> zcbCategory1.ZCATEGORYTYPE == 1 }
            if (subList!!.isNotEmpty() && subList[0].ZISCHILD  != null) {
                zcbSetting.ZREL_PRIMARYINCOMECATEGORY = subList[0].Z_PK
                zcbSetting.Z3_REL_PRIMARYINCOMECATEGORY = subList[0].Z_ENT
            } else {
                zcbSetting.ZREL_PRIMARYINCOMECATEGORY = 0
                zcbSetting.Z3_REL_PRIMARYINCOMECATEGORY = 0
            }
        }
        // The setting is written back in every case, even if it is unchanged.
        mySqliteOpenHelper.updateZCB_SETTING(zcbSetting)

    }


    var categoryData: MutableLiveData<ZCB_CATEGORY> = MutableLiveData()

    fun queryCategory(zpk: Int) {

        val list = mySqliteOpenHelper!!.queryZCB_CATEGORYList()
        // Throws NoSuchElementException when no row has this key.
        categoryData.value = list.first { it.Z_PK == zpk }

    }

    fun updateZcbCategory(zcbCategory: ZCB_CATEGORY) {
        mySqliteOpenHelper.updateZCB_CATEGORY(zcbCategory)
        val zcbSetting = getZcbSetting()
        val catelist =
            mySqliteOpenHelper!!.queryZCB_CATEGORYList().filter { zcbCategory1 -> zcbCategory1.ZISCHILD != null }
        // Z_PK is unchanged here, so in effect only the stored Z_ENT of a primary reference is
        // refreshed.
        if (zcbCategory.Z_PK == zcbSetting.ZREL_PRIMARYEXPENSECATEGORY) {
            zcbSetting.ZREL_PRIMARYEXPENSECATEGORY = zcbCategory.Z_PK
            zcbSetting.Z3_REL_PRIMARYEXPENSECATEGORY = zcbCategory.Z_ENT
        } else if (zcbCategory.Z_PK == zcbSetting.ZREL_PRIMARYINCOMECATEGORY) {
            zcbSetting.ZREL_PRIMARYINCOMECATEGORY = zcbCategory.Z_PK
            zcbSetting.Z3_REL_PRIMARYINCOMECATEGORY = zcbCategory.Z_ENT
        }
        mySqliteOpenHelper.updateZCB_SETTING(zcbSetting)
    }


    /**
     * Returns true when no other row, of any type, shares this ZNAME; rows with the same Z_PK are
     * ignored, so an unchanged name on the same row passes.
     */
    fun getZcbCategoryFlag(zcbCategory: ZCB_CATEGORY): Boolean {
        var subList =
            mySqliteOpenHelper?.queryZCB_CATEGORYList()
                ?.filter { zcbCategory1 -> zcbCategory1.ZNAME == zcbCategory.ZNAME && zcbCategory1.Z_PK != zcbCategory.Z_PK }
        return subList!!.isEmpty()
    }
}
