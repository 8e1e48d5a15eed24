/*
 * Screen for composing a new discussion topic with a title, body text, images and attached files.
 * A send tap trims and validates the text, then merges image appendices and the chosen files into
 * one Appendix list for the upload presenter. The appendix string comes back through
 * setAppendixList and goes to AddTopicPresenter, which publishes the topic. The presenter's topic
 * and selectFileList are the state the activity writes into, and the back key, the toolbar back
 * button and the failure dialog all lead back into isHaveEdit or update.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.ISelectBack
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.file.SelectFileHelp
import com.fenritra.scenemanage.module.common.user.SelectUserAboutPresenter
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddFileView
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libview.dialog.MyDialog
import com.garlerix.libview.dialog.SureDialog
import java.io.File

class AddTopicActivity : BaseActivity(), AddTopicContract.IAddTopicView,
    UploadFileContract.IUploadFileView {

    private lateinit var titleEt: EditText
    private lateinit var contentEt: EditText
    private lateinit var sendBt: Button
    private lateinit var addImageView: AddImageView
    internal lateinit var addFileView: AddFileView

    private val uploadFilePresenter: UploadFilePresenter =
        UploadFilePresenter()
    private val selectUserAboutPresenter: SelectUserAboutPresenter =
        SelectUserAboutPresenter()
    /**
     * Holds the topic being built and the file list that addFileView shows; it must be attached in
     * loadPresenter first, because its initData reaches the view through getIView()!!.
     */
    val mPresenter: AddTopicPresenter =
        AddTopicPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_topic
    }

    override fun initView() {
        titleEt = findViewById<View>(R.id.title_et_add_topic_a) as EditText
        contentEt = findViewById<View>(R.id.content_et_add_topic_a) as EditText
        sendBt = findViewById<View>(R.id.send_bt_add_topic_a) as Button
        addImageView = findViewById<View>(R.id.add_image_view_add_topic_a) as AddImageView
        addFileView = findViewById<View>(R.id.add_file_view_add_topic_a) as AddFileView
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("添加问题讨论", true)

        setToolBarBack(object :IToolBarBack{
            override fun onClick(view: View) {
                isHaveEdit()
            }
        })
        addImageView.isBrushes = true
        // Hands over the presenter's own list instance, so the selection callback below refreshes
        // it in place with clear and addAll instead of replacing it.
        addFileView.initView(mPresenter.selectFileList)
        addFileView.setISelectBack (object : ISelectBack {
            override fun getPosition(position: Int) {
                val help = SelectFileHelp()
                help.setSelectFileCallback(object :
                    SelectFileHelp.ISelectFileCallback {
                    override fun onSelectSuccess(fileList: List<File>) {
                        mPresenter.selectFileList.clear()
                        mPresenter.selectFileList.addAll(fileList)
                        addFileView.refreshAdapter()
                    }
                })
                // The current selection is passed in, and on success the callback replaces the
                // whole list with the returned files rather than appending to it.
                help.selectFile(mPresenter.selectFileList)
            }
        })
        val intent = intent
        mPresenter.initData(intent)

    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.send_bt_add_topic_a -> {
                update()
            }
            else -> {
            }
        }
    }

    /**
     * Reached from the presenter's initData with a fresh Topic and isAdd true; the fields are
     * filled from that topic and the image view starts with an empty list.
     */
    override fun setData(`object`: Any, isAdd: Boolean) {
        val topic = `object` as Topic
        titleEt.setText(topic.title)
        contentEt.setText(topic.content)
        sendBt.text = "发布"

        addImageView.setImage(this, ArrayList())
    }

    override fun selectDraftDialog(isBack: Boolean) {

    }

    /**
     * Also rerun by the retry button of the failure dialog, so every attempt re-reads both fields
     * and sends all appendices again. Trimming comes before the empty checks, so input made only
     * of spaces is rejected.
     */
    override fun update() {
        mPresenter.topic.title = titleEt.text.toString().trim()
        mPresenter.topic.content = contentEt.text.toString().trim()

        if (mPresenter.topic.title.isEmpty()) {
            toast("标题不能为空!")
            return
        }

        if (mPresenter.topic.content.isEmpty()) {
            toast("内容不能为空!")
            return
        }

        // Images come first, then the selected files converted by FileUtil; two images and one
        // file give a three-item list.
        val list = ArrayList<Appendix>()
        list.addAll(addImageView.appendixList)
        list.addAll(FileUtil.fileToAppendixList(mPresenter.selectFileList))
        uploadFilePresenter.getOssIdRequest(list)
    }

    /**
     * Takes the appendix string from the upload step and forwards it, with the image view's
     * deleted-image string and the selected user ids, to the publish request.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.updateRequest(
            appendix,
            addImageView.getDeleteImage(),
            selectUserAboutPresenter.userIdList
        )
    }

    /**
     * Unlike update, this checks the untrimmed text: it finishes at once only when both fields are
     * exactly empty, so a title of one space still brings up the confirmation dialog.
     */
    override fun isHaveEdit() {
        if (titleEt.text.toString().isEmpty()) {
            if (contentEt.text.toString().isEmpty()){
                AppManager.getAppManager().finishActivity()
                return
            }
        }

        val dialog = SureDialog(this)
        dialog.setContent("是否确定退出？")
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                AppManager.getAppManager().finishActivity()
            }

        })
        dialog.show()
    }

    /**
     * Shown by the presenter after a failed publish; the right-hand retry button calls update
     * again.
     */
    override fun selectStateDialog() {
        val dialog = MyDialog(this)
        dialog.setTitle("提示")
        dialog.setContent("发布失败，是否重试？")
        dialog.setLeftButtonName("保存草稿")
        dialog.setRightButtonName("重试")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                update()
            }

            override fun cancel() {

            }
        })
        dialog.show()
    }

    /**
     * Only the image chooser result is handled; a cancelled pick leaves the image list as it was,
     * and an OK result is expected to carry data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                addImageView.initPhotoList(data!!)
            }
            else -> {
            }
        }
    }

    /**
     * Consuming the back key's down event keeps the default back handling from running, so a back
     * press goes through isHaveEdit; other keys and actions pass to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.action) {
            KeyEvent.ACTION_DOWN ->
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    isHaveEdit()
                    return true
                }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Detaches the three presenters attached in loadPresenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }
}
