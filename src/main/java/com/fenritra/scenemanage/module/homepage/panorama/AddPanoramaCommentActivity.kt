/*
 * Lets the user write a comment on a panorama, pick users to remind and attach images, then submit
 * it. Tapping send first hands the attachment list to the upload presenter. The resulting appendix
 * string comes back through setAppendixList, which passes it with the chosen user ids to the
 * comment presenter. That presenter reads the text back through getComment. The chosen users are
 * kept on the select-user presenter between picks.
 */
package com.fenritra.scenemanage.module.homepage.panorama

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

class AddPanoramaCommentActivity : BaseActivity(), AddPanoramaCommentContract.IAddPanoramaCommentView, UploadFileContract.IUploadFileView {

    private val mPresenter = AddPanoramaCommentPresenter()
    private val uploadFilePresenter = UploadFilePresenter()
    private val selectUserAboutPresenter = SelectUserAboutPresenter()
    override fun getLayoutId(): Int = R.layout.activity_add_comment

    /**
     * All three presenters call back into this activity through its view interfaces. They are
     * attached here and detached again in onDestroy.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }

    private lateinit var aboutTv: TextView
    private lateinit var contentEt: EditText
    private lateinit var sendBt: Button
    private lateinit var addImageView: AddImageView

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
        initToolBar("发表评论", true)
        addImageView.setImage(this, null)
        addImageView.isBrushes = true

        addImageView.setImage(this, null)
        aboutTv.visibility = View.VISIBLE
        val intent = intent
        // The presenter reads the target panorama id from the launching intent, so the intent must
        // carry a non-null "id" string extra.
        mPresenter.initData(intent)
    }

    /**
     * No draft prompt is offered on this screen, so the override is left empty.
     */
    override fun selectDraftDialog(isBack: Boolean) {

    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.about_tv_add_comment_a -> {
                // A new helper is built on each tap. Its callback stores the ids, names and lists
                // on selectUserAboutPresenter, so the next pick and the send request see the same
                // selection.
                val selectUserHelp = SelectUserHelp()
                selectUserHelp.setSelectUserCallback(object : SelectUserHelp.ISelectUserCallback {
                    override fun onSelectSuccess(userIdList: String, userNameList: String, usersList: List<MutableList<User>>, groupList: MutableList<User>) {
                        selectUserAboutPresenter.userIdList = userIdList
                        selectUserAboutPresenter.userNameList = userNameList
                        selectUserAboutPresenter.usersList = usersList as MutableList<MutableList<User>>
                        selectUserAboutPresenter.groupList = groupList as MutableList<User>
                        // The label shows the returned names after the reminder prefix.
                        aboutTv.text = "提醒@：" + selectUserAboutPresenter.userNameList
                    }
                })
                // The lists stored by an earlier pick are handed in, so a fresh helper still
                // receives the current selection.
                selectUserHelp.selectUser(selectUserAboutPresenter.usersList, selectUserAboutPresenter.groupList)
            }
            // Send does not post the comment directly. The upload presenter handles the
            // attachments first, and the comment request starts only once setAppendixList is
            // called.
            R.id.send_bt_add_comment_a -> uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
        }
    }

    override fun getComment(): String {
        // The text is trimmed, so whitespace-only input becomes empty and the presenter rejects
        // it.
        return contentEt.text.toString().trim()
    }

    override fun setAppendixList(appendix: String) {
        // This is the upload callback. The appendix string is sent together with whatever user ids
        // the last pick stored.
        mPresenter.addCommentRequest(appendix, selectUserAboutPresenter.userIdList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only image-chooser results are handled, and a non-OK result leaves the photos
            // unchanged. An OK result must carry data, because data!! throws on null.
            MyImageUtils.REQUEST_CODE_CHOOSE -> if (resultCode != Activity.RESULT_OK) {
                return
            } else {
                addImageView.initPhotoList(data!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }
}
