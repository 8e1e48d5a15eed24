/*
 * Shows an AlertDialog with one EditText and reports the trimmed input through
 * IMyEdiTextDialogBack. setTitle and setContent only store values; show() builds the dialog from
 * them, and every call builds a new one. The positive button's listener is replaced once the
 * dialog is shown, so an empty input keeps the dialog open and calls empty() instead of sure().
 * The callback must be set before the user presses a button, and dismiss() only works after
 * show().
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.garlerix.libutils.common.DensityUtils

class EdiTextDialog(private val context: Context) {
    private var alertDialog: AlertDialog? = null
    private var title = ""
    private var content = ""

    fun setTitle(title: String) {
        this.title = title
    }

    fun setContent(content: String) {
        this.content = content
    }

    /**
     * Stays null until show() inflates the layout.
     */
    var ediText: EditText? = null
        private set

    fun show() {
        val builder = AlertDialog.Builder(context)
        // An empty title skips the custom title view, so the dialog has no title.
        if ("" != title) {
            val titleTV = TextView(context)
            titleTV.text = title
            titleTV.textSize = 20f
            titleTV.setPadding(
                DensityUtils.dip2px(context, 24f),
                DensityUtils.dip2px(context, 24f),
                DensityUtils.dip2px(context, 24f),
                0
            )
            titleTV.setTextColor(Color.parseColor("#333333"))
            builder.setCustomTitle(titleTV)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_editext, null)
        ediText = view.findViewById(R.id.content_et)
        ediText!!.setText(content)
        builder.setView(view)
        builder.setPositiveButton("确定", null)
        builder.setNegativeButton("取消", null)
        alertDialog = builder.create()
        // Buttons exist only once the dialog is shown, so their listeners are attached here.
        // Setting our own listener also stops the automatic dismiss.
        alertDialog!!.setOnShowListener {
            alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The trim removes spaces and control characters, so "   " counts as empty and the
                // dialog stays open.
                if (TextUtils.isEmpty(ediText!!.text.toString().trim { it <= ' ' })) {
                    iMyEdiTextDialogBack!!.empty()
                    return@setOnClickListener
                }
                iMyEdiTextDialogBack!!.sure(ediText!!.text.toString().trim { it <= ' ' })
                alertDialog!!.dismiss()
            }
            alertDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                iMyEdiTextDialogBack!!.cancel()
                alertDialog!!.dismiss()
            }
        }
        alertDialog!!.setCanceledOnTouchOutside(false)
        alertDialog!!.show()
        // Colors are set after show() because getButton returns the buttons only then.
        alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(Color.parseColor("#718DD5"))
        alertDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(Color.parseColor("#777777"))
    }

    fun dismiss() {
        alertDialog!!.dismiss()
    }

    /**
     * Must be set before a button is pressed, or the !! access in the click handlers throws.
     */
    private var iMyEdiTextDialogBack: IMyEdiTextDialogBack? = null

    fun setIMyEdiTextDialogBack(iMyEdiTextDialogBack: IMyEdiTextDialogBack) {
        this.iMyEdiTextDialogBack = iMyEdiTextDialogBack
    }

    interface IMyEdiTextDialogBack {
        fun sure(content: String)
        fun empty()
        fun cancel()
    }
}
