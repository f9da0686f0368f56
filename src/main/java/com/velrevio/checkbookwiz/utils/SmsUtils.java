/*
 * Builds and starts the app's outgoing intents: a mail with a file attached through the package's
 * FileProvider, a mail to Constants.EMAIL_ADDRESS carrying typed text, a plain-text share of the
 * store link, and a view of the store page. The methods keep no state. Only the attachment mail is
 * started for a result, so the calling activity hears back from it alone.
 */
package com.velrevio.checkbookwiz.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.constant.Constants;

import java.io.File;

/**
 * Mail, share and store-page intents. Attachments go through the FileProvider whose authority is
 * the package name (res/xml/file_paths.xml).
 */
public class SmsUtils {

    public static void sendAttachmentEmail(Activity activity, String path, String name) {
        // getUriForFile throws when path lies outside the roots configured for the provider, so
        // callers must pass a file under those roots.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward apps that send mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request 10086: the export screens count a used export chance when the mail app returns.
        activity.startActivityForResult(Intent.createChooser(intent, name), 10086);
    }

    public static void sendNoAttachmentsEmail(Activity activity, String subject, EditText editText) {
        // ACTION_SENDTO with a mailto: URI goes only to mail apps; the body is the EditText's text
        // at the moment of the call.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.EMAIL_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Shares the app's store link.
     */
    public static void sendSms(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + packageName);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Opens the app's page in the store app, or on the web when no store app is installed.
     */
    public static void launchAppDetail(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because context may be a non-activity context, which cannot start an activity in
        // its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
