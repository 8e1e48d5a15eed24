/*
 * Custom RelativeLayout that shows a list of files through AddFileAdapter and reports taps on its
 * add area to an ISelectBack. Callers must call initView to inflate the layout and create the
 * adapter. They must also call setISelectBack before the add area can be tapped. refreshAdapter
 * then asks the adapter to redraw.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.ISelectBack
import com.fenritra.scenemanage.utils.adapter.AddFileAdapter
import java.io.File

class AddFileView : RelativeLayout, View.OnClickListener {

    private var addFileAdapter: AddFileAdapter? = null
    private var selectBack: ISelectBack? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun initView(fileList: MutableList<File>) {
        LayoutInflater.from(context).inflate(R.layout.layout_add_file, this, true)
        val bgLL = this.findViewById<RelativeLayout>(R.id.add_file_rl_add_file_v)
        val lv = this.findViewById<MyListView>(R.id.add_file_lv_add_file_v)
        bgLL.setOnClickListener(this)
        addFileAdapter = AddFileAdapter(context, fileList)
        lv.setAdapter(addFileAdapter)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Always reports position 0, and throws if no ISelectBack was set.
            R.id.add_file_rl_add_file_v -> selectBack!!.getPosition(0)
            else ->{}
        }
    }

    /**
     * 刷新数据
     */
    fun refreshAdapter() {
        // Throws if initView has not run yet.
        addFileAdapter!!.notifyDataSetChanged()
    }

    fun setISelectBack(iSelectBack: ISelectBack) {
        this.selectBack = iSelectBack
    }
}
