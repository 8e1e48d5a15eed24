/*
 * Drives a form for creating or editing an acceptance record held by AddAcceptancePresenter.
 * initData passes the launch intent to the presenter, and setData shows its acceptance; the type
 * and date pickers write straight into that same presenter-owned object. Sending validates and
 * copies the text fields through publishAcceptance, then starts the image upload, and the save
 * request goes out only when setAppendixList receives an appendix string. Both presenters are
 * attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.SelectDialog

/**
 * 新增验收
 */
class AddAcceptanceActivity : BaseActivity(),AddAcceptanceContract.IAddAcceptanceView, UploadFileContract.IUploadFileView{

    /**
     * Owns the acceptance object that the pickers and publishAcceptance all modify, so the form
     * edits one shared instance.
     */
    private var mPresenter = AddAcceptancePresenter()

    /**
     * Used only to upload addImageView's images before saving; the save itself is started from
     * setAppendixList.
     */
    private val uploadFilePresenter = UploadFilePresenter()

    private lateinit var typeSelectTv : TextView

    private lateinit var dateTv : TextView

    private lateinit var unitProjectEt : EditText

    private lateinit var contentEt : EditText

    private lateinit var constructionUnitEt : EditText

    private lateinit var constructionUnitPersonEt : EditText

    private lateinit var subpackageUnitEt : EditText

    private lateinit var subpackageUnitPersonEt : EditText

    private lateinit var situationEt : EditText

    private lateinit var sendBt : Button

    private lateinit var addImageView : AddImageView

    private var startDay : Int = 0

    private var endDay : Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_add_acceptance
    }

    override fun initView() {
        typeSelectTv = findViewById(R.id.type_tv_add_acceptance_a)

        dateTv = findViewById(R.id.date_tv_add_acceptance_a)

        unitProjectEt = findViewById(R.id.unit_project_et_add_acceptance_a)

        contentEt = findViewById(R.id.content_et_add_acceptance_a)

        constructionUnitEt = findViewById(R.id.construction_unit_et_add_acceptance_a)

        constructionUnitPersonEt = findViewById(R.id.construction_unit_person_et_add_acceptance_a)

        subpackageUnitEt = findViewById(R.id.subpackage_unit_et_add_acceptance_a)

        subpackageUnitPersonEt = findViewById(R.id.subpackage_unit_person_et_add_acceptance_a)

        situationEt = findViewById(R.id.situation_et_add_acceptance_a)

        sendBt = findViewById(R.id.send_bt_add_acceptance_a)

        addImageView = findViewById(R.id.add_image_view_add_acceptance_a)

        // Starts the image view with no list; setData later resets it with a real list.
        addImageView.setImage(this,null)
    }

    override fun initListener() {
        typeSelectTv.setOnClickListener(this)
        dateTv.setOnClickListener(this)
        sendBt.setOnClickListener(this)
    }

    override fun initData() {
        addImageView.isBrushes = true
        startDay = Integer.parseInt(DateUtils.getDate())
        endDay = Integer.parseInt(DateUtils.getDate())
        // The label shows today's date, but this method does not write it into the acceptance; in
        // this class only dateDialog sets acceptance.date.
        dateTv.text = "验收日期：" + DateUtils.getStringDate()

        val intent = intent

        // The presenter reads the launch intent; setData's isAdd flag is the only add-or-edit
        // signal this activity receives.
        mPresenter.initData(intent)
    }

    override fun selectDraftDialog(isBack: Boolean) {
    }

    override fun otherViewClick(view: View) {
        // Handles the three views that initListener registers with this activity as click
        // listener, chosen by view id.
        when(view.id){
            R.id.type_tv_add_acceptance_a -> {
                typeDialog()
            }

            R.id.date_tv_add_acceptance_a -> {
                dateDialog()
            }

            R.id.send_bt_add_acceptance_a -> {
                update()
            }
        }
    }

    /**
     * obj must be an Acceptance, or the cast throws ClassCastException; every text field, both
     * labels and the image view are filled from it.
     */
    override fun setData(obj:Any,isAdd:Boolean) {
        val acceptance = obj as Acceptance

        unitProjectEt.setText(acceptance.unitProject)

        contentEt.setText(acceptance.content)

        constructionUnitEt.setText(acceptance.constructionUnit)

        constructionUnitPersonEt.setText(acceptance.constructionUnitPerson)

        subpackageUnitEt.setText(acceptance.subpackageUnit)

        subpackageUnitPersonEt.setText(acceptance.subpackageUnitPerson)

        situationEt.setText(acceptance.situation)

        dateTv.text = "验收日期：" + acceptance.date

        typeSelectTv.text = "验收类型：" + acceptance.typeName

        addImageView.setImage(this,ArrayList())

        // Add mode shows an empty image list and a publish label; edit mode shows the photos
        // parsed from the appendix string and a modify label.
        if(isAdd){
            sendBt.text = "发布"

            addImageView.setImage(this,ArrayList())
        }else{
            sendBt.text = "修改"

            // appendix must be non-null in edit mode, or the !! throws NullPointerException.
            addImageView.setImage(this, MyImageUtils.getPhotoList(acceptance.appendix!!))
        }
    }

    override fun selectStateDialog() {
    }

    /**
     * Fields are validated and copied first, and the image upload starts only if that succeeds;
     * the save request is not sent from here.
     */
    override fun update() {
        if(!publishAcceptance(mPresenter.acceptance)){
            return
        }

        uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
    }

    /**
     * Sends the save with the uploaded appendix string plus the images removed in addImageView, so
     * it belongs after the upload that update starts.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.updateRequest(appendix,addImageView.getDeleteImage())
    }

    private fun typeDialog() {
        val type = mPresenter.acceptance.type

        // Maps the stored code to the preselected row, and the array below lists FB, FX, ZX, YB,
        // JG in that order. "FB", an unknown code and a null type all select row 0; for example,
        // "YB" preselects row 3.
        val typeInt : Int = when (type) {
            "FX" -> 1
            "ZX" -> 2
            "YB" -> 3
            "JG" -> 4
            else -> 0
        }

        val dialog = SelectDialog(this)
        dialog.setStrings(arrayOf("分部工程验收","分项工程验收","专项工程验收","隐蔽工程验收","竣工总验收"),typeInt)
        dialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // Code and display name are written together so the label and the saved type
                // match; a position outside 0..4 leaves the acceptance unchanged but still
                // refreshes the label.
                when(position){
                    0 -> {
                        mPresenter.acceptance.type = "FB"
                        mPresenter.acceptance.typeName = "分部工程验收"
                    }

                    1 -> {
                        mPresenter.acceptance.type = "FX"
                        mPresenter.acceptance.typeName = "分项工程验收"
                    }

                    2 -> {
                        mPresenter.acceptance.type = "ZX"
                        mPresenter.acceptance.typeName = "专项工程验收"
                    }

                    3 -> {
                        mPresenter.acceptance.type = "YB"
                        mPresenter.acceptance.typeName = "隐蔽工程验收"
                    }

                    4 -> {
                        mPresenter.acceptance.type = "JG"
                        mPresenter.acceptance.typeName = "竣工总验收"
                    }
                }

                typeSelectTv.text = "验收类型：" + mPresenter.acceptance.typeName
            }
        })
        dialog.show()
    }

    private fun dateDialog() {
        val dialog = DateDialog(this)
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // Joins the dialog's strings with hyphens as given, so any zero padding comes from
                // DateDialog.
                val date = "$year-$month-$day"

                mPresenter.acceptance.date = date

                dateTv.text = "验收日期：$date"

                // The dialog argument is nullable; the !! throws if DateDialog passes null.
                dialog!!.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Only unit project, content, construction unit and its person are required; subcontract
     * fields and situation may be blank. On failure it returns before any assignment, leaving the
     * acceptance untouched.
     */
    override fun publishAcceptance(acceptance: Acceptance):Boolean {
        val unitProject = unitProjectEt.text.toString().trim()

        val content = contentEt.text.toString().trim()

        val constructionUnit = constructionUnitEt.text.toString().trim()

        val constructionUnitPerson = constructionUnitPersonEt.text.toString().trim()

        val subpackageUnit = subpackageUnitEt.text.toString().trim()

        val subpackageUnitPerson = subpackageUnitPersonEt.text.toString().trim()

        val situation = situationEt.text.toString().trim()

        if(TextUtils.isEmpty(unitProject) || TextUtils.isEmpty(content) || TextUtils.isEmpty(constructionUnit) || TextUtils.isEmpty(constructionUnitPerson)){
            MyToast.showToast(this,"必填内容不能为空!")
            return false
        }

        acceptance.unitProject = unitProject

        acceptance.content = content

        acceptance.constructionUnit = constructionUnit

        acceptance.constructionUnitPerson = constructionUnitPerson

        acceptance.subpackageUnit = subpackageUnit

        acceptance.subpackageUnitPerson = subpackageUnitPerson

        acceptance.situation = situation

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            // images picked for addImageView
            MyImageUtils.REQUEST_CODE_CHOOSE ->{

                // A cancelled or failed pick keeps the current photo list.
                if(resultCode != Activity.RESULT_OK){
                    return
                }

                // data is assumed non-null on RESULT_OK; a null Intent throws here.
                addImageView.initPhotoList(data!!)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases both presenters that loadPresenter attached.
        mPresenter.detachView()

        uploadFilePresenter.detachView()
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)

        uploadFilePresenter.attachView(this)
    }
}
