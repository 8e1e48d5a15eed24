/*
 * Shows one folder level of a document store as a list, with a header row for going up a level, a
 * panel of recent activity entries, search, sorting and per-file operations. FilesPresenter owns
 * the state: dataList, dataId, menuList, authorityList, fileDynamicList and the selected position.
 * The activity implements FilesContract.IFileView, so the presenter calls back into it to refresh
 * the list, set the path, show notices and open dialogs. DataAdapter reads the presenter's
 * dataList directly, so any change the presenter makes appears only after refreshAdapter calls
 * notifyDataSetChanged. Per-row menus and dialogs record the chosen row in mPresenter.position
 * before asking the presenter for a delete, rename, move, copy or add-matter request.
 */
package com.fenritra.scenemanage.module.document

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.DataAuthority
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.module.common.file.SelectFileActivity
import com.fenritra.scenemanage.module.common.file.SelectFilePathActivity
import com.fenritra.scenemanage.module.task.AddMatterActivity
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.EdiTextDialog
import com.fenritra.scenemanage.view.ImageShowDialog
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.file.FileClassifyDialog
import com.fenritra.scenemanage.view.file.FileOperateDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.KeyboardktUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.MyDialog
import com.garlerix.libview.dialog.SelectDialog

class FilesActivity : BaseActivity(), FilesContract.IFileView {

    /**
     * Created with the activity. It is attached and started in loadPresenter, and stopped and
     * detached in onDestroy.
     */
    private val mPresenter = FilesPresenter()
    /**
     * Set in initData. refreshAdapter dereferences it with !!, so a presenter callback that
     * arrives before initData would throw.
     */
    private var mAdapter: DataAdapter? = null
    /**
     * Shown while a load is in progress (setRefresh). The back key only navigates up while this
     * view is GONE, so it also acts as a busy flag.
     */
    private lateinit var bgView: View
    private lateinit var operateRecordIv: ImageView
    private lateinit var downloadIv: ImageView
    private lateinit var searchTv: TextView
    private lateinit var classifyTv: TextView
    private lateinit var searchEt: EditText
    private lateinit var operateIv: ImageView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataListLv: ListView
    private lateinit var pathTv: TextView
    private lateinit var noticeTv: TextView
    private lateinit var dynamicRl: RelativeLayout
    private lateinit var dynamicCloseIv: ImageView
    private lateinit var dynamic0Tv: TextView
    private lateinit var date0Tv: TextView
    private lateinit var dynamic1Tv: TextView
    private lateinit var date1Tv: TextView
    private lateinit var dynamic2Tv: TextView
    private lateinit var date2Tv: TextView
    /**
     * A row inflated from the same layout as the list items and used as the "go up one level"
     * entry. refreshAdapter adds it only when the presenter has a non-empty dataId.
     */
    private lateinit var headerView: View
    private lateinit var nameTv: TextView
    private lateinit var timeTv: TextView
    internal var handler = Handler()

    override fun loadPresenter() {
        // Attach comes before startEvent. onDestroy undoes the two steps in the reverse order.
        mPresenter.attachView(this)
        mPresenter.startEvent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_files
    }

    /**
     * Every lateinit view field is assigned here. Any method that touches them before this runs
     * throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        bgView = findViewById(R.id.bg_view_file_a)
        operateRecordIv = findViewById(R.id.right_iv)
        downloadIv = findViewById(R.id.center_iv)
        searchTv = findViewById(R.id.search_tv_file_a)
        classifyTv = findViewById(R.id.classify_tv_file_a)
        searchEt = findViewById(R.id.search_et_file_a)
        operateIv = findViewById(R.id.operate_iv_file_a)
        refreshLayout = findViewById(R.id.refresh_file_a)
        dataListLv = findViewById(R.id.data_list_lv_file_a)
        pathTv = findViewById(R.id.path_tv_file_a)
        noticeTv = findViewById(R.id.notice_tv_file_a)
        dynamicRl = findViewById(R.id.dynamic_rl_file_a)
        dynamicCloseIv = findViewById(R.id.dynamic_close_iv_file_a)
        dynamic0Tv = findViewById(R.id.dynamic0_tv_file_a)
        date0Tv = findViewById(R.id.date0_tv_file_a)
        dynamic1Tv = findViewById(R.id.dynamic1_tv_file_a)
        date1Tv = findViewById(R.id.date1_tv_file_a)
        dynamic2Tv = findViewById(R.id.dynamic2_tv_file_a)
        date2Tv = findViewById(R.id.date2_tv_file_a)

        val inflater = LayoutInflater.from(this)
        // Inflated with a null parent, so the layout params of the row's root are not applied
        // until the ListView takes the view as a header.
        headerView = inflater.inflate(R.layout.item_data, null)
        nameTv = headerView.findViewById(R.id.name_tv_data_i)
        timeTv = headerView.findViewById(R.id.time_tv_data_i)
    }

    override fun initListener() {
        // The activity is the click listener for these six views. otherViewClick branches on the
        // same ids.
        operateRecordIv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        searchTv.setOnClickListener(this)
        operateIv.setOnClickListener(this)
        classifyTv.setOnClickListener(this)
        dynamicCloseIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("文档", true)
        mPresenter.initData(intent)

        operateRecordIv.setImageResource(R.mipmap.document_news)
        operateRecordIv.visibility = View.VISIBLE
        downloadIv.setImageResource(R.mipmap.document_downloaded)
        downloadIv.visibility = View.VISIBLE

        // Fixed texts that turn the reused item layout into the "..." / "go back up" header row.
        nameTv.text = "..."
        timeTv.text = "返回上一级"

        // The adapter gets the presenter's own list instance, not a copy. Sorting or reloading
        // that list in place is enough, as long as refreshAdapter follows.
        mAdapter = DataAdapter(this, mPresenter.dataList)
        dataListLv.adapter = mAdapter
        // ListView counts header views in this position. While the header is attached, 0 is the
        // "go up" row and the first file is 1. The presenter has to interpret the index with that
        // in mind.
        dataListLv.setOnItemClickListener { _, _, position, _ -> mPresenter.setOnItemClick(position) }

        refreshLayout.setOnRefreshListener {
            // Each pull waits 1000 ms and then clears the search query before fetching. A refresh
            // therefore always reloads the unfiltered folder.
            refreshLayout.layout.postDelayed({
                mPresenter.resetQuery()
                mPresenter.getDataRequest()
            }, 1000)
        }
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed({ }, 1000)
        }
        // Paging from the bottom is turned off, so only pull-to-refresh triggers a fetch.
        refreshLayout.setEnableLoadMore(false)

        // autoRefresh fires the refresh listener above. The first list load therefore also goes
        // through the 1000 ms delay and resetQuery.
        setRefresh()

        // Both requests run in parallel with the list load. The authority list is later read by
        // the upload and new-folder menu entries.
        mPresenter.getRootAuthorityRequest()
        mPresenter.getFileDynamicRequest()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.center_iv//下载
            -> startActivity(Intent(this, DownloadSeeActivity::class.java))
            R.id.classify_tv_file_a//分类
            -> if (mPresenter.menuList.size > 0) {
                fileClassifyDialog()
            } else {
                mPresenter.getDataClassifyRequest()
            }
            R.id.dynamic_close_iv_file_a//关闭动态
            -> dynamicRl.visibility = View.GONE
            R.id.operate_iv_file_a//操作
            -> operateTypeShow()
            R.id.right_iv//动态
            -> startActivity(Intent(this, FileDynamicActivity::class.java))
            R.id.search_tv_file_a//搜索
            -> {
                // Hides the keyboard and drops focus before searching, so the IME does not cover
                // the results. The query is trimmed, for example "  plan " becomes "plan".
                KeyboardktUtils.hideKeyboard(searchEt)
                searchEt.clearFocus()
                mPresenter.queryName = searchEt.text.toString().trim()
                mPresenter.searchDataRequest()
            }
            else -> {
            }
        }
    }

    override fun refreshAdapter() {
        // An empty dataId means the top level, where there is no parent to return to, so the
        // header is removed. dataId must not be null at this point, or !! throws.
        if (TextUtils.isEmpty(mPresenter.dataId!!)) {
            if (dataListLv.headerViewsCount != 0) {
                dataListLv.removeHeaderView(headerView)
            }
        } else {
            // The count check stops a second addHeaderView, which would show two "go up" rows
            // after repeated refreshes.
            if (dataListLv.headerViewsCount == 0) {
                dataListLv.addHeaderView(headerView)
            }
        }
        mAdapter!!.notifyDataSetChanged()
        // Every refresh, including a local sort, scrolls the list back to the first row.
        dataListLv.smoothScrollToPosition(0)
    }

    override fun setRefresh() {
        bgViewShow()
        // Shows the busy overlay first, then starts the pull-to-refresh animation and its
        // listener.
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        // Ends both the refresh and load-more states, so one call covers either gesture.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setDynamic() {
        // Looks the panel views up again before filling them. They are the same ids that initView
        // already bound.
        dynamicRl = findViewById(R.id.dynamic_rl_file_a)
        dynamicCloseIv = findViewById(R.id.dynamic_close_iv_file_a)
        dynamic0Tv = findViewById(R.id.dynamic0_tv_file_a)
        date0Tv = findViewById(R.id.date0_tv_file_a)
        dynamic1Tv = findViewById(R.id.dynamic1_tv_file_a)
        date1Tv = findViewById(R.id.date1_tv_file_a)
        dynamic2Tv = findViewById(R.id.dynamic2_tv_file_a)
        date2Tv = findViewById(R.id.date2_tv_file_a)

        // Shows at most three entries from the head of fileDynamicList. With 0 entries the panel
        // is hidden. With 1 or 2, only that many rows are visible. With 3 or more, the first three
        // are shown and the rest are ignored.
        when (mPresenter.fileDynamicList.size) {
            0 -> dynamicRl.visibility = View.GONE
            1 -> {
                dynamicRl.visibility = View.VISIBLE
                dynamic0Tv.text = mPresenter.fileDynamicList[0].content
                // Only the text before the first space of time is shown, for example "x y" shows
                // "x". A time with no space is shown whole.
                date0Tv.text = mPresenter.fileDynamicList[0].time.split(" ")[0]
                dynamic0Tv.visibility = View.VISIBLE
                date0Tv.visibility = View.VISIBLE
                dynamic1Tv.visibility = View.GONE
                date1Tv.visibility = View.GONE
                dynamic2Tv.visibility = View.GONE
                date2Tv.visibility = View.GONE
            }
            2 -> {
                dynamicRl.visibility = View.VISIBLE
                dynamic0Tv.text = mPresenter.fileDynamicList[0].content
                date0Tv.text = mPresenter.fileDynamicList[0].time.split(" ")[0]
                dynamic1Tv.text = mPresenter.fileDynamicList[1].content
                date1Tv.text = mPresenter.fileDynamicList[1].time.split(" ")[0]
                dynamic0Tv.visibility = View.VISIBLE
                date0Tv.visibility = View.VISIBLE
                dynamic1Tv.visibility = View.VISIBLE
                date1Tv.visibility = View.VISIBLE
                dynamic2Tv.visibility = View.GONE
                date2Tv.visibility = View.GONE
            }
            else -> {
                dynamicRl.visibility = View.VISIBLE
                dynamic0Tv.text = mPresenter.fileDynamicList[0].content
                date0Tv.text = mPresenter.fileDynamicList[0].time.split(" ")[0]
                dynamic1Tv.text = mPresenter.fileDynamicList[1].content
                date1Tv.text = mPresenter.fileDynamicList[1].time.split(" ")[0]
                dynamic2Tv.text = mPresenter.fileDynamicList[2].content
                date2Tv.text = mPresenter.fileDynamicList[2].time.split(" ")[0]
                dynamic0Tv.visibility = View.VISIBLE
                date0Tv.visibility = View.VISIBLE
                dynamic1Tv.visibility = View.VISIBLE
                date1Tv.visibility = View.VISIBLE
                dynamic2Tv.visibility = View.VISIBLE
                date2Tv.visibility = View.VISIBLE
            }
        }
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun bgViewShow() {
        bgView.visibility = View.VISIBLE
    }

    override fun bgViewDismiss() {
        bgView.visibility = View.GONE
    }

    /**
     * Asks whether to keep the original permissions. Confirming sends "1" and cancelling sends "0"
     * to the matching move or copy request. Any type other than "fileMove" or "fileCopy" sends
     * nothing on either button.
     */
    override fun copyAuthority(type: String, folderId: String, folderName: String) {
        val dialog = MyDialog(this)
        dialog.setTitle("权限提示")
        dialog.setContent("是否保留原权限？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                if (type == "fileMove") {
                    mPresenter.moveFileRequest(folderId, folderName, "1")
                } else if (type == "fileCopy") {
                    mPresenter.copyFileRequest(folderId, folderName, "1")
                }
            }

            override fun cancel() {
                if (type == "fileMove") {
                    mPresenter.moveFileRequest(folderId, folderName, "0")
                } else if (type == "fileCopy") {
                    mPresenter.copyFileRequest(folderId, folderName, "0")
                }
            }
        })
        dialog.show()
    }

    override fun setPath(path: String) {
        // An empty path hides the bar entirely rather than showing a blank line.
        if (TextUtils.isEmpty(path)) {
            pathTv.text = ""
            pathTv.visibility = View.GONE
        } else {
            pathTv.text = path
            pathTv.visibility = View.VISIBLE
        }
    }

    override fun showPhoto(photo: Photo) {
        val dialog = ImageShowDialog(this, R.style.MyDialog)
        dialog.setPhoto(photo)
        // A tap on the photo or outside it closes the dialog. The position argument is not used.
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
                // Only callback type 1 downloads, and it downloads the photo's own photoPath.
                if (type == 1) {
                    val httpDownload = HttpDownload(this@FilesActivity)
                    httpDownload.downloadImage(photo.photoPath)
                }
            }
        })
        dialog.show()
        // The dialog's top-right icon is turned into a download button once the dialog is showing.
        dialog.rightIv.visibility = View.VISIBLE
        dialog.rightIv.setImageResource(R.mipmap.common_download)
    }

    override fun openFile(filePath: String) {
        startActivity(FileUtils.getOpenFileIntent(this, filePath))
    }

    /**
     * The chosen index is looked up in menuList, which the dialog was built from. That entry's
     * type and name are passed as the "type" and "name" extras.
     */
    override fun fileClassifyDialog() {
        val dialog = FileClassifyDialog(this)
        dialog.setClassify(mPresenter.menuList)
        dialog.setSelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                val intent = Intent(this@FilesActivity, FileClassifyActivity::class.java)
                intent.putExtra("type", mPresenter.menuList[position].type)
                intent.putExtra("name", mPresenter.menuList[position].name)
                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * Builds the six-entry operations menu on each tap. The click handler matches entries by their
     * label text, so a label changed here must be changed in the matching when branch too, or that
     * entry will do nothing.
     */
    private fun operateTypeShow() {
        val menuList = ArrayList<Menu>()
        var menu = Menu()
        menu.name = "上传文件"
        menu.imageResource = R.mipmap.file_operate_update
        menuList.add(menu)
        menu = Menu()
        menu.name = "新建文件夹"
        menu.imageResource = R.mipmap.file_operate_folder
        menuList.add(menu)
        menu = Menu()
        menu.name = "日期升序"
        menu.imageResource = R.mipmap.file_operate_date
        menuList.add(menu)
        menu = Menu()
        menu.name = "日期降序"
        menu.imageResource = R.mipmap.file_operate_date_reverse
        menuList.add(menu)
        menu = Menu()
        menu.name = "名称升序"
        menu.imageResource = R.mipmap.file_operate_name
        menuList.add(menu)
        menu = Menu()
        menu.name = "名称降序"
        menu.imageResource = R.mipmap.file_operate_name_reverse
        menuList.add(menu)

        val popWindow = RightTopPopWindow(this, menuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                when (menuList[position].name) {
                    "上传文件"//上传文件
                    -> {
                        // Reads the permissions from the last entry of authorityList. last()
                        // throws NoSuchElementException if that list is still empty, for example
                        // before getRootAuthorityRequest has returned.
                        if (mPresenter.authorityList.last().uploadFile) {
                            val intent = Intent(this@FilesActivity, SelectFileActivity::class.java)
                            // The selector gets the current folder's id and name, so uploads are
                            // aimed at the folder on screen.
                            intent.putExtra("type", "document")
                            intent.putExtra("dataId", mPresenter.dataId)
                            intent.putExtra("dataName", mPresenter.dataName)
                            startActivity(intent)
                        } else {
                            toast("没有权限...")
                        }
                    }
                    "新建文件夹"//新建文件夹
                    -> {
                        if (mPresenter.authorityList.last().newFolder) {
                            newFolderDialog()
                        } else {
                            toast("没有权限...")
                        }
                    }
                    "日期升序"//日期升序
                    -> {
                        // The four sort entries pass a key string and the presenter's list to
                        // FileUtil.changeFileSort, then refresh. No server request is made for a
                        // sort.
                        FileUtil.changeFileSort("time", mPresenter.dataList)
                        refreshAdapter()
                    }
                    "日期降序"//日期降序
                    -> {
                        FileUtil.changeFileSort("timeReverse", mPresenter.dataList)
                        refreshAdapter()
                    }
                    "名称升序"//名称升序
                    -> {
                        FileUtil.changeFileSort("name", mPresenter.dataList)
                        refreshAdapter()
                    }
                    "名称降序"//名称降序
                    -> {
                        FileUtil.changeFileSort("nameReverse", mPresenter.dataList)
                        refreshAdapter()
                    }
                    else -> {
                    }
                }
                // The popup closes after any choice, including ones refused for lack of
                // permission.
                popWindow.dismiss()
            }
        }
        // Uses the operations icon as the anchor, so the popup opens next to the button that was
        // tapped.
        val view = findViewById<View>(R.id.operate_iv_file_a)
        popWindow.showPopupWindow(view)
    }

    /**
     * 新建文件夹
     */
    fun newFolderDialog() {
        // The typed name is passed unchanged to addFolderRequest. empty() only shows a toast, and
        // cancel() does nothing.
        val dialog = EdiTextDialog(this)
        dialog.setTitle("输入文件夹名称")
        dialog.setContent("")
        dialog.setIMyEdiTextDialogBack(object : EdiTextDialog.IMyEdiTextDialogBack {
            override fun sure(content: String) {
                mPresenter.addFolderRequest(content)
            }

            override fun empty() {
                toast("输入框不能为空!")
            }

            override fun cancel() {

            }
        })
        dialog.show()
    }

    private fun doRemove(position: Int) {
        val dialog = MyDialog(this)
        dialog.setTitle("删除提示")
        dialog.setContent("是否删除该文件？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                // The position is stored only on confirm, so a cancelled prompt leaves the
                // presenter's selected position untouched.
                mPresenter.position = position
                mPresenter.deleteFileRequest()
            }

            override fun cancel() {

            }
        })
        dialog.show()
    }

    private fun doRename(position: Int) {
        // The suffix comes from FILE_EXT_NAME, not from the name, and it is re-appended after
        // editing, so the user cannot change it. An empty FILE_EXT_NAME appends nothing.
        var fileWay = mPresenter.dataList[position].FILE_EXT_NAME
        if (fileWay.isNotEmpty()) {
            fileWay = ".$fileWay"
        }
        // Drops the last dot segment and rejoins the rest. For example, "report.final.pdf" with
        // FILE_EXT_NAME "pdf" prefills "report.final", and typing "summary" sends "summary.pdf". A
        // name with no dot is prefilled whole.
        val fileName = mPresenter.dataList[position].name.split(".")
        val builder = StringBuilder()
        if (fileName.size == 1) {
            builder.append(fileName[0])
        } else {
            for (i in 0 until fileName.size - 1) {
                if (i > 0) {
                    builder.append(".")
                }
                builder.append(fileName[i])
            }
        }
        val dialog = EdiTextDialog(this)
        dialog.setTitle("输入新的文件名")
        dialog.setContent(builder.toString())
        dialog.setIMyEdiTextDialogBack(object : EdiTextDialog.IMyEdiTextDialogBack {
            override fun sure(content: String) {
                // The position is stored just before the rename request, so it still refers to
                // this row even if another row was acted on while the dialog was open.
                mPresenter.position = position
                mPresenter.renameFileRequest(content + fileWay)
            }

            override fun empty() {
                toast("输入框不能为空!")
            }

            override fun cancel() {

            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopEvent runs before detachView, while the presenter still holds the view.
        mPresenter.stopEvent()
        mPresenter.detachView()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down of the back key is handled and consumed here. All other keys and actions
        // go to the default dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // At the top level the activity is finished through AppManager.
                    if (mPresenter.isRoot) {
                        AppManager.appManager.finishActivity()
                    } else {
                        // Below the top level, back acts like tapping the header row (index 0),
                        // but only when no load is showing. During a load the key is swallowed and
                        // nothing happens.
                        if (bgView.visibility == View.GONE) {
                            mPresenter.setOnItemClick(0)
                        }
                    }
                    return true
                }
                else -> {
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * An inner class, so the row menus can call the activity's doRename, doRemove and mPresenter
     * directly. dataList is the presenter's list, so the row count follows it.
     */
    inner class DataAdapter(val context: Context, private val dataList: List<Data>) : BaseAdapter() {

        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            // Standard view recycling: a new row is inflated and its children cached in a
            // ViewHolder stored in the tag. Recycled rows reuse those references instead of
            // calling findViewById again.
            if (convertView == null) {
                holder = ViewHolder()
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.item_data, null)

                holder.fileIv = convertView!!.findViewById(R.id.file_iv_data_i)
                holder.moreIv = convertView.findViewById(R.id.more_iv_data_i)
                holder.nameTv = convertView.findViewById(R.id.name_tv_data_i)
                holder.sizeTv = convertView.findViewById(R.id.size_tv_data_i)
                holder.timeTv = convertView.findViewById(R.id.time_tv_data_i)
                holder.lineView = convertView.findViewById(R.id.line_view_data_i)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val data = dataList[position]
            if (data.type == "DOC")//文档
            {
                // size is parsed as a byte count and formatted by FileUtils.getFileSize. An empty
                // size shows a blank text.
                val s = if (!TextUtils.isEmpty(data.size)) FileUtils.getFileSize(java.lang.Long.valueOf(data.size)) else ""
                holder.sizeTv!!.text = s
                holder.sizeTv!!.visibility = View.VISIBLE
                holder.lineView!!.visibility = View.VISIBLE
                // Matching is by substring of the extension after the last dot and the first hit
                // wins. So "docx", "pptx" and "xlsx" take the doc/ppt/xls icons. The image check
                // runs only after none of the six matched.
                val ext = FileUtils.getExtName(data.name)
                when {
                    ext.contains("txt") -> Glide.with(context).load(R.mipmap.file_txt).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    ext.contains("doc") -> Glide.with(context).load(R.mipmap.file_word).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    ext.contains("ppt") -> Glide.with(context).load(R.mipmap.file_ppt).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    ext.contains("xls") -> Glide.with(context).load(R.mipmap.file_excel).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    ext.contains("pdf") -> Glide.with(context).load(R.mipmap.file_pdf).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    ext.contains("rar") -> Glide.with(context).load(R.mipmap.file_rar1).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    // Images show a thumbnail loaded from the file path passed through
                    // MyImageUtils.addCompressName, not a fixed icon. Only this branch loads
                    // remote content.
                    MyImageUtils.isImage(data.name) -> Glide.with(context).load(MyImageUtils.addCompressName(data.FILE_PATH)).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
                    else -> Glide.with(context).load(R.mipmap.file_file).apply(MyGlideUtils.getOptions()).into(holder.fileIv!!)
                }
            } else if (data.type == "DIR")//文件夹
            {
                // Folders show their item count with the "项" suffix, for example docNum "3" shows
                // "3项".
                holder.sizeTv!!.text = data.docNum + "项"
                holder.sizeTv!!.visibility = View.VISIBLE
                holder.lineView!!.visibility = View.VISIBLE
                Glide.with(context).load(R.mipmap.file_folder).apply(MyGlideUtils.getNoneCacheOptions()).into(holder.fileIv!!)
            }
            holder.moreIv!!.setImageResource(R.mipmap.common_more_black)
            holder.moreIv!!.visibility = View.VISIBLE

            val activity = this@FilesActivity
            // The listener is set again on every bind, so a recycled row always acts on the
            // current data and position rather than those of its earlier use.
            holder.moreIv!!.setOnClickListener {
                val authority = DataAuthority()
                // Permissions are parsed from the row's own authority value, so each file can
                // offer a different set of operations.
                authority.setAuthority(data.authority)
                val authorities = ArrayList<Int>()
                // Download and copy are offered only for files. Rename, move and delete are
                // offered for both files and folders when permitted.
                if (data.type == "DOC") {
                    if (authority.download) {
                        authorities.add(FileOperateDialog.DOWNLOAD)
                    }
                    if (authority.copy) {
                        authorities.add(FileOperateDialog.COPY)
                    }
                }
                if (authority.rename) {
                    authorities.add(FileOperateDialog.RENAME)
                }
                if (authority.move) {
                    authorities.add(FileOperateDialog.MOVE)
                }
                if (authority.delete) {
                    authorities.add(FileOperateDialog.DELETE)
                }
                // Files always get the add-matter entry, so a file never reaches the "no
                // permission" toast. Only a folder without rename, move and delete does.
                if (data.type == "DOC") {
                    authorities.add(FileOperateDialog.ADD_MATTER)
                }

                if (authorities.size == 0) {
                    MyToast.showToast(context, "没有操作权限...")
                } else {
                    val dialog = FileOperateDialog(context)
                    dialog.setOperate(authorities)
                    dialog.setSelectDialogBack(object : SelectDialog.ISelectDialogBack {
                        override fun getPosition(i: Int) {
                            // The callback value is compared with the FileOperateDialog constants
                            // that were put in authorities.
                            if (i == FileOperateDialog.DOWNLOAD) {
                                val download = HttpDownload(context)
                                download.setDownloadBack(object : HttpDownload.IDownloadBack {
                                    override fun onSuccess() {
                                        // On success the file is opened from DOWNLOAD_LOCATION
                                        // plus its name, the same folder and name it was
                                        // downloaded to. Errors are ignored.
                                        activity.openFile(DownloadConstants.DOWNLOAD_LOCATION + data.name)
                                    }

                                    override fun onError() {

                                    }
                                })
                                download.downloadNotice(data.FILE_PATH, data.name, DownloadConstants.DOWNLOAD_LOCATION)
                            } else if (i == FileOperateDialog.RENAME) {
                                doRename(position)
                            } else if (i == FileOperateDialog.MOVE) {
                                // The position is stored before leaving, so the presenter knows
                                // which row is moving. Move starts the path picker with request
                                // code 1 for a result, while copy below starts it without one.
                                mPresenter.position = position
                                val intent = Intent(activity, SelectFilePathActivity::class.java)
                                intent.putExtra("type", "fileMove")
                                intent.putExtra("moveData", data)
                                activity.startActivityForResult(intent, 1)
                            } else if (i == FileOperateDialog.DELETE) {
                                doRemove(position)
                            } else if (i == FileOperateDialog.COPY) {
                                mPresenter.position = position
                                val intent = Intent(activity, SelectFilePathActivity::class.java)
                                intent.putExtra("type", "fileCopy")
                                intent.putExtra("moveData", data)
                                activity.startActivity(intent)
                            } else if (i == FileOperateDialog.ADD_MATTER) {
                                // The selected file is passed as the "data" extra with type
                                // "addType" to AddMatterActivity.
                                mPresenter.position = position
                                val intent = Intent(activity, AddMatterActivity::class.java)
                                intent.putExtra("type", "addType")
                                intent.putExtra("data", data)
                                activity.startActivity(intent)
                            }
                        }
                    })
                    dialog.show()
                }
            }

            holder.nameTv!!.text = data.name
            // Name and time are set for both files and folders, after the type-specific fields.
            holder.timeTv!!.text = data.time

            return convertView
        }

        override fun getItemId(position: Int): Long {
            // The row position is used as the id. Ids are therefore not stable across sorting or
            // reloading.
            return position.toLong()
        }

        override fun getCount(): Int {
            return dataList.size
        }

        /**
         * Caches one row's child views after the first findViewById, so recycled rows skip the
         * lookups.
         */
        inner class ViewHolder {
            var fileIv: ImageView? = null
            var moreIv: ImageView? = null
            var nameTv: TextView? = null
            var timeTv: TextView? = null
            var sizeTv: TextView? = null
            var lineView: View? = null
        }
    }
}
