/*
 * Shows one "双优" work record sent by the work list screen. initView binds the text and attachment
 * views to lateinit fields, and initData fills them from the DoubleWork in the "details" extra.
 * initData therefore has to run after initView, or reading a field throws. The project name is
 * read from SPUtils rather than taken from the record.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.DoubleWork
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.SPUtils

/**
 * @description 创“双优”工作来源详情界面
 * @fileName DoubleWorkDetailsActivity
 */
class DoubleWorkDetailsActivity : BaseActivity() {

    private lateinit var projectTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var typeTv: TextView
    private lateinit var positionTv: TextView
    private lateinit var workDescribeTv: TextView
    private lateinit var personTv: TextView
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    override fun initView() {
        initToolBar("创“双优”工作",true)
        projectTv = findViewById(R.id.project_tv)
        titleTv = findViewById(R.id.title_tv)
        dateTv = findViewById(R.id.date_tv)
        typeTv = findViewById(R.id.type_tv)
        positionTv = findViewById(R.id.position_tv)
        workDescribeTv = findViewById(R.id.work_describe_tv)
        personTv = findViewById(R.id.person_tv)
        showPhotoView = findViewById(R.id.show_photo_gv)
        showFileView = findViewById(R.id.show_file_lv)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_double_work_details
    }

    override fun initData() {
        // A missing extra, or an extra of another type, makes this cast throw.
        val details = intent.getSerializableExtra("details") as DoubleWork
        // The stored value is cast to String, so it must have been saved as a String.
        projectTv.text = SPUtils.get(this,"projectSimpleName","") as String
        titleTv.text = details.title
        // Date, type and place are each shown after a fixed Chinese label.
        dateTv.text = "日期："+details.date
        typeTv.text = "类型："+details.typeName
        positionTv.text = "地点："+details.position
        workDescribeTv.text = details.content
        personTv.text = details.person
        // The same appendix list goes to both the photo view and the file view, and a null
        // appendix throws here.
        showPhotoView.initView(this@DoubleWorkDetailsActivity,details.appendix!!)
        showFileView.initView(this@DoubleWorkDetailsActivity,details.appendix!!)
    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    override fun loadPresenter() {

    }
}
