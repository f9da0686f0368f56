/*
 * Lists the entries of a Dropbox folder listing, keeping folders and only the files whose
 * extension equals fileType, and reports row taps through Callback. setFiles filters and sorts the
 * incoming metadata, stores an unmodifiable copy and refreshes the list. Each bind stores the item
 * and callback on its holder, and the holder's click listener dispatches on the item's type. The
 * context and callback come only from the secondary constructor, and binding dereferences both.
 */
package com.velrevio.checkbookwiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.checkbookwiz.R
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.Metadata
import com.velrevio.checkbookwiz.utils.dateutil.DateFormatUtils

import java.text.SimpleDateFormat
import java.util.Collections

/**
 * [RecyclerView.Adapter] that can display a [Metadata].
 */
class FilesAdapter() : RecyclerView.Adapter<FilesAdapter.MetadataViewHolder>() {

    private var mFiles: List<Metadata>? = null
    private var fileType = "zip"
    private var mCallback: Callback? = null
    lateinit var context: Context

    /**
     * The no-argument constructor leaves context uninitialized and mCallback null, so inflating or
     * binding rows would then fail. This constructor supplies both.
     */
    constructor(callback: Callback, mcontext: Context) : this() {
        mCallback = callback
        context = mcontext
        fileType = "zip"
    }

    fun setFiles(files: List<Metadata>) {

        var allfilecoutlist = ArrayList<Metadata>()
        for (i in files.indices) {
            // Folders are kept so they can be opened; of the files, only the backups.
            if (files[i] is FolderMetadata) {
                allfilecoutlist.add(files[i])
                continue
            }
            val file = files[i] as FileMetadata
            val path = file.name
            // The extension is taken after the last dot, so "a.b.zip" yields "zip" and is
            // kept. A name without a dot is compared whole.
            if (path.substring(path.lastIndexOf(".") + 1) == fileType) {
                allfilecoutlist.add(file)
            }
        }
        // newest first, folders after the files
        Collections.sort(allfilecoutlist, Comparator<Metadata> { file1, file2 ->
            val diff = ((file2 as? FileMetadata)?.clientModified?.time ?: 0) - ((file1 as? FileMetadata)?.clientModified?.time ?: 0)
            // The sign of the Long difference is mapped to 1, 0 or -1 instead of being cast to
            // Int, which could overflow. For example, file1 at 1000 ms and file2 at 3000 ms give
            // 2000, so 1 places file1 after file2. The sort is stable, so folders, all compared as
            // time 0, keep their incoming order.
            if (diff > 0) {
                1
            } else if (diff == 0L) {
                0
            } else {
                -1
            }
        })
        // The adapter keeps its own unmodifiable copy, so later changes to the passed list do not
        // alter what is shown. notifyDataSetChanged then rebinds every row.
        mFiles = Collections.unmodifiableList(ArrayList(allfilecoutlist))
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MetadataViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_files, parent, false)
        return MetadataViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Returns zero until setFiles is first called, so onBindViewHolder is not reached while
        // mFiles is null.
        return mFiles?.size ?: 0
    }

    override fun onBindViewHolder(holder: MetadataViewHolder, position: Int) {
        val item = mFiles!![position]
        holder.bind(item, context, mCallback!!)
    }

    class MetadataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var myItemView: View = itemView
        private var mTextView: TextView? = myItemView.findViewById(R.id.text)
        private var timeTextview: TextView? = myItemView.findViewById(R.id.timetext)
        /**
         * The item and callback are kept on each holder so that the listener, registered once in
         * init, acts on the row bound most recently.
         */
        private var mItem: Metadata? = null
        private var mCallback: Callback? = null

        override fun onClick(v: View?) {
            val metadata: Metadata? = mItem
            // Metadata of any other subtype is ignored on click.
            if (metadata is FolderMetadata) {
                mCallback!!.onFolderClicked(metadata)
            } else if (metadata is FileMetadata) {
                mCallback!!.onFileClicked(metadata)
            }
        }

        init {
            myItemView.setOnClickListener(this)
        }

        fun bind(item: Metadata?, context: Context, callback: Callback) {
            mItem = item
            mCallback = callback
            mTextView!!.text = mItem!!.name
            // Only files get a modification time, shown with the formatter from
            // DateFormatUtils.getYeartosecond. Folder rows set only their name.
            if (item is FileMetadata) {
                MimeTypeMap.getSingleton()
                var dt: SimpleDateFormat = DateFormatUtils.getYeartosecond(context)
                timeTextview!!.text = dt.format(item.clientModified)
            }

        }
    }


    /**
     * The parameters are nullable, but onClick passes only the bound item after a type check, so
     * they are non-null when called from there.
     */
    interface Callback {

        fun onFolderClicked(folder: FolderMetadata?)

        fun onFileClicked(file: FileMetadata?)

    }

}
