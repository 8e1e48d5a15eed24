/*
 * Shows cost items as a table titled with the year and month taken from the presenter's date. The
 * activity attaches CostInfoPresenter and asks it to load using the launching intent. It receives
 * the rows in setData, which builds the columns and configures the table, and the presenter is
 * detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.graphics.Paint
import android.view.View
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.table.TableData
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.CostInfo

class CostInfoActivity : BaseActivity(), CostInfoContract.ICostInfoView {

    private lateinit var infoTable: SmartTable<CostInfo>

    private val mPresenter = CostInfoPresenter()

    //region 初始化
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_cost_info

    override fun initView() {
        infoTable = findViewById(R.id.table_cost_info_a)
    }

    override fun initListener() {

    }

    override fun initData() {
        initToolBar("投资明细", true)
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {

    }
    //endregion

    //region 赋值
    override fun setData(costInfoList: MutableList<CostInfo>) {
        // The second argument names the CostInfo field each column reads, so it must match the
        // model's property name.
        val columnName = Column<Any>("费用名称", "costName")
        val columnCommon = Column<Any>("概算", "costCommon")
        val columnMonthSign = Column<Any>("本月签订金额", "monthSign")
        val columnTotalSign = Column<Any>("累计签订金额", "totalSign")
        val columnMonthPay = Column<Any>("本月支付金额", "monthPay")
        val columnTotalPay = Column<Any>("累计支付金额", "totalPay")
        // date must contain at least one '-', otherwise split[1] is out of range.
        val split = mPresenter.date.split("-")
        val tableData = TableData("截止" + split[0] + "年" + split[1]
            + "月（单位：元）", costInfoList,
            columnName,
            columnCommon,
            columnMonthSign,
            columnTotalSign,
            columnMonthPay,
            columnTotalPay
        )
        infoTable.setTableData(tableData)
        // Fixing the name column keeps it visible while the amount columns scroll sideways.
        columnName.setFixed(true)
        columnName.textAlign = Paint.Align.LEFT
        infoTable.config.isFixedYSequence = false // 不冻结行序号
        infoTable.config.isFixedXSequence = false // 不冻结列序号
        infoTable.config.isFixedCountRow = true // 冻结统计行
        infoTable.config.isFixedTitle = true
    }
    //endregion

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
