/*
 * Shows a monitoring home screen: a list of monitor points under a header that holds a week range,
 * an alarm-count line chart, an image and the counts for one selected day. PitHomePresenter keeps
 * all the state (date range, point date, lists, current alarmPointInfo), and this activity reads
 * that state and calls back into the presenter. The presenter is attached in loadPresenter and
 * detached in onDestroy. Pull-to-refresh runs getPitDataRequest and is started once by autoRefresh
 * in initData; the view callbacks initPitData, refreshAdapter and setRefreshComplete then redraw
 * from presenter state. Date dialogs write new dates into the presenter before reloading, and taps
 * on the chart or the list choose what is passed to AlarmPointActivity or MonitorListActivity.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MonitorPointAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.AlarmPointInfo
import com.fenritra.scenemanage.model.MonitorItem
import com.fenritra.scenemanage.model.MonitorPoint
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.chart.LineChartView
import com.garlerix.libview.dialog.DateDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

/**
 * Package: com.fenritra.scenemanage.module.homepage.pit
 * Description: 工程监测首页
 */
class PitHomeActivity : BaseActivity(), PitHomeContract.IPitHomeView {

    /**
     * Created together with the activity, so its fields hold only their defaults until initData
     * calls mPresenter.initData(intent); every other method reads dates and lists from it.
     */
    private val mPresenter = PitHomePresenter()

    private lateinit var allPointIv: ImageView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var pointDataLv: ListView
    /**
     * Inflated separately and added to the ListView as a header, which shifts every list position
     * by one.
     */
    private lateinit var headerView: View
    private lateinit var typeRg: RadioGroup
    private lateinit var weekDateTv: TextView
    private lateinit var weekAlarmChartView: LineChartView
    private lateinit var imageIv: ImageView
    private lateinit var datePointInfoTv: TextView
    private lateinit var alarmPointNumberTv: TextView
    private lateinit var expectAlarmPointNumberTv: TextView
    private lateinit var continuityAlarmLy: LinearLayout
    private lateinit var continuityAlarmPointTv: TextView
    private lateinit var continuityAlarmProjectTv: TextView
    private lateinit var pointDataDateTv: TextView
    /**
     * Wraps the presenter's monitorPointList directly, and refreshAdapter only notifies, so new
     * rows appear only if that same list object is changed.
     */
    private lateinit var adapter: MultiItemTypeAdapter<MonitorPoint>

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        allPointIv = findViewById(R.id.right_iv)
        refreshLayout = findViewById(R.id.refresh_pit_home_a)
        pointDataLv = findViewById(R.id.alarm_point_data_lv_pit_home_a)
        val inflater = LayoutInflater.from(this)
        // Inflated with no parent, so its children are looked up on headerView itself; the
        // activity's findViewById cannot see them because the header is not in the layout yet.
        headerView = inflater.inflate(R.layout.layout_pit_home, null)
        typeRg = headerView.findViewById(R.id.type_rg_pit_home_a)
        weekDateTv = headerView.findViewById(R.id.week_date_tv_pit_home_a)
        weekAlarmChartView = headerView.findViewById(R.id.week_alarm_chart_pit_home_a)
        imageIv = headerView.findViewById(R.id.image_iv_pit_home_a)
        datePointInfoTv = headerView.findViewById(R.id.date_point_info_tv_pit_home_a)
        alarmPointNumberTv = headerView.findViewById(R.id.alarm_point_number_tv_pit_home_a)
        expectAlarmPointNumberTv =
            headerView.findViewById(R.id.expect_alarm_point_number_tv_pit_home_a)
        continuityAlarmLy = headerView.findViewById(R.id.continuity_alarm_ly_pit_home_a)
        continuityAlarmPointTv = headerView.findViewById(R.id.continuity_alarm_point_tv_pit_home_a)
        continuityAlarmProjectTv =
            headerView.findViewById(R.id.continuity_alarm_project_tv_pit_home_a)
        pointDataDateTv = headerView.findViewById(R.id.point_data_date_tv_pit_home_a)
    }

    override fun initListener() {
        // The activity itself is the click listener; otherViewClick switches on these same ids.
        allPointIv.setOnClickListener(this)
        weekDateTv.setOnClickListener(this)
        alarmPointNumberTv.setOnClickListener(this)
        expectAlarmPointNumberTv.setOnClickListener(this)
        pointDataDateTv.setOnClickListener(this)
        continuityAlarmPointTv.setOnClickListener(this)
        continuityAlarmProjectTv.setOnClickListener(this)

        // Only the image is toggled; the chart stays visible for either choice, and any other id
        // does nothing.
        typeRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.image_rg_pit_home_a -> {
                    imageIv.visibility = View.VISIBLE
                }
                R.id.line_rg_pit_home_a -> {
                    imageIv.visibility = View.GONE
                }
            }
        }
    }

    override fun initData() {
        initToolBar("工程监测", true)
        allPointIv.setImageResource(R.mipmap.pit_all_point)
        allPointIv.visibility = View.VISIBLE

        // Must run before the date texts and the adapter below, because they read startDay,
        // endDay, pointDate and monitorPointList from the presenter.
        mPresenter.initData(intent)
        weekDateTv.text = DateUtils.setDate(mPresenter.startDay) + " 至 " + DateUtils.setDate(mPresenter.endDay)
        pointDataDateTv.text = DateUtils.setDate(mPresenter.pointDate)

        // MonitorPointAdapter is the only item delegate, so every row uses its layout.
        adapter = MultiItemTypeAdapter(this, mPresenter.monitorPointList)
        val monitorPointAdapter = MonitorPointAdapter()
        adapter.addItemViewDelegate(monitorPointAdapter)
        pointDataLv.adapter = adapter
        pointDataLv.setOnItemClickListener { _, _, position, _ ->
            // position 0 is the header view
            if (position == 0) {
                return@setOnItemClickListener
            }
            // Maps the tapped row back to the presenter list, so position 3 becomes
            // monitorPointList[2]. MonitorListActivity opens once for each monitor item whose
            // monitorItemName equals that point's monitorContent; if nothing matches, nothing
            // opens.
            val list: List<MonitorItem> = mPresenter.monitorItemList
            val length = mPresenter.monitorItemList.size
            for (i in 0 until length) {
                if (mPresenter.monitorPointList[position - 1].monitorContent ==
                            list[i].monitorItemName
                ) {
                    val intent = Intent(
                        this,
                        MonitorListActivity::class.java
                    )
                    intent.putExtra("monitorItem", list[i])
                    intent.putExtra("modelPath", mPresenter.modelPath)
                    startActivity(intent)
                }
            }
        }

        pointDataLv.addHeaderView(headerView)

        // Load-more starts switched off; setLoadMoreEnable lets the presenter turn it on later.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            // The request is posted 1000 ms later on the refresh layout's view, and the spinner
            // keeps running until setRefreshComplete calls finishRefresh.
            refreshLayout.layout.postDelayed({
                mPresenter.getPitDataRequest()
            }, 1000)
        }

        weekAlarmChartView.setIOnItemClickListener(object : LineChartView.IOnTouchClickListener {
            override fun onTouchDown(position: Int) {
                // The touched index selects an entry of alarmPointInfoList. That entry becomes the
                // current selection, and the alarm-count clicks pass on its date.
                mPresenter.alarmPointInfo = mPresenter.alarmPointInfoList[position]
                setAlarmPointData(mPresenter.alarmPointInfo!!)
            }

            override fun onTouchUp(position: Int) {
            }
        })
        // Starts the first load through the refresh listener above, so data arrives after the 1000
        // ms delay.
        refreshLayout.autoRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                val intent = Intent(
                    this,
                    MonitorListActivity::class.java
                )
                intent.putExtra("modelPath", mPresenter.modelPath)
                startActivity(intent)
            }
            R.id.week_date_tv_pit_home_a -> {
                dateDialog()
            }
            // Both alarm-number views open the list with type "B", and both expected/project views
            // use type "Y". Either one needs alarmPointInfo to be set already, because the !!
            // throws when it is null.
            R.id.alarm_point_number_tv_pit_home_a, R.id.continuity_alarm_point_tv_pit_home_a -> {
                val intent = Intent(
                    this,
                    AlarmPointActivity::class.java
                )
                intent.putExtra("type", "B")
                intent.putExtra("date", mPresenter.alarmPointInfo!!.date)
                startActivity(intent)
            }
            R.id.expect_alarm_point_number_tv_pit_home_a, R.id.continuity_alarm_project_tv_pit_home_a -> {
                val intent = Intent(
                    this,
                    AlarmPointActivity::class.java
                )
                intent.putExtra("type", "Y")
                intent.putExtra("date", mPresenter.alarmPointInfo!!.date)
                startActivity(intent)

            }
            R.id.point_data_date_tv_pit_home_a -> {
                pointDateDialog()
            }
            else -> {}
        }
    }

    /**
     * Redraws the header from presenter state: the date texts, the selected day's counts, the
     * image and the chart. The chart takes its x values from dateList and its y values from
     * pointNumberList. alarmPointInfo must be non-null when this is called.
     */
    override fun initPitData() {
        weekDateTv.text = DateUtils.setDate(mPresenter.startDay) + " 至 " + DateUtils.setDate(mPresenter.endDay)
        pointDataDateTv.text = DateUtils.setDate(mPresenter.pointDate)
        setAlarmPointData(mPresenter.alarmPointInfo!!)

        Glide.with(this).load(mPresenter.imageUrl).apply(MyGlideUtils.getOptions()).into(imageIv)
        weekAlarmChartView.title = "报警测点数量"
        weekAlarmChartView.setShowPoint(true)
        weekAlarmChartView.setShowScale(true)
        weekAlarmChartView.setXValueList(mPresenter.dateList)
        weekAlarmChartView.setYValueList(mPresenter.pointNumberList)
        // The series name list is cleared first, so repeated loads do not pile up extra names.
        weekAlarmChartView.valueTypeList.clear()
        weekAlarmChartView.valueTypeList.add("报警点数量")
        weekAlarmChartView.invalidate()
    }

    override fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    /**
     * Ends both the refresh and the load-more state, whichever one is running.
     */
    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    /**
     * Fills in the day's counts. The continuity row is hidden only when both continuity fields are
     * empty; otherwise each empty field shows "无" in its own text view.
     */
    private fun setAlarmPointData(alarmPointInfo: AlarmPointInfo) {
        datePointInfoTv.text = "监测日期 " + alarmPointInfo.date
        alarmPointNumberTv.text = alarmPointInfo.alarmNumber
        expectAlarmPointNumberTv.text = alarmPointInfo.expectAlarmNumber
        if (TextUtils.isEmpty(alarmPointInfo.continueAlarmPoint) &&
            TextUtils.isEmpty(alarmPointInfo.continueAlarmMonitor)
        ) {
            continuityAlarmLy.visibility = View.GONE
        } else {
            continuityAlarmLy.visibility = View.VISIBLE
            if (TextUtils.isEmpty(alarmPointInfo.continueAlarmPoint)) {
                continuityAlarmPointTv.text = "无"
            } else {
                continuityAlarmPointTv.text = alarmPointInfo.continueAlarmPoint
            }

            if (TextUtils.isEmpty(alarmPointInfo.continueAlarmMonitor)) {
                continuityAlarmProjectTv.text = "无"
            } else {
                continuityAlarmProjectTv.text = alarmPointInfo.continueAlarmMonitor
            }
        }
    }

    /**
     * Edits the end of the week range. The chosen day becomes endDay, formatDate is called before
     * the range text is rebuilt from startDay and endDay, and autoRefresh then reloads everything.
     */
    private fun dateDialog() {
        val dialog = DateDialog(this)
        dialog.setDate(DateUtils.setDate(mPresenter.endDay))
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // The year, month and day strings are joined and parsed as one integer, the same
                // form used to set endDay. If the formatted choice compares greater than
                // DateUtils.stringDate, a toast appears and the dialog stays open with nothing
                // changed.
                val selectDate = Integer.parseInt(year + month + day)
                if (DateUtils.setDate(selectDate).compareTo(DateUtils.stringDate) > 0) {
                    MyToast.showToast(
                        this@PitHomeActivity,
                        "选择日期不能超过当天"
                    )
                } else {
                    mPresenter.endDay = selectDate
                    mPresenter.formatDate()

                    weekDateTv.text =
                        DateUtils.setDate(mPresenter.startDay) + " 至 " + DateUtils.setDate(mPresenter.endDay)
                    dialog!!.dismiss()
                    refreshLayout.autoRefresh()
                }
            }
        })
        dialog.show()
    }

    /**
     * Unlike dateDialog, only pointDate changes here. getPitDataWithDate is called directly,
     * without the refresh spinner and without touching the week range.
     */
    private fun pointDateDialog() {
        val dialog = DateDialog(this)
        dialog.setDate(DateUtils.setDate(mPresenter.pointDate))
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // Parsed and checked against DateUtils.stringDate the same way as in dateDialog,
                // so a rejected choice leaves pointDate unchanged.
                val selectDate = Integer.parseInt(year + month + day)
                if (DateUtils.setDate(selectDate).compareTo(DateUtils.stringDate) > 0) {
                    MyToast.showToast(
                        this@PitHomeActivity,
                        "选择日期不能超过当天"
                    )
                } else {
                    mPresenter.pointDate = selectDate
                    pointDataDateTv.text = DateUtils.setDate(mPresenter.pointDate)
                    dialog!!.dismiss()
                    mPresenter.getPitDataWithDate()
                }
            }
        })
        dialog.show()
    }

    /**
     * Left empty, so presenter notices show nothing on this screen.
     */
    override fun noticeShow(info: String) {
    }

    override fun noticeDismiss() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pit_home
    }

    /**
     * Pairs with attachView in loadPresenter, ending the presenter's link to this view as the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
