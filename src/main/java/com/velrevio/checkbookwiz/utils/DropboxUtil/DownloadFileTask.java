/*
 * doInBackground runs on a worker thread and downloads params[0] into one fixed local file. Any
 * failure is stored in mException. onPostExecute runs on the main thread and reports either the
 * error or the file. getSize is called from the worker thread, before the download starts.
 */
package com.velrevio.checkbookwiz.utils.DropboxUtil;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.velrevio.checkbookwiz.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads a Dropbox file to files/Checkbook_Wiz_Android.zip, whatever its remote name, since the
 * restore unzips that file.
 */
public class DownloadFileTask extends AsyncTask<FileMetadata, Void, File> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public interface Callback {
        void onDownloadComplete(File result);

        void onError(Exception e);

        void getSize(String size);
    }

    public DownloadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        FileMetadata metadata = params[0];
        // The file is named from Constants.DOWN_PATH and Constants.ZIP_NAME, and an existing file
        // there is replaced.
        File file = new File(Constants.DOWN_PATH, Constants.ZIP_NAME);
        file.getParentFile().mkdirs();
        // This runs on the worker thread, so any view work the callback does has to be posted to
        // the main thread.
        mCallback.getSize(String.valueOf(metadata.getSize()));
        // The stream closes whether the download succeeds or fails. A failure can leave part of
        // the file written.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            mDbxClient.files().download(metadata.getPathLower(), metadata.getRev())
                    .download(outputStream);
            return file;
        } catch (Exception e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // The decision is made on mException, not on whether result is null.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }
}
