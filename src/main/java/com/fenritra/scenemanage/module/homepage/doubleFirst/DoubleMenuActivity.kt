/*
 * Entry menu for the "双优" module, with five image tiles. initView binds the tiles, and
 * initListener registers the activity as the click listener for each one. otherViewClick then
 * routes by view id: structure list, work list, or DoubleYearActivity for the yearly plan and the
 * yearly summary, while the management tile only shows a coming-soon toast.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.garlerix.libutils.common.MyToast

class DoubleMenuActivity : BaseActivity() {

    private lateinit var doubleStructureIv: ImageView
    private lateinit var doubleWortIv: ImageView
    private lateinit var doubleYearPlanIv: ImageView
    private lateinit var doubleYearSummaryIv: ImageView
    private lateinit var doubleManagerIv: ImageView

    override fun loadPresenter() {

    }

    override fun getLayoutId(): Int = R.layout.activity_double_menu

    override fun initView() {
        doubleStructureIv = findViewById(R.id.double_structure_iv)//组织结构
        doubleWortIv = findViewById(R.id.double_work_iv)//创优任务
        doubleYearPlanIv = findViewById(R.id.double_year_plan_iv)//每年年初确定的当年创优计划
        doubleYearSummaryIv = findViewById(R.id.double_year_summary_iv)//每年年底的总结
        doubleManagerIv = findViewById(R.id.double_manage_iv)//管理制度
    }

    override fun initListener() {
        doubleStructureIv.setOnClickListener(this)
        doubleWortIv.setOnClickListener(this)
        doubleYearPlanIv.setOnClickListener(this)
        doubleYearSummaryIv.setOnClickListener(this)
        doubleManagerIv.setOnClickListener(this)
    }

    /**
     * Only the five tile ids registered in initListener are matched; a click on any other view
     * does nothing here.
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.double_structure_iv -> {
                startActivity(Intent(this, DoubleStructureListActivity::class.java))
            }
            R.id.double_work_iv -> {
                startActivity(Intent(this, DoubleWorkListActivity::class.java))
            }
            // Plan and summary open the same activity and differ only in the "type" extra,
            // doubleYearPlan or doubleYearSummary, so the receiver has to read that key.
            R.id.double_year_plan_iv -> {
                val intent = Intent(this, DoubleYearActivity::class.java)
                intent.putExtra("type", "doubleYearPlan")
                startActivity(intent)
            }
            R.id.double_year_summary_iv -> {
                val intent = Intent(this, DoubleYearActivity::class.java)
                intent.putExtra("type", "doubleYearSummary")
                startActivity(intent)
            }
            R.id.double_manage_iv -> {
                MyToast.showToast(this, "敬请期待...")
            }
        }
    }

    /**
     * Here the toolbar is set in initData, whereas the other screens in this module set it in
     * initView.
     */
    override fun initData() {
        initToolBar("创“双优”管理", true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
