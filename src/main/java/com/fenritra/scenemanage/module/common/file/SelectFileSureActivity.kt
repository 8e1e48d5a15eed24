/*
 * Shows the local files chosen for upload, lets the user rename or remove them and pick a
 * destination folder, then starts the upload. The list lives in `mPresenter.selectFileList`. The
 * presenter fills it from the launching intent, and the adapter wraps that same list object, so
 * edits made in the adapter are what the size summary and the upload read. Picking a folder goes
 * through `SelectFilePathActivity`, and its result is stored on the presenter as `dataId` and
 * `dataName`. Upload runs in two steps: `uploadFilePresenter.getOssIdRequest` first, then its
 * answer arrives in `setAppendixList`, which hands it to `mPresenter.uploadFileRequest`.
 */
package com.fenritra.scenemanage.module.common.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.sort.FileSortFactory
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.file.FileOperateDialog
import com.fenritra.scenemanage.view.file.RenameFileDialog
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.SelectDialog
import com.garlerix.libview.dialog.SureDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

class SelectFileSureActivity : BaseActivity(), SelectFileSureContract.ISelectFileSureView, UploadFileContract.IUploadFileView {

    /**
     * Holds the state this screen shares: `selectFileList`, plus `dataId` and `dataName` for the
     * chosen destination.
     */
    private var mPresenter = SelectFileSurePresenter()
    /**
     * Handles the first upload step and reports back through `setAppendixList`.
     */
    private val uploadFilePresenter = UploadFilePresenter()

    /**
     * Stays null until `initAdapter` runs; `refreshAdapter` uses `!!`, so calling it earlier
     * throws.
     */
    private var selectFileSureAdapter: SelectFileSureAdapter? = null

    private lateinit var fileInfoTv: TextView
    private lateinit var fileListLv: ListView
    private lateinit var positionBt: Button
    private lateinit var uploadBt: Button

    override fun getLayoutId(): Int {
        return R.layout.activity_select_file_sure
    }

    /**
     * Both presenters are attached here and detached in `onDestroy`, so their callbacks only reach
     * this view while it exists.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
    }

    override fun initView() {
        fileInfoTv = findViewById(R.id.file_info_tv_select_file_sure_a)
        fileListLv = findViewById(R.id.select_file_lv_select_file_sure_a)
        positionBt = findViewById(R.id.position_tv_select_file_sure_a)
        uploadBt = findViewById(R.id.upload_tv_select_file_sure_a)
    }

    override fun initListener() {
        // Both buttons share the activity as their listener; `otherViewClick` tells them apart by
        // view id.
        positionBt.setOnClickListener(this)
        uploadBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("确认上传文件",true)
        // Reads the file list from the intent that opened this screen; `initAdapter` and the
        // upload handler assume it is already non-null.
        mPresenter.setFileList(intent)
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.position_tv_select_file_sure_a->{
                //选定位置
                val intent:Intent = Intent(this@SelectFileSureActivity,SelectFilePathActivity::class.java)
                intent.putExtra("type","fileUpload")
                intent.putExtra("moveData",Data())
                startActivityForResult(intent,1)
            }
            R.id.upload_tv_select_file_sure_a->{
                //上传
                if (mPresenter.selectFileList!!.size == 0) {
                    toast("请先选择文件...")
                    return
                }
                val mSelFileList = ArrayList<Appendix>()
                // Converts the live `File` list into a fresh `Appendix` list, so the request does
                // not hold the adapter's list.
                mSelFileList.addAll(FileUtil.fileToAppendixList(mPresenter.selectFileList!!))

                // Only the first step of the upload; `setAppendixList` continues it once this
                // request answers.
                uploadFilePresenter.getOssIdRequest(mSelFileList)
            }
        }
    }

    override fun selectDraftDialog(isBack: Boolean) {
    }

    override fun initAdapter() {
        // Passes the presenter's list itself, not a copy, so removals, renames and sorting in the
        // adapter change `mPresenter.selectFileList`.
        selectFileSureAdapter = SelectFileSureAdapter(this,mPresenter.selectFileList!!)

        fileListLv.adapter = selectFileSureAdapter
        // Row taps do nothing; file actions are reached only through each row's more icon.
        fileListLv.setOnItemClickListener { adapterView, v, i, l ->
        }

        // The adapter's `notifyDataSetChanged` sorts before redrawing, so the list is reordered
        // here before it is first shown.
        selectFileSureAdapter!!.setSortWay(1)
        selectFileSureAdapter!!.notifyDataSetChanged()
        fileListInfoShow()
    }

    override fun refreshAdapter() {
        selectFileSureAdapter!!.notifyDataSetChanged()
    }

    override fun pathShow(path: String) {
        // An empty path means no folder was picked, so the root label is shown.
        if (TextUtils.isEmpty(path)) {
            positionBt.text = "根目录"
        } else {
            positionBt.text = path
        }
    }

    /**
     * Adds up `File.length()` for every selected file, which counts 0 for a file that does not
     * exist. For example, files of 1000 and 2048 bytes total 3048 bytes, which
     * `FileUtils.getFileSize` then formats.
     */
    fun fileListInfoShow() {
        var size: Long = 0
        for (item in mPresenter.selectFileList!!) {
            size+=item.length()
        }

        fileInfoTv.text = "已选择" + mPresenter.selectFileList!!.size + "个文件，共" +FileUtils.getFileSize(size)
    }

    override fun setAppendixList(appendix: String) {
        // Second upload step: the value from `getOssIdRequest` is handed to the main presenter,
        // which holds the destination `dataId`.
        mPresenter.uploadFileRequest(appendix)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the folder picker (request 1) is handled; `data!!` and
        // `dataName!!` assume the picker always sets both extras.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            var dataId:String? = data!!.getStringExtra("dataId")
            var dataName:String? = data.getStringExtra("dataName")
            mPresenter.dataId = dataId
            mPresenter.dataName = dataName
            pathShow(dataName!!)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back on key-down closes this screen through `AppManager` and consumes the event; every
        // other key event goes to the default handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                //关闭当前界面
                AppManager.getAppManager().finishActivity()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
    }

    /**
     * An inner class, so the delete path can call the activity's `fileListInfoShow` to refresh the
     * summary.
     */
    inner class SelectFileSureAdapter(val context: Context,val selectFileList:MutableList<File>): BaseAdapter() {
        /**
         * Selects the comparator from `FileSortFactory`; the activity sets it to 1 before the
         * first refresh.
         */
        private var sortWay = 1

        fun getSelectedItem(): List<File> {
            // Returns the live list, not a snapshot.
            return selectFileList
        }

        fun setSortWay(sortWay: Int) {
            this.sortWay = sortWay
        }

        private fun sort() {
            // Sorts in place, which also reorders the presenter's list.
            Collections.sort(selectFileList, FileSortFactory.getWebFileQueryMethod(sortWay))
        }

        /**
         * Every refresh re-sorts first, so row positions always index the sorted order.
         */
        override fun notifyDataSetChanged() {
            sort()
            super.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return selectFileList.size
        }

        override fun getItem(position: Int): Any {
            return selectFileList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view:View
            val viewHolder:ViewHolder
            // New rows are inflated and their views cached in a `ViewHolder` tag; recycled rows
            // reuse the cached views.
            if (convertView == null) {
                viewHolder = ViewHolder()
                view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_data, null)

                viewHolder.fileIv = view.findViewById(R.id.file_iv_data_i)
                viewHolder.nameTv = view.findViewById(R.id.name_tv_data_i)
                viewHolder.sizeTv = view.findViewById(R.id.size_tv_data_i)
                viewHolder.timeTv = view.findViewById(R.id.time_tv_data_i)
                viewHolder.lineView = view.findViewById(R.id.line_view_data_i)
                viewHolder.deleteIv = view.findViewById(R.id.more_iv_data_i)

                view.tag = viewHolder
            }else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }
            val data:File = selectFileList[position]

            // Every bind sets these again, because a recycled row may still show another file's
            // state.
            viewHolder.deleteIv!!.visibility = View.VISIBLE
            viewHolder.deleteIv!!.setImageResource(R.mipmap.common_more_black)
            viewHolder.sizeTv!!.text= FileUtils.getFileSize(data.length())
            viewHolder.sizeTv!!.visibility = View.VISIBLE
            viewHolder.lineView!!.visibility = View.VISIBLE

            // Matches are substrings of the extension after the last dot, and the first branch that
            // matches wins. For example, "a.docx" gets the Word icon and "txt_notes.pdf" the PDF icon.
            val ext = FileUtils.getExtName(data.name)
            if (ext.contains("txt")) {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_txt)
            } else if (ext.contains("doc")) {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_word)
            } else if (ext.contains("ppt")) {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_ppt)
            } else if (ext.contains("xls")) {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_excel)
            } else if (ext.contains("pdf")) {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_pdf)
            } else if (ext.contains("rar")) {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_rar1)
            }else if (MyImageUtils.isImage(data.name)) {//是图片
                Glide.with(context).load(data.absolutePath).apply(MyGlideUtils.getOptions()).into(viewHolder.fileIv!!)
            } else {
                viewHolder.fileIv!!.setImageResource(R.mipmap.file_file)
            }

            viewHolder.nameTv!!.text = data.name

            val lastModified: Long = data.lastModified()
            // A missing file reports `lastModified` 0, which formats as the epoch start in the
            // device time zone.
            val formats = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val d = Date(lastModified)
            val lastMs = formats.format(d)
            viewHolder.timeTv!!.text = lastMs

            // The listener is replaced on each bind, so it captures this bind's `position`, taken
            // from the current sorted order.
            viewHolder.deleteIv!!.setOnClickListener{
                val operateList: MutableList<Int> = ArrayList()
                operateList.add(FileOperateDialog.RENAME)
                operateList.add(FileOperateDialog.DELETE)
                //打开文件操作的Dialog
                val fileOperateDialog = FileOperateDialog(context)
                fileOperateDialog.setOperate(operateList)
                fileOperateDialog.setSelectDialogBack(object : SelectDialog.ISelectDialogBack {
                    override fun getPosition(positionDialog: Int) {
                        if (positionDialog == FileOperateDialog.RENAME) {
                            doRename(position)
                        }else if(positionDialog == FileOperateDialog.DELETE) {
                            //删除
                            deleteDialog(position)
                        }
                    }
                })
                fileOperateDialog.show()
            }

            return view
        }

        /**
         * Asks for confirmation; only `sure()` removes the file, re-sorts the list and updates the
         * count and size summary.
         */
        fun deleteDialog(position:Int){
            val sureDialog = SureDialog(context)
            sureDialog.setContent("是否删除该文件？")
            sureDialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
                override fun sure() {
                    // Removes the file from the selection only; nothing is deleted from disk here.
                    selectFileList.removeAt(position)
                    notifyDataSetChanged()
                    fileListInfoShow()
                }
            })
            sureDialog.show()
        }

        fun doRename(position:Int) {
            // The dialog receives the list and position so it can find the file to rename.
            val renameFileDialog = RenameFileDialog(context, selectFileList, position)
            renameFileDialog.setOnFileRenameListener(object : RenameFileDialog.OnFileRenameListener {
                override fun onFileRename(idSuccess: Boolean, newName: String?, path: String?) {
                    if (idSuccess) {
                        // On success, the old entry is replaced by a `File` at the new path. It is
                        // appended at the end and then moved into sorted order by
                        // `notifyDataSetChanged`.
                        selectFileList.removeAt(position)
                        selectFileList.add(File(path!!))
                        notifyDataSetChanged()
                        MyToast.showToast(context, "重命名成功")
                    } else {
                        MyToast.showToast(context, "重命名失败")
                    }
                }

            })
            renameFileDialog.show()
        }

        /**
         * Caches the row's views so `getView` skips repeated `findViewById` calls; the fields stay
         * null until `getView` fills them for a newly inflated row.
         */
        inner class ViewHolder{
            var fileIv:ImageView ?= null
            var nameTv:TextView ?= null
            var sizeTv:TextView ?= null
            var timeTv:TextView ?= null
            var lineView:View ?= null
            var deleteIv:ImageView ?= null
        }
    }
}
