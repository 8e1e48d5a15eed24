/*
 * Screen for adding a processing step to a condition: the user writes content, picks a status,
 * chooses reminder users and attaches images. Send first checks the content, then hands the image
 * list to UploadFilePresenter. When that presenter calls setAppendixList with the upload result,
 * AddConditionProcessPresenter submits the step together with the user ids held by
 * SelectUserAboutPresenter. All three presenters are attached in loadPresenter and detached in
 * onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.condition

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
import com.garlerix.libview.dialog.SelectDialog

class AddConditionProcessActivity : BaseActivity(),
    AddConditionProcessContract.IAddConditionProcessView, UploadFileContract.IUploadFileView {

    private lateinit var stateTv: TextView
    private lateinit var aboutTv: TextView
    private lateinit var contentEt: EditText
    private lateinit var sendBt: Button
    private lateinit var addImageView: AddImageView
    /**
     * Holds the condition, the statuses and the chosen status position, which the state dialog and
     * the submit call both use.
     */
    private val mPresenter = AddConditionProcessPresenter()
    private val uploadFilePresenter = UploadFilePresenter()
    /**
     * Keeps the chosen reminder users between dialog openings, because its lists are passed back
     * into the next selectUser call.
     */
    private val selectUserAboutPresenter = SelectUserAboutPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_comment
    }

    override fun initView() {
        stateTv = findViewById(R.id.state_tv_add_comment_a)
        aboutTv = findViewById(R.id.about_tv_add_comment_a)
        contentEt = findViewById(R.id.content_et_add_comment_a)
        sendBt = findViewById(R.id.send_bt_add_comment_a)
        addImageView = findViewById(R.id.add_image_view)
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
        stateTv.setOnClickListener(this)
        aboutTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("发布处理", true)
        stateTv.visibility = View.VISIBLE
        addImageView.isBrushes = true
        addImageView.setImage(this, null)
        // Must run after initView, because the presenter at once calls setState, which writes to
        // stateTv.
        mPresenter.initData(intent)

    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.about_tv_add_comment_a//提醒@
            -> {
                val selectUserHelp =
                    SelectUserHelp()//选择提醒人弹框
                selectUserHelp.setSelectUserCallback(object :
                    SelectUserHelp.ISelectUserCallback {
                    override fun onSelectSuccess(
                        userIdList: String,
                        userNameList: String,
                        usersList: List<MutableList<User>>,
                        groupList: MutableList<User>
                    ) {

                        selectUserAboutPresenter.userIdList = userIdList
                        selectUserAboutPresenter.userNameList = userNameList
                        selectUserAboutPresenter.usersList = usersList as MutableList<MutableList<User>>
                        selectUserAboutPresenter.groupList = groupList as MutableList<User>
                        aboutTv.text = "提醒@：" + selectUserAboutPresenter.userNameList //更新人员显示
                    }
                })
                selectUserHelp.selectUser(selectUserAboutPresenter.usersList, selectUserAboutPresenter.groupList)//弹框选择提醒人
            }
            R.id.send_bt_add_comment_a -> {
                // getContent trims the text, so whitespace-only content also stops the send before
                // any upload starts.
                if (getContent().isEmpty()) {
                    toast("内容不能为空!")
                    return
                }

                // Uploading comes first; submission continues in setAppendixList once the upload
                // presenter returns its result.
                uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
            }
            R.id.state_tv_add_comment_a -> {
                stateDialog()
            }
        }
    }

    override fun getContent(): String {
        return contentEt.text.toString().trim()
    }

    override fun setState(state: String) {
        stateTv.text = "状态：$state"
    }

    override fun stateDialog() {
        // Names are taken in mapList order, so a dialog index points straight at the same mapList
        // entry, whose key the presenter later sends as the status.
        val stateString =
            mPresenter.statuses!!.mapList!!.map { it.value }.toTypedArray()//取得所有状态的名字
        val dialog = SelectDialog(this)  //选择弹框
        // Passing the stored position makes the dialog open on the last chosen status, which is
        // index 0 at first.
        dialog.setStrings(stateString, mPresenter.position)
        dialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // Storing the index in the presenter makes the next submit send that status's key.
                mPresenter.position = position
                setState(stateString[position])
            }
        })
        dialog.show()
    }

    override fun setAppendixList(appendix: String) {
        // Called back by UploadFilePresenter with the uploaded appendix string, and this is what
        // starts the actual process submission.
        mPresenter.addConditionProcess(appendix, selectUserAboutPresenter.userIdList)//添加流程接口调用
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE
            -> {
                // Only an OK result for the image chooser request feeds the picked photos into
                // addImageView, and data is taken as non-null there.
                if (resultCode == Activity.RESULT_OK) {
                    addImageView.initPhotoList(data!!)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }

    /**
     * Left empty, since this screen shows no draft dialog.
     */
    override fun selectDraftDialog(isBack: Boolean) {}
}
