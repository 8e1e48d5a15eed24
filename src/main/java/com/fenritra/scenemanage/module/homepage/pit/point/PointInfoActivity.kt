/*
 * Read-only detail screen for one point, which shows the PointInfo passed in the "pointInfo"
 * intent extra as labelled text lines. initView binds twelve TextViews, and initData sets the
 * toolbar and fills each view with a label plus one field. initData writes to the lateinit views,
 * so it has to run after initView. The listener, presenter and click hooks are empty, so the
 * screen loads nothing more and reacts to no taps.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.PointInfo

class PointInfoActivity:BaseActivity() {

    private lateinit var pointStateTv: TextView
    private lateinit var pointTypeTv: TextView
    private lateinit var pointObjectTv: TextView
    private lateinit var monitorTypeTv: TextView
    private lateinit var monitorProjectNameTv: TextView
    private lateinit var singleExpectWarningValueTv: TextView
    private lateinit var allExpectWarningValueTv: TextView
    private lateinit var singleWarningValueTv: TextView
    private lateinit var allWarningValueTv: TextView
    private lateinit var companyTv: TextView
    private lateinit var thresholdTv: TextView
    private lateinit var altitudeTv: TextView


    /**
     * This layout must contain every id looked up in initView, or findViewById returns null for
     * that view.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_point_info
    }

    override fun initView() {
        pointStateTv=findViewById(R.id.point_state_tv_point_info_f)
        pointTypeTv=findViewById(R.id.point_type_tv_point_info_f)
        pointObjectTv=findViewById(R.id.point_object_tv_point_info_f)
        monitorTypeTv=findViewById(R.id.monitor_type_tv_point_info_f)
        monitorProjectNameTv=findViewById(R.id.monitor_project_name_tv_point_info_f)
        singleExpectWarningValueTv=findViewById(R.id.single_expect_warning_value_tv_point_info_f)
        allExpectWarningValueTv=findViewById(R.id.all_expect_warning_value_tv_point_info_f)
        singleWarningValueTv=findViewById(R.id.single_warning_value_tv_point_info_f)
        allWarningValueTv=findViewById(R.id.all_warning_value_tv_point_info_f)
        companyTv=findViewById(R.id.company_tv_point_info_f)
        thresholdTv=findViewById(R.id.threshold_tv_point_info_f)
        altitudeTv=findViewById(R.id.altitude_tv_point_info_f)
    }

    override fun initData() {
        initToolBar("测点详情", true)

        // The cast throws if the extra is absent or of another type, so every caller must put a
        // PointInfo under "pointInfo".
        val pointInfo=intent.getSerializableExtra("pointInfo") as PointInfo

        // Each field is appended as it is after its label, with no unit or formatting added.
        pointStateTv.text="状态："+pointInfo.state
        pointTypeTv.text="测点类型："+pointInfo.pointType
        pointObjectTv.text="测点对象："+pointInfo.pointObject
        monitorTypeTv.text="监测类型："+pointInfo.monitorType
        monitorProjectNameTv.text="监测项目名称："+pointInfo.monitorProjectName
        singleExpectWarningValueTv.text="单次预警值："+pointInfo.singleExpectWarningValue
        allExpectWarningValueTv.text="累计预警值："+pointInfo.allExpectWarningValue
        singleWarningValueTv.text="单次报警值："+pointInfo.singleWarningValue
        allWarningValueTv.text="累计报警值："+pointInfo.allWarningValue
        companyTv.text="单位："+pointInfo.company
        thresholdTv.text="阈值："+pointInfo.threshold
        altitudeTv.text="初始高程："+pointInfo.altitude
    }

    override fun initListener() {

    }

    override fun loadPresenter() {

    }

    override fun otherViewClick(view: View) {

    }

    /**
     * Only the base cleanup runs; this screen holds nothing of its own to release.
     */
    override fun onDestroy() {
        super.onDestroy()

    }
}
