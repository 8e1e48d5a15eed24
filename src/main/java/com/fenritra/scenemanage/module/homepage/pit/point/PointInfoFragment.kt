/*
 * Shows the details of one monitoring point and a list of its break records, with all loading and
 * state held in a PointInfoPresenter. The host sets point, initData passes it to the presenter,
 * and the list adapter is bound to the presenter's own list. A pull-down refresh, also started
 * automatically at load, fires both requests after a one-second delay. The presenter answers
 * through initPointInfo, refreshAdapter, toast and setRefreshComplete.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.BreakRecordAdapter
import com.fenritra.scenemanage.base.fragment.BaseTabFragment
import com.fenritra.scenemanage.model.BreakRecord
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointInfo
import com.fenritra.scenemanage.view.MyListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.abslistview.MultiItemTypeAdapter
import java.io.Serializable

/**
 * description:信息界面
 */
class PointInfoFragment : BaseTabFragment(), PointInfoContract.IPointInfoView {

    /**
     * Attaching this fragment lets the presenter call back into these views; onDestroy undoes it.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    /**
     * Must be set before initData runs, since it is dereferenced there with !!, so a null point
     * throws at load.
     */
    var point: Point? = null
    private var mPresenter: PointInfoPresenter = PointInfoPresenter()
    private lateinit var pointInfoMoreTv: TextView
    private lateinit var pointStateTv: TextView
    private lateinit var pointTypeTv: TextView
    private lateinit var pointObjectTv: TextView
    private lateinit var monitorTypeTv: TextView
    private lateinit var monitorProjectNameTv: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var breakRecordLv: MyListView
    /**
     * Created in initData and not before, so refreshAdapter must not be reached earlier.
     */
    private lateinit var adapter: MultiItemTypeAdapter<BreakRecord>

    override fun initView(view: View): View {
        pointInfoMoreTv = view.findViewById(R.id.point_info_more_tv_point_info_f)
        pointStateTv = view.findViewById(R.id.point_state_tv_point_info_f)
        pointTypeTv = view.findViewById(R.id.point_type_tv_point_info_f)
        pointObjectTv = view.findViewById(R.id.point_object_tv_point_info_f)
        monitorTypeTv = view.findViewById(R.id.monitor_type_tv_point_info_f)
        monitorProjectNameTv = view.findViewById(R.id.monitor_project_name_tv_point_info_f)
        refreshLayout = view.findViewById(R.id.refresh_point_info_f)
        breakRecordLv = view.findViewById(R.id.break_record_lv_point_info_f)
        return view
    }

    override fun initListener() {
        // The fragment itself is the listener; this view's id is matched in otherViewClick.
        pointInfoMoreTv.setOnClickListener(this)
    }


    /**
     * The point goes to the presenter first because both requests read its PRJ_POINTS_UID and
     * JC_TYPE_UID.
     */
    override fun initData() {
        //1,传递数据
        mPresenter.initData(point!!)

        //2,适配
        adapter = MultiItemTypeAdapter(activity, mPresenter.getBreakRecordList())
        adapter.addItemViewDelegate(BreakRecordAdapter())
        breakRecordLv.adapter = adapter
        breakRecordLv.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ -> }

        //下拉刷新的时候
        refreshLayout.setOnRefreshListener {
            // Both requests start 1000 ms after the refresh begins; only the point-info request's
            // finish ends the refresh animation.
            refreshLayout.layout.postDelayed({
                mPresenter.getPointInfoRequest()
                mPresenter.getBreakRecordRequest()
            }, 1000)
        }


        // Only pull-down refresh is used on this screen.
        setLoadMoreEnable(false)

        // autoRefresh triggers the refresh listener above, so the first load takes the same
        // delayed path as a manual pull.
        setRefresh()
    }

    /**
     * 其他控件点击的时候
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.point_info_more_tv_point_info_f -> {
                // pointInfo stays null until a point-info response with state 1 arrives, so
                // tapping before then does nothing.
                val pointInfo = mPresenter.pointInfo ?: return
                val intent = Intent(activity, PointInfoActivity::class.java)
                intent.putExtra("pointInfo", pointInfo as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * 初始化测点信息
     */
    override fun initPointInfo(pointInfo: PointInfo) {
        // Each label is a fixed prefix followed by the field value exactly as received.
        pointStateTv.text = "状态：${pointInfo.state}"
        pointTypeTv.text = "测点类型：${pointInfo.pointType}"
        pointObjectTv.text = "测点对象：${pointInfo.pointObject}"
        monitorTypeTv.text = "监测类型：${pointInfo.monitorType}"
        monitorProjectNameTv.text = "监测项目名称：${pointInfo.monitorProjectName}"
    }

    /**
     * 更新适配器
     */
    override fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    /**
     * 设置刷新
     */
    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        // Ends both the refresh and load-more states, so it works whichever one is running.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /**
     * 上拉加载使能
     */
    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }


    override fun noticeDismiss() {

    }

    override fun noticeShow(info: String) {

    }

    /**
     * Detaching removes the presenter's reference to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        //销毁presenter
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_point_info
    }
}
