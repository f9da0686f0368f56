/*
 * Backs up the app's SQLite databases to Dropbox and restores them from it. initData gets the
 * database helper and the view model, and starts a Dropbox login when no token is stored. initView
 * then builds the progress dialog and the title bar, binds the backup, restore and sign-out cards,
 * and creates the upload and download callbacks that those cards and onActivityResult use. Backup
 * zips the databases folder into zipFile and uploads it through upLodaCallback. Restore opens
 * DropboxFileActivity, and onActivityResult then starts the download. Its callback unzips the
 * archive, swaps in the new database files and ends in setLoadProgress.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.dropbox

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper
import com.velrevio.checkbookwiz.utils.DropboxUtil.DownloadFileTask
import com.velrevio.checkbookwiz.utils.DropboxUtil.UploadFileTask
import com.dropbox.core.v2.files.FileMetadata
import com.velrevio.checkbookwiz.utils.DropboxUtils
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DialogUtils
import com.velrevio.checkbookwiz.utils.fileutil.FileUtils
import com.velrevio.checkbookwiz.utils.fileutil.ZipUtils
import com.velrevio.checkbookwiz.viewmodel.BaseViewModel
import java.io.File
import java.util.Random

class DropboxActivity : CheckBookBaseActivity() {
    lateinit var dropboxUtils: DropboxUtils
    /**
     * The name starts with the path separator so it can be appended straight to the files
     * directory path and also passed as the remote Dropbox path in upLoadFile. On Android that
     * gives "/Checkbook_Wiz_Android.zip".
     */
    var zipName = File.separator + "Checkbook_Wiz_Android.zip"
    /**
     * The download callback rebuilds this same archive path by hand, so the two must change
     * together.
     */
    var zipFile = File("/data/data/com.velrevio.checkbookwiz/files" + zipName)
    lateinit var loadProgressDialog: DialogUtils.LoadProgressDialog
    lateinit var viewModel: BaseViewModel
    lateinit var mySqliteOpenHelper: CheckBookSqliteOpenHelper
    /**
     * Both callbacks are assigned only in initDropboxCallback, run from initView. The click
     * handlers and onActivityResult read them, so they must not run before initView.
     */
    lateinit var upLodaCallback: UploadFileTask.Callback
    lateinit var downLoadCallback: DownloadFileTask.Callback
    override fun initData() {
        super.initData()
        // The helper is force-unwrapped, so a null instance throws here.
        mySqliteOpenHelper = CheckBookSqliteOpenHelper.getInstance()!!
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
        initDropboxUtil()
    }

    private fun initDropboxUtil() {
        dropboxUtils = DropboxUtils(this, findViewById<CardView>(R.id.cv_dropbox_signout))
        // Without a stored token the sign-out card is hidden and the login flow starts at once.
        // onResume makes the card visible again once a token exists.
        if (!dropboxUtils.hasToken()) {
            findViewById<CardView>(R.id.cv_dropbox_signout)
                .visibility = View.GONE
            dropboxUtils.loginDropbox("YOUR_DROPBOX_APP_KEY")
        }
    }

    override fun initView() {
        super.initView()
        // The dialog is created before setOnClick and initDropboxCallback because both the click
        // handlers and the callbacks write its contentTv and dismiss it.
        loadProgressDialog = DialogUtils().getLoadProgressDialog(this)
        initTitle()
        setOnClick()
        initDropboxCallback()
    }

    private fun initTitle() {
        findViewById<ImageView>(R.id.titleright_iv)
            .visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv)
            .setText(getString(R.string.ThroughDropbox))
        findViewById<TextView>(R.id.titleleft_tv)
            .setText(getString(R.string.Settings))
        findViewById<TextView>(R.id.titleleft_tv)
            .setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv)
            .setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv)
            .setTextColor(Color.WHITE)
        // The back arrow and the label sit inside this layout, so tapping either one closes the
        // screen.
        findViewById<LinearLayout>(R.id.titleleft_llayout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
    }

    private fun setOnClick() {
        findViewById<CardView>(R.id.cv_dropbox_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (SystemUtil.isNetworkAvailable(this@DropboxActivity)) {
                        // With no token the tap only starts the login, and the user must tap again
                        // after signing in to upload.
                        if (dropboxUtils.hasToken() == false) {
                            dropboxUtils.loginDropbox("YOUR_DROPBOX_APP_KEY")
                        } else {
                            viewModel.updateZmax()
                            loadProgressDialog.contentTv.text =
                                getString(R.string.Uploading)
                            SystemUtil.showDialog(
                                this@DropboxActivity,
                                loadProgressDialog.dialog,
                                intArrayOf(Gravity.CENTER),
                                0.5f,
                                0.2f,
                                0f,
                                0f
                            )
                            val filePath = File("/data/data/com.velrevio.checkbookwiz/files")
                            // mkdir creates only this one directory, not any missing parents.
                            if (!filePath.exists()) {
                                filePath.mkdir()
                            }
                            // The backup is the whole databases folder, zipped for the upload.
                            ZipUtils.ZipFolder(Constants.DB_FILEDIR, zipFile.toString())
                            // The outcome arrives through upLodaCallback, which is also what
                            // closes the progress dialog.
                            dropboxUtils.upLoadFile(upLodaCallback, zipFile.toString(), zipName)
                        }
                    }
                }
            })
        findViewById<CardView>(R.id.cv_dropbox_restore)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (SystemUtil.isNetworkAvailable(this@DropboxActivity)) {
                        if (dropboxUtils.hasToken() == false) {
                            dropboxUtils.loginDropbox("YOUR_DROPBOX_APP_KEY")
                        } else {
                            // Request code 1001 is matched in onActivityResult, which also needs
                            // result code 1001 and a down extra of 1001 before it downloads
                            // anything.
                            val intent = Intent(this@DropboxActivity, DropboxFileActivity::class.java)
                            startActivityForResult(intent, 1001)
                            overridePendingTransition(R.anim.rightin, R.anim.default_anim_first)
                        }
                    } else {
                        setToast(getString(R.string.PleaseensureWifiorcellulardataisenabled))
                    }
                }
            })
        findViewById<CardView>(R.id.cv_dropbox_signout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dropboxUtils.signOut()
                }
            })
    }

    private fun initDropboxCallback() {
        upLodaCallback = object : UploadFileTask.Callback {
            // "100%" is written first and the dialog is dismissed a second later through mHandler,
            // so that value stays visible. The success dialog opens at once.
            override fun onUploadComplete(result: FileMetadata?) {
                loadProgressDialog.contentTv
                    .setText("100%")
                mHandler.postDelayed(Runnable { loadProgressDialog.disMiss() }, 1000)
                errorDialog.titleTv
                    .setText(getString(R.string.Success))
                showErrorDialog(
                    getString(
                        R.string.LocaldatahasbeenuploadedtoDropboxsuccessfully
                    )
                )
            }

            override fun onError(e: Exception?) {
                loadProgressDialog.disMiss()
                errorDialog.titleTv
                    .setText(getString(R.string.Failure))
                showErrorDialog(
                    getString(
                        R.string.LocaldatahasbeenuploadedtoDropboxFailure
                    )
                )
            }
        }
        downLoadCallback = object : DownloadFileTask.Callback {
            // The result argument is not read. The archive is opened from the fixed path that
            // matches zipFile.
            override fun onDownloadComplete(result: File?) {
                try {
                    // This first unzip goes into the files directory and leaves the live databases
                    // untouched. An exception here is only logged, and contrastDb still runs.
                    ZipUtils.UnZipFolder(
                        "/data/data/com.velrevio.checkbookwiz/files" + File.separator + "Checkbook_Wiz_Android.zip",
                        "/data/data/com.velrevio.checkbookwiz/files"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only replace the databases when the downloaded backup matches the current database
                if (mySqliteOpenHelper.contrastDb()) {
                    val dbBackup = File("/data/data/com.velrevio.checkbookwiz/files" + File.separator + "databases_backup")
                    // unpacking is set only after the copy has succeeded and cleared after the
                    // second unzip. The catch block restores from dbBackup only inside that
                    // window, so an exception during the copy itself is just logged.
                    var unpacking = false
                    try {
                        // The databases directory is emptied before the same archive is unpacked
                        // into it, so the restored files replace the old set rather than merging
                        // with it. A copy of the old set is kept in the files directory and put
                        // back if the delete or the unzip throws.
                        File("/data/data/com.velrevio.checkbookwiz/databases").copyRecursively(dbBackup, true)
                        unpacking = true
                        FileUtils.deleteDirectory("/data/data/com.velrevio.checkbookwiz/databases")
                        ZipUtils.UnZipFolder(
                            "/data/data/com.velrevio.checkbookwiz/files" + File.separator + "Checkbook_Wiz_Android.zip",
                            "/data/data/com.velrevio.checkbookwiz/databases"
                        )
                        unpacking = false
                        // Deleting the whole files directory removes the archive, the first unzip
                        // and the databases_backup copy together.
                        FileUtils.deleteDirectory("/data/data/com.velrevio.checkbookwiz/files")
                        // setLoadProgress is what dismisses the progress dialog and reloads the
                        // database on this path.
                        setLoadProgress()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (unpacking) {
                            FileUtils.deleteDirectory("/data/data/com.velrevio.checkbookwiz/databases")
                            dbBackup.copyRecursively(File("/data/data/com.velrevio.checkbookwiz/databases"), true)
                            // This calls the download callback's own onError, so a rolled-back
                            // restore shows the download-error message.
                            onError(e)
                        }
                    }
                    // The flag is set in every case where contrastDb passed, whether or not the
                    // swap succeeded.
                    Constants.DropboxUpdateFlag = true
                } else {
                    loadProgressDialog.disMiss()
                    // On a mismatch the databases folder is never touched; only the downloaded and
                    // unpacked files are removed.
                    FileUtils.deleteDirectory("/data/data/com.velrevio.checkbookwiz/files")
                    errorDialog.titleTv
                        .setText(getString(R.string.RestoreCancelled))
                    showErrorDialog(
                        getString(R.string.ThecurrentdatabaseandthebackupshouldbethesamefileModifyingdataisalwaysriskysotherestoreprocesshasbeencancelledasasafetymeasure)
                    )
                }
            }

            override fun onError(e: Exception?) {
                loadProgressDialog.disMiss()
                errorDialog.titleTv
                    .setText(getString(R.string.RestoreCancelled))
                showErrorDialog(getString(R.string.Thedownloadfileerrorpleasetryagain))
            }

            // Size reports from the download are ignored here.
            override fun getSize(s: String?) {}
        }
    }

    // Shows a simulated restore progress, then reports completion and reloads the database
    fun setLoadProgress() {
        // The work runs on a worker thread so the sleeps do not block the UI. Each step adds 0 to
        // 9, capped at 100, every 100 ms. The loop stops at 100 or after 100 steps. For example,
        // draws of 5, 9 and 2 show "5.0%", "14.0%" and "16.0%".
        Thread(Runnable {
            try {
                val random = Random()
                var i = 0
                for (i1 in 0..99) {
                    i += random.nextInt(10)
                    if (i > 100) {
                        i = 100
                    }
                    // A Kotlin lambda would capture the changing var i by reference, so the
                    // current value is copied into finalI for the UI runnable.
                    val finalI = i
                    runOnUiThread(Runnable {
                        loadProgressDialog.contentTv
                            .text = finalI.toString() + "." + 0 + "%"
                    })
                    Thread.sleep(100)
                    if (i == 100) {
                        break
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // This block runs after the loop ends and also after an interrupt. The database is
            // reloaded only after the completion dialog is shown.
            runOnUiThread {
                loadProgressDialog.disMiss()
                errorDialog.titleTv
                    .setText(getString(R.string.RestoreComplete))
                showErrorDialog(
                    getString(
                        R.string.datahasbeenrestoredsuccessfully,
                        getString(R.string.CheckBookWiz)
                    )
                )
                mySqliteOpenHelper.updateDatabase()
            }
        }).start()
    }

    override fun onResume() {
        super.onResume()
        // getToken is called before hasToken so the check reflects the state on returning to this
        // screen, for example from the login flow.
        dropboxUtils.getToken()
        if (dropboxUtils.hasToken()) {
            findViewById<CardView>(R.id.cv_dropbox_signout)
                .visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == 1001) {
            // data is force-unwrapped, so result code 1001 must come with an intent.
            if (data!!.getIntExtra("down", 0) == 1001) {
                // The file to download is read from Constants and must already be set when this
                // result arrives. If it is null, nothing is downloaded and no dialog appears.
                if (Constants.getFileMetadata() != null) {
                    dropboxUtils.downLoadFile(Constants.getFileMetadata(), downLoadCallback)
                    // The download starts before the dialog is shown, and this status text is a
                    // fixed literal rather than a string resource.
                    loadProgressDialog.contentTv
                        .setText("Downloading")
                    SystemUtil.showDialog(
                        this,
                        loadProgressDialog.dialog,
                        intArrayOf(Gravity.CENTER),
                        0.5f,
                        0.2f,
                        0f,
                        0f
                    )
                }
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_dropbox
    }
}
