/*
 * Browses a folder tree held by DownloadSeePresenter, which owns the root path, current path, file
 * list and sort name, while this activity only draws them. Taps on folders and on the header row
 * ask the presenter to change directory. The presenter answers through refreshAdapter and
 * pathShow. Back presses walk up one level until the root, then close the activity. A toolbar
 * button re-sorts the list, and a tapped file opens either as an in-app image preview or through a
 * system intent.
 */
package com.fenritra.scenemanage.module.document

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DownloadSeeAdapter
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.ImageShowDialog
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libview.dialog.SelectDialog
import java.io.File
import java.util.ArrayList

class DownloadSeeActivity : BaseActivity(), DownloadSeeContract.IDownloadSeeView {
    private lateinit var fileListLv:ListView
    private lateinit var sortIv: ImageView
    /**
     * Created and attached in loadPresenter. Every other method reads paths and the file list
     * through it, so it must exist before initAdapter or initData run.
     */
    private lateinit var mPresenter: DownloadSeePresenter
    private lateinit var pathTv:TextView
    /**
     * Row shown above the files whenever the current path is not the root. Tapping it moves up one
     * level, and while it is shown it shifts every list position by one.
     */
    private lateinit var headerView: View
    private lateinit var nameTv:TextView
    private lateinit var timeTv:TextView
    private lateinit var downloadSeeAdapter:DownloadSeeAdapter
    private lateinit var imageShowDialog: ImageShowDialog

    override fun getLayoutId() = R.layout.activity_download_see

    override fun loadPresenter() {
        mPresenter = DownloadSeePresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        fileListLv = findViewById(R.id.select_file_lv_download_see_a)
        sortIv = findViewById(R.id.right_iv)
        pathTv = findViewById(R.id.path_tv_download_see_a)
        val inflater = LayoutInflater.from(this)
        headerView = inflater.inflate(R.layout.item_data, null)
        nameTv = headerView.findViewById(R.id.name_tv_data_i)
        timeTv = headerView.findViewById(R.id.time_tv_data_i)
    }

    override fun initListener() {
        sortIv.setOnClickListener(this)
    }


    override fun initData() {
        initToolBar("已下载文件", true)
        sortIv.setImageResource(R.mipmap.document_sort)
        sortIv.visibility = View.VISIBLE
        nameTv.text = "..."
        timeTv.text = "返回上一级"
        mPresenter.getFile()
        pathShow(mPresenter.getPathString())
    }

    override fun otherViewClick(view: View) {
        if (view.id == R.id.right_iv) {
            sortDialog()
        }
    }


    override fun initAdapter() {
        // Built over the presenter's fileList. Later redraws only call notifyDataSetChanged.
        downloadSeeAdapter = DownloadSeeAdapter(this, mPresenter.fileList)
        fileListLv.setAdapter(downloadSeeAdapter)
        fileListLv.setOnItemClickListener { adapterView, view, position, l ->
            val rootPath = mPresenter.rootPath
            // At the root no header is shown, so position indexes fileList directly. Files at that
            // index are opened and folders are entered.
            if (rootPath == mPresenter.getPathString()) {
                val file = mPresenter.fileList[position]
                if (file.isFile) {
                    openFile(file)
                } else {
                    mPresenter.getFolderContent(position)
                }
            } else {//当前不是根目录
                // Away from the root the header takes position 0 and goes up a level. Every file
                // row is shifted by one, so position 3 maps to fileList[2].
                if (position == 0) {
                    mPresenter.showChange(mPresenter.getUpperPathString())
                } else {
                    val file = mPresenter.fileList[position - 1]
                    if (file.isFile) {
                        openFile(file)
                    } else {
                        mPresenter.getFolderContent(position - 1)
                    }
                }
            }
        }
        // Added after the listener is set. refreshAdapter removes it again whenever the current
        // path equals the root path.
        fileListLv.addHeaderView(headerView)
        // Starts with sortWay 1, the same code the sort dialog uses for its first choice.
        downloadSeeAdapter.sortWay = 1
        downloadSeeAdapter.notifyDataSetChanged()
    }

    override fun refreshAdapter() {
        val rootPath = mPresenter.rootPath
        val isRootPath = rootPath == mPresenter.getPathString()
        if (isRootPath) {
            //判断头布局是否有
            if (fileListLv.headerViewsCount != 0) {
                fileListLv.removeHeaderView(headerView)
            }
        } else {
            if (fileListLv.headerViewsCount == 0) {
                fileListLv.addHeaderView(headerView)
            }
        }
        downloadSeeAdapter.notifyDataSetChanged()
    }

    override fun pathShow(path: String) {
        pathTv.text = path
    }

    private fun sortDialog() {
        // Turns the presenter's sortName back into the dialog's checked index. For example,
        // "timeReverse" gives 3, and an unrecognised name leaves 0 checked.
        var nowSort = 0
        when (mPresenter.sortName) {
            "name" -> nowSort = 0
            "nameReverse" -> nowSort = 1
            "time" -> nowSort = 2
            "timeReverse" -> nowSort = 3
            "size" -> nowSort = 4
            "sizeReverse" -> nowSort = 5
        }
        val selectDialog = SelectDialog(this)
        selectDialog.setStrings(arrayOf("名称升序", "名称降序", "日期升序", "日期降序", "大小升序", "大小降序"), nowSort)
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // Each choice stores a name on the presenter, which sortDialog reads the next time
                // it opens, and a numeric sortWay code on the adapter. For example, choosing 2
                // sets "time" and 9.
                when (position) {
                    0 -> {
                        mPresenter.sortName = "name"
                        downloadSeeAdapter.sortWay = 1
                    }

                    1 -> {
                        mPresenter.sortName = "nameReverse"
                        downloadSeeAdapter.sortWay = 3

                    }

                    2 -> {
                        mPresenter.sortName = "time"
                        downloadSeeAdapter.sortWay = 9

                    }

                    3 -> {
                        mPresenter.sortName = "timeReverse"
                        downloadSeeAdapter.sortWay = 11

                    }

                    4 -> {
                        mPresenter.sortName = "size"
                        downloadSeeAdapter.sortWay = 5

                    }

                    5 -> {
                        mPresenter.sortName = "sizeReverse"
                        downloadSeeAdapter.sortWay = 7
                    }
                }
                // Only the adapter is redrawn here. The presenter's file list is not reloaded.
                downloadSeeAdapter.notifyDataSetChanged()
            }
        })
        selectDialog.show()
    }

    fun openFile(file: File) {
        // An image, judged by its file name, is previewed in a dialog holding a one-photo list at
        // index 0. A tap on the photo or outside it closes the dialog.
        if (MyImageUtils.isImage(file.name)) {
            val photo = Photo()
            photo.type = "localPhoto"
            photo.localPath = file.absolutePath
            val list = ArrayList<Photo>()
            list.add(photo)
            imageShowDialog = ImageShowDialog(this, R.style.MyDialog)
            imageShowDialog.setPhotoList(list)
            imageShowDialog.setPosition(0)
            imageShowDialog.setImageClickBack(object : ImageShowDialog.ImageClickBack {
                override fun clickPhoto(position: Int) {
                    imageShowDialog.dismiss()
                }

                override fun clickOutside() {
                    imageShowDialog.dismiss()
                }
            })
            imageShowDialog.show()
        } else {
            // Other files go to whatever app handles the intent FileUtils builds from the absolute
            // path.
            val getOpenFileIntent = FileUtils.getOpenFileIntent(this, file.absolutePath)
            startActivity(getOpenFileIntent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view that loadPresenter attached.
        mPresenter.detachView()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the key-down of Back is handled, and it is consumed. At the root it finishes the
        // activity through AppManager. Elsewhere it moves to the parent path, just as the header
        // row does.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            val rootPath = mPresenter.rootPath
            if (rootPath == mPresenter.getPathString()) {
                AppManager.getAppManager().finishActivity()
            } else {
                mPresenter.showChange(mPresenter.getUpperPathString())
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
