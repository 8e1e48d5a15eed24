/*
 * Drives the screen for adding or editing a progress entry made of text content plus photos. The
 * photos appear in a RecyclerView whose header row holds the text field and the add-photo button.
 * Photos picked with Matisse arrive in onActivityResult and go through MyImageUtils to mPresenter,
 * which owns photoList and condition, while the view reads them and refreshes. Sending checks the
 * content and photo count, builds appendix entries carrying each photo's description, and asks
 * uploadFilePresenter for OSS ids. The result returns through setAppendixList, which hands it to
 * mPresenter.update.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.AddProgressItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.Glide4Engine
import com.fenritra.scenemanage.view.ImageShowDialog
import com.fenritra.scenemanage.view.brushes.BrushesHelp
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libview.dialog.SureDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import java.io.File

/**
 * 进度反馈 添加编辑界面
 */
class AddProgressActivity : BaseActivity(), AddProgressContract.IAddProgressView,
    UploadFileContract.IUploadFileView {
    override fun getLayoutId(): Int {
        return R.layout.activity_add_progress
    }

    /**
     * The adapter built in initData wraps this presenter's photoList, so presenter-side changes
     * appear only after refreshAdapter runs.
     */
    private val mPresenter = AddProgressPresenter()
    private val uploadFilePresenter = UploadFilePresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
    }

    private lateinit var sendBt: Button
    private lateinit var describeLv: RecyclerView
    private lateinit var mAdapter: RecyclerAdapterWithHF
    private lateinit var headerView: View
    private lateinit var addPhotoRl: RelativeLayout
    private lateinit var titleEt: EditText

    override fun initView() {
        sendBt = findViewById(R.id.send_bt_add_progress_a)
        describeLv = findViewById(R.id.describe_rv_add_progress_a)
        // The view is inflated with no parent and later added as the adapter header, so titleEt
        // and addPhotoRl scroll with the photo list.
        headerView =
            LayoutInflater.from(this).inflate(R.layout.layout_add_progress, null)
        addPhotoRl = headerView.findViewById(R.id.add_photo_rl_add_progress_a)
        titleEt = headerView.findViewById(R.id.content_et_add_progress_a)
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
        addPhotoRl.setOnClickListener(this)
    }

    override fun initData() {
        val delegate =
            MultiItemTypeAdapter<Any?>(this, mPresenter.photoList)
        val item = AddProgressItem()
        delegate.addItemViewDelegate(item as ItemViewDelegate<Any?>)
        item.setDeleteBack(object : AddProgressItem.IAddProgressBack {
            // Subtracting 1 turns the received position into a photoList index, so 1 becomes 0,
            // because the header added below occupies the first row.
            override fun deleteWork(position: Int) {
                deletePhoto(position - 1)
            }

            override fun showPhoto(position: Int) {
                showPhotoDialog(position - 1)
            }
        })
        mAdapter = RecyclerAdapterWithHF(delegate)
        describeLv.apply {
            layoutManager = LinearLayoutManager(this@AddProgressActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = mAdapter
        }
        // mPresenter.initData runs last, after the adapter and header exist, so any refresh it
        // causes finds them in place.
        mAdapter.addHeader(headerView)
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.send_bt_add_progress_a -> {
                update()
            }
            R.id.add_photo_rl_add_progress_a -> {
                photoDialog()
            }
        }
    }

    override fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun setData(obj: Any, isAdd: Boolean) {
        if (isAdd)
            sendBt.text = "发布"
        else
            sendBt.text = "修改"
        titleEt.setText(mPresenter.condition.content)
        refreshAdapter()
    }

    override fun update() {
        // The text is trimmed before the check, so input made only of spaces counts as empty and
        // stops the send.
        mPresenter.condition.content = titleEt.text.toString().trim()
        if (mPresenter.condition.content.isEmpty()) {
            toast("内容描述不能为空!")
            return
        }
        val upLoadPath = mPresenter.getPhotoPathList().toTypedArray()
        // The count check uses photoList.size, so two photos end with the toast and no upload is
        // made.
        if (mPresenter.photoList.size >= 3) {
            val fileList = ArrayList<File>()
            for (i in 0 until upLoadPath.size) {
                fileList.add(File(upLoadPath[i]))
            }
            val appendixList = FileUtil.fileToAppendixList(fileList)
            // Each appendix takes the describe of the first photo whose photoName equals its
            // fileName. An appendix with no match keeps no description, and break makes the first
            // of two equal names win.
            for (i in appendixList.indices) {
                for (j in 0 until mPresenter.photoList.size) {
                    if (appendixList[i].fileName == mPresenter.photoList[j].photoName) {
                        appendixList[i].fileDescribe = mPresenter.photoList[j].describe
                        break
                    }
                }
            }
            // The upload finishes through setAppendixList, not here, so the entry is saved only
            // once that callback fires.
            uploadFilePresenter.getOssIdRequest(appendixList)
        } else
            toast("图片不能少于3张!")
    }

    override fun setAppendixList(appendix: String) {
        mPresenter.update(appendix)
    }

    /**
     * The position is already a photoList index, and the photo is removed only when the user
     * confirms.
     */
    fun deletePhoto(position: Int) {
        val sureDialog = SureDialog(this)
        sureDialog.setContent("确定删除？")
        sureDialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                mPresenter.deletePhoto(position)
            }
        })
        sureDialog.show()
    }

    fun photoBrushes(position: Int) {
        // Only local photos can be drawn on; network photos show a toast, and any other type does
        // nothing.
        if (mPresenter.photoList[position].type == "localPhoto") {
            val help = BrushesHelp()
            help.setBrushesCallback(object : BrushesHelp.IBrushesCallback {
                // This position parameter shadows the outer one, so the index reported by
                // BrushesHelp picks the photo to update, and imagePath!! throws if it reports
                // null.
                override fun onBrushesSuccess(imagePath: String?, position: Int) {
                    mPresenter.photoList[position].brushesPath = imagePath!!
                    refreshAdapter()
                }
            })
            help.photoBrushes(mPresenter.photoList[position], position)
        } else if (mPresenter.photoList[position].type == "networkPhoto") {
            toast("网络图片不能涂鸦...")
        }
    }

    fun showPhotoDialog(position: Int) {
        val temp = ImageShowDialog(this, R.style.MyDialog)
        temp.setPhotoList(mPresenter.photoList)
        temp.setPosition(position)
        temp.setImageClickBack(object : ImageShowDialog.ImageClickBack {
            override fun clickPhoto(position: Int) {
                temp.dismiss()
            }

            override fun clickOutside() {
                temp.dismiss()
            }
        })
        temp.setOnClickBack(object : ImageShowDialog.OnClickBack {
            override fun clickBack(type: Int, imagePosition: Int) {
                // Type 1 opens editing, and the dialog closes whatever the type is.
                if (type == 1)
                //编辑
                    photoBrushes(imagePosition)
                temp.dismiss()
            }
        })
        temp.setPageScrolledBack(object : ImageShowDialog.PageScrolledBack {
            override fun pageScrolled(position: Int) {
                // The paint icon shows only on local-photo pages, which matches the rule in
                // photoBrushes.
                if (mPresenter.photoList[position].type == "localPhoto")
                    temp.rightIv.visibility = View.VISIBLE
                else
                    temp.rightIv.visibility = View.GONE
            }
        })
        temp.show()
        // After show, the icon is made visible for the first page whatever its type, and later
        // page changes adjust it through pageScrolled.
        temp.rightIv.setImageResource(R.mipmap.paint)
        temp.rightIv.visibility = View.VISIBLE
    }

    private fun photoDialog() {
        // The picker allows up to nine items of any MIME type, with camera capture stored through
        // the given FileProvider authority; the result comes back under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
            .choose(MimeType.ofAll())
            .countable(true)
            .maxSelectable(9)
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.fenritra.scene.fileprovider"))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .gridExpectedSize(DensityUtils.dip2px(this, 96F))
            .thumbnailScale(0.85f)
            .imageEngine(Glide4Engine())    // for glide-V4
            .theme(R.style.Matisse_Dracula)
            .forResult(MyImageUtils.REQUEST_CODE_CHOOSE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uriList = Matisse.obtainResult(data)
                    val cameraPath = FileUtil.getRealFilePathList(this, uriList)
                    // An empty path list ends the handling and leaves the presenter unchanged.
                    if (cameraPath.isEmpty()) return
                    // 版本处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MyImageUtils.getCachePhotoPath(this, cameraPath as MutableList<String>)
                    }
                    // The callback is registered before addPhotoList runs, so the finished file
                    // list reaches mPresenter.addPhotoList.
                    MyImageUtils.setAddPhotoCallback(object : MyImageUtils.IAddPhotoCallback {
                        override fun onAddSuccess(fileList: List<File>) {
                            mPresenter.addPhotoList(fileList)
                        }
                    })
                    MyImageUtils.addPhotoList(cameraPath)
                }
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
    }

    /**
     * No draft prompt is used on this screen, so the override is empty.
     */
    override fun selectDraftDialog(isBack: Boolean) {}
}
