/*
 * Shows read-only rows for attachments, each with the file name, a readable size and a type icon,
 * with the delete button hidden. It uses the same row layout and ViewHolder tag scheme as
 * AddFileAdapter. Image attachments get a thumbnail loaded from the name that
 * MyImageUtils.addCompressName builds from fileUrl, not from a local path.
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
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils

class ShowFileAdapter(private val context: Context, private val appendixList: List<Appendix>) : BaseAdapter() {

    override fun getCount(): Int {
        return appendixList.size
    }

    override fun getItem(position: Int): Any {
        return appendixList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View? {
        var convertView = convertView
        val h: ViewHolder

        if (convertView == null) {
            h = ViewHolder()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            convertView = inflater.inflate(R.layout.item_matter_relation, null)
            h.nameTv = convertView!!.findViewById(R.id.name_tv_matter_relation_i)
            h.iconIv = convertView.findViewById(R.id.icon_iv_matter_relation_i)
            h.deleteIv = convertView.findViewById(R.id.delete_iv_matter_relation_i)
            convertView.tag = h
        } else {
            h = convertView.tag as ViewHolder
        }

        val appendix = appendixList[position]
        var sizeStr: String
        // fileSize is parsed as a byte count, and a value that is not a number makes parseDouble
        // throw, so getView fails for that row.
        val size = java.lang.Double.parseDouble(appendix.fileSize)
        // Each step divides by 1024 and keeps two decimals; for example, 1536 gives 1.50KB and
        // 3145728 gives 3.00M. String.format uses the default locale, so the decimal separator can
        // be a comma.
        if (size < 1024) {
            sizeStr = String.format("%.2f", size) + "B"
        } else if (size < 1024 * 1024) {
            sizeStr = String.format("%.2f", size / 1024) + "KB"
        } else if (size < 1024 * 1024 * 1024) {
            sizeStr = String.format("%.2f", size / 1024 / 1024) + "M"
        } else {
            sizeStr = String.format("%.2f", size / 1024 / 1024 / 1024) + "G"
        }

        h.nameTv!!.text = appendix.fileName + " (" + sizeStr + ")"

        // Hidden on every bind, so no row in this list offers deletion.
        h.deleteIv!!.visibility = View.GONE

        // The icon is chosen by substring match on fileName's extension, first match wins, with
        // the same order as AddFileAdapter.
        val ext = FileUtils.getExtName(appendix.fileName)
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
            // Image attachments load the name produced by MyImageUtils.addCompressName from
            // fileUrl instead of the url itself.
            if (MyImageUtils.isImage(appendix.fileName)) {
                Glide.with(MyApplication.context)
                        .load(MyImageUtils.addCompressName(appendix.fileUrl))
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
