package com.velrevio.checkbookwiz.stubs.dropbox

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.util.UUID

/**
 * Stands in for the browser step of the Dropbox sign-in: the page www.dropbox.com/1/connect that
 * the SDK's AuthActivity opens, where the user signs in and allows the app. It allows at once and
 * sends AuthActivity the redirect db-<app key>://1/connect with a new token (in
 * oauth_token_secret, oauth_token naming its kind), a uid and the request's state, as that page
 * does. The stand-in server takes any token.
 */
class SignInPage : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = intent.data!!
        // The uid is always 1, where the real page gives the signed-in account's.
        val redirect = Uri.parse("db-" + request.getQueryParameter("k") + "://1/connect").buildUpon()
            .appendQueryParameter("oauth_token", "oauth2:")
            .appendQueryParameter("oauth_token_secret", "standin-" + UUID.randomUUID())
            .appendQueryParameter("uid", "1")
            .appendQueryParameter("state", request.getQueryParameter("state"))
            .build()
        startActivity(Intent(Intent.ACTION_VIEW, redirect))
        finish()
    }
}
