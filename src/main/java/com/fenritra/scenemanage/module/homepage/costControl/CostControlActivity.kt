/*
 * Shows one month's cost control figures and a two-series bar chart, with a month picker and a
 * link to the detail table. The presenter's year, month and date fields hold the shared state.
 * setData and the picker write them, the picker opens on them, and the detail screen receives
 * date. A month chosen in the picker is stored there and triggers a request, whose result comes
 * back through setData.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.CostControlModel
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libview.chart.CommonBarChartView
import com.garlerix.libview.dialog.YearMonthDatePickerDialog

class CostControlActivity : BaseActivity(), CostControlContract.ICostControlView {

    private lateinit var dateTv: TextView
    private lateinit var costInfoTv: TextView
    private lateinit var monthSignTv: TextView
    private lateinit var totalSignTv: TextView
    private lateinit var monthPayTv: TextView
    private lateinit var totalPayTv: TextView
    private lateinit var costCommonBarChart: CommonBarChartView

    private val mPresenter = CostControlPresenter()

    //region 初始化
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_cost_control

    override fun initView() {
        dateTv = findViewById(R.id.date_tv_cost_control_a)
        costInfoTv = findViewById(R.id.cost_info_tv_cost_control_a)
        monthSignTv = findViewById(R.id.month_sign_number_tv_cost_control_a)
        totalSignTv = findViewById(R.id.total_sign_number_tv_cost_control_a)
        monthPayTv = findViewById(R.id.month_pay_number_tv_cost_control_a)
        totalPayTv = findViewById(R.id.total_pay_number_tv_cost_control_a)
        costCommonBarChart = findViewById(R.id.cost_info_bar_chart_cost_control_a)
    }

    override fun initListener() {
        // All six views use this activity as their click listener, but otherViewClick acts only on
        // the date and cost info ids, so the four figure views have no action there.
        dateTv.setOnClickListener(this)
        costInfoTv.setOnClickListener(this)
        monthSignTv.setOnClickListener(this)
        totalSignTv.setOnClickListener(this)
        monthPayTv.setOnClickListener(this)
        totalPayTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("投资控制", true)
        mPresenter.initData(intent)
        // At this point the label uses the presenter's default year and month; setData replaces it
        // later if the response carries a date.
        dateTv.text = "选择日期：${mPresenter.year} 年 ${mPresenter.month} 月"
    }
    //endregion

    //region 点击事件监听
    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.date_tv_cost_control_a -> {
                // 日期选择对话框
                showDateDialog()
            }

            R.id.cost_info_tv_cost_control_a -> {
                val intent = Intent(this, CostInfoActivity::class.java)
                // The detail screen gets the presenter's date string, which holds a year-month
                // value only after setData or the picker has set it.
                intent.putExtra("date", mPresenter.date)
                startActivity(intent)
            }
        }
    }
    //endregion

    //region 赋值
    override fun setData(costControls: CostControlModel.CostControls) {
        // 投资控制
        val costControlList = costControls.costControlList
        val size = costControlList.size
        // Only the first entry fills the four figures; with an empty list they keep whatever they
        // showed before.
        if (size > 0) {
            val costControl = costControlList[0]
            monthSignTv.text = costControl.monthSign
            totalSignTv.text = costControl.totalSign
            monthPayTv.text = costControl.monthPay
            totalPayTv.text = costControl.totalPay
            if (!TextUtils.isEmpty(costControl.date)) {
                // The first two '-' parts are year and month. The Int fields drop a leading zero,
                // while date and the label keep the text as sent, so a month part of 05 gives
                // month 5 but the label shows 05.
                val split = costControl.date.split("-")
                mPresenter.year = split[0].toInt()
                mPresenter.month = split[1].toInt()
                mPresenter.date = "${split[0]}-${split[1]}"
                dateTv.text = "选择日期：${split[0]} 年 ${split[1]} 月"
            }
        }
        // 投资概算图表
        val costChartList = costControls.costChartList
        // Both axis lists are cleared first so a repeated response replaces the chart instead of
        // appending to it.
        costCommonBarChart.xValueList.clear()
        costCommonBarChart.yValueList.clear()
        val costChartSize = costChartList.size
        for (i in 0 until costChartSize){
            // x轴费用名称
            costCommonBarChart.xValueList.add(costChartList[i].costName)
            val list = mutableListOf<Float>()
            // y轴概算
            list.add(costChartList[i].estimate.toFloat())
            // y轴本月支付
            list.add(costChartList[i].monthPay.toFloat())
            // Each item adds one pair, estimate first and then this month's payment, in the same
            // order as the two series labels and colours added below.
            costCommonBarChart.yValueList.add(list)
        }

        costCommonBarChart.typeValueList.clear()
        costCommonBarChart.typeColorList.clear()
        costCommonBarChart.typeValueList.add("概算")
        costCommonBarChart.typeValueList.add("本月支付")
        costCommonBarChart.typeColorList.add(Color.rgb(145, 182, 247))
        costCommonBarChart.typeColorList.add(Color.rgb(254, 215, 81))
        costCommonBarChart.invalidate()
    }
    //endregion

    //region 选择日期
    private fun showDateDialog() {
        val yearMonthDatePickerDialog = YearMonthDatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, _ ->
            val mMonth = month + 1
            dateTv.text = "选择日期：$year" + " 年 " + "$mMonth" + " 月"
            mPresenter.year = year
            mPresenter.month = mMonth
            mPresenter.date = "$year-" + DateUtils.getNumber(mMonth)
            mPresenter.getCostInfoRequest()
        }, mPresenter.year, mPresenter.month - 1, 1, true)
        yearMonthDatePickerDialog.setTitle("请选择年月")
        yearMonthDatePickerDialog.show()
    }
    //endregion

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
