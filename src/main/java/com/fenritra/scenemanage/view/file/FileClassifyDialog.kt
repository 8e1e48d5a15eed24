/*
 * Shows a grid of menu entries in a dialog and reports which entry the user tapped. setClassify
 * adds entries to a list that the grid adapter is built over. show() inflates the layout, binds
 * that list to the grid and then opens the dialog. A tap closes the dialog and passes the tapped
 * index to the callback. setSelectDialogBack must be called before any tap, because the click
 * handler dereferences the callback with no null check.
 */
package com.fenritra.scenemanage.view.file

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.FileClassifyAdapter
import com.fenritra.scenemanage.model.Menu
import com.garlerix.libview.dialog.SelectDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class FileClassifyDialog(private val context: Context) {
    private val moduleList: MutableList<Menu>
    private var iSelectDialogBack: SelectDialog.ISelectDialogBack? = null
    private var dialog: Dialog? = null
    private var operateGv: GridView? = null
    /**
     * Appends without clearing, so repeated calls pile up entries, duplicates included.
     */
    fun setClassify(classifyList: List<Menu>) {
        moduleList.addAll(classifyList)
    }

    /**
     * Runs only from show(), after operateGv has been assigned; an earlier call would throw on the
     * null grid.
     */
    private fun initModuleData() {
        val fileClassifyAdapter = FileClassifyAdapter()
        val baseAdapter: MultiItemTypeAdapter<Menu> = MultiItemTypeAdapter<Menu>(context, moduleList)
        baseAdapter.addItemViewDelegate(fileClassifyAdapter)
        operateGv!!.adapter = baseAdapter
        operateGv!!.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                dialog!!.dismiss()
                iSelectDialogBack!!.getPosition(i)
            }
    }

    fun show() {
        val builder = AlertDialog.Builder(context)
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.dialog_file_operate, null)
        operateGv = view.findViewById(R.id.operate_gv_file_operate_i) as GridView
        initModuleData()
        builder.setView(view)
        dialog = builder.create()
        dialog!!.show()
    }

    fun setSelectDialogBack(iSelectDialogBack: SelectDialog.ISelectDialogBack) {
        this.iSelectDialogBack = iSelectDialogBack
    }

    init {
        moduleList = ArrayList()
    }
}
