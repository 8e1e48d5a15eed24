/*
 * Shows one DoubleYear taken from the "details" extra. It shows the project name from SPUtils, the
 * row's date, content and description, and passes its appendix to a photo view and a file view.
 * initView binds the lateinit views and sets the toolbar title from the "type" extra. initData
 * then fills those views. If a view is read before initView has set it, the lateinit field throws
 * UninitializedPropertyAccessException.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.view.View
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.DoubleYear
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.SPUtils

class DoubleYearDetailsActivity : BaseActivity() {

    private lateinit var projectTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var descriptionTv: TextView
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    override fun loadPresenter() {
    }

    override fun getLayoutId(): Int = R.layout.activity_double_year_details

    override fun initView() {
        projectTv = findViewById(R.id.project_tv)
        dateTv = findViewById(R.id.date_tv)
        contentTv = findViewById(R.id.content_tv)
        descriptionTv = findViewById(R.id.description_tv)
        showPhotoView = findViewById(R.id.show_photo_gv)
        showFileView = findViewById(R.id.show_file_lv)

        // Any type other than the two listed keeps the plan title. A missing "type" extra throws
        // at the !! and does not fall back to that title.
        var title = "“双优”年度计划"
        when (intent.getStringExtra("type")!!) {
            "doubleYearPlan" -> title = "“双优”年度计划"
            "doubleYearSummary" -> title = "“双优”年度总结"
        }
        initToolBar(title, true)

    }

    override fun initListener() {
    }

    override fun initData() {
        val item = intent.getSerializableExtra("details") as DoubleYear
        // The project name is read from SPUtils under "projectSimpleName" and not from the item,
        // so it is the same for every row.
        projectTv.text = SPUtils.get(this, "projectSimpleName", "") as String
        dateTv.text = item.date
        contentTv.text = item.content
        descriptionTv.text = "备注：${item.description}"
        // The same appendix feeds both the photo view and the file view, and !! throws if the row
        // has none.
        showPhotoView.initView(this, item.appendix!!)
        showFileView.initView(this, item.appendix!!)
    }

    override fun otherViewClick(view: View) {
    }
}
