/*
 * Lists the entries of one Dropbox folder and lets the user pick a backup file to restore.
 * initData reads the folder path from the launching intent, and initView then builds the title,
 * the confirm and loading dialogs and the list, and starts ListFolderTask on that path. Tapping a
 * folder opens another instance for the subfolder. Tapping a file stores it and shows the confirm
 * dialog, whose right button saves the file through Constants and returns result code 1001.
 * onActivityResult passes that result up through every open level, so the whole chain closes back
 * to the first caller.
 */
package com.velrevio.checkbookwiz.ui.activity.setting.dropbox

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.checkbookwiz.R
import com.velrevio.checkbookwiz.adapter.FilesAdapter
import com.velrevio.checkbookwiz.base.ui.CheckBookBaseActivity
import com.velrevio.checkbookwiz.constant.Constants
import com.velrevio.checkbookwiz.utils.DropboxUtil.DropboxClientFactory
import com.velrevio.checkbookwiz.utils.DropboxUtil.ListFolderTask
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import com.velrevio.checkbookwiz.utils.SystemUtil
import com.velrevio.checkbookwiz.utils.customview.DialogUtils

class DropboxFileActivity:CheckBookBaseActivity() {
    /**
     * This is an instance property, so the same key is used when getIntent writes the path and
     * when initData reads it.
     */
    val EXTRA_PATH:String="DropboxFileActivity_Path"

    var mPath:String?=null
    var mFilesAdapter:FilesAdapter?=null
    lateinit var mCallback:FilesAdapter.Callback
    lateinit var progressDialog:AlertDialog
    var mSelectedFile:FileMetadata?=null

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty path rather than null, so mPath is never null after
        // this.
        mPath= intent.getStringExtra(EXTRA_PATH)?:""
    }
    override fun initView() {
        super.initView()
        initTitle()
        initCustomDialog()
        initRecyclerView()
    }
    override fun initCustomDialog() {
        customDialog = DialogUtils().getCustomDialog(this)
        customDialog.contentTv.text=getString(R.string.Thelocaldatawillbeerasedandreplacedbytheselectedbackupdata)
        customDialog.leftTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                customDialog.disMiss()
            }
        })
        customDialog.rightTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // mSelectedFile is set only in onFileClicked, so it is null if the dialog is
                // confirmed before any file has been tapped.
                if(mSelectedFile!=null){
                    // The chosen file travels through Constants; the result intent carries only
                    // the "down" flag.
                    Constants.setFileMetadata(mSelectedFile!!)
                    val intent= Intent(baseContext,DropboxActivity::class.java)
                    intent.putExtra("down",1001)
                    // The receiver checks for 1001, and each nested level forwards it in
                    // onActivityResult.
                    setResult(1001,intent)
                    finish()
                }else{
                    setToast("No file selected to download.")
                }            }
        })
        // The loading dialog is shown here, before initRecyclerView starts the listing. Both task
        // callbacks dismiss it, and initView runs this method first so the lateinit is set before
        // either callback can use it.
        progressDialog=DialogUtils().getLoadDialog(this)
        SystemUtil.showDialog(
            this,
            progressDialog,
            intArrayOf(Gravity.CENTER),
            0.7f,
            0.25f,
            0.0f,
            0.0f
        )

    }

    private fun initTitle() {
        findViewById<ImageView>(R.id.titleright_iv).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).text = getString(R.string.LinktoDropbox)
        findViewById<TextView>(R.id.titleleft_tv).text = getString(R.string.Back)
        findViewById<TextView>(R.id.titleleft_tv).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.titleleft_iv).setImageDrawable(resources.getDrawable(R.drawable.btn_arrow_left2x))
        findViewById<AppCompatTextView>(R.id.titletoolbar_tv).setTextColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.titleleft_llayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }
    private fun initRecyclerView() {
        mCallback = object : FilesAdapter.Callback {
            override fun onFolderClicked(folder: FolderMetadata?) {
                // Each folder stacks a new instance, so Back returns one level up; a file picked
                // there is handed back through this one.
                startActivityForResult(getIntent(this@DropboxFileActivity, folder!!.pathLower!!), 1001)
            }

            override fun onFileClicked(file: FileMetadata?) {
                mSelectedFile = file
                // The confirm dialog uses the same centred 0.7 by 0.25 sizing as the loading
                // dialog.
                SystemUtil.showDialog(this@DropboxFileActivity,customDialog.dialog, intArrayOf(Gravity.CENTER),0.7f,0.25f,0.0f,0.0f)
            }
        }
        mFilesAdapter = FilesAdapter(mCallback,baseContext)
        findViewById<RecyclerView>(R.id.rv_dropfile).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_dropfile).adapter = mFilesAdapter

        var client: DbxClientV2? = DropboxClientFactory.getClient()

        ListFolderTask(client, object : ListFolderTask.Callback {
            override fun onDataLoaded(result: ListFolderResult) {
                progressDialog.dismiss()
                var entries:MutableList<Metadata> = result.entries
                // The list is reversed in place, so the adapter shows the entries in the opposite
                // order to how the result returned them.
                entries.reverse()
                mFilesAdapter!!.setFiles(entries)
                // count the zip backups to pick the hint text
                var zip_count=0
                val count:Int= entries.size
                // For an empty folder the range is 0..-1 and does not run, so zip_count stays 0
                // and the "no backup data" text is shown. With entries such as "a.zip" and
                // "notes.txt", the count is 1 and the "choose" text is shown.
                for (i in 0..(count-1)){
                    val file_name=entries[i].name
                    // The type is whatever follows the last dot, so "a.b.zip" gives "zip" as the
                    // adapter has it. A name with no dot is compared whole, and the match is
                    // case-sensitive.
                    val file_type=file_name.substring(file_name.lastIndexOf(".")+1)
                    if(file_type.equals("zip")){
                        zip_count+=1
                    }
                }
                if(zip_count==0){
                    findViewById<TextView>(R.id.tv_choose).text=getString(R.string.Thereisnobackupdata)
                }else{
                    findViewById<TextView>(R.id.tv_choose).text=getString(R.string.Choosethedatatorestore)
                }
            }

            override fun onError(e: Exception) {
                progressDialog.dismiss()
                // The exception's text is appended directly to the message that is shown.
                showErrorDialog("Failed to list folder."+e)
            }
        }).execute(mPath)
    }

    /**
     * Used to open the next folder level, which passes the folder's lower-case path.
     */
    public  fun  getIntent(context: Context,path:String):Intent{
        val intent:Intent=Intent(context,DropboxFileActivity::class.java)
        intent.putExtra(EXTRA_PATH,path)
        return  intent
    }

    override fun finish() {
        // The confirm dialog is closed before the activity finishes, on every exit path: Back,
        // confirm, or a forwarded result.
        customDialog.disMiss()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only 1001 is forwarded. Any other result code, such as the user pressing Back in a
        // subfolder, leaves this level open and showing its own list.
        if (resultCode == 1001) {
            setResult(1001, data)
            finish()
        }
    }

    /**
     * Supplies the layout resource that the base class inflates.
     */
    override fun initLayout(): Int=R.layout.activity_dropboxfile
}
