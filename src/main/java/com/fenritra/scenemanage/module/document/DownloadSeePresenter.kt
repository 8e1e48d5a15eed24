/*
 * Browses the download folder on external storage one directory level at a time, skipping hidden
 * entries. The current path is a stack of segments that getFile creates, getFolderContent pushes
 * onto and getUpperPathString pops from, and showChange lists the joined path. Each listing
 * refills fileList, which the view's adapter reads, and then asks the view to redraw.
 */
package com.fenritra.scenemanage.module.document

import android.os.Environment

import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.utils.constants.DownloadConstants

import java.io.File
import java.util.Stack

/**
 * 功能：文件查看（本地）
 */

internal class DownloadSeePresenter : BasePresenter<DownloadSeeContract.IDownloadSeeView>(), DownloadSeeContract.IDownloadSeePresenter {

    private var files: Array<File>? = null
    internal var fileList: MutableList<File> = ArrayList()
    private var nowPathStack: Stack<String>? = null
    var rootPath = ""
    var sortName = "name"// 用于排序，默认“名字”

    /**
     * Pops the top segment for good, so the stack itself moves up one level, and then joins the
     * rest. It throws on an empty stack or if getFile has not run yet.
     */
    fun getUpperPathString(): String {
        nowPathStack!!.pop()
        val tempStack = Stack<String>()
        tempStack.addAll(nowPathStack!!)
        val s = StringBuilder()
        while (tempStack.size != 0) {
            s.insert(0, tempStack.pop())
        }
        return s.toString()
    }

    override fun getFile() {

        rootPath = Environment.getExternalStorageDirectory().toString()// sd根目录
        nowPathStack = Stack()
        // 去掉下载目录末尾的分隔符
        val filePath = DownloadConstants.DOWNLOAD_LOCATION.substring(0, DownloadConstants.DOWNLOAD_LOCATION.length - 1)
        // listFiles() returns null if the folder is missing or unreadable, which shows as empty.
        files = File(filePath).listFiles()// 读取子目录

        nowPathStack!!.push(rootPath)
        nowPathStack!!.push("/Download")
        nowPathStack!!.push("/TTekPM")
        // A non-empty list means an adapter already exists, so it is refreshed; otherwise this
        // first listing creates it.
        if (fileList.size > 0) {
            fileList.clear()
            for (file in files.orEmpty()) {
                if (!file.isHidden) {
                    fileList.add(file)
                }
            }
            iView!!.refreshAdapter()
        } else {
            for (file in files.orEmpty()) {
                if (!file.isHidden) {
                    fileList.add(file)
                }
            }
            iView!!.initAdapter()
        }
    }

    /**
     * Pops a copy of the stack from top to bottom, inserting each segment at the front to restore
     * bottom-to-top order: R, /Download, /TTekPM give R/Download/TTekPM.
     */
    override fun getPathString(): String {
        val tempStack = Stack<String>()
        tempStack.addAll(nowPathStack!!)
        val s = StringBuilder()
        while (tempStack.size != 0) {
            s.insert(0, tempStack.pop())
        }
        return s.toString()
    }

    /**
     * If the chosen entry is a plain file, listFiles returns null and the list shows empty.
     */
    fun getFolderContent(position: Int) {
        nowPathStack!!.push("/" + fileList[position].name)
        showChange(getPathString())
    }

    override fun showChange(path: String) {
        iView!!.pathShow(path)
        files = File(path).listFiles()
        fileList.clear()
        for (file in files.orEmpty()) {
            if (!file.isHidden) {
                fileList.add(file)
            }
        }
        iView!!.refreshAdapter()
    }
}
