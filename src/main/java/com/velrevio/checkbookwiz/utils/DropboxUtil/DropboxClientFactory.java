/*
 * init builds the client only on the first call. Later calls, even with another token, keep the
 * old client until clearClient empties the field. getClient returns null before init and after
 * clearClient. The "dropbox.server" property is read only when the client is built. If it is set,
 * every SDK request passes through ServerRequestor, which rewrites the URL and hands the call to
 * the standard requestor.
 */
package com.velrevio.checkbookwiz.utils.DropboxUtil;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

/**
 * Holds the one Dropbox client, built from the stored token. When the java property
 * "dropbox.server" names a server (http://127.0.0.1:port, the stand-in of stubs/dropbox), the
 * client's requests go there instead of to Dropbox's own hosts.
 */
public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        if (sDbxClient == null) {
            DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("CheckbookWiz");
            String server = System.getProperty("dropbox.server");
            if (server != null) {
                config.withHttpRequestor(new ServerRequestor(server));
            }
            sDbxClient = new DbxClientV2(config.build(), accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        return sDbxClient;
    }

    public static void clearClient() {
        sDbxClient = null;
    }

    /** Sends each request to the same path on the named server. */
    private static class ServerRequestor extends HttpRequestor {
        private final String server;

        ServerRequestor(String server) {
            this.server = server;
        }

        private String toServer(String url) {
            return server + url.substring(url.indexOf('/', "https://".length()));
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            // Headers and bodies pass through unchanged; only the URL is rewritten.
            return StandardHttpRequestor.INSTANCE.doGet(toServer(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(toServer(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(toServer(url), headers);
        }
    }
}
