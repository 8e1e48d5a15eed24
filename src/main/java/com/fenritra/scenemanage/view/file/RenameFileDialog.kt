/*
 * Shows a rename dialog for the file at position in webFiles. A file's name is split into an
 * editable stem and a fixed extension label, while a directory shows its whole name. On confirm,
 * the dialog closes and the entry is renamed on disk. The success flag, the new stem and the new
 * path then go to the listener. The views are looked up only after the window's content is set in
 * show(), and the rename itself runs only when a listener is registered.
 */
package com.fenritra.scenemanage.view.file

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.garlerix.libutils.common.MyToast
import java.io.File
import java.util.Locale

class RenameFileDialog(
    private val context: Context,
    private val webFiles: List<File>,
    private val position: Int
) {
    private var dialog: AlertDialog? = null
    private var renameBt: Button? = null
    private var cancelBt: Button? = null
    private var fileNameEt: EditText? = null
    private var fileTypeTv: TextView? = null
    private var onFileRenameListener: OnFileRenameListener? = null
    private var newName: String? = null
    private var path: String? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        dialog = AlertDialog.Builder(context).create()
    }

    fun setOnFileRenameListener(onFileRenameListener: OnFileRenameListener) {
        this.onFileRenameListener = onFileRenameListener
    }

    fun show() {
        if (dialog == null) {
            return
        }
        dialog!!.show()
        val window = dialog!!.window
        // The window content is replaced only after dialog.show(), so the findViewById lookups
        // must come after this line.
        window!!.setContentView(R.layout.dialog_rename_file)
        renameBt = window.findViewById<View>(R.id.btn_dlg_rename_confirm) as Button
        cancelBt = window.findViewById<View>(R.id.btn_dlg_rename_cancel) as Button
        fileNameEt = window.findViewById<View>(R.id.et_dlg_rename) as EditText
        fileTypeTv = window.findViewById<View>(R.id.tv_dlg_file_type) as TextView
        val fileName: String = webFiles.get(position).getName()
        // For files only the text before the last dot is editable: "report.v2.pdf" shows
        // "report.v2". Directories show their full name.
        fileNameEt!!.setText(if (webFiles.get(position).isFile()) fileName.substringBeforeLast(".") else fileName)
        // The extension label is lowercased, so "Photo.JPG" shows ".jpg". A confirmed rename then
        // writes the file as "<stem>.jpg", which changes the extension's case.
        if (webFiles.get(position).isFile()) {
            val tailName = getTailName(fileName)
            fileTypeTv!!.setText(if (tailName != null) "." + tailName else "")
        } else {
            fileTypeTv!!.setText("")
        }
        renameBt!!.setOnClickListener(View.OnClickListener {
            // renameFile() runs only inside the listener check, so with no listener registered,
            // confirm just closes the dialog.
            dialog!!.dismiss()
            if (onFileRenameListener != null) {
                onFileRenameListener!!.onFileRename(renameFile(), newName, path)
            }
        })
        cancelBt!!.setOnClickListener(View.OnClickListener { dialog!!.dismiss() })
        // let the soft keyboard appear for the name input
        dialog!!.window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun renameFile(): Boolean {
        // Surrounding spaces are dropped, so "  new  " becomes "new". Input made only of spaces
        // counts as empty.
        newName = fileNameEt!!.text.toString().trim()
        if (TextUtils.isEmpty(newName)) {
            MyToast.showToast(context, "文件名不能为空")
            return false
        }
        // The stem plus the shown extension is compared case-sensitively with every name in
        // webFiles. Confirming the current name unchanged therefore reports that the name already
        // exists.
        if (checkSameName(newName!! + fileTypeTv!!.text.toString())) {
            MyToast.showToast(context, "文件名已存在")
            return false
        }
        val fileType: String = fileTypeTv!!.text.toString()
        val file: File = webFiles.get(position)
        // newName and path are kept in fields so the listener can read them. On an early return,
        // path keeps its previous value, which is null on the first call.
        path = file.getParentFile()!!.getAbsolutePath() + "/" + newName + fileType
        // A failed rename returns false instead of throwing.
        return file.renameTo(File(path!!))
    }

    /**
     * All entries are compared, by full name, against the full target name, extension included.
     */
    private fun checkSameName(name: String): Boolean {
        val list: MutableList<String> = ArrayList()
        for (file: File in webFiles) {
            list.add(file.name)
        }
        return list.contains(name)
    }

    interface OnFileRenameListener {
        fun onFileRename(isSuccess: Boolean, newName: String?, path: String?) //更新数据的时候用，传入新的名字和路径
    }

    companion object {
        /**
         * Returns null when the name has no dot. Otherwise it returns the lowercased text after
         * the last dot, as in "a.tar.GZ" giving "gz". Trailing empty pieces are dropped, so
         * "notes." gives "notes" and ".env" gives "env".
         */
        fun getTailName(name: String): String? {
            var tailName: String? = null
            if (name.contains(".")) {
                val tailArray: Array<String> =
                    name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                tailName = tailArray.get(tailArray.size - 1).lowercase(Locale.getDefault())
            }
            return tailName
        }
    }
}
