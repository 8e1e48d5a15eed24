/*
 * Lists local files as rows that show the file name, a type icon and a delete button, backed by
 * the mutable list the caller passes in. getView inflates a row once, caches its three views in a
 * ViewHolder kept in the row's tag, and refills them for each position when the row is reused.
 * Tapping delete removes that entry from the shared list and calls notifyDataSetChanged, so the
 * list asks for its rows again with the shifted positions.
 */
package com.fenritra.scenemanage.utils.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils
import java.io.File

class AddFileAdapter(private val context: Context, private val fileList: MutableList<File>) : BaseAdapter() {

    override fun getCount(): Int {
        return fileList.size
    }

    override fun getItem(position: Int): Any {
        return fileList[position]
    }

    /**
     * The id is just the position, so after a delete the same file gets a new id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
        var convertView = convertView
        val h: ViewHolder

        if (convertView == null) {
            h = ViewHolder()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // Inflating with a null parent means the layout params on the row's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.item_matter_relation, null)
            h.nameTv = convertView!!.findViewById(R.id.name_tv_matter_relation_i)
            h.iconIv = convertView.findViewById(R.id.icon_iv_matter_relation_i)
            h.deleteIv = convertView.findViewById(R.id.delete_iv_matter_relation_i)
            // Keeping the holder in the tag lets recycled rows skip the findViewById calls.
            convertView.tag = h
        } else {
            h = convertView.tag as ViewHolder
        }

        val file = fileList[position]

        h.nameTv!!.text = file.name

        // The listener is set again on every bind, so it always captures the position this row
        // shows now, and a recycled row never deletes the file it showed before.
        h.deleteIv!!.setOnClickListener {
            fileList.removeAt(position)
            notifyDataSetChanged()
        }
        // Types are matched by substring of the extension after the last dot, and the first
        // match wins. So "a.docx" gets the Word icon, and "txt.pdf" gets the PDF icon.
        val ext = FileUtils.getExtName(file.name)
        if (ext.contains("txt")) {
            h.iconIv!!.setImageResource(R.mipmap.file_txt)
        } else if (ext.contains("doc")) {
            h.iconIv!!.setImageResource(R.mipmap.file_word)
        } else if (ext.contains("ppt")) {
            h.iconIv!!.setImageResource(R.mipmap.file_ppt)
        } else if (ext.contains("xls")) {
            h.iconIv!!.setImageResource(R.mipmap.file_excel)
        } else if (ext.contains("pdf")) {
            h.iconIv!!.setImageResource(R.mipmap.file_pdf)
        } else if (ext.contains("rar")) {
            h.iconIv!!.setImageResource(R.mipmap.file_rar1)
        } else {
            // A name outside the six known types is loaded as a thumbnail from the file's own path
            // when MyImageUtils treats it as an image, and gets the generic file icon otherwise.
            if (MyImageUtils.isImage(file.name)) {
                Glide.with(MyApplication.context)
                        .load(file.absolutePath)
                        .apply(MyGlideUtils.getOptions())
                        .into(h.iconIv!!)
            } else {
                h.iconIv!!.setImageResource(R.mipmap.file_file)
            }
        }
        return convertView
    }

    inner class ViewHolder {
        var nameTv: TextView? = null
        var iconIv: ImageView? = null
        var deleteIv: ImageView? = null
    }

}
