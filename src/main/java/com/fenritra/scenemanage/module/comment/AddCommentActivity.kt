/*
 * Lets the user write a comment, attach images and pick users to remind, then submits it. Tapping
 * send checks that the trimmed text is not empty and passes the image list to UploadFilePresenter.
 * The comment is posted only from setAppendixList, which hands the appendix string and the chosen
 * user ids to AddCommentPresenter. SelectUserAboutPresenter keeps the reminder selection between
 * clicks. All three presenters are attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.comment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.user.SelectUserAboutPresenter
import com.fenritra.scenemanage.module.common.user.SelectUserHelp
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddImageView

/**
 * desc   : 添加评论页面
 */
class AddCommentActivity : BaseActivity(), AddCommentContract.IAddCommentView,
        UploadFileContract.IUploadFileView {

    /**
     * Attaches all three presenters to this activity before any of them is used.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_comment
    }

    private val mPresenter = AddCommentPresenter()
    private val uploadFilePresenter = UploadFilePresenter()
    private val selectUserAboutPresenter = SelectUserAboutPresenter()

    private lateinit var aboutTv: TextView
    private lateinit var addImageView: AddImageView
    private lateinit var contentEt: EditText
    private lateinit var sendBt: Button

    override fun initView() {
        aboutTv = findViewById(R.id.about_tv_add_comment_a)
        contentEt = findViewById(R.id.content_et_add_comment_a)
        sendBt = findViewById(R.id.send_bt_add_comment_a)

        addImageView = findViewById(R.id.add_image_view)
    }

    override fun initListener() {
        aboutTv.setOnClickListener(this)
        sendBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("发布评论", true)

        addImageView.isBrushes = true
        addImageView.setImage(this, null)

        // Reads the type, id and userId extras, which later decide which request is sent and which
        // status it carries.
        mPresenter.initData(intent)
    }

    /**
     * Left empty, so this screen offers no draft dialog.
     */
    override fun selectDraftDialog(isBack: Boolean) {

    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.about_tv_add_comment_a -> {
                // A new helper is made on each tap. It gets the presenter's current lists so the
                // earlier selection is passed back into the picker.
                val selectUserHelp = SelectUserHelp()
                selectUserHelp.setSelectUserCallback(object : SelectUserHelp.ISelectUserCallback {
                    override fun onSelectSuccess(userIdList: String, userNameList: String,
                                                 usersList: List<MutableList<User>>,
                                                 groupList: MutableList<User>) {
                        // Stores the result in SelectUserAboutPresenter, so the next picker
                        // opening and the final send both use it.
                        selectUserAboutPresenter.userIdList = userIdList
                        selectUserAboutPresenter.userNameList = userNameList
                        selectUserAboutPresenter.usersList = usersList as MutableList<MutableList<User>>
                        selectUserAboutPresenter.groupList = groupList as MutableList<User>
                        aboutTv.text = "提醒@：" + selectUserAboutPresenter.userNameList
                    }
                })
                selectUserHelp.selectUser(selectUserAboutPresenter.usersList, selectUserAboutPresenter.groupList)
            }
            R.id.send_bt_add_comment_a -> {
                // The content getter trims the text, so input of only whitespace is rejected here
                // too.
                if (content.isEmpty()) {
                    toast("内容不能为空!")
                    return
                }
                // This does not send the comment itself. Sending happens in setAppendixList once
                // the appendix string comes back.
                uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
            }
        }
    }

    /**
     * Receives the appendix string through the upload view interface and sends the comment
     * together with the reminder user ids.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.addComment(appendix, selectUserAboutPresenter.userIdList)
    }

    override val content: String
        get() = contentEt.text.toString().trim()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only image-chooser results with RESULT_OK are used. The data!! call means an OK
            // result is expected to carry an Intent.
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                if (resultCode != Activity.RESULT_OK) return
                addImageView.initPhotoList(data!!)
            }
        }
    }

    /**
     * Detaches the presenters so their callbacks no longer reach this destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }

}
