/*
 * Lets the user browse external storage and pick local files. The current folder is kept in
 * nowPathStack as the storage root followed by one "/name" segment per level entered.
 * getPathString joins these into an absolute path, and showChange lists that path into fileList,
 * dropping hidden entries. getFile must be called before the other navigation methods, because it
 * creates the stack.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import android.os.Environment
import com.fenritra.scenemanage.base.presenter.BasePresenter
import java.io.File
import java.util.Stack

class SelectFilePresenter : BasePresenter<SelectFileContract.ISelectFileView>(), SelectFileContract
.ISelectFilePresenter {

    var files: Array<File>? = null
    private var nowPathStack: Stack<String>? = null
    var selectFileList: MutableList<File> = ArrayList()
    var fileList: MutableList<File> = ArrayList()
    var isDocument = false
    var dataId = ""
    var dataName = ""
    var rootPath = ""
    var sortName = "name"

    // Reading this pops the top segment off nowPathStack, so each read moves one level up and
    // returns the parent path; read at the root, it empties the stack and returns "".
    val upperPathString: String
        get() {
            nowPathStack!!.pop()
            val stack = Stack<String>()
            stack.addAll(nowPathStack!!)
            val strBuffer = StringBuffer()
            while (stack.size != 0) {
                strBuffer.insert(0, stack.pop())
            }
            return strBuffer.toString()
        }

    override fun initData(intent: Intent) {
        // Without a selectFileList extra the list starts empty; otherwise previously chosen files
        // are carried in.
        if (intent.getSerializableExtra("selectFileList") == null) {
            selectFileList = ArrayList()
        } else {
            @Suppress("UNCHECKED_CAST")
            selectFileList.addAll(intent.getSerializableExtra("selectFileList") as List<File>)
        }

        if (intent.getSerializableExtra("type") != null) {
            // Only the document type needs dataId and dataName, and both extras must then be
            // present.
            if (intent.getSerializableExtra("type") == "document") {
                isDocument = true

                dataId = intent.getStringExtra("dataId")!!
                dataName = intent.getStringExtra("dataName")!!
            }
        }
    }

    override fun getFile() {
        rootPath = Environment.getExternalStorageDirectory().toString()
        files = Environment.getExternalStorageDirectory().listFiles()
        nowPathStack = Stack()
        nowPathStack!!.push(rootPath)
        for (file in files.orEmpty()) {
            if (!file.isHidden)
                fileList.add(file)
        }

        iView!!.initAdapter()
    }

    // Resets to the storage root and adds a shortcut: 1 gives root/DCIM, 2 gives
    // root/Download/TTekPM, and any other position stays at the root.
    override fun getSelectPathFileList(position: Int) {
        nowPathStack!!.clear()
        nowPathStack!!.push(Environment.getExternalStorageDirectory().toString())

        when (position) {
            1 -> //照片
                nowPathStack!!.push("/DCIM")
            2 -> {
            //文档
                nowPathStack!!.push("/Download")//下载目录
                nowPathStack!!.push("/TTekPM")//自己的目录
            }
        }

        showChange(getPathString())
        iView!!.initAdapter()
    }

    override fun getPathString(): String {
        // Works on a copy so nowPathStack is untouched; inserting each popped top at the front
        // restores bottom-to-top order, e.g. [root, /DCIM] gives root + "/DCIM".
        var stack: Stack<String> = Stack()
        stack.addAll(nowPathStack!!)
        val strBuffer = StringBuffer()
        while (stack.size != 0) {
            strBuffer.insert(0, stack.pop())
        }

        return strBuffer.toString()
    }

    fun getFolderContent(position: Int) {
        nowPathStack!!.push("/" + fileList[position].name)
        showChange(getPathString())
    }

    override fun showChange(path: String) {
        iView!!.pathShow(path)
        // listFiles returns null for a missing or unreadable path, and orEmpty then treats it as
        // an empty folder.
        files = File(path).listFiles()
        fileList.clear()
        for (file in files.orEmpty()) {
            if (!file.isHidden)
                fileList.add(file)
        }

        iView!!.refreshAdapter()
    }
}
