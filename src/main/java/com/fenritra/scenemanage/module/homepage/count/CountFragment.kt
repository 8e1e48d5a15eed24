/*
 * Shows a statistics screen: a list of counts, three trend line charts, two round charts and a
 * start/end date range. The radio groups and date pickers only change fields on CountPresenter and
 * ask it to reload. The presenter then calls back into the set…View, refreshAdapter and
 * setRefreshComplete methods to draw results. The date range, the x-axis date lists and the count
 * rows all live in the presenter, and this class reads them from there. The presenter is attached
 * in loadPresenter and detached in onDestroy, so callbacks are only expected in between.
 */
package com.fenritra.scenemanage.module.homepage.count

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.CountAdapter
import com.fenritra.scenemanage.base.fragment.BaseFragment
import com.fenritra.scenemanage.view.MyListView
import com.fenritra.scenemanage.view.RoundChartView
import com.garlerix.libview.chart.LineChartView
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

import java.util.LinkedList

import org.xclcharts.chart.PieData

class CountFragment : BaseFragment(), CountContract.CountView {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var totalChartView: LineChartView
    private lateinit var publishChartView: LineChartView
    private lateinit var stateChartView: LineChartView
    private lateinit var countLv: MyListView
    private lateinit var typeRoundChartView: RoundChartView
    private lateinit var stateRoundChartView: RoundChartView

    /**
     * Both date views are lateinit, like the other views, so initView must have run before
     * initListener or initData touch them.
     */
    lateinit var startDateTv: TextView
    lateinit var endDateTv: TextView
    private lateinit var totalRg: RadioGroup
    private lateinit var publishRg: RadioGroup
    private lateinit var stateConditionRg: RadioGroup
    private lateinit var typeRg: RadioGroup
    private lateinit var stateRg: RadioGroup

    /**
     * Created together with the fragment, so it exists before loadPresenter attaches this view to
     * it.
     */
    val mPresenter = CountPresenter()
    /**
     * Wraps the presenter's own mCounts list, so new rows appear only if that same list object is
     * changed and refreshAdapter is then called.
     */
    private lateinit var adapter: MultiItemTypeAdapter<List<String>>

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the delayed refresh runs there.
     */
    private val handler = Handler()


    companion object {
        // Stores the argument in the fragment's arguments under the key "param1".
        fun newInstance(param1: String): CountFragment {
            val fragment = CountFragment()
            val bundle = Bundle()
            bundle.putString("param1", param1)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_count
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        refreshLayout = view.findViewById(R.id.refresh_count_f)
        startDateTv = view.findViewById(R.id.date_start_tv_count_f)
        endDateTv = view.findViewById(R.id.date_end_tv_count_f)

        totalChartView = view.findViewById(R.id.total_condition_lc_count_f)
        publishChartView = view.findViewById(R.id.publish_condition_lc_count_f)
        stateChartView = view.findViewById(R.id.state_condition_lc_count_f)
        countLv = view.findViewById(R.id.count_data_lv_count_f)
        typeRoundChartView = view.findViewById(R.id.type_rcv_count_f)
        stateRoundChartView = view.findViewById(R.id.state_rcv_count_f)
        totalRg = view.findViewById(R.id.total_rg_count_f)
        publishRg = view.findViewById(R.id.publish_rg_count_f)
        stateConditionRg = view.findViewById(R.id.state_condition_rg_count_f)
        typeRg = view.findViewById(R.id.type_rg_count_f)
        stateRg = view.findViewById(R.id.state_rg_count_f)

        return view
    }

    override fun initListener() {

        startDateTv.setOnClickListener(this)
        endDateTv.setOnClickListener(this)
        // Each checked button sets the grouping the presenter sends with its next request, and the
        // trend is then reloaded at once. An unmatched id keeps the previous grouping but still
        // triggers a reload.
        totalRg.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.total_month_rg_count_f -> mPresenter.countTrendType = "MONTH"

                R.id.total_week_rg_count_f -> mPresenter.countTrendType = "WEEK"

                R.id.total_day_rg_count_f -> mPresenter.countTrendType = "DAY"
            }
            mPresenter.getCountTrendRequest()
        }

        publishRg.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.publish_month_rg_count_f -> mPresenter.publishTrendType = "MONTH"
                R.id.publish_day_rg_count_f -> mPresenter.publishTrendType = "DAY"
                R.id.publish_week_rg_count_f -> mPresenter.publishTrendType = "WEEK"
                R.id.publish_season_rg_count_f -> mPresenter.publishTrendType = "QUARTER"

            }
            mPresenter.getPublishTrendRequest()
        }

        stateConditionRg.setOnCheckedChangeListener { _, id ->
            when (id) {
            //状态按月走势
                R.id.state_condition_month_rg_count_f -> mPresenter.stateTrendType = "MONTH"

            //状态按周走势
                R.id.state_condition_week_rg_count_f -> mPresenter.stateTrendType = "WEEK"

            //状态按天走势
                R.id.state_condition_day_rg_count_f -> mPresenter.stateTrendType = "DAY"

            }
            mPresenter.getStateTrendRequest()
        }

        // These two groups only pass a filter key to the presenter, which rebuilds its pie data
        // locally. No network request is made here.
        typeRg.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.type_all_rg_count_f -> mPresenter.setStatePieData("all")
                R.id.type_safe_rg_count_f -> mPresenter.setStatePieData("safe")
                R.id.type_quality_rg_count_f -> mPresenter.setStatePieData("quality")
                R.id.type_civilization_rg_count_f -> mPresenter.setStatePieData("civilization")
            }
        }

        stateRg.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.state_all_rg_count_f -> mPresenter.setTypePieData("all")
                R.id.state_new_rg_count_f -> mPresenter.setTypePieData("new")
                R.id.state_process_rg_count_f -> mPresenter.setTypePieData("process")
                R.id.state_close_rg_count_f -> mPresenter.setTypePieData("close")
            }
        }
    }

    override fun initData() {
        startDateTv.text = mPresenter.startDate
        endDateTv.text = mPresenter.endDate

        // activity!! throws if the fragment is not attached, so this must run while it is
        // attached.
        mPresenter.initData(activity!!.intent)


        // CountAdapter is the only item delegate, so every row of mCounts is drawn by it.
        adapter = MultiItemTypeAdapter(activity, mPresenter.mCounts)
        adapter.addItemViewDelegate(CountAdapter())
        countLv.adapter = adapter
        // A pull waits 1000 ms before reissuing all four requests. The spinner stays on until the
        // presenter calls setRefreshComplete.
        refreshLayout.setOnRefreshListener {
            handler.postDelayed({
                mPresenter.getCountRequest()
                mPresenter.getCountTrendRequest()
                mPresenter.getPublishTrendRequest()
                mPresenter.getStateTrendRequest()
            }, 1000)

        }
        // Shows the spinner for the first load, which issues the same four requests without the
        // delay.
        refreshLayout.isRefreshing = true
        mPresenter.getCountRequest()
        mPresenter.getCountTrendRequest()
        mPresenter.getPublishTrendRequest()
        mPresenter.getStateTrendRequest()
    }

    /**
     * Clicks on the two date views land here because initListener set this fragment as their
     * listener. Each opens the picker preset to the presenter's current value for that end of the
     * range.
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.date_start_tv_count_f -> {
                dateDialog("start", mPresenter.startDate)
            }
            R.id.date_end_tv_count_f -> {
                dateDialog("end", mPresenter.endDate)
            }
        }
    }

    /**
     * Redraws the list from mCounts, which the adapter shares with the presenter.
     */
    override fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun setRefreshComplete() {
        refreshLayout.isRefreshing = false
    }

    /**
     * Labels and colours are cleared first so repeated calls don't stack duplicates. They are then
     * added in matching order, so index i of valueTypeList and colorTypeList describes the same
     * series, four in all here.
     */
    override fun setCountTrendView(mCountTrendList: List<List<Float>>) {
        totalChartView.xValueList = mPresenter.mCountDateList
        totalChartView.yValues = mCountTrendList
        totalChartView.valueTypeList.clear()
        totalChartView.colorTypeList.clear()
        totalChartView.valueTypeList.add("进度")
        totalChartView.valueTypeList.add("质量")
        totalChartView.valueTypeList.add("安全")
        totalChartView.valueTypeList.add("文明")
        totalChartView.colorTypeList.add(Color.rgb(5, 74, 121))
        totalChartView.colorTypeList.add(Color.rgb(245, 102, 102))
        totalChartView.colorTypeList.add(Color.rgb(250, 193, 82))
        totalChartView.colorTypeList.add(Color.rgb(126, 165, 233))
        totalChartView.invalidate()
    }

    /**
     * Five labelled series, with an extra gray "all" entry first. The other four reuse the total
     * chart's colours in the same order.
     */
    override fun setPublishTrendView(mPublishTrendList: List<List<Float>>) {
        publishChartView.xValueList = mPresenter.mPublishDateList
        publishChartView.yValues = mPublishTrendList
        publishChartView.valueTypeList.clear()
        publishChartView.colorTypeList.clear()
        publishChartView.valueTypeList.add("全部")
        publishChartView.valueTypeList.add("进度")
        publishChartView.valueTypeList.add("质量")
        publishChartView.valueTypeList.add("安全")
        publishChartView.valueTypeList.add("文明")
        publishChartView.colorTypeList.add(Color.rgb(93, 104, 136))
        publishChartView.colorTypeList.add(Color.rgb(5, 74, 121))
        publishChartView.colorTypeList.add(Color.rgb(245, 102, 102))
        publishChartView.colorTypeList.add(Color.rgb(250, 193, 82))
        publishChartView.colorTypeList.add(Color.rgb(126, 165, 233))
        publishChartView.invalidate()
    }

    /**
     * Four labelled series, with the gray "all" entry first, and each label paired by position
     * with its colour.
     */
    override fun setStateTrendView(mStateTrendList: List<List<Float>>) {
        stateChartView.xValueList = mPresenter.mStateDateList
        stateChartView.yValues = mStateTrendList
        stateChartView.valueTypeList.clear()
        stateChartView.colorTypeList.clear()
        stateChartView.valueTypeList.add("全部")
        stateChartView.valueTypeList.add("新工况")
        stateChartView.valueTypeList.add("处理中")
        stateChartView.valueTypeList.add("已关闭")
        stateChartView.colorTypeList.add(Color.rgb(93, 104, 136))
        stateChartView.colorTypeList.add(Color.rgb(245, 102, 102))
        stateChartView.colorTypeList.add(Color.rgb(250, 193, 82))
        stateChartView.colorTypeList.add(Color.rgb(126, 165, 233))

        stateChartView.invalidate()
    }

    /**
     * initView receives the whole new list, and invalidate then forces the chart to redraw with
     * it.
     */
    override fun setTypeChartView(typePieData: LinkedList<PieData>) {
        typeRoundChartView.initView(typePieData)
        typeRoundChartView.invalidate()
    }

    override fun setStateChartView(statePieData: LinkedList<PieData>) {
        stateRoundChartView.initView(statePieData)
        stateRoundChartView.invalidate()
    }

    /**
     * Date checks use plain String comparison, which follows calendar order only when every date
     * has the same zero-padded layout, since month "03" sorts before "10" but "3" would not.
     */
    private fun dateDialog(type: String, date: String) {
        val dialog = DateDialog(activity!!)
        dialog.setDate(date)
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                val s = "$year-$month-$day"
                if (type == "start") {

                    // A start equal to the end date is accepted. A rejected pick returns before
                    // anything changes and leaves the dialog open for another choice.
                    if (s > mPresenter.endDate) {
                        MyToast.showToast(activity!!, "开始日期不能超过结束日期")
                        return
                    }

                    // The start may not be earlier than the bound DateUtils.getDateBeforeYear
                    // derives from the current end date.
                    if (s < DateUtils.getDateBeforeYear(mPresenter.endDate)){
                        MyToast.showToast(activity!!, "日期间隔不能超过一年")
                        return
                    }

                    // Both checks passed, so the new start is stored, shown, and the three trend
                    // charts are reloaded with the new range.
                    mPresenter.startDate = s
                    startDateTv.text = mPresenter.startDate
                    //刷新数据
                    mPresenter.getCountTrendRequest()
                    mPresenter.getPublishTrendRequest()
                    mPresenter.getStateTrendRequest()
                    // The dialog is dismissed only on success, and the !! assumes the dialog
                    // passes itself in here.
                    dialog!!.dismiss()

                } else if (type == "end") {

                    // Mirrors the start-date checks from the other side, showing messages with the
                    // base class's toast instead of MyToast.
                    if (s < mPresenter.startDate) {
                        toast("结束日期不能早于开始日期")
                        return
                    }
                    // The end may not pass the bound DateUtils.getDateAfterYear gives for the
                    // current start.
                    if (s > DateUtils.getDateAfterYear(mPresenter.startDate)) {
                        toast("日期间隔不能超过一年")
                        return
                    }


                    // The new end is stored and shown only after both checks pass, and the three
                    // trend requests then use the updated range.
                    mPresenter.endDate = s
                    endDateTv.text = mPresenter.endDate
                    //刷新数据
                    mPresenter.getCountTrendRequest()
                    mPresenter.getPublishTrendRequest()
                    mPresenter.getStateTrendRequest()
                    dialog!!.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * Detaching after super.onDestroy keeps the presenter from calling back into views of a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
