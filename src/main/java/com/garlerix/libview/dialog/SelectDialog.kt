package com.garlerix.libview.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Single-choice list dialog. Tapping an entry closes the dialog and reports the entry's index.
 */
class SelectDialog(private val context: Context) {
    private var strings: Array<String> = arrayOf()
    private var checkedItem = 0
    private var iSelectDialogBack: ISelectDialogBack? = null

    /**
     * A fun interface, so callers may pass either an object or a lambda.
     */
    fun interface ISelectDialogBack {
        fun getPosition(position: Int)
    }

    /**
     * checkedItem is the index shown as selected when the dialog opens; -1 selects nothing.
     */
    fun setStrings(strings: Array<String>, checkedItem: Int) {
        this.strings = strings
        this.checkedItem = checkedItem
    }

    fun setISelectDialogBack(iSelectDialogBack: ISelectDialogBack) {
        this.iSelectDialogBack = iSelectDialogBack
    }

    /**
     * Builds a new dialog on every call; setStrings and the callback must be set before.
     */
    fun show() {
        val builder = AlertDialog.Builder(context)
        builder.setSingleChoiceItems(strings, checkedItem) { dialog, which ->
            dialog.dismiss()
            iSelectDialogBack!!.getPosition(which)
        }
        builder.create().show()
    }
}
