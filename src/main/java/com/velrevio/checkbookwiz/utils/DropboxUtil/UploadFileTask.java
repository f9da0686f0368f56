/*
 * doInBackground opens params[0] locally and uploads it to params[1] in a single request, on a
 * worker thread. onPostExecute reports the error or the new file's metadata on the main thread.
 */
package com.velrevio.checkbookwiz.utils.DropboxUtil;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads a local file (first parameter) to a Dropbox path (second parameter, the whole remote
 * path), replacing a file already there.
 */
public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public interface Callback {
        void onUploadComplete(FileMetadata result);

        void onError(Exception e);
    }

    public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        // A missing local file throws FileNotFoundException here, which is caught below and
        // reaches onError.
        try (InputStream inputStream = new FileInputStream(params[0])) {
            // In OVERWRITE mode, an existing remote file at that path is replaced instead of the
            // upload failing.
            return mDbxClient.files().uploadBuilder(params[1])
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
        } catch (Exception e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        // The decision is made on mException, not on whether result is null.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onUploadComplete(result);
        }
    }
}
