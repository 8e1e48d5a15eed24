/*
 * Lists the non-image attachments of an Appendix list and opens or downloads one on tap. Images
 * are filtered out, and the view hides itself when nothing is left. A tapped file opens from the
 * download folder if it exists there; otherwise a download into that folder starts. Names that
 * resolve outside the folder are ignored.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.adapter.ShowFileAdapter
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.FileUtils
import java.io.File

/**
 * 类说明：显示附件的视图
 */

class ShowFileView : MyListView {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun initView(context: Context, appendices: List<Appendix>) {
        val list = ArrayList<Appendix>()
        for (appendix in appendices) {
            if (!MyImageUtils.isImage(appendix.fileName)) {
                list.add(appendix)
            }
        }
        if (list.size == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            this.adapter = ShowFileAdapter(context, list)
            this.setOnItemClickListener { parent, view, position, id ->
                val appendix = list[position]
                if (!isInsideFolder(DownloadConstants.DOWNLOAD_LOCATION, appendix.fileName)) {
                    return@setOnItemClickListener
                }
                val file = File(DownloadConstants.DOWNLOAD_LOCATION + appendix.fileName)
                if (file.exists()) {
                    context.startActivity(FileUtils
                            .getOpenFileIntent(MyApplication.context, file.path))
                } else {
                    HttpDownload(context).downloadNotice(appendix.fileUrl, appendix.fileName,
                            DownloadConstants.DOWNLOAD_LOCATION)
                }
            }
        }
    }

    /**
     * Resolves both paths canonically and walks up the target's parents looking for the folder.
     * With folder /d and name a.pdf the parent is /d, so true; ../a.pdf resolves to /a.pdf, whose
     * parents never equal /d, so false. A null name resolves to the folder itself, which is not
     * inside it, so false.
     */
    private fun isInsideFolder(folder: String, name: String?): Boolean {
        val base = File(folder).canonicalFile
        val target = File(base, name ?: "").canonicalFile
        var parent = target.parentFile
        while (parent != null) {
            if (parent == base) return true
            parent = parent.parentFile
        }
        return false
    }
}
