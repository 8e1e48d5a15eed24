/*
 * Stores the user's file sort order through SPUtils, reorders a Data list in place by that order,
 * turns local files into Appendix records, and resolves Uris to filesystem paths. changeFileSort
 * saves the choice before it sorts, so getFileSort returns the new value afterwards.
 * getRealFilePathList passes each Uri to getRealFilePath, which tries the Uri path, then a
 * MediaStore query, then a guess under the Pictures directories.
 */
package com.fenritra.scenemanage.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Data
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.SPUtils
import java.io.File
import java.util.Collections
import java.util.Random

object FileUtil {
    const val FILE_SORT = "fileSort" //sp key -文件排序

    const val FILE_SORT_TIME = "time"
    const val FILE_SORT_TIME_REVERSE = "timeReverse"
    const val FILE_SORT_NAME = "name"
    const val FILE_SORT_NAME_REVERSE = "nameReverse"

    /**
     * Returns FILE_SORT_TIME when nothing is stored; the cast expects a String under this key.
     */
    fun getFileSort(): String {
        return SPUtils.get(MyApplication.context, FILE_SORT, FILE_SORT_TIME) as String
    }

    fun setFileSort(fileSort: String) {
        SPUtils.put(MyApplication.context, FILE_SORT, fileSort)
    }

    fun changeFileSort(fileSort: String, dataList: MutableList<Data>) {
        setFileSort(fileSort)
        val docList: MutableList<Data> = ArrayList()
        val dirList: MutableList<Data> = ArrayList()
        // Only DOC and DIR entries are kept, so entries of any other type drop out of dataList.
        for (entry in dataList) {
            if (entry.type == "DOC") {
                docList.add(entry)
            } else if (entry.type == "DIR") {
                dirList.add(entry)
            }
        }
        // An unrecognised value leaves each group in its current order but still regroups the
        // list.
        when (fileSort) {
            FILE_SORT_TIME -> {
                // Uses Data's own compareTo, and TIME_REVERSE below is the exact reverse of it.
                docList.sort()
                dirList.sort()
            }
            FILE_SORT_TIME_REVERSE -> {
                val reverseComparator =
                    Collections.reverseOrder<Data>()
                Collections.sort(docList, reverseComparator)
                Collections.sort(dirList, reverseComparator)
            }
            FILE_SORT_NAME -> {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                docList.sortWith(Comparator<Data> { o1, o2 -> o1.name.compareTo(o2.name) })
                dirList.sortWith(Comparator<Data> { o1, o2 -> o1.name.compareTo(o2.name) })
            }
            FILE_SORT_NAME_REVERSE -> {
                docList.sortWith(Comparator<Data> { o1, o2 -> o2.name.compareTo(o1.name) })
                dirList.sortWith(Comparator<Data> { o1, o2 -> o2.name.compareTo(o1.name) })
            }
        }
        // Directories always come first, then documents.
        dataList.clear()
        dataList.addAll(dirList)
        dataList.addAll(docList)
    }

    fun fileToAppendixList(fileList: List<File>): MutableList<Appendix> {
        val result: MutableList<Appendix> = ArrayList()
        if (fileList.isEmpty()) {
            return result
        }
        for (i in fileList.indices) {
            // Files that do not exist are skipped, so the result can be shorter than the input.
            if (fileList[i].exists()) {
                val appendix = Appendix()
                appendix.fileName = fileList[i].name
                appendix.fileExtName = FileUtils.getExtName(fileList[i].name)
                // nextInt(1000) gives 0 to 999, so the prefix runs from 11 to 1010; a draw of 512
                // gives "523/report.pdf".
                appendix.filePath =
                    (Random().nextInt(1000) + 11).toString() + "/" + appendix.fileName
                appendix.mimeType = FileUtils.getMimeType(fileList[i].path)
                // Size is the byte count stored as a decimal string.
                appendix.fileSize = fileList[i].length().toString()
                appendix.fileDescribe = ""
                appendix.path = fileList[i].path
                result.add(appendix)
            }
        }
        return result
    }

    fun getRealFilePathList(context: Context, uriList: List<Uri>?): MutableList<String> {
        val realFilPathList: MutableList<String> = ArrayList()
        if (uriList.isNullOrEmpty()) {
            return realFilPathList
        }
        for (i in uriList.indices) {
            // The !! does not throw here, because getRealFilePath returns non-null for a non-null
            // Uri since its fallback always assigns a path.
            realFilPathList.add(getRealFilePath(context, uriList[i])!!)
        }
        return realFilPathList
    }

    /**
     * 获取文件真实路径
     */
    private fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (null == uri) {
            return null
        }
        val scheme = uri.scheme
        var data: String? = null
        // Uris with no scheme or a file scheme use their path as it stands.
        if (scheme == null) {
            data = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            // Only the first row's DATA column is read; if the column is missing or there is no
            // row, data stays null.
            val cursor =
                context.contentResolver
                    .query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        if (TextUtils.isEmpty(data)) {
            val uriString = uri.toString()
            val path = uriString.substring(uriString.lastIndexOf("/"))
            val externalPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val localFile = File(externalPath, path)
            if (localFile.exists()) {
                data = localFile.absolutePath
            } else {
                // This path is returned even when no file exists there.
                data = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path)
                    .absolutePath
            }
        }
        return data
    }
}
