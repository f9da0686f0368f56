/*
 * doInBackground lists the folder named by params[0] on a worker thread. onPostExecute reports the
 * error or the result on the main thread.
 */
package com.velrevio.checkbookwiz.utils.DropboxUtil;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Lists one Dropbox folder in the background ("" is the root).
 */
public class ListFolderTask extends AsyncTask<String, Void, ListFolderResult> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public interface Callback {
        void onDataLoaded(ListFolderResult result);

        void onError(Exception e);
    }

    public ListFolderTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        try {
            // listFolder returns only the first batch of entries; the result's getHasMore tells
            // whether listFolderContinue would return more.
            return mDbxClient.files().listFolder(params[0]);
        } catch (DbxException e) {
            // Only DbxException is stored for onError. Any other exception is not caught here.
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataLoaded(result);
        }
    }
}
