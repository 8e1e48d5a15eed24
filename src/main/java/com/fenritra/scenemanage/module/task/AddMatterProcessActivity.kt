/*
 * Screen for handling one matter: the user writes an opinion, can attach images, and depending on
 * the mode in the launching Intent either replies (with a finish switch) or transmits or returns
 * the matter to one chosen person. On send, the activity checks the input and asks
 * UploadFilePresenter to process the attached images. The resulting appendix string comes back
 * through setAppendixList and is handed to AddMatterProcessPresenter, which submits the request.
 * The mode lives in that presenter's type, and the activity reads it to shape its views and to
 * check input. Both presenters are attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.task.user.RelationUserHelp
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddImageView

/**
 * Description : 事项处理
 * */
class AddMatterProcessActivity : BaseActivity(),
        AddMatterProcessContract.IAddMatterProcessView,
        UploadFileContract.IUploadFileView {

    private val mPresenter = AddMatterProcessPresenter()

    private val uploadFilePresenter = UploadFilePresenter()

    /**
     * Sent as-is with the request through getDealType: "1" while the finish switch is checked, "0"
     * otherwise. The value is kept even in modes that hide the switch.
     */
    private var dealType = "0"

    private lateinit var finishSw: Switch
    private lateinit var referredPeopleTv: TextView
    private lateinit var contentEt: TextView
    private lateinit var addImageView: AddImageView
    private lateinit var sendBt: Button

    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
    }

    override fun initView() {
        finishSw = findViewById(R.id.finish_sw_add_process_a)
        referredPeopleTv = findViewById(R.id.referred_tv_add_process_a)
        contentEt = findViewById(R.id.content_et_add_process_a)
        addImageView = findViewById(R.id.add_image_view_add_process_a)
        sendBt = findViewById(R.id.send_bt_add_process_a)
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
        referredPeopleTv.setOnClickListener(this)
        finishSw.setOnCheckedChangeListener{_, b ->
            dealType = if (b) "1" else "0"
        }
    }

    override fun initData() {
        initToolBar("事项处理", true)
        addImageView.isBrushes = true
        addImageView.setImage(this, null)

        val intent = intent
        // The presenter stores the "type" and "id" extras and then calls changeView, so the views
        // must already be bound by initView before this runs.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(v: View) {
        when (v.id) {
            R.id.referred_tv_add_process_a -> {    //人员选择
                selectUser()
            }
            R.id.send_bt_add_process_a -> {     //发送
                // Checks run in order: an opinion that is empty after trimming, then a missing
                // recipient in transmit or goBack mode. Only when both pass does the upload start,
                // so nothing is submitted on invalid input.
                if (getContent().isEmpty()) {
                    toast("意见不能为空!")
                    return
                }
                if ((mPresenter.type == "transmit" || mPresenter.type == "goBack")
                        && mPresenter.userList.size == 0) {
                    if (mPresenter.type == "transmit") {
                        toast("请选择被转交人员！")
                    } else {
                        toast("请选择被回退人员！")
                    }
                    return
                }
                // The upload finishes asynchronously, and its appendix string arrives in
                // setAppendixList.
                uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
            }
        }
    }

    /**
     * Second step of sending: the matter is submitted only after the upload presenter has produced
     * the appendix string.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.dealMatterRequest(appendix)
    }

    override fun getContent() = contentEt.text.toString().trim()

    override fun getDealType() = dealType

    /**
     * For any other type, including null when the Intent lacks the extra, no branch runs and the
     * layout's own visibility and texts stay.
     */
    override fun changeView() {
        when (mPresenter.type) {
            "transmit" -> {     //转交
                finishSw.visibility = View.GONE
                referredPeopleTv.visibility = View.VISIBLE
                referredPeopleTv.text = "被转交人(*)："
                sendBt.text = "转 交"
            }
            "reply" -> {        //回复
                finishSw.visibility = View.VISIBLE
                referredPeopleTv.visibility = View.GONE
                sendBt.text = "回 复"
            }
            "goBack" -> {   //退回
                finishSw.visibility = View.GONE
                referredPeopleTv.visibility = View.VISIBLE
                referredPeopleTv.text = "被退回人(*)："
                sendBt.text = "退 回"
            }
        }
    }

    override fun setFinishActivity() {
        // The result is set before finishing so that a caller which started this screen for a
        // result receives RESULT_OK.
        setResult(RESULT_OK)
        AppManager.appManager.finishActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                // A cancelled image pick is ignored; only a successful pick updates the attachment
                // list.
                if (resultCode != RESULT_OK) {
                    return
                }
                addImageView.initPhotoList(data!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
    }

    /**
     * 选择人员
     */
    private fun selectUser() {
        // Single selection. A non-empty result replaces the presenter's userList, so only the
        // latest choice is kept, and an empty result leaves the previous choice. The label shows
        // the first user's name, with the transmit wording only for "transmit".
        val mRelationUserHelp = RelationUserHelp()
        mRelationUserHelp.setSingleSelection(true)
        mRelationUserHelp.setRelationUserCallback(object : RelationUserHelp.IRelationUserCallback {
            override fun onRelationSuccess(selectUserList: MutableList<User>) {
                if (selectUserList.isNotEmpty()) {
                    mPresenter.userList.clear()
                    mPresenter.userList.addAll(selectUserList)

                    if (mPresenter.type == "transmit") {
                        referredPeopleTv.text = "被转交人(*)：${selectUserList[0].name}"
                    } else {
                        referredPeopleTv.text = "被回退人(*)：${selectUserList[0].name}"
                    }
                }
            }
        })
        // Passes an empty preselected list plus the current type and matter id, both set from the
        // Intent in initData.
        mRelationUserHelp.relationUser(ArrayList(), mPresenter.type!!, mPresenter.matterId!!)
    }

    override fun getLayoutId() = R.layout.activity_add_matter_process

    override fun selectDraftDialog(isBack: Boolean) {

    }
}
