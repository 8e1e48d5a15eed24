/*
 * Shows one point's measurement data over a chosen date range as a list and as two charts: a line
 * chart of the presenter's changeList and a bar chart of its valueList. setPoint must be called
 * with a non-null point before initData, which hands it to the presenter and then starts a
 * request. The presenter calls back through initDate, refreshAdapter and initChart. All four lists
 * these use belong to the presenter. Picking a date writes startDay or endDay on the presenter and
 * requests the data again.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.PointDataAdapter
import com.fenritra.scenemanage.base.fragment.BaseTabFragment
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointData
import com.garlerix.libview.chart.BarChartView
import com.garlerix.libview.chart.LineChartView
import com.garlerix.libview.dialog.DateDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class PointDataFragment : BaseTabFragment(), PointDataContract.IPointDataView {

    /**
     * Created with the fragment, attached to this view in loadPresenter and detached in onDestroy.
     */
    private val mPresenter: PointDataPresenter = PointDataPresenter()

    lateinit var startDateTv: TextView
    lateinit var endDateTv: TextView
    private lateinit var dataListLy: LinearLayout
    private lateinit var chartDataCb: CheckBox
    private lateinit var pointDataLv: ListView
    private lateinit var radioGroup: RadioGroup
    private lateinit var monitorValueRb: RadioButton
    private lateinit var changeValueRb: RadioButton
    private lateinit var pointDataChartView: LineChartView       //累计变化值
    private lateinit var pointDataBarView: BarChartView          //单次变化值
    /**
     * Null until initData runs, so refreshAdapter throws if it is called before then.
     */
    private var adapter: MultiItemTypeAdapter<PointData>? = null

    private var point: Point? = null

    fun getPoint(): Point? {
        return point
    }

    fun setPoint(point: Point?) {
        this.point = point
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_point_data
    }

    override fun initView(view: View): View {
        startDateTv = view.findViewById(R.id.start_date_tv_point_data_f)
        endDateTv = view.findViewById(R.id.end_date_tv_point_data_f)
        chartDataCb = view.findViewById(R.id.chart_data_cb_point_data_f)
        dataListLy = view.findViewById(R.id.data_list_ly_point_data_f)
        pointDataLv = view.findViewById(R.id.point_data_lv_point_data_f)
        monitorValueRb = view.findViewById(R.id.monitor_value_rb)
        changeValueRb = view.findViewById(R.id.change_value_rb)
        radioGroup = view.findViewById(R.id.number_rg)
        pointDataChartView = view.findViewById(R.id.point_data_chart_point_data_f)
        pointDataBarView = view.findViewById(R.id.point_data_bar_point_data_f)
        return view
    }

    override fun initListener() {
        startDateTv.setOnClickListener(this)
        endDateTv.setOnClickListener(this)
        // The checkbox only hides or shows the whole list container; the list's contents stay as
        // they are.
        chartDataCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                dataListLy.visibility = View.VISIBLE
            } else {
                dataListLy.visibility = View.GONE
            }
        }

        // Switches between the two charts; initChart applies the same choice when the charts are
        // refilled.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.monitor_value_rb -> {
                    pointDataChartView.visibility = View.VISIBLE
                    pointDataBarView.visibility = View.GONE
                }
                R.id.change_value_rb -> {
                    pointDataChartView.visibility = View.GONE
                    pointDataBarView.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun initData() {
        // Throws if setPoint was never called or was given null.
        mPresenter.initData(point!!)

        // The adapter is built from the presenter's pointDataList. refreshAdapter only calls
        // notifyDataSetChanged and passes no new list.
        adapter = MultiItemTypeAdapter(activity as Context?, mPresenter.pointDataList)
        adapter!!.addItemViewDelegate(PointDataAdapter())
        pointDataLv.adapter = adapter

        // The request is sent only after the ListView has its adapter, so a refreshAdapter
        // callback always finds one.
        mPresenter.getPointDataRequest()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.start_date_tv_point_data_f -> {
                // The label's current text goes to the dialog, so it opens on the date already
                // shown.
                dateDialog(startDateTv.text.toString(), "start")
            }

            R.id.end_date_tv_point_data_f -> {
                dateDialog(endDateTv.text.toString(), "end")
            }
        }
    }

    override fun initDate(startDate: String, endDate: String) {
        startDateTv.text = startDate
        endDateTv.text = endDate
    }

    override fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    override fun initChart() {
        pointDataChartView.setTitle("累计变化值" + mPresenter.unit)
        pointDataChartView.setShowPoint(true)
        pointDataChartView.setShowScale(true)
        pointDataChartView.setXValueList(mPresenter.dateList)
        pointDataChartView.setYValueList(mPresenter.changeList)
        // Clearing before adding keeps the legend to one entry however often initChart runs.
        pointDataChartView.valueTypeList.clear()
        pointDataChartView.valueTypeList.add("累计变化值")
        pointDataChartView.invalidate()

        // The bar chart gets the same x values as the line chart but plots valueList instead of
        // changeList.
        pointDataBarView.title = "单次变化值" + mPresenter.unit
        pointDataBarView.isShowPoint = false
        pointDataBarView.isShowScale = true
        pointDataBarView.setXValueList(mPresenter.dateList)
        pointDataBarView.setYValueList(mPresenter.valueList)
        pointDataBarView.valueTypeList.clear()
        pointDataBarView.valueTypeList.add("单次变化值")
        pointDataBarView.invalidate()
        // The line chart matches the monitor-value option and the bar chart the change-value
        // option; the shown chart follows whichever option the radio group has selected.
        pointDataBarView.visibility = if (changeValueRb.isChecked) View.VISIBLE else View.GONE
        pointDataChartView.visibility = if (changeValueRb.isChecked) View.GONE else View.VISIBLE
    }

    fun dateDialog(date: String, dayType: String) {
        // Throws if the fragment is no longer attached to an activity.
        val dialog = DateDialog(activity!!)
        dialog.setDate(date)
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dateChooseDialog: AlertDialog?) {
                // Year, month and day are joined and read as one number. For example, 2023, 05 and
                // 09 give 20230509, which can then be compared against the presenter's stored day.
                val dayStr = year + month + day
                val dayInt = dayStr.toInt()
                when (dayType) {
                    "start" -> if (dayInt <= mPresenter.endDay) {
                        mPresenter.startDay = dayInt
                        startDateTv.text = "$year-$month-$day"
                        // The dialog is dismissed only after a valid date has been stored and
                        // shown.
                        dateChooseDialog!!.dismiss()

                        // Each accepted date sends a new request using the updated range.
                        mPresenter.getPointDataRequest()
                    } else {
                        toast("开始日期不能超过结束日期")
                    }

                    "end" -> if (dayInt >= mPresenter.startDay) {
                        mPresenter.endDay = dayInt
                        endDateTv.text = "$year-$month-$day"
                        dateChooseDialog!!.dismiss()

                        mPresenter.getPointDataRequest()
                    } else {
                        toast("结束日期不能早于开始日期")
                    }
                }
            }
        })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after the superclass teardown means presenter callbacks no longer reach this
        // fragment.
        mPresenter.detachView()
    }
}
