/*
 * Every call goes straight to android.util.Log.d with the given tag and message.
 */
package com.velrevio.checkbookwiz.utils;

import android.util.Log;

/**
 * Debug logging in one place.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
