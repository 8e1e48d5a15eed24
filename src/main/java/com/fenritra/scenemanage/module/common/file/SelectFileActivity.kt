/*
 * Lets the user browse local storage, preview or open files, tick files and pass the ticked list
 * on. A presenter owns the current path, the folder listing, the selection and the sort name. The
 * activity forwards taps, Back presses and dialog choices to it, and the view interface exposes
 * refreshAdapter and pathShow for redrawing. Below the root folder a "..." header row sits at list
 * position 0, so every file index shifts by one. On confirmation the list goes either to
 * SelectFileSureActivity, with the result handled here, or straight to SelectFileHelp.callback.
 */
package com.fenritra.scenemanage.module.common.file

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.SelectFileAdapter
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.ImageShowDialog
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libview.dialog.SelectDialog
import java.io.File
import java.io.Serializable

class SelectFileActivity() : BaseActivity(),
    SelectFileContract.ISelectFileView {

    /**
     * One presenter for the activity's lifetime; it is attached in loadPresenter and detached in
     * onDestroy.
     */
    private val mPresenter = SelectFilePresenter()

    override fun getLayoutId() = R.layout.activity_select_file
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    /**
     * A new dialog is built on every image tap in openFile; the field lets the click callbacks
     * reach the dialog to dismiss it.
     */
    private var imageShowDialog: ImageShowDialog? = null

    private lateinit var sortIv: ImageView
    private lateinit var sureIv: ImageView
    private lateinit var pathTv: TextView
    private lateinit var fileListLv: ListView
    private lateinit var nameTv: TextView
    private lateinit var timeTv: TextView

    /**
     * Parent-folder row; it is not part of the adapter, so refreshAdapter attaches it only while
     * below the root.
     */
    private lateinit var headerView: View

    override fun initView() {
        sortIv = findViewById(R.id.center_iv)
        sureIv = findViewById(R.id.right_iv)
        pathTv = findViewById(R.id.path_tv_select_file_a)
        fileListLv = findViewById(R.id.select_file_lv_select_file_a)

        headerView = LayoutInflater.from(this@SelectFileActivity).inflate(R.layout.item_data, null)
        nameTv = headerView.findViewById(R.id.name_tv_data_i)
        timeTv = headerView.findViewById(R.id.time_tv_data_i)
    }

    override fun initListener() {
        sortIv.setOnClickListener(this)
        sureIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("选择本地文件", true)

        sortIv.setImageResource(R.mipmap.document_sort)
        sortIv.visibility = View.VISIBLE
        sureIv.setImageResource(R.mipmap.sure)
        sureIv.visibility = View.VISIBLE

        nameTv.text = "..."
        timeTv.text = "返回上一级"

        // The intent is read before getFile, and the path is shown only after the presenter has
        // loaded it.
        mPresenter.initData(intent)
        mPresenter.getFile()
        pathShow(mPresenter.getPathString())

        // Asks straight away which storage area to browse; the chosen row index goes to the
        // presenter as is.
        selectPathDialog()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.center_iv -> sortDialog()
            R.id.right_iv -> {
                // Flushes the ticks of the folder on screen into selectFileList before its size is
                // checked, so ticks made in this folder count.
                selectFileAdapter!!.getSelectedItem()
                if (mPresenter.selectFileList.size > 0) {
                    // Document mode confirms in SelectFileSureActivity with request code 1,
                    // handled in onActivityResult; otherwise the list goes to the registered
                    // callback, skipped if none is set, and the activity closes.
                    if (mPresenter.isDocument) {
                        val selectFileIntent =
                            Intent(this@SelectFileActivity, SelectFileSureActivity::class.java)
                        selectFileIntent.putExtra(
                            "selectFileList",
                            mPresenter.selectFileList as Serializable
                        )
                        selectFileIntent.putExtra("dataId", mPresenter.dataId)
                        selectFileIntent.putExtra("dataName", mPresenter.dataName)
                        startActivityForResult(selectFileIntent, 1)
                    } else {
                        SelectFileHelp.callback?.onSelectSuccess(mPresenter.selectFileList)
                        AppManager.appManager.finishActivity()
                    }

                } else {
                    toast("请先选择文件!")
                }
            }
        }
    }

    private var selectFileAdapter: SelectFileAdapter? = null
    override fun initAdapter() {
        // The adapter is handed the presenter's listing and selection lists, so it draws from them
        // and redraws on notifyDataSetChanged.
        selectFileAdapter =
            SelectFileAdapter(
                this@SelectFileActivity,
                mPresenter.fileList,
                mPresenter.selectFileList
            )
        fileListLv.adapter = selectFileAdapter
        // Example: below the root, tapping position 3 reaches fileList[2] because position 0 is
        // the header; at the root, positions map directly.
        fileListLv.setOnItemClickListener { _, _, position, _ ->
            selectFileAdapter!!.setClickPosition(-1)
            if (mPresenter.rootPath == mPresenter.getPathString()) {
                val file = mPresenter.fileList[position]
                if (file.isFile) {
                    openFile(file)
                    val fileName = file.name
                    if (MyImageUtils.isImage(fileName)) {
                        selectFileAdapter!!.setClickPosition(position)
                    }
                } else {
                    //将选择的checkbox保存下来
                    selectFileAdapter!!.getSelectedItem()
                    // The ticks are flushed before the listing is replaced, so those of the folder
                    // being left are not lost.
                    mPresenter.getFolderContent(position)
                    selectFileAdapter!!.initData()
                }
            } else {
                if (position == 0) {
                    //将选择的checkbox保存下来
                    selectFileAdapter!!.getSelectedItem()
                    // Position 0 is the header row, so this step moves up to the parent folder.
                    mPresenter.showChange(mPresenter.upperPathString)
                    selectFileAdapter!!.initData()
                } else {
                    val file = mPresenter.fileList[position - 1]
                    if (file.isFile) {
                        openFile(file)
                        val fileName = file.name
                        if (MyImageUtils.isImage(fileName)) {
                            selectFileAdapter!!.setClickPosition(position - 1)
                        }
                    } else {
                        //将选择的checkbox保存下来
                        selectFileAdapter!!.getSelectedItem()
                        mPresenter.getFolderContent(position - 1)
                        selectFileAdapter!!.initData()
                    }
                }
            }
        }
        // Starts with sort value 1, the same value the sort dialog applies for its first row,
        // which matches the dialog's fallback preselection of row 0.
        selectFileAdapter!!.setSortWay(1)
        selectFileAdapter!!.notifyDataSetChanged()
    }

    override fun refreshAdapter() {
        // ListView counts its header among item positions, so adding or removing it here keeps the
        // click handler's offset right.
        if (mPresenter.rootPath == mPresenter.getPathString()) {
            if (fileListLv.headerViewsCount != 0) {
                fileListLv.removeHeaderView(headerView)
            }
        } else {
            if (fileListLv.headerViewsCount == 0) {
                fileListLv.addHeaderView(headerView)
            }
        }
        selectFileAdapter!!.notifyDataSetChanged()
    }

    override fun pathShow(path: String) {
        pathTv.text = path
    }

    private fun sortDialog() {
        // Maps the stored sortName to the dialog row to preselect; an unknown or unset name falls
        // back to row 0.
        val whichItem = when (mPresenter.sortName) {
            "name" -> 0
            "nameReverse" -> 1
            "time" -> 2
            "timeReverse" -> 3
            "size" -> 4
            "sizeReverse" -> 5
            else -> 0
        }
        val selectDialog = SelectDialog(this@SelectFileActivity)
        selectDialog.setStrings(
            arrayOf(
                "名称升序",
                "名称降序",
                "日期升序",
                "日期降序",
                "大小升序",
                "大小降序"
            ), whichItem
        )
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {

                // Each row stores a sortName, which sortDialog reads back next time, and passes
                // its own sort value to the adapter; any other position changes nothing but still
                // redraws.
                when (position) {
                    0 -> {
                        mPresenter.sortName = "name"
                        selectFileAdapter!!.setSortWay(1)
                    }
                    1 -> {
                        mPresenter.sortName = "nameReverse"
                        selectFileAdapter!!.setSortWay(3)
                    }
                    2 -> {
                        mPresenter.sortName = "time"
                        selectFileAdapter!!.setSortWay(9)
                    }
                    3 -> {
                        mPresenter.sortName = "timeReverse"
                        selectFileAdapter!!.setSortWay(11)
                    }
                    4 -> {
                        mPresenter.sortName = "size"
                        selectFileAdapter!!.setSortWay(5)
                    }
                    5 -> {
                        mPresenter.sortName = "sizeReverse"
                        selectFileAdapter!!.setSortWay(7)
                    }
                }
                selectFileAdapter!!.notifyDataSetChanged()
            }

        })
        selectDialog.show()

    }

    private fun selectPathDialog() {

        val whichItem = 0
        val selectDialog = SelectDialog(this@SelectFileActivity)
        selectDialog.setStrings(
            arrayOf(
                "手机存储", "相册",
                "已下载文件"
            ), whichItem
        )
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {

                mPresenter.getSelectPathFileList(position)

            }

        })
        selectDialog.show()

    }

    /**
     * Images are previewed in a dialog that closes on a tap on the photo or outside it; other
     * files are started with the intent FileUtils builds for the path.
     */
    private fun openFile(file: File) {
        val fileName = file.name
        //判断图片
        if (MyImageUtils.isImage(fileName)) {
            val photo = Photo()
            photo.type = "localPhoto"
            photo.localPath = file.absolutePath
            imageShowDialog =
                ImageShowDialog(this@SelectFileActivity, R.style.MyDialog)
            imageShowDialog!!.setPhoto(photo)
            imageShowDialog!!.setImageClickBack(object : ImageShowDialog.ImageClickBack {
                override fun clickPhoto(position: Int) {
                    imageShowDialog!!.dismiss()
                }

                override fun clickOutside() {
                    imageShowDialog!!.dismiss()
                }

            })
            imageShowDialog!!.show()

        } else {
            val open = FileUtils.getOpenFileIntent(this@SelectFileActivity, file.absolutePath)
            startActivity(open)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used to start SelectFileSureActivity.
        if (requestCode == 1) {
            when (resultCode) {
                //成功
                Activity.RESULT_OK -> AppManager.appManager.finishActivity()
                //失败
                else -> {
                    // Example: with [a, b, c] and b deleted, i=1 removes b and drops to 0, then i
                    // rises to 1 and checks c, so no entry is skipped.
                    val selectList = mPresenter.selectFileList
                    // 移除已不存在的文件，删除后下标回退一位
                    var i = 0
                    while (i < selectList.size) {
                        if (!selectList[i].exists()) {
                            mPresenter.selectFileList.removeAt(i)
                            i--
                        }
                        i++
                    }
                    // Reloads the current folder so the listing reflects what is left on disk.
                    mPresenter.showChange(mPresenter.getPathString())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached only after the base teardown has run.
        mPresenter.detachView()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Only the key-down of Back is consumed. At the root it closes the activity; elsewhere it
        // climbs one folder, like the header row, and the key-up goes to the default handling.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            selectFileAdapter!!.setClickPosition(-1)
            if (mPresenter.rootPath == mPresenter.getPathString()) {
                AppManager.appManager.finishActivity()
            } else {
                //将选择的checkbox保存下来
                selectFileAdapter!!.getSelectedItem()
                mPresenter.showChange(mPresenter.upperPathString)
                selectFileAdapter!!.initData()
            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }

}
