/*
 * Static helpers for the screens: measuring text, reading the stored purchase state, collapsing
 * list rows, sizing and placing dialogs, the soft keyboard, connectivity, a picture of the window,
 * app and device information, and RecyclerView positions. They hold no state. getADFlag reads the
 * package-named SharedPreferences file that the purchase code writes, and AppOpenManager calls it
 * to decide whether ads may show.
 */
package com.velrevio.checkbookwiz.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, window and purchase-state helpers shared by the screens.
 */
public class SystemUtil {

    /** Width and height of the text as the paint draws it. */
    public static int[] getDrawTextWH(Paint paint, String text) {
        Rect rect = new Rect();
        // getTextBounds gives the tight box around the glyphs, so the width can be smaller than
        // the paint's advance width for the same text.
        paint.getTextBounds(text, 0, text.length(), rect);
        return new int[]{rect.width(), rect.height()};
    }

    /** True when the purchase of sku is stored and its key matches, as PayUtil.saveToken writes them. */
    public static boolean getADFlag(String sku, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String token = preferences.getString(sku + "Token", "");
        // No stored token means no purchase, and the key is never computed.
        if (token == null || token.isEmpty()) {
            return false;
        }
        // The expected key is Md5Utils.md5Password applied twice to the package name,
        // Build.SERIAL, Build.DEVICE and the token joined together; a missing stored key is read
        // as "nokey".
        String key = Md5Utils.md5Password(Md5Utils.md5Password(context.getPackageName() + Build.SERIAL + Build.DEVICE + token));
        return key.equals(preferences.getString(sku + "Adkey", "nokey"));
    }

    /** Shows or collapses a list row. */
    public static void setVisibility(boolean visible, View itemView) {
        // The cast needs itemView to be a child of a RecyclerView; layout params from any other
        // parent throw ClassCastException.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            // Zeroing both sizes as well as setting GONE makes the row take no space; showing it
            // again restores wrap-content height and full width.
            params.height = 0;
            params.width = 0;
            itemView.setVisibility(View.GONE);
        }
        itemView.setLayoutParams(params);
    }

    /**
     * Shows the dialog with its window sized as a share of the screen (0 keeps the content's size),
     * placed by gravity and offset by x, y as a share of the screen.
     */
    public static void showDialog(Activity activity, Dialog dialog, int[] gravity, float widthRatio, float heightRatio, float x, float y) {
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // The gravity flags are OR'd, so {Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL} yields one
        // bottom-centre gravity; an empty array gives 0.
        int g = 0;
        for (int i : gravity) {
            g |= i;
        }
        params.gravity = g;
        // For example, widthRatio 0.9 on a 1080-pixel-wide screen gives 972 px; a ratio of 0 or
        // below keeps WRAP_CONTENT.
        params.width = widthRatio > 0 ? (int) (metrics.widthPixels * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = heightRatio > 0 ? (int) (metrics.heightPixels * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        // Offsets are shares of the screen too: y 0.05 on a 2000-pixel-high screen moves the
        // window 100 px.
        params.x = (int) (metrics.widthPixels * x);
        params.y = (int) (metrics.heightPixels * y);
        window.setAttributes(params);
    }

    public static void showDialog(Dialog dialog, Activity activity, double widthRatio, int heightRatio, int gravity) {
        // heightRatio is an int here, so 0 means wrap content and 1 means the full screen height;
        // the window is not offset.
        showDialog(activity, dialog, new int[]{gravity}, (float) widthRatio, heightRatio, 0f, 0f);
    }

    /** True while the soft keyboard covers part of the window. */
    public static boolean isSoftShowing(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        int screenHeight = decor.getHeight();
        // The keyboard counts as showing when more than a quarter of the window lies below the
        // visible frame: with height 2000 and visible bottom 1200, 800 > 500 gives true, while a
        // 100 px bar gives false.
        return screenHeight - rect.bottom > screenHeight / 4;
    }

    public static Locale getSystemLanguageLocale() {
        return Locale.getDefault();
    }

    public static void showEdittextKeyboard(EditText editText, Context context) {
        // Focus comes first because showSoftInput acts on the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The activity's window as drawn now. */
    public static Bitmap getBitMap(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a window not yet laid out yields a 1 x 1 bitmap
        // instead of an exception.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** Adapter position of the first (type 0) or last (otherwise) visible row. */
    public static int getCurrentViewIndex(RecyclerView recyclerView, int type) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Without a layout manager the result is 0; the cast needs a LinearLayoutManager, and with
        // no row visible the find methods return RecyclerView.NO_POSITION.
        if (manager == null) {
            return 0;
        }
        return type == 0 ? manager.findFirstVisibleItemPosition() : manager.findLastVisibleItemPosition();
    }
}
