/*
 * Read-only details page for one organisation-structure member. initView binds the text views and
 * the photo and file viewers. initData then reads the DoubleStructure passed as the serializable
 * "details" extra and fills in name, phone, work unit, job, post and a prefixed remark. It also
 * shows the project short name stored under "projectSimpleName" through SPUtils, which defaults to
 * an empty string.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.DoubleStructure
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.SPUtils

/**
 * 组织结构详情页面
 */
class DoubleStructureDetailsActivity : BaseActivity() {

    private lateinit var projectTv: TextView//项目信息
    private lateinit var usernameTv: TextView//姓名
    private lateinit var phoneTv: TextView//电话
    private lateinit var jobTv: TextView//职能
    private lateinit var workUnitTv: TextView//工作单位
    private lateinit var postTv: TextView//职务
    private lateinit var describeTv: TextView//备注
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    override fun loadPresenter() {
    }

    override fun getLayoutId(): Int = R.layout.activity_double_structure_detail

    override fun initView() {
        initToolBar("创“双优”组织结构", true)

        projectTv = findViewById(R.id.project_tv)
        usernameTv = findViewById(R.id.user_name_tv)
        phoneTv = findViewById(R.id.phone_tv)
        jobTv = findViewById(R.id.job_tv)
        workUnitTv = findViewById(R.id.work_unit_tv)
        postTv=findViewById(R.id.post_tv)
        describeTv = findViewById(R.id.describe_tv)
        showPhotoView = findViewById(R.id.show_photo_gv)
        showFileView = findViewById(R.id.show_file_lv)
    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    override fun initData() {
        // The caller must put a DoubleStructure under "details"; if the extra is missing or of
        // another type, the non-null cast fails.
        val doubleStructure = intent.getSerializableExtra("details") as DoubleStructure
        projectTv.text = SPUtils.get(this, "projectSimpleName", "") as String

        usernameTv.text = doubleStructure.userName
        phoneTv.text = doubleStructure.phone
        workUnitTv.text = doubleStructure.workUint
        jobTv.text = doubleStructure.jobName
        postTv.text = doubleStructure.post
        // The remark is always shown with its label prefix, even when describetion is empty.
        describeTv.text = "备注：" + doubleStructure.describetion

        // Both viewers receive the same appendix string, so one field supplies the photos and the
        // files alike; a null appendix stops initData at this line.
        showPhotoView.initView(this, doubleStructure.appendix!!)
        showFileView.initView(this, doubleStructure.appendix!!)
    }

}
