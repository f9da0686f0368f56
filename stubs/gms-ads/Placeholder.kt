// Stand-in for Google Mobile Ads 19.x (com.google.android.gms:play-services-ads), which is not
// served here. No network: every ad loads at once (posted to the main looper, as the SDK reports
// loads) and shows a plain placeholder. Full-screen ads are a dialog with a "Close" button;
// dismissing it closes the ad.
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

internal object Placeholder {
    val main = Handler(Looper.getMainLooper())

    fun view(context: Context, text: String): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
    }

    /** Shows a full-screen ad over [context]; [onClosed] runs when it is dismissed. */
    fun fullScreen(context: Context, text: String, onClosed: () -> Unit): Dialog {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val close = TextView(context)
        close.text = "Close"
        close.setOnClickListener { dialog.dismiss() }
        layout.addView(close)
        layout.addView(view(context, text), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.setContentView(layout)
        dialog.setOnDismissListener { onClosed() }
        dialog.show()
        return dialog
    }
}
