/*
 * Handles Dropbox sign-in, token storage, sign-out and file transfer for one activity. getToken
 * saves the OAuth token in the "dropbox-sample" preferences and initialises DropboxClientFactory
 * and PicassoClient. upLoadFile and downLoadFile then run tasks on that shared client. signOut
 * removes the stored token and user id, clears the client, the auth result and cookies, then hides
 * the given view.
 */
package com.velrevio.checkbookwiz.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.velrevio.checkbookwiz.utils.DropboxUtil.DownloadFileTask
import com.velrevio.checkbookwiz.utils.DropboxUtil.DropboxClientFactory
import com.velrevio.checkbookwiz.utils.DropboxUtil.PicassoClient
import com.velrevio.checkbookwiz.utils.DropboxUtil.UploadFileTask
import com.dropbox.core.android.Auth
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.v2.files.FileMetadata

class DropboxUtils(var activity: Activity, private val singnoutView: View) {

    fun loginDropbox(key: String) {
        Auth.startOAuth2Authentication(activity, key);
    }

    /**
     * Reads only the stored preference, so a token that Auth holds but getToken has not saved yet
     * gives false.
     */
    fun hasToken(): Boolean {
        val context = activity.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
        val accessToken = context.getString("access-token", null)
        return accessToken != null
    }

    /**
     * A stored token wins, and Auth.getOAuth2Token() is used and saved only when none is stored;
     * if neither exists, no client is initialised.
     */
    fun getToken() {
        val context = activity.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
        val accessToken = context.getString("access-token", null)
        if (accessToken == null) {
            val accessToken1 = Auth.getOAuth2Token()
            if (accessToken1 != null) {
                context.edit().putString("access-token", accessToken1).apply()
                initAndLoadData(accessToken1)
            }
        } else {
            initAndLoadData(accessToken)
        }
        // Runs whichever token branch was taken; the user id is written only when Auth reports one
        // that differs from the stored value.
        val db_uid = Auth.getUid()
        val uid = context.getString("user-id", null)
        if (db_uid != null) {
            if (db_uid != uid) {
                context.edit().putString("user-id", db_uid).apply()
            }
        }
    }

    private fun initAndLoadData(accessToken: String) {
        // PicassoClient is built from the client this call has just created, so the two steps must
        // stay in this order.
        DropboxClientFactory.init(accessToken)
        PicassoClient.init(activity.applicationContext, DropboxClientFactory.getClient())
    }

    fun signOut() {
        val context = activity.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
        val edit = context.edit()
        edit.remove("access-token")
        edit.remove("user-id")
        // commit writes synchronously, unlike the apply calls in getToken.
        edit.commit()
        DropboxClientFactory.clearClient()
        AuthActivity.result = null
        CookieSyncManager.createInstance(activity.getBaseContext())
        CookieManager.getInstance().removeAllCookie()
        singnoutView.visibility = View.GONE
    }

    fun upLoadFile(callback: UploadFileTask.Callback, vararg params: String) {
        UploadFileTask(activity, DropboxClientFactory.getClient(), callback)
            .execute(*params)
    }

    fun downLoadFile(file: FileMetadata, callback: DownloadFileTask.Callback) {
        DownloadFileTask(activity, DropboxClientFactory.getClient(), callback)
            .execute(file)
    }
}
