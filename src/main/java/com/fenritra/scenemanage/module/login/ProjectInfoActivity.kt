/*
 * Shows the details of a Project passed in the launching intent under the "project" extra.
 * onCreate sets the layout first because initToolBar and initView both look up views in it. The
 * toolbar gives a back button and a collapsing title, and initView fills a header image and three
 * text blocks from the project's fields. A missing extra makes the cast to the non-null Project
 * type throw.
 */
package com.fenritra.scenemanage.module.login

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils

class ProjectInfoActivity : AppCompatActivity() {

    private var project: Project? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_project_info)

        project = intent.getSerializableExtra("project") as Project
        initToolBar()
        initView()
    }

    private fun initToolBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.mipmap.common_back)
        // Tapping the navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val toolBarLayout: CollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout)
        toolBarLayout.title = "项目简介"
        // Alpha 0 hides the title while the bar is expanded, so "项目简介" appears, in white, only
        // once the bar collapses.
        toolBarLayout.setExpandedTitleColor(Color.argb(0, 0, 0, 0))
        toolBarLayout.setCollapsedTitleTextColor(Color.WHITE)
    }

    private fun initView() {
        val imageView: ImageView = findViewById(R.id.project_image_iv_info_a)
        // The header image is loaded from photoUrl with the shared options from MyGlideUtils.
        Glide.with(this)
                .load(project!!.photoUrl)
                .apply(MyGlideUtils.getOptions())
                .into(imageView)
        val infoTv: TextView = findViewById(R.id.project_info_tv_info_a)
        val dateTv: TextView = findViewById(R.id.project_date_tv_info_a)
        val areaTv: TextView = findViewById(R.id.project_area_tv_info_a)

        // Each block joins label-plus-value lines with "\n". Kotlin string concatenation renders a
        // null field as "null", so a project without an address shows "项目地址：null".
        infoTv.text = "项目简称：" + project!!.projectSimpleName + "\n" +
                "项目名称：" + project!!.projectName + "\n" +
                "项目简介：" + project!!.projectInfo + "\n" +
                "项目地址：" + project!!.projectAddress
        dateTv.text = "计划开工日期：" + project!!.planStartDate + "\n" +
                "计划完成日期：" + project!!.planEndDate + "\n" +
                "实际开工日期：" + project!!.factStartDate + "\n" +
                "实际完成日期：" + project!!.factEndDate
        // The labels give the units: floor and building area in square metres, total investment in
        // yuan.
        areaTv.text = "占地面积(平方米)：" + project!!.floorArea + "\n" +
                "建筑面积(平方米)：" + project!!.buildArea + "\n" +
                "总投资(元)：" + project!!.totalInvestment + "\n" +
                "创建人：" + project!!.createPerson + "\n" +
                "创建时间：" + project!!.createDate
    }
}
