/*
 * Exposes the stored setting and the first reminder row to observers through LiveData, and passes
 * account, category, reminder and setting reads and writes straight to the database helper
 * inherited from BaseViewModel. Screens call querySettingData or queryReminderData to fill the
 * LiveData. The update methods never refresh it, so a query must be run again for observers to see
 * saved changes.
 */
package com.velrevio.checkbookwiz.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_ACCOUNT
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_REMINDER
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING

class SettingViewModel :BaseViewModel(){

    var settingData = MutableLiveData<ZCB_SETTING>()
    val setData : LiveData<ZCB_SETTING>
        get() = settingData

    fun querySettingData(){
        var setting = mySqliteOpenHelper.queryZCB_SETTING()
        settingData.value = setting
    }


    /***
     *
     * ZCB_Reminder
     * */

    var reminderData = MutableLiveData<ZCB_REMINDER>()

    val reminderLiveData : LiveData<ZCB_REMINDER>
        get() =reminderData

    /**
     * Only the first reminder row is published; when the list is empty, reminderData keeps
     * whatever value it held before, which may be null.
     */
    fun queryReminderData(){
        var reminderList = mySqliteOpenHelper.queryZCB_REMINDERList()
        if(reminderList.size > 0){
            var reminder = reminderList[0]
            reminderData.value = reminder
        }
    }

    fun updateReminder(zcbReminder: ZCB_REMINDER){
        mySqliteOpenHelper.updateZCB_REMINDER(zcbReminder)
    }


    fun updateSetting(zcbSetting: ZCB_SETTING){
        mySqliteOpenHelper.updateZCB_SETTING(zcbSetting)
    }


    fun getAccount(zpk:Int):ZCB_ACCOUNT? {
        return mySqliteOpenHelper.queryZCB_ACCOUNT(zpk)
    }

    fun updateAccount(zcbAccount: ZCB_ACCOUNT){
        mySqliteOpenHelper.updateZCB_ACCOUNT(zcbAccount)
    }

    fun getCategory(zpk: Int):ZCB_CATEGORY?{
        return mySqliteOpenHelper.queryZCB_CATEGORY(zpk)
    }

}
