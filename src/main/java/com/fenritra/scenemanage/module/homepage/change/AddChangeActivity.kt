/*
 * Activity with a form that creates or edits one Change record; records whose type is "BG" show
 * extra fields, and every other type hides them. The presenters are attached in loadPresenter and
 * detached in onDestroy, and initData passes the launching intent to mPresenter. The screen then
 * fills in through setData, and the dialogs write the user's choices straight into
 * mPresenter.change. Saving runs in steps: update checks the form and copies it into the record,
 * uploadFilePresenter handles the images, and setAppendixList gets the appendix string and sends
 * it with the deleted images to mPresenter.updateRequest.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Change
import com.fenritra.scenemanage.model.OrgModel
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.SelectDialog

class AddChangeActivity : BaseActivity(), AddChangeContract.IAddChangeView,
    UploadFileContract.IUploadFileView {

    /**
     * Owns the Change being edited; setData, the dialogs and update all read or write
     * mPresenter.change, so it is the one shared copy of the form's state.
     */
    private val mPresenter = AddChangePresenter()
    /**
     * Handles the image step of saving; the result comes back through setAppendixList, which
     * finishes the save.
     */
    private val uploadFilePresenter = UploadFilePresenter()

    private lateinit var sendBt: Button
    private lateinit var dateTv: TextView
    private lateinit var typeTv: TextView
    private lateinit var stateTv: TextView
    private lateinit var unitTv: TextView
    private lateinit var reasonTv: TextView
    private lateinit var reasonEt: EditText
    private lateinit var contentTv: TextView
    private lateinit var contentEt: EditText
    private lateinit var locationTv: TextView
    private lateinit var locationEt: EditText
    private lateinit var amountTv: TextView
    private lateinit var amountEt: EditText
    private lateinit var dayTv: TextView
    private lateinit var dayEt: EditText
    private lateinit var majorSw: Switch
    private lateinit var addImageView: AddImageView


    override fun getLayoutId(): Int {
        return R.layout.activity_add_change
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
    }

    override fun initView() {
        //初始化 发布/修改btn
        sendBt = findViewById(R.id.send_bt_add_change_a)
        //初始化 变更日期/签证日期
        dateTv = findViewById(R.id.date_tv_add_change_a)
        //初始化 变更类型
        typeTv = findViewById(R.id.type_tv_add_change_a)
        //初始化 流程状态
        stateTv = findViewById(R.id.state_tv_add_change_a)
        //初始化 发起单位
        unitTv = findViewById(R.id.unit_tv_add_change_a)
        //初始化 变更/签证理由
        reasonTv = findViewById(R.id.reason_tv_add_change_a)
        reasonEt = findViewById(R.id.reason_et_add_change_a)
        //初始化 变更内容
        contentTv = findViewById(R.id.content_tv_add_change_a)
        contentEt = findViewById(R.id.content_et_add_change_a)
        //初始化 变更部位
        locationTv = findViewById(R.id.location_tv_add_change_a)
        locationEt = findViewById(R.id.location_et_add_change_a)
        //初始化 变更/签证金额/天数
        amountTv = findViewById(R.id.amount_tv_add_change_a)
        amountEt = findViewById(R.id.amount_et_add_change_a)
        dayTv = findViewById(R.id.day_tv_add_change_a)
        dayEt = findViewById(R.id.day_et_add_change_a)
        //初始化 是否重大
        majorSw = findViewById(R.id.major_sw_add_change_a)
        //初始化 图片选择
        addImageView = findViewById(R.id.add_image_view_add_change_a)
    }

    /**
     * Only the button and the four picker labels are clickable; the EditTexts and the switch are
     * read directly in update.
     */
    override fun initListener() {
        sendBt.setOnClickListener(this)
        dateTv.setOnClickListener(this)
        typeTv.setOnClickListener(this)
        stateTv.setOnClickListener(this)
        unitTv.setOnClickListener(this)
    }

    override fun initData() {
        addImageView.isBrushes = true

        //初始化数据
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.date_tv_add_change_a -> {
                dateDialog()
            }

            R.id.send_bt_add_change_a -> {
                update()
            }
            R.id.type_tv_add_change_a -> {
                typeDialog()
            }
            R.id.state_tv_add_change_a -> {
                stateDialog()
            }

            R.id.unit_tv_add_change_a -> {
                // The unit list is requested from the presenter; the picker opens later in
                // startUnitDialog, not here.
                mPresenter.getStartUnitRequest()
            }

            else -> {
            }
        }
    }

    /**
     * 显示变更数据
     * @param obj 变更数据
     * @param isAdd 是否新建变更
     */
    override fun setData(obj: Any, isAdd: Boolean) {
        // Throws ClassCastException if obj is not a Change.
        val change = obj as Change

        // "BG" shows the content, location, type, days and major-flag views. Any other type hides
        // all of them and uses the other set of label texts.
        if (change.type == "BG") {
            dateTv.text = "变更日期(*)：" + change.date
            reasonTv.text = "变更理由(*)："
            amountTv.text = "变更金额(元)："
            val showTypeName = arrayOf("筹建处变更", "设计变更", "监理单位变更", "施工单位变更")
            val typeName = arrayOf("CJBG", "SJBG", "JLDWBG", "SGDWBG")
            // Maps the stored code to its display name by matching index in the two parallel
            // arrays; an unknown code leaves typeTv's text unchanged.
            for (j in showTypeName.indices) {
                if (change.changeType == typeName[j]) {
                    typeTv.text = "变更类型(*)：" + showTypeName[j]
                    break
                }
            }

            contentEt.setText(change.content)
            locationEt.setText(change.location)
            contentTv.visibility = View.VISIBLE
            contentEt.visibility = View.VISIBLE
            locationTv.visibility = View.VISIBLE
            locationEt.visibility = View.VISIBLE
            typeTv.visibility = View.VISIBLE
            dayTv.visibility = View.VISIBLE
            dayEt.visibility = View.VISIBLE
            majorSw.visibility = View.VISIBLE
        } else {
            dateTv.text = "签证日期(*)：" + change.date
            reasonTv.text = "签证理由(*)："
            amountTv.text = "签证金额(元)："

            contentTv.visibility = View.GONE
            contentEt.visibility = View.GONE
            locationTv.visibility = View.GONE
            locationEt.visibility = View.GONE
            typeTv.visibility = View.GONE
            dayTv.visibility = View.GONE
            dayEt.visibility = View.GONE
            majorSw.visibility = View.GONE
        }

        unitTv.text = "发起单位(*)：" + change.unit
        reasonEt.setText(change.reason)
        // Filled even when dayEt is hidden, so update still copies the loaded value back for
        // non-"BG" records.
        dayEt.setText(change.day)
        amountEt.setText(change.amount)
        // A state other than "0" or "1" leaves the label as the layout set it.
        if (change.state == "0") {
            stateTv.text = "变更状态：流转中"
        } else if (change.state == "1") {
            stateTv.text = "变更状态：流转完成"
        }

        // Only ever checks the switch; a value other than "Y" leaves it in whatever state it
        // already has.
        if (change.major == "Y") {
            majorSw.isChecked = true
        }

        if (isAdd) {
            sendBt.text = "发布"
            addImageView.setImage(this, ArrayList())
        } else {
            sendBt.text = "修改"
            // In edit mode change.appendix must be non-null; the !! throws otherwise.
            addImageView.setImage(this, MyImageUtils.getPhotoList(change.appendix!!))
        }
    }

    /**
     * 检查上传数据并上传
     */
    override fun update() {
        // Edits the presenter's record in place. An early return keeps the fields copied before
        // it, such as reason.
        val change = mPresenter.change
        //判断发起单位
        if (TextUtils.isEmpty(change.unit)) {
            toast("发起单位不能为空!")
            return
        }

        //判断理由
        change.reason = reasonEt.text.toString().trim()
        if (TextUtils.isEmpty(change.reason)) {
            toast("理由不能为空!")
            return
        }

        // The date label holds a prefix ending in a full-width colon; taking the text after the
        // last "：" leaves only the date, whichever prefix setData or dateDialog wrote.
        change.date = dateTv.text.toString()
        change.date = change.date.split("：").last()
        change.content = contentEt.text.toString().trim()
        change.location = locationEt.text.toString().trim()
        change.amount = amountEt.text.toString().trim()
        // Unlike the other fields this one is not trimmed.
        change.day = dayEt.text.toString()
        // Stored as "Y" or "N" for every type, even when the switch is hidden.
        if (majorSw.isChecked) {
            change.major = "Y"
        } else {
            change.major = "N"
        }

        // Unit and reason are required for all records; content is required only for "BG".
        if ("BG" == change.type) {
            //如果是变更，则要写变更内容
            if (TextUtils.isEmpty(change.content)) {
                toast("变更内容不能为空!")
                return
            }
        }

        //图片检查与上传
        uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
    }

    /**
     * 修改添加变更 请求
     * @param appendix 附件
     */
    override fun setAppendixList(appendix: String) {
        // Sends the uploaded appendix string together with the images removed in the view.
        mPresenter.updateRequest(appendix, addImageView.getDeleteImage())
    }

    /**
     * 弹出选择日期对话框
     */
    private fun dateDialog() {
        val dialog = DateDialog(this)
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // Concatenates year, month and day into one integer and compares it with
                // DateUtils.getDate(). The order is right only when both use the same digit
                // layout; for example, month "03" and day "09" must stay two digits each.
                if (("$year$month$day").toInt() <= (DateUtils.getDate().toInt())) {
                    val date = "$year-$month-$day"
                    // Writes a shorter prefix than setData does; update's split on "：" still
                    // removes it.
                    dateTv.text = "日期(*)：$date"
                    // The dialog is dismissed only for an allowed date, so a future date keeps it
                    // open after the toast.
                    dialog!!.dismiss()
                } else {
                    toast("选择日期不能超过当天日期")
                }
            }
        })
        dialog.show()
    }

    /**
     * 变更类型 弹出选择对话框
     */
    private fun typeDialog() {
        val typeString = arrayOf("筹建处变更", "设计变更", "监理单位变更", "施工单位变更")
        val types = arrayOf("CJBG", "SJBG", "JLDWBG", "SGDWBG")
        // Preselects the first entry when the current changeType matches none of the codes.
        var position = 0
        for (j in types.indices) {
            if (mPresenter.change.changeType == types[j]) {
                position = j
                break
            }
        }

        val dialog = SelectDialog(this)
        dialog.setStrings(typeString, position)
        dialog.setISelectDialogBack { ps ->
            mPresenter.change.changeType = types[ps]
            typeTv.text = "变更类型(*)：" + typeString[ps]
        }
        dialog.show()
    }

    /**
     * 流程状态 弹出选择对话框
     */
    private fun stateDialog() {
        // Defaults to the first option for any state other than "0" or "1".
        var state = 0
        if (mPresenter.change.state == "0") {
            state = 0
        } else if (mPresenter.change.state == "1") {
            state = 1
        }
        val dialog = SelectDialog(this)
        dialog.setStrings(arrayOf("流转中", "流转完成"), state)
        // The callback updates both the record's state code and the label; any position other than
        // 0 or 1 clears the label.
        dialog.setISelectDialogBack { position ->
            var show = ""
            when (position) {
                0 -> {
                    mPresenter.change.state = "0"
                    show = "状态：流转中"
                }
                1 -> {
                    mPresenter.change.state = "1"
                    show = "状态：流转完成"
                }
            }
            stateTv.text = show
        }
        dialog.show()
    }

    /**
     * 弹出 发起单位对话框
     * @param orgS 单位列表
     */
    override fun startUnitDialog(orgS: OrgModel.Orgs) {
        //建立列表
        val orgs = orgS.userList!!
        // Names are kept in the server's order so the picked index ps maps back into orgList.
        val orgList = ArrayList<String>()
        for (org in orgs) {
            orgList.add(org.orgName)
        }
        val strings = orgList.toTypedArray()
        // Always preselects the first unit, even if the record already has one.
        val position = 0
        val dialog = SelectDialog(this)
        dialog.setStrings(strings, position)
        dialog.setISelectDialogBack { ps ->
            unitTv.text = "发起单位(*)：" + orgList[ps]
            // The organisation name itself is stored as the unit; update rejects the save while it
            // is empty.
            mPresenter.change.unit = orgList[ps]
        }
        dialog.show()
    }

    /**
     * 选择照片返回
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //根据请求码处理
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                when (resultCode) {
                    // On RESULT_OK the intent must be non-null; other result codes and request
                    // codes are ignored.
                    Activity.RESULT_OK -> addImageView.initPhotoList(data!!)
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 销毁时调用
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached so their callbacks stop reaching this finished view.
        mPresenter.detachView()
        uploadFilePresenter.detachView()
    }

    /**
     * Required by the view contract; this screen does nothing here.
     */
    override fun selectStateDialog() {
    }

    /**
     * Required by the view contract; isBack is ignored.
     */
    override fun selectDraftDialog(isBack: Boolean) {
    }
}
