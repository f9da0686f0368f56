/*
 * Builds the app's modal dialogs from inflated layouts and returns each one wrapped in a holder
 * that exposes the views callers fill in or attach listeners to. Each factory method inflates a
 * layout, creates an AlertDialog that cannot be cancelled with the given style, looks up child
 * views by id, and returns a BaseDialog subclass. The holders are inner classes, so a DialogUtils
 * instance is needed to create them. Only the two photo dialogs wire a listener themselves.
 */
package com.velrevio.checkbookwiz.utils.customview

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.checkbookwiz.R

class DialogUtils {

    /**
     * Wraps one AlertDialog so callers show and hide it through a shared set of helpers; dialog is
     * a var, so the wrapped instance can be swapped.
     */
    open inner class BaseDialog(var dialog: AlertDialog){
        fun isShowing():Boolean{
            return dialog.isShowing
        }
        /**
         * Checks isShowing first, so calling this on a dialog that is already hidden does nothing.
         */
        fun disMiss(){
            if(dialog.isShowing) {
                dialog.dismiss()
            }
        }
        /**
         * The !! throws if the dialog has no window. Clearing FLAG_DIM_BEHIND keeps the screen
         * behind the dialog at full brightness.
         */
        fun removeBgShadow(){
            val window: Window = dialog.getWindow()!!
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    inner class EditPhotoDialog(dialog: AlertDialog,var deletePhotoTv:TextView,
        var takePhotoTv:TextView,var selectPhotoTv:TextView,var cancelTv:TextView,var viewPhotoTv:TextView):BaseDialog(dialog)

    inner class AddPhotoDialog(dialog: AlertDialog,var takePhotoTv:TextView,
                                                    var selectPhotoTv:TextView,var cancelTv:TextView):BaseDialog(dialog)

    /**
     * leftTv and rightTv take the layout's cancel and confirm views, in that order.
     */
    inner class CustomDialog(dialog:AlertDialog,var titleTv:TextView,var contentTv:TextView,var leftTv:TextView,var rightTv:TextView):BaseDialog(dialog)

    inner class NoteDialog(dialog: AlertDialog,var titleTv:TextView,var contentTv:TextView,var enterTv:TextView):BaseDialog(dialog)

    inner class LoadProgressDialog(dialog: AlertDialog,var contentTv:TextView):BaseDialog(dialog)

    inner class CircleProgressDialog(dialog: AlertDialog,var view:View,var contentTv: TextView, var progressBar: ProgressBar):BaseDialog(dialog)

    fun getCustomDialog(mContext: Context):CustomDialog{
        val dialogView = LayoutInflater.from(mContext)
            .inflate(R.layout.filesdowndialoglayout, null)
        /**
         * setCancelable(false) stops the back key and outside taps from closing the dialog, so
         * callers must close it through disMiss or dismiss.
         */
        val dialog = AlertDialog.Builder(
            mContext,
            R.style.dialogNoBg
        ).setView(dialogView).setCancelable(false).create()
        val titleTv = dialogView.findViewById<TextView>(R.id.title_tv)
        val contentTv = dialogView.findViewById<TextView>(R.id.content_tv)
        val cancelTv = dialogView.findViewById<TextView>(R.id.cancel_tv)
        val confirmTv = dialogView.findViewById<TextView>(R.id.confirm_tv)
        /**
         * cancel_tv goes into leftTv and confirm_tv goes into rightTv.
         */
        return CustomDialog(dialog,titleTv,contentTv,cancelTv,confirmTv)
    }

    fun getNoteDialog(mContext: Context):NoteDialog{
        val dialogView = LayoutInflater.from(mContext)
            .inflate(R.layout.notedialoglayout, null)
        val dialog = AlertDialog.Builder(
            mContext,
            R.style.dialogNoBg
        ).setView(dialogView).setCancelable(false).create()
        val titleTv = dialogView.findViewById<TextView>(R.id.dialogtitle_tv)
        val contentTv = dialogView.findViewById<TextView>(R.id.dialogessage_tv)
        val enterTv = dialogView.findViewById<TextView>(R.id.dialogok_tv)
        return NoteDialog(dialog,titleTv,contentTv,enterTv)
    }

    /**
     * Returns the bare AlertDialog with no holder and no view references, so its layout's text
     * cannot be changed afterwards. Like the other progress dialogs, it uses R.style.dialog
     * instead of dialogNoBg.
     */
    fun getLoadDialog(mContext: Context):AlertDialog{
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.filesprogresslayout,null)
        return AlertDialog.Builder(
            mContext,
            R.style.dialog
        ).setView(dialogView).setCancelable(false).create()
    }

    fun getLoadProgressDialog(mContext: Context):LoadProgressDialog{
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.filesloadprogresslayout,null)
        val contentTv = dialogView.findViewById<TextView>(R.id.progress_tv)
        val dialog =   AlertDialog.Builder(
            mContext,
            R.style.dialog
        ).setView(dialogView).setCancelable(false).create()
        return LoadProgressDialog(dialog,contentTv)
    }

    fun getCircleProgressDialog(mContext: Context):CircleProgressDialog{
        val dialogView = LayoutInflater.from(mContext).inflate(R.layout.circleprogresslayout,null)
        val contentTv = dialogView.findViewById<TextView>(R.id.tv_circleprogress)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.pb_circleprogress)
        val dialog =   AlertDialog.Builder(
            mContext,
            R.style.dialog
        ).setView(dialogView).setCancelable(false).create()
        // Also passes the inflated root view, so callers can reach children beyond the text and
        // progress bar.
        return CircleProgressDialog(dialog,dialogView,contentTv,progressBar)
    }

    fun getAddPhotoDialog(mContext: Context): AddPhotoDialog {
        val dialogView = LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_addphoto, null)
        val dialog = AlertDialog.Builder(
            mContext,
            R.style.dialogNoBg
        ).setView(dialogView).setCancelable(false).create()
        // The layout's viewphoto_tv and deletephoto_tv views serve as the take and select rows.
        // Both are recoloured to the same blue and retitled here, so their text does not depend on
        // the layout's defaults.
        val takePhotoTv = dialogView.findViewById<TextView>(R.id.viewphoto_tv)
        takePhotoTv.setTextColor(Color.parseColor("#4A78F7"))
        takePhotoTv.text = mContext.getString(R.string.TakePhoto)
        val selectPhotoTv = dialogView.findViewById<TextView>(R.id.deletephoto_tv)
        selectPhotoTv.setTextColor(Color.parseColor("#4A78F7"))
        selectPhotoTv.text = mContext.getString(R.string.ChoosePhoto)
        val cancelTv = dialogView.findViewById<TextView>(R.id.deletecancel_tv)
        // Cancel closes the dialog here, so callers only need listeners for the other rows.
        cancelTv.setOnClickListener {
            dialog.dismiss()
        }
        return AddPhotoDialog(dialog,takePhotoTv,selectPhotoTv,cancelTv)
    }

    fun getEditPhotoDialog(mContext: Context):EditPhotoDialog{
        val dialogView = LayoutInflater.from(mContext)
            .inflate(R.layout.dialog_havephoto, null)
        val dialog = AlertDialog.Builder(
            mContext,
            R.style.dialogNoBg
        ).setView(dialogView).setCancelable(false).create()
        // The ids map crosswise to roles: viewphoto_tv becomes the take row, choosephoto_tv the
        // select row, and takephoto_tv the view row. Only deletephoto_tv keeps its name's role.
        val deletePhotoTv = dialogView.findViewById<TextView>(R.id.deletephoto_tv)
        val takePhotoTv = dialogView.findViewById<TextView>(R.id.viewphoto_tv)
        val selectPhotoTv = dialogView.findViewById<TextView>(R.id.choosephoto_tv)
        val viewPhotoTv = dialogView.findViewById<TextView>(R.id.takephoto_tv)
        takePhotoTv.text = mContext.getString(R.string.TakePhoto)
        selectPhotoTv.text = mContext.getString(R.string.ChoosePhoto)
        viewPhotoTv.text = mContext.getString(R.string.ViewthisPhoto)
        val cancelTv = dialogView.findViewById<TextView>(R.id.deletecancel_tv)
        cancelTv.setOnClickListener {
            dialog.dismiss()
        }
        // The arguments follow the constructor's order, with viewPhotoTv last, after cancelTv.
        return EditPhotoDialog(dialog,deletePhotoTv,takePhotoTv,selectPhotoTv,cancelTv,viewPhotoTv)
    }
}
