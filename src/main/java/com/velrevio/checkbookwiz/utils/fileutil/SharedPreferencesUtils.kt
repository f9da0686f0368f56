/*
 * Stores and reads simple values in a private preferences file named after the app's package,
 * picking the typed accessor from each value's runtime type.
 */
package com.velrevio.checkbookwiz.utils.fileutil

import android.content.Context
import android.content.SharedPreferences

/**
 * 这个是封装好的Sharedpreferences存储和获取数据的类
 */
class SharedPreferencesUtils(var context: Context) {

    var sharedPreferences:SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    var editor:SharedPreferences.Editor = sharedPreferences.edit()

    /**
     * Only Long, String, Boolean and Int values are written; any other type is skipped, though
     * apply still runs.
     */
    fun <T>putValue(string: String,value:T){
        when(value){
            is Long-> editor.putLong(string,value)
            is String-> editor.putString(string,value)
            is Boolean->editor.putBoolean(string,value)
            is Int->editor.putInt(string,value)

        }
        editor.apply()
    }
    /**
     * The default's type picks the getter; for any other type the default comes back unread.
     */
    fun <T>getValue(string: String,inital:T):T{
        return  when(inital){
            is Long->sharedPreferences.getLong(string,inital) as T
            is String->sharedPreferences.getString(string,inital)!! as T
            is Boolean->sharedPreferences.getBoolean(string,inital)as T
            is Int->sharedPreferences.getInt(string,inital)as T
            else -> inital
        }
    }
}
