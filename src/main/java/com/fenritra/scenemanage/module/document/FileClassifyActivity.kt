/*
 * Shows a list of documents and folders held in the presenter's dataList and lets the user
 * refresh, sort, open, preview, download, rename, delete, move or copy entries. On startup,
 * initData hands the launching intent to the presenter and binds a DataAdapter built on the
 * presenter's list. It then triggers an auto refresh, which after a one-second delay asks the
 * presenter for data. The overridden contract methods (refreshAdapter, setRefreshComplete,
 * noticeShow and the others) are how the attached presenter updates the screen. Row actions write
 * the chosen row into mPresenter.position before any delete, rename, move or copy request, so the
 * presenter knows which entry is meant.
 */
package com.fenritra.scenemanage.module.document

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.DataAuthority
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.module.common.file.SelectFilePathActivity
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.EdiTextDialog
import com.fenritra.scenemanage.view.ImageShowDialog
import com.fenritra.scenemanage.view.file.FileOperateDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.MyDialog
import com.garlerix.libview.dialog.SelectDialog

/**
 * 文件列表
 */

class FileClassifyActivity : BaseActivity(), FileClassifyContract.IFileClassifyView {

    /**
     * Owns dataList and the row position used by every file request; the adapter is built from
     * dataList in initData.
     */
    internal val mPresenter = FileClassifyPresenter()
    /**
     * Stays null until initData runs; refreshAdapter dereferences it with !!, so it must not be
     * called before then.
     */
    private var mAdapter: DataAdapter? = null

    /**
     * The toolbar's right icon is reused as the sort button; all four views are assigned in
     * initView.
     */
    private lateinit var sortIv: ImageView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataListLv: ListView
    private lateinit var noticeTv: TextView

    override fun getLayoutId() = R.layout.activity_file_classify

    override fun loadPresenter() {
        // Paired with detachView in onDestroy.
        mPresenter.attachView(this)
    }

    override fun initView() {
        sortIv = findViewById(R.id.right_iv)
        refreshLayout = findViewById(R.id.refresh_file_classify_a)
        dataListLv = findViewById(R.id.data_list_lv_file_classify_a)
        noticeTv = findViewById(R.id.notice_tv_file_classify_a)
        initToolBar("文档", true)
    }

    override fun initListener() {
        // Clicks are routed through the activity's own listener to otherViewClick.
        sortIv.setOnClickListener(this)
    }

    override fun initData() {
        // The presenter reads the intent before the adapter is bound to its list.
        mPresenter.initData(intent)

        sortIv.setImageResource(R.mipmap.document_sort)
        sortIv.visibility = View.VISIBLE
        mAdapter = DataAdapter(this, mPresenter.dataList)
        dataListLv.adapter = mAdapter
        dataListLv.setOnItemClickListener { _, _, position, _ -> mPresenter.setOnItemClick(position) }
        // A pull to refresh waits 1000 ms and then asks the presenter for data; the load-more
        // listener posts an empty task and stays disabled until setLoadMoreEnable(true).
        refreshLayout.setOnRefreshListener { refreshLayout.layout.postDelayed({ mPresenter.getDataRequest() }, 1000) }
        refreshLayout.setOnLoadMoreListener { refreshLayout.layout.postDelayed({ }, 1000) }
        refreshLayout.setEnableLoadMore(false)
        // autoRefresh fires the refresh listener above, so the first load takes the same delayed
        // path.
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> sortDialog()
        }
    }

    /**
     * 刷新适配器
     */
    override fun refreshAdapter() {
        mAdapter!!.notifyDataSetChanged()
        // Every refresh, including a re-sort, jumps back to the top of the list.
        dataListLv.smoothScrollToPosition(0)
    }

    /**
     * 设置刷新
     */
    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    /**
     * 设置是否可以加载更多
     *
     * @param isLoadMore 是否可以加载更多
     */
    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    /**
     * 设置刷新、加载更多完成
     */
    override fun setRefreshComplete() {
        // Both indicators are finished, so whichever one is running stops.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /**
     * 显示提示信息
     */
    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    /**
     * 取消提示信息
     */
    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    /**
     * 显示图片
     *
     * @param photo 图片
     */
    override fun showPhoto(photo: Photo) {
        // Full-screen preview; tapping the photo or outside it closes the dialog.
        val dialog = ImageShowDialog(this, R.style.MyDialog)
        dialog.setPhoto(photo)
        dialog.setImageClickBack(object : ImageShowDialog.ImageClickBack {
            override fun clickPhoto(position: Int) {
                dialog.dismiss()
            }

            override fun clickOutside() {
                dialog.dismiss()
            }
        })
        dialog.setOnClickBack(object : ImageShowDialog.OnClickBack {
            override fun clickBack(type: Int, position: Int) {
                // Only callback type 1 downloads the shown photo; other types are ignored.
                if (type == 1) {
                    HttpDownload(this@FileClassifyActivity).downloadImage(photo.photoPath)
                }
            }
        })
        dialog.show()
        // The right icon is set up after show().
        dialog.rightIv.visibility = View.VISIBLE
        dialog.rightIv.setImageResource(R.mipmap.common_download)
    }

    /**
     * 打开文件
     *
     * @param filePath 文件路径
     */
    override fun openFile(filePath: String) {
        // FileUtils builds a viewer intent for the local path; startActivity throws if no app can
        // handle it.
        startActivity(FileUtils.getOpenFileIntent(this, filePath))
    }


    /**
     * 删除
     */
    internal fun doRemove(position: Int) {
        // The position is stored and the delete request sent only on confirm; cancel does nothing.
        val dialog = MyDialog(this)
        dialog.setTitle("删除提示")
        dialog.setContent("是否删除该文件？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                mPresenter.position = position
                mPresenter.deleteFileRequest()
            }

            override fun cancel() {

            }
        })
        dialog.show()
    }

    /**
     * 重命名
     */
    internal fun doRename(position: Int) {
        // The stored extension is kept aside so the user edits only the base name, and it is added
        // back with a dot; an empty extension adds nothing.
        val FILE_EXT_NAME: String = mPresenter.dataList[position].FILE_EXT_NAME
        var fileEx = if (TextUtils.isEmpty(FILE_EXT_NAME)) {
            ""
        } else {
            ".$FILE_EXT_NAME"
        }
        // Every dot-separated part except the last is rejoined, e.g. "report.v2.pdf" gives
        // ["report","v2","pdf"] and then "report.v2"; a name without a dot, such as "README", is
        // kept whole.
        val list: List<String> = mPresenter.dataList[position].name.split(".")
        // 去掉扩展名后的文件名
        var name = StringBuilder().apply {
            if (list.size == 1) {
                append(list[0])
            } else {
                for (index in 0 until list.size - 1) {
                    if (index > 0) {
                        append(".")
                    }
                    append(list[index])
                }
            }
        }.toString()
        EdiTextDialog(this).apply {
            setTitle("输入新的文件名")
            setContent(name)

            setIMyEdiTextDialogBack(object : EdiTextDialog.IMyEdiTextDialogBack {
                override fun sure(content: String) {
                    mPresenter.position = position
                    // For example, input "final" with FILE_EXT_NAME "pdf" sends "final.pdf"; an
                    // empty input goes to empty() instead.
                    mPresenter.renameFileRequest("${content}${fileEx}")
                }

                override fun empty() {
                    toast("输入框不能为空!")
                }

                override fun cancel() {
                }

            })
        }.show()
    }

    /**
     * 排序
     */
    private fun sortDialog() {
        // Maps the stored sort key to the preselected dialog row; an unrecognised key leaves row 0
        // ("time").
        val sort = FileUtil.getFileSort()
        var position = 0
        when (sort) {
            "time" -> position = 0
            "timeReverse" -> position = 1
            "name" -> position = 2
            "nameReverse" -> position = 3
        }
        SelectDialog(this).apply {
            setStrings(arrayOf("日期升序", "日期降序", "名称升序", "名称降序"), position)
            setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
                override fun getPosition(position: Int) {
                    when (position) {
                        // The chosen key is passed to FileUtil together with the presenter's list,
                        // and refreshAdapter then redraws the rows and scrolls to the top.
                        0 -> FileUtil.changeFileSort("time", mPresenter.dataList)
                        1 -> FileUtil.changeFileSort("timeReverse", mPresenter.dataList)
                        2 -> FileUtil.changeFileSort("name", mPresenter.dataList)
                        3 -> FileUtil.changeFileSort("nameReverse", mPresenter.dataList)
                    }
                    refreshAdapter()
                }
            })
        }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching ends the presenter's link to this activity.
        mPresenter.detachView()
    }

    /**
     * Draws one row per entry of the list it was given; getItemId is simply the position.
     */
    inner class DataAdapter(private val context: Context, private val dataList: List<Data>) : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            // Standard holder pattern: views are looked up once at inflation and reused through
            // the tag on recycled rows.
            if (view == null) {
                holder = ViewHolder()
                view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_data, null)
                holder.fileIv = view.findViewById(R.id.file_iv_data_i)
                holder.moreIv = view.findViewById(R.id.more_iv_data_i)
                holder.nameTv = view.findViewById(R.id.name_tv_data_i)
                holder.sizeTv = view.findViewById(R.id.size_tv_data_i)
                holder.timeTv = view.findViewById(R.id.time_tv_data_i)
                holder.lineView = view.findViewById(R.id.line_view_data_i)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val data = dataList[position]
            // Documents show their size and a type icon, while folders show their item count and a
            // folder icon.
            if (data.type == "DOC") {
                // An empty size shows blank text; otherwise the value is parsed as a byte count
                // and formatted by FileUtils.getFileSize.
                val sizeText = if (TextUtils.isEmpty(data.size)) "" else FileUtils.getFileSize(data.size.toLong())
                holder.sizeTv!!.text = sizeText
                holder.sizeTv!!.visibility = View.VISIBLE
                holder.lineView!!.visibility = View.VISIBLE
                // These are substring checks on the extension after the last dot, taken in this
                // order. "a.docx", "b.pptx" and "c.xlsx" match the "doc", "ppt" and "xls" checks.
                val ext = FileUtils.getExtName(data.name)
                if (ext.contains("txt")) {
                    Glide.with(context).load(R.mipmap.file_txt)
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else if (ext.contains("doc")) {
                    Glide.with(context).load(R.mipmap.file_word)
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else if (ext.contains("ppt")) {
                    Glide.with(context).load(R.mipmap.file_ppt)
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else if (ext.contains("xls")) {
                    Glide.with(context).load(R.mipmap.file_excel)
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else if (ext.contains("pdf")) {
                    Glide.with(context).load(R.mipmap.file_pdf)
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else if (ext.contains("rar")) {
                    Glide.with(context).load(R.mipmap.file_rar1)
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else if (MyImageUtils.isImage(data.name)) {
                    Glide.with(context).load(MyImageUtils.addCompressName(data.FILE_PATH))
                            .apply(MyGlideUtils.getNoneCacheOptions())
                            .into(holder.fileIv!!)
                } else {
                    // Only this generic fallback icon uses getOptions rather than the no-cache
                    // options.
                    Glide.with(context).load(R.mipmap.file_file)
                            .apply(MyGlideUtils.getOptions())
                            .into(holder.fileIv!!)
                }
            } else if (data.type == "DIR") {
                // For example, docNum 5 shows "5项".
                val str = data.docNum.toString() + "项"
                holder.sizeTv!!.text = str
                holder.sizeTv!!.visibility = View.VISIBLE
                holder.lineView!!.visibility = View.VISIBLE
                Glide.with(context).load(R.mipmap.file_folder)
                        .apply(MyGlideUtils.getNoneCacheOptions())
                        .into(holder.fileIv!!)
            }

            holder.moreIv!!.apply {
                setImageResource(R.mipmap.common_more_black)
                visibility = View.VISIBLE
                setOnClickListener {
                    // Builds the menu from the row's authority flags. Download and copy are
                    // offered only for documents, while rename, move and delete apply to both
                    // types; if no flag is set, a toast replaces the menu.
                    val authority = DataAuthority()
                    authority.setAuthority(data.authority)
                    val operate = ArrayList<Int>()
                    if (data.type == "DOC") {//操作
                        if (authority.download) {
                            operate.add(FileOperateDialog.DOWNLOAD)
                        }
                        if (authority.copy) {
                            operate.add(FileOperateDialog.COPY)
                        }
                    }
                    if (authority.rename) {//操作
                        operate.add(FileOperateDialog.RENAME)
                    }
                    if (authority.move) {//操作
                        operate.add(FileOperateDialog.MOVE)
                    }
                    if (authority.delete) {//操作
                        operate.add(FileOperateDialog.DELETE)
                    }
                    if (operate.size == 0) {
                        MyToast.showToast(context, "没有操作权限...")
                    } else {
                        val dialog = FileOperateDialog(context)
                        dialog.setOperate(operate)
                        dialog.setSelectDialogBack(object : SelectDialog.ISelectDialogBack {
                            // The value i is matched against the FileOperateDialog constants, not
                            // against a position in the menu list.
                            override fun getPosition(i: Int) {
                                when {
                                    i == FileOperateDialog.DOWNLOAD -> {//下载
                                        val download = HttpDownload(context)
                                        download.setDownloadBack(object : HttpDownload.IDownloadBack {
                                            override fun onSuccess() {
                                                // After a successful download, the local copy at
                                                // DOWNLOAD_LOCATION plus the file name is opened.
                                                openFile(DownloadConstants.DOWNLOAD_LOCATION + data.name)
                                            }

                                            override fun onError() {

                                            }
                                        })
                                        download.downloadNotice(data.FILE_PATH,
                                                data.name,
                                                DownloadConstants.DOWNLOAD_LOCATION)
                                    }
                                    i == FileOperateDialog.RENAME -> {//重命名
                                        doRename(position)
                                    }
                                    i == FileOperateDialog.MOVE -> {//移动
                                        // The row is recorded before the target folder is picked;
                                        // move starts with request code 1, while copy starts
                                        // without asking for a result.
                                        mPresenter.position = position
                                        startActivityForResult(Intent(this@FileClassifyActivity, SelectFilePathActivity::class.java).apply {
                                            putExtra("type", "fileMove")
                                            putExtra("moveData", data)
                                        }, 1)
                                    }
                                    i == FileOperateDialog.DELETE -> {//删除
                                        // Delete and rename both rely on the row position captured
                                        // when this row was bound.
                                        doRemove(position)
                                    }
                                    i == FileOperateDialog.COPY -> {//复制
                                        mPresenter.position = position
                                        startActivity(Intent(this@FileClassifyActivity, SelectFilePathActivity::class.java).apply {
                                            putExtra("type", "fileCopy")
                                            putExtra("moveData", data)
                                        })
                                    }
                                }
                            }
                        })
                        dialog.show()
                    }
                }
            }
            // Name and time are set for every row, whatever its type.
            holder.nameTv!!.text = data.name
            holder.timeTv!!.text = data.time
            return view
        }

        /**
         * Fields are nullable but are filled once when the row is inflated, so getView
         * dereferences them with !!.
         */
        inner class ViewHolder {
            var fileIv: ImageView? = null
            var moreIv: ImageView? = null
            var nameTv: TextView? = null
            var sizeTv: TextView? = null
            var timeTv: TextView? = null
            var lineView: View? = null
        }
    }

}
