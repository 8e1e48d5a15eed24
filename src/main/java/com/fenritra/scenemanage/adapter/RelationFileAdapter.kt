/*
 * Shows a list of Data entries as rows with an icon, name, size and time, and keeps a check flag
 * for each row position. The constructor seeds those flags by matching each entry's dataId against
 * the caller's selection list. Tapping a file row flips its flag, while tapping a folder row
 * passes the position to the registered IOnItemClickListener. The selection list is brought in
 * line with the flags only when selectedItem is read, so callers read it after the user finishes
 * picking; setClickPosition highlights one row and redraws.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils

/**
 * 描述：选择文件
 */
class RelationFileAdapter(private val context: Context, dataList: List<Data>, selectDataList: MutableList<Data>?) : BaseAdapter() {
    /**
     * Keyed by row position, not by dataId; initData writes a key for every index of the current
     * list, which is what lets the !! lookups below succeed.
     */
    private val isSelected = mutableMapOf<Int, Boolean>()
    private var selectDataList: MutableList<Data> = mutableListOf()
    /**
     * -1 matches no position, so no row is highlighted until setClickPosition is called.
     */
    private var clickPosition: Int = -1
    private var dataList: List<Data>? = null
    private var itemClickListener: IOnItemClickListener? = null

    /**
     * Brings selectDataList in line with the flags of every row in the current list. A checked
     * entry is appended unless one with the same dataId is already there, and an unchecked one is
     * removed by dataId. Ids absent from the current list are left alone, so with selection [X],
     * list [A, B] and B checked, the result is [X, B]. This mutates and returns the list passed to
     * the constructor, when one was passed.
     */
    val selectedItem: MutableList<Data>
        get() {
            for (i in 0 until dataList!!.size) {
                if (isSelected[i]!!) {
                    //遍历所有项
                    var flag = false    //选中的项是否已在选中列表，true，在，false，不在
                    for (j in 0 until this.selectDataList.size) {
                        if (this.selectDataList[j].dataId == dataList!![i].dataId) {
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
                        this.selectDataList.add(dataList!![i])
                    }
                } else {
                    //遍历所有项
                    var flag = -1    //未选中的项在选中列表中的位置，-1 表示不在
                    for (j in 0 until this.selectDataList.size) {
                        if (this.selectDataList[j].dataId == dataList!![i].dataId) {
                            flag = j
                            break
                        }
                    }
                    if (flag != -1) {
                        this.selectDataList.removeAt(flag)
                    }
                }
            }
            return selectDataList
        }

    /**
     * Must follow the property declarations, since initData uses isSelected and selectDataList and
     * Kotlin runs initializers in textual order.
     */
    init {
        this.selectDataList = selectDataList ?: mutableListOf()
        initData(dataList)
    }

    /***
     * 初始化数据
     */
    fun initData(dataList: List<Data>) {
        this.dataList = dataList
        val count = dataList.size
        isSelected.clear()
        for (i in 0 until count) {
            var flag = false
            // No break here: any match sets the flag, and nothing in the inner loop resets it to
            // false.
            for (j in 0 until this.selectDataList.size) {
                if (this.selectDataList[j].dataId == dataList[i].dataId) {
                    flag = true
                }
            }
            isSelected[i] = flag
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    /**
     * Redraws every row, so the old highlight is cleared and the new one is drawn.
     */
    fun setClickPosition(clickPosition: Int) {
        this.clickPosition = clickPosition
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return dataList!!.size
    }

    override fun getItem(position: Int): Any {
        return dataList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        // Recycled rows carry their ViewHolder in the tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_select_file, null)
            holder.fileRl = convertView!!.findViewById(R.id.file_rl_select_file_i)
            holder.fileIv = convertView.findViewById(R.id.file_tv_select_file_i)
            holder.nameTv = convertView.findViewById(R.id.name_tv_select_file_i)
            holder.sizeTv = convertView.findViewById(R.id.size_tv_select_file_i)
            holder.timeTv = convertView.findViewById(R.id.time_tv_select_file_i)
            holder.lineView = convertView.findViewById(R.id.line_view_select_file_i)
            holder.selectCb = convertView.findViewById(R.id.select_file_cb_select_file_i)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // The background is set in both cases because a recycled row keeps the colour of the
        // position it last showed.
        if (clickPosition == position) {
            holder.fileRl!!.setBackgroundResource(R.color.line_bg)
        } else {
            holder.fileRl!!.setBackgroundColor(Color.WHITE)
        }
        val data = dataList!![position]
        if ("DIR" == data.type) {
            holder.selectCb!!.visibility = View.GONE
            holder.sizeTv!!.visibility = View.GONE
            holder.lineView!!.visibility = View.GONE
            holder.fileIv!!.setImageResource(R.mipmap.file_folder)
            holder.fileRl!!.setOnClickListener(null)
        } else {
            holder.selectCb!!.visibility = View.VISIBLE
            // The size text is parsed as a Long before formatting; an empty one leaves the label
            // blank.
            val sizeText: String = if (!TextUtils.isEmpty(data.size)) {
                FileUtils.getFileSize(java.lang.Long.valueOf(data.size).toLong())
            } else {
                ""
            }
            holder.sizeTv!!.text = sizeText
            holder.sizeTv!!.visibility = View.VISIBLE
            holder.lineView!!.visibility = View.VISIBLE
            // Each test matches a substring of the extension after the last dot, and the first
            // match wins. For example, "docs.pdf" gets the pdf icon.
            val ext = FileUtils.getExtName(data.name)
            if (ext.contains("txt")) {
                holder.fileIv!!.setImageResource(R.mipmap.file_txt)
            } else if (ext.contains("doc")) {
                holder.fileIv!!.setImageResource(R.mipmap.file_word)
            } else if (ext.contains("ppt")) {
                holder.fileIv!!.setImageResource(R.mipmap.file_ppt)
            } else if (ext.contains("xls")) {
                holder.fileIv!!.setImageResource(R.mipmap.file_excel)
            } else if (ext.contains("pdf")) {
                holder.fileIv!!.setImageResource(R.mipmap.file_pdf)
            } else if (ext.contains("rar")) {
                holder.fileIv!!.setImageResource(R.mipmap.file_rar1)
            } else if (MyImageUtils.isImage(data.name)) {
                Glide.with(context)
                        .load(data.FILE_PATH)
                        .apply(MyGlideUtils.getOptions())
                        .into(holder.fileIv!!)
            } else {
                holder.fileIv!!.setImageResource(R.mipmap.file_file)
            }
        }
        holder.nameTv!!.text = data.name
        holder.timeTv!!.text = data.time
        // Restored from the map on every bind, so a recycled row never shows another position's
        // checkbox state.
        holder.selectCb!!.isChecked = isSelected[position]!!//设置复选框的状态
        holder.fileRl!!.setOnClickListener {
            if (data.type == "DIR") {
                itemClickListener!!.onItemClick(position)
            } else {
                // Only the flag and checkbox change here; selectDataList is updated later, when
                // selectedItem is read.
                isSelected[position] = !isSelected[position]!!
                holder.selectCb!!.isChecked = isSelected[position]!!
            }
        }
        return convertView
    }

    fun setIOnItemClickListener(iOnItemClickListener: IOnItemClickListener) {
        this.itemClickListener = iOnItemClickListener
    }

    inner class ViewHolder {
        //每个组件的信息都写入到这个类里面
        var fileRl: RelativeLayout? = null
        var fileIv: ImageView? = null
        var nameTv: TextView? = null
        var sizeTv: TextView? = null
        var timeTv: TextView? = null
        var lineView: View? = null
        var selectCb: CheckBox? = null
    }
}
