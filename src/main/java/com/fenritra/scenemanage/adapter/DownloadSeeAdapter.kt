/*
 * Backs a list view of files and folders, binding each File in the shared fileList to a recycled
 * row that shows a type icon, name, size and last-modified time. Folder rows hide the size,
 * divider and menu icon, while file rows open a menu offering rename and delete. Both actions
 * change fileList in place and then call notifyDataSetChanged. That method is overridden to
 * re-sort the list by sortWay before the view refreshes, so every change is followed by a re-sort.
 * A successful rename also reports the old row position to the registered listener before the list
 * is changed.
 */
package com.fenritra.scenemanage.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.module.common.sort.FileSortFactory
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.file.FileOperateDialog
import com.fenritra.scenemanage.view.file.RenameFileDialog
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.MyDialog
import com.garlerix.libview.dialog.SelectDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

@SuppressLint("ViewHolder")
class DownloadSeeAdapter(private val context: Context, private val fileList: MutableList<File>) : BaseAdapter() {
    /**
     * Passed to FileSortFactory to pick the comparator; a new value only takes effect the next
     * time notifyDataSetChanged runs, because sorting happens nowhere else.
     */
    var sortWay = 1
    /**
     * Only used by doRename after a successful rename, and skipped while still null.
     */
    private var iOnItemClickListener: IOnItemClickListener? = null

    fun setIOnItemClickListener(iOnItemClickListener: IOnItemClickListener) {
        this.iOnItemClickListener = iOnItemClickListener
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder: ViewHolder
        var views: View
        // Child views are looked up once per inflated row and cached in the tag, so every field
        // below must be set again on each bind of a recycled view.
        if (convertView == null) {
            holder = ViewHolder()
            views = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_data, null)
            holder.fileIv = views.findViewById<View>(R.id.file_iv_data_i) as ImageView
            holder.moreIv = views.findViewById<View>(R.id.more_iv_data_i) as ImageView
            holder.nameTv = views.findViewById<View>(R.id.name_tv_data_i) as TextView
            holder.sizeTv = views.findViewById<View>(R.id.size_tv_data_i) as TextView
            holder.timeTv = views.findViewById<View>(R.id.time_tv_data_i) as TextView
            holder.lineView = views.findViewById(R.id.line_view_data_i)
            views.tag = holder
        } else {
            views = convertView
            holder = views.tag as ViewHolder
        }
        val folder = fileList[position]
        // Both branches set the size, divider and menu visibility because a recycled view may
        // still carry the state of the other kind of row.
        if (folder.isDirectory) {
            holder.sizeTv.visibility = View.GONE
            holder.lineView.visibility = View.GONE
            holder.moreIv.visibility = View.GONE
            holder.fileIv.setImageResource(R.mipmap.file_folder)
        } else {
            val size = FileUtils.getFileSize(folder.length())
            holder.sizeTv.text = size ?: ""
            holder.sizeTv.visibility = View.VISIBLE
            holder.lineView.visibility = View.VISIBLE
            holder.moreIv.visibility = View.VISIBLE
            holder.moreIv.setImageResource(R.mipmap.common_more_black)
            // Each test looks for the text in the extension after the last dot and the first
            // match wins. For example, "notes_txt.pdf" gets the pdf icon.
            val ext = FileUtils.getExtName(folder.name)
            if (ext.contains("txt")) {
                holder.fileIv.setImageResource(R.mipmap.file_txt)
            } else if (ext.contains("doc")) {
                holder.fileIv.setImageResource(R.mipmap.file_word)
            } else if (ext.contains("ppt")) {
                holder.fileIv.setImageResource(R.mipmap.file_ppt)
            } else if (ext.contains("xls")) {
                holder.fileIv.setImageResource(R.mipmap.file_excel)
            } else if (ext.contains("pdf")) {
                holder.fileIv.setImageResource(R.mipmap.file_pdf)
            } else if (ext.contains("rar")) {
                holder.fileIv.setImageResource(R.mipmap.file_rar1)
            } else if (MyImageUtils.isImage(folder.name)) {
                Glide.with(context).load(folder.absolutePath).apply(MyGlideUtils.getOptions()).into(holder.fileIv)
            } else {
                holder.fileIv.setImageResource(R.mipmap.file_file)
            }
        }
        holder.nameTv.text = folder.name
        // File.lastModified returns 0 when the time cannot be read, which formats as the epoch in
        // the device time zone.
        val date = folder.lastModified()
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        holder.timeTv.text = sdf.format(Date(date))
        // A fresh listener is attached on each bind so the captured position matches the row a
        // recycled view now shows.
        holder.moreIv.setOnClickListener {
            val list = ArrayList<Int>()
            list.add(FileOperateDialog.RENAME)
            list.add(FileOperateDialog.DELETE)
            val mySelectDialog = FileOperateDialog(context)
            mySelectDialog.operate = list
            mySelectDialog.selectDialogBack = object : SelectDialog.ISelectDialogBack {
                override fun getPosition(operate: Int) {
                    if (operate == FileOperateDialog.RENAME) {
                        doRename(position)
                    } else if (operate == FileOperateDialog.DELETE) {
                        doRemove(position)
                    }
                }
            }
            mySelectDialog.show()
        }
        return views
    }

    //删除文件方法
    fun doRemove(position: Int) {
        // The file is deleted only in sure(), and the row is dropped only if FileUtils.deleteFile
        // reports success, so a failed delete leaves the row in place with no message.
        val dialog = MyDialog(context)
        dialog.setTitle("删除提示")
        dialog.setContent("是否删除该文件？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                val b = FileUtils.deleteFile(fileList[position])
                if (b) {
                    // Removing shifts later indexes down by one; the refresh re-sorts and rebinds
                    // so each row's menu captures its new position.
                    fileList.removeAt(position)
                    notifyDataSetChanged()
                    MyToast.showToast(context, "删除成功!")
                }
            }

            override fun cancel() {}
        })
        dialog.show()
    }

    //重命名
    fun doRename(position: Int) {
        val dialog = RenameFileDialog(context, fileList, position)
        dialog.setOnFileRenameListener(object : RenameFileDialog.OnFileRenameListener {
            override fun onFileRename(isSuccess: Boolean, newName: String?, path: String?) {
                if (isSuccess) {
                    // The listener gets the position before the list is modified, so it still
                    // refers to the old entry.
                    if (iOnItemClickListener != null) {
                        iOnItemClickListener!!.onItemClick(position)
                    }
                    // The renamed file is appended rather than put back at its index, and the
                    // re-sort inside notifyDataSetChanged moves it into order; path must be
                    // non-null whenever isSuccess is true.
                    fileList.removeAt(position)
                    fileList.add(File(path!!))
                    notifyDataSetChanged()
                    MyToast.showToast(context, "重命名成功")
                } else {
                    MyToast.showToast(context, "重命名失败")
                }
            }
        })
        dialog.show()
    }

    inner class ViewHolder {
        lateinit var fileIv: ImageView
        lateinit var moreIv: ImageView
        lateinit var nameTv: TextView
        lateinit var sizeTv: TextView
        lateinit var timeTv: TextView
        lateinit var lineView: View
    }

    private fun sort() {
        // Sorts in place the very list passed to the constructor, so the caller sees the new order
        // too.
        Collections.sort(fileList, FileSortFactory.getWebFileQueryMethod(sortWay))
    }

    /**
     * The list keeps its given order until the first call here.
     */
    override fun notifyDataSetChanged() {
        sort()
        super.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fileList.size
    }

    override fun getItem(position: Int): Any {
        return fileList[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they change whenever the list is re-sorted or an entry is
        // removed.
        return position.toLong()
    }
}
