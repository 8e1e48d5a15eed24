/*
 * Shows one point's survey readings as a list and as a line or bar chart over a chosen date range.
 * The adapter wraps the presenter's own surveyDataList, so the presenter fills that list and the
 * fragment only redraws through refreshAdapter, initDate and setSurvey. Date taps open a dialog
 * that writes the new bound into the presenter's startDay or endDay and requests data again. The
 * point field must be set before initData runs.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.PointSurveyAdapter
import com.fenritra.scenemanage.base.fragment.BaseTabFragment
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.SurveyData
import com.fenritra.scenemanage.view.VerticalBarChartView
import com.fenritra.scenemanage.view.VerticalLineChartView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libview.dialog.DateDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class PointSurveyFragment : BaseTabFragment(), PointSurveyContract.IPointSurveyView {
    val mPresenter = PointSurveyPresenter()

    /**
     * Must be non-null by initData, which passes it to the presenter with !!.
     */
    var point : Point? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_point_survey
    }

    override fun loadPresenter() {
        mPresenter?.attachView(this)
    }

    private lateinit var startDateTv: TextView
    private lateinit var endDateTv: TextView
    private lateinit var chartDataCb: CheckBox
    private lateinit var testTimeTv: TextView
    private lateinit var singleChangeTv: TextView
    private lateinit var allChangeTv: TextView
    private lateinit var rateTv: TextView

    private lateinit var dataListLy: LinearLayout

    private lateinit var pointDataLv: ListView

    private lateinit var monitorValueRb: RadioButton
    private lateinit var changeValueRb: RadioButton

    private lateinit var radioGroup: RadioGroup

    private lateinit var verticalLineChartView: VerticalLineChartView
    private lateinit var verticalBarChartView: VerticalBarChartView

    override fun initView(view: View): View {

        startDateTv = view.findViewById(R.id.start_date_tv_point_data_f)
        endDateTv = view.findViewById(R.id.end_date_tv_point_data_f)
        chartDataCb = view.findViewById(R.id.chart_data_cb_point_data_f)
        testTimeTv =  view.findViewById(R.id.test_time_tv)
        singleChangeTv = view.findViewById(R.id.single_change_tv)
        allChangeTv = view.findViewById(R.id.all_change_tv)
        rateTv = view.findViewById(R.id.rate_tv)

        dataListLy = view.findViewById(R.id.data_list_ly_point_data_f)

        pointDataLv = view.findViewById(R.id.point_data_lv_point_data_f)

        monitorValueRb = view.findViewById(R.id.monitor_value_rb)
        changeValueRb = view.findViewById(R.id.change_value_rb)

        radioGroup = view.findViewById(R.id.number_rg)

        verticalLineChartView = view.findViewById(R.id.vertical_line_chart)
        verticalBarChartView = view.findViewById(R.id.vertical_bar_chart)
        return view
    }

    override fun initListener() {
        startDateTv.setOnClickListener(this)
        endDateTv.setOnClickListener(this)

        // The check box only shows or hides the data list; the list is filled either way.
        chartDataCb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                dataListLy.visibility = View.VISIBLE
            } else {
                dataListLy.visibility = View.GONE
            }
        }

        // One chart is visible at a time: the monitor value button shows the line chart and the
        // change value button shows the bar chart; any other id leaves visibility unchanged.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
             when(checkedId){
                 R.id.monitor_value_rb ->{
                     verticalLineChartView.visibility = View.VISIBLE
                     verticalBarChartView.visibility = View.GONE
                 }
                 R.id.change_value_rb ->{
                     verticalLineChartView.visibility = View.GONE
                     verticalBarChartView.visibility = View.VISIBLE
                 }
            }
        }
    }

    override fun initData() {
        // The presenter needs the point before the request below, since its request reads point
        // with !!.
        mPresenter.initData(point!!)
        // The adapter wraps the presenter's list itself, so filling that list in place and calling
        // refreshAdapter is enough to update the rows.
        adapter = MultiItemTypeAdapter(activity, mPresenter.surveyDataList)
        adapter!!.addItemViewDelegate(PointSurveyAdapter())

        pointDataLv.adapter =adapter

        // The header labels start with fixed text and today's date; setSurvey later replaces the
        // two dates when the first record carries non-empty times.
        testTimeTv.text = "深度"
        singleChangeTv.text = DateUtils.getStringDate()
        allChangeTv.text = DateUtils.getStringDate()
        rateTv.visibility = View.GONE

        mPresenter.getSurveyDataRequest()
    }

    private var adapter: MultiItemTypeAdapter<SurveyData>? = null

    /**
     * Reached for views that have this fragment as their click listener; here that is the two date
     * labels, and each opens the picker on its current text.
     */
    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.end_date_tv_point_data_f ->{
                dateDialog(endDateTv.text.toString(), "end")            }
            R.id.start_date_tv_point_data_f ->{
                dateDialog(startDateTv.text.toString(), "start")
            }
        }
    }

    override fun initDate(startDate : String?, endDate:String?){
        startDateTv.text = startDate
        endDateTv.text = endDate
    }

    override fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    override fun setSurvey(surveyDataList: MutableList<SurveyData>?) {
        // Reads the first record without a size check; the presenter calls this only after it has
        // rejected an empty list.
        if (surveyDataList!![0].firstTime != ""){
            singleChangeTv.text = surveyDataList[0].firstTime
        }
        if (surveyDataList[0].lastTime != ""){
            allChangeTv.text = surveyDataList[0].lastTime
        }

        // Both charts get the same list and are invalidated so they redraw with it, whichever one
        // is visible.
        verticalLineChartView.setValue(surveyDataList)
        verticalLineChartView.invalidate()

        verticalBarChartView.setValue(surveyDataList)
        verticalBarChartView.invalidate()

    }

    fun dateDialog(date:String, dayType:String){
        val dateDialog = DateDialog(activity!!)
        dateDialog.setDate(date)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack{
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // The three strings are joined and then parsed, so the number follows calendar
                // order only when month and day are fixed-width; it is the same form the presenter
                // keeps in startDay and endDay.
                val selectDay = (year+month+day).toInt()
               if (dayType.equals("start")){
                   // A start after the current end is refused with a toast and the dialog stays
                   // open; on success the presenter's day is set before the request so the new
                   // bound is sent.
                   if (selectDay <= mPresenter.endDay){
                       mPresenter.startDay = selectDay
                       startDateTv.text = "$year-$month-$day"
                       dialog!!.dismiss()
                       mPresenter.getSurveyDataRequest()
                   } else {
                       toast("开始日期不能超过结束日期")
                   }
               } else if (dayType.equals("end")){
                   // Mirrors the start case: the end may equal the start but may not precede it.
                   if (selectDay >= mPresenter.startDay){
                       mPresenter.endDay = selectDay
                       endDateTv.text = "$year-$month-$day"
                       dialog!!.dismiss()
                       mPresenter.getSurveyDataRequest()
                   } else {
                       toast("结束日期不能早于开始日期")
                   }
               }
            }
        })

        dateDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in loadPresenter.
        mPresenter?.detachView()
    }
}
