/*
 * Backs a file-picker list in which each row shows a file or folder with an icon, size, modified
 * time and a checkbox, and the adapter tracks which rows are checked. Check state lives in
 * isSelected, keyed by row position and seeded by initData from the caller's selectFileList by
 * absolute path. Tapping a checkbox flips that position's flag, and getSelectedItem writes the
 * flags back into selectFileList, which it returns. Every notifyDataSetChanged re-sorts fileList
 * by sortWay and moves the flags to follow their files, so setSortWay takes effect on the next
 * refresh.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.graphics.Color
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
import com.fenritra.scenemanage.module.common.sort.FileSortFactory
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.MyToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

/**
 * 文件选择适配器
 */
class SelectFileAdapter(private val context: Context, private val fileList: List<File>,private val selectFileList:MutableList<File>) : BaseAdapter() {

    /**
     * Holds a check flag per row position, not per file. Every index of fileList needs an entry,
     * or the !! reads in getSelectedItem and getView throw.
     */
    private val isSelected = LinkedHashMap<Int, Boolean>()
    private var sortWay = 1 // 排序方式
    init {
        initData()
    }

    /**
     * 获取选择item
     */
    fun getSelectedItem():List<File>{
        // Writes the flags back by absolute path. A checked row adds its file if absent, an
        // unchecked row removes the first match, and files not in fileList stay as they were. The
        // returned list is the same instance the caller passed in.
        val size = fileList.size
        for(i in 0 until size){
            if(isSelected[i]!!){
                val find = selectFileList.find { it.absolutePath == fileList[i].absolutePath }
                if(find == null){
                    selectFileList.add(fileList[i])
                }
            }else{
                val findIndex = selectFileList.indexOfFirst { it.absolutePath == fileList[i].absolutePath }
                if(findIndex != -1){
                    selectFileList.removeAt(findIndex)
                }
            }
        }
        return selectFileList
    }

    /**
     * 初始化选项
     */
    fun initData(){
        // Rebuilds the flags from selectFileList, so checks made by tapping and not yet written
        // back through getSelectedItem are lost. A row is checked when any selected file has the
        // same absolute path.
        isSelected.clear()
        val size = fileList.size
        for(i in 0 until size){
            var isContain = false
            for(file in selectFileList){
                if(file.absolutePath == fileList[i].absolutePath){
                    isContain = true
                }
            }
            isSelected[i] = isContain
        }
    }
    /**
     * 设置排序方式
     */
    fun setSortWay(way:Int){
        // Only stores the value. The new order is applied on the next notifyDataSetChanged.
        this.sortWay = way
    }

    /**
     * 排序
     */
    private fun sort() {
        // Reorders the constructor's list in place, so the caller sees the new order too. It uses
        // the comparator that FileSortFactory returns for sortWay.
        Collections.sort(fileList,FileSortFactory.getWebFileQueryMethod(sortWay))
    }
    override fun notifyDataSetChanged() {
        // Flags are keyed by position, so the checked files are collected before sorting and
        // matched back by File equality afterwards. Without this, a sort would leave the checks on
        // whichever files moved into those rows.
        val checkedFiles = fileList.filterIndexed { i, _ -> isSelected[i] == true }.toSet()
        sort()
        fileList.forEachIndexed { i, file -> isSelected[i] = checkedFiles.contains(file) }
        super.notifyDataSetChanged()
    }


    /**
     * This row gets the line_bg background, and -1 means no row. Setting it refreshes the list,
     * which also re-sorts it.
     */
    private var clickPosition = -1
    fun setClickPosition(position:Int){
        this.clickPosition = position
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fileList.size
    }

    override fun getItem(position: Int): Any {
        return fileList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view:View
        val holder:ViewHolder
        if(convertView==null){
            holder = ViewHolder()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.item_select_file,null)
            holder.fileRl = view.findViewById(R.id.file_rl_select_file_i)
            holder.fileIv = view.findViewById(R.id.file_tv_select_file_i)
            holder.nameTv = view.findViewById(R.id.name_tv_select_file_i)
            holder.sizeTv = view.findViewById(R.id.size_tv_select_file_i)
            holder.timeTv = view.findViewById(R.id.time_tv_select_file_i)
            holder.lineView = view.findViewById(R.id.line_view_select_file_i)
            holder.selectCb =  view.findViewById(R.id.select_file_cb_select_file_i)
            view.setTag(holder)
        }else{
            view = convertView
            holder = view.tag as ViewHolder
        }
        // Both branches reset the background because convertView may carry another row's state.
        if(clickPosition == position){
            holder.fileRl!!.setBackgroundResource(R.color.line_bg)
        }else{
            holder.fileRl!!.setBackgroundColor(Color.WHITE)
        }
        val file = fileList[position]
        // Folders hide the checkbox, size and divider. Their isSelected flag still exists but
        // cannot be changed from the row.
        if(file.isDirectory){
            holder.selectCb!!.visibility = View.GONE
            holder.sizeTv!!.visibility = View.GONE
            holder.lineView!!.visibility = View.GONE
            holder.fileIv!!.setImageResource(R.mipmap.file_folder)
        }else{
            holder.selectCb!!.visibility = View.VISIBLE
            val sizeStr = FileUtils.getFileSize(file.length())
            holder.sizeTv!!.text = sizeStr?:""
            holder.sizeTv!!.visibility = View.VISIBLE
            holder.lineView!!.visibility = View.VISIBLE
            val name = file.name
            // Matches a substring of the extension after the last dot, tested in this order, so the
            // first match wins. Images load from the file path through Glide.
            val ext = FileUtils.getExtName(name)
            if(ext.contains("txt")){
                holder.fileIv!!.setImageResource(R.mipmap.file_txt)
            }else if(ext.contains("doc")){
                holder.fileIv!!.setImageResource(R.mipmap.file_word)
            }else if(ext.contains("ppt")){
                holder.fileIv!!.setImageResource(R.mipmap.file_ppt)
            }else if(ext.contains("xls")){
                holder.fileIv!!.setImageResource(R.mipmap.file_excel)
            }else if(ext.contains("pdf")){
                holder.fileIv!!.setImageResource(R.mipmap.file_pdf)
            }else if(ext.contains("rar")){
                holder.fileIv!!.setImageResource(R.mipmap.file_rar1)
            }
            else if(MyImageUtils.isImage(name)){
                Glide.with(context).load(file.absolutePath).apply(MyGlideUtils.getOptions()).into(holder.fileIv!!)
            }else{
                holder.fileIv!!.setImageResource(R.mipmap.file_file)
            }
        }
        holder.nameTv!!.text = file.name
        val time = file.lastModified()
        // Formats lastModified, in milliseconds, with the device's default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val str = simpleDateFormat.format(Date(time))
        holder.timeTv!!.text = str
        holder.selectCb!!.isChecked = isSelected[position]!!
        // A tap flips the flag at this position, but a file over 200 whole megabytes is forced
        // unchecked with a toast. Integer division floors the size, so a 200.9 MB file gives 200
        // and passes, while a 201 MB file gives 201 and is rejected.
        holder.selectCb!!.setOnClickListener {
            val endMB = fileList[position].length() / (1024 * 1024)
            if(endMB > 200){
                MyToast.showToast(context,"单个文件大小不能超过200")
                isSelected[position] = false
            }else{
                if(isSelected[position]!!){
                    isSelected[position] = false
                }else{
                    isSelected[position] = true
                }
            }
            // Refreshing re-sorts and rebinds, so the checkbox shows the stored flag, including
            // the forced-off state after a rejected tap.
            notifyDataSetChanged()
        }
        return view
    }


    inner class ViewHolder{
        var fileRl:RelativeLayout?=null
        var fileIv:ImageView?=null
        var nameTv:TextView?=null
        var lineView:View?=null
        var sizeTv:TextView?=null
        var timeTv:TextView?=null
        var selectCb: CheckBox?=null
    }

}
