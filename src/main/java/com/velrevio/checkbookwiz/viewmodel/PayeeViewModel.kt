/*
 * Holds a screen's payee list as read-only LiveData backed by a private MutableLiveData. Both
 * query methods replace the whole list, while insert, update and delete write straight through
 * mySqliteOpenHelper and leave payeeData as it was, so the caller re-queries to see a change.
 * Assigning value requires the main thread.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE

class PayeeViewModel : BaseViewModel() {

    private val mutablePayeeData = MutableLiveData<ArrayList<ZCB_PAYEE>>()
    val payeeData: LiveData<ArrayList<ZCB_PAYEE>>
        get() = mutablePayeeData

    //所有收款人，按名称排序
    fun queryPayeeData() {
        mutablePayeeData.value = mySqliteOpenHelper.queryZCB_PAYEEList()
    }

    //名称包含text的收款人（不区分大小写），空字符串为全部
    fun querySearchPayeeData(text: String) {
        // Searching reloads every payee and filters the list in memory, so the results keep the
        // order of the full query.
        mutablePayeeData.value = ArrayList(mySqliteOpenHelper.queryZCB_PAYEEList().filter {
            it.ZNAME!!.toUpperCase().contains(text.toUpperCase())
        })
    }

    fun insertPayee(zcbPayee: ZCB_PAYEE) {
        mySqliteOpenHelper.insertZCB_PAYEE(zcbPayee)
    }

    fun updatePayee(zcbPayee: ZCB_PAYEE) {
        mySqliteOpenHelper.updateZCB_PAYEE(zcbPayee)
    }

    //同时删除该收款人的交易和周期交易
    fun deletePayee(zpk: Int) {
        mySqliteOpenHelper.deleteZCB_PAYEE(zpk)
    }
}
