/*
 * init stores the context and the client in static fields, and a later call replaces both. Static
 * fields keep the Context for the life of the process. Both fields are private, and no method of
 * the class reads them.
 */
package com.velrevio.checkbookwiz.utils.DropboxUtil;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

/**
 * Keeps the client that Dropbox thumbnails would be loaded with (the sample app's Picasso set-up).
 * Nothing in the app shows thumbnails, so it only holds them.
 */
public class PicassoClient {

    private static Context sContext;
    private static DbxClientV2 sDbxClient;

    public static void init(Context context, DbxClientV2 dbxClient) {
        sContext = context;
        sDbxClient = dbxClient;
    }
}
