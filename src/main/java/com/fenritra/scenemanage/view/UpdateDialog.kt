/*
 * Shows a modal update prompt with the text from content in a custom layout. The update button
 * dismisses the prompt and then calls the registered ISureDialogBack. The close icon only
 * dismisses it, and the back key and outside touches cannot close it.
 */
package com.fenritra.scenemanage.view

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R

class UpdateDialog(private val context: Context) {
    /**
     * Created anew by every show() call; because it is lateinit, reading it before the first
     * show() throws.
     */
    lateinit var noticeDialog: AlertDialog
    private var iSureDialogBack: ISureDialogBack? = null
    /**
     * Read once in show(), so it must be set before show() is called.
     */
    var content = ""

    interface ISureDialogBack {
        fun sure();
    }

    fun show() {
        val builder = AlertDialog.Builder(
            this.context,
            R.style.ProgressDialog
        )
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.layout_update_prompt, null)
        //弹出处理内容中要显示的文本
        val contentTv = inflate.findViewById<TextView>(R.id.content_tv_update_l)
        val updateTv = inflate.findViewById<Button>(R.id.update_bt_update_l)
        val cancelTv = inflate.findViewById<ImageView>(R.id.cancel_iv_update_l)

        contentTv.text = content

        updateTv.setOnClickListener {
            noticeDialog.dismiss()
            // Dismisses first, then calls back; setISureDialogBack must have been called before
            // the button is tapped.
            iSureDialogBack!!.sure()
        }

        cancelTv.setOnClickListener { noticeDialog.dismiss() }

        builder.setView(inflate)
        noticeDialog = builder.create()
        noticeDialog.setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes both its down and up events, so back cannot
        // dismiss the dialog; other keys pass through.
        noticeDialog.setOnKeyListener { dialog, keyCode, event ->  keyCode == KeyEvent.KEYCODE_BACK }
        noticeDialog.show()
        val displayMetrics = this.context.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val attributes = noticeDialog.window!!.attributes
        // Width is applied after show() as 80% of the screen; for example, a 1080 px wide screen
        // gives 864 px.
        attributes.width = (width * 0.8).toInt()
        noticeDialog.window!!.attributes = attributes
    }

    fun setISureDialogBack(iSureDialogBack: ISureDialogBack){
        this.iSureDialogBack = iSureDialogBack
    }
}
