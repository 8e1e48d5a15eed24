/*
 * Binds one Data attachment into a list row of the item_matter_relation layout. It shows the name
 * and an icon chosen by file extension, or for images a Glide thumbnail loaded from filePath, plus
 * a delete icon. The delete icon shows only when type, set by showDeleteImg, is "1". A click on it
 * reports the row position through the IDeleteClickCallBack registered with deleteClickCallBack.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class MatterRelationFileAdapter : ItemViewDelegate<Data> {

    /**
     * Holds "1" to show delete icons; any other value, including the default "0", hides them.
     */
    var type = "0"

    private var deleteClickCallBack: IDeleteClickCallBack? = null

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_matter_relation
    }

    override fun isForViewType(item: Data, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, data: Data, position: Int) {
        data.apply {
            val nameTv = holder.getView<TextView>(R.id.name_tv_matter_relation_i)
            val typeIv = holder.getView<ImageView>(R.id.icon_iv_matter_relation_i)
            val deleteIv = holder.getView<ImageView>(R.id.delete_iv_matter_relation_i)
            nameTv.text = name
            // Substring checks on the extension run in order and the first match wins: "doc" also matches "docx"
            // and "xls" matches "xlsx". Only image names are loaded from filePath; the rest get
            // fixed icons.
            val ext = FileUtils.getExtName(name)
            when {
                ext.contains("txt") -> typeIv.setImageResource(R.mipmap.file_txt)
                ext.contains("doc") -> typeIv.setImageResource(R.mipmap.file_word)
                ext.contains("ppt") -> typeIv.setImageResource(R.mipmap.file_ppt)
                ext.contains("xls") -> typeIv.setImageResource(R.mipmap.file_excel)
                ext.contains("pdf") -> typeIv.setImageResource(R.mipmap.file_pdf)
                ext.contains("rar") -> typeIv.setImageResource(R.mipmap.file_rar1)
                MyImageUtils.isImage(name) -> Glide.with(MyApplication.getContext())
                        .load(filePath)
                        .apply(MyGlideUtils.getOptions())
                        .into(typeIv)
                else -> typeIv.setImageResource(R.mipmap.file_file)
            }

            if ("1" == type) {
                deleteIv.visibility = View.VISIBLE
            } else {
                deleteIv.visibility = View.GONE
            }

            // The listener is replaced on every bind so it captures this row's position. A
            // callback must be registered before any click, or the !! throws.
            deleteIv.setOnClickListener {
                deleteClickCallBack!!.deletePosition(position)
            }
        }
    }

    fun deleteClickCallBack(callBack: IDeleteClickCallBack) {
        deleteClickCallBack = callBack
    }


    /**
     * type is read only in convert, so rows already bound keep their old delete-icon visibility
     * until they are bound again.
     */
    fun showDeleteImg(type: String) {
        this.type = type
    }


    /**
     * Receives the position of the row whose delete icon was tapped.
     */
    interface IDeleteClickCallBack {
        fun deletePosition(position: Int)
    }

}
