/*
 * Shows a list of monitoring points with a table header whose columns depend on the presenter's
 * monitorType, plus a slide-in panel of monitoring items for switching the list.
 * MonitorListPresenter owns every list and query setting (monitorItem, date, sort, sortNumber,
 * unit), and the activity shows them and collects user choices. Date picks, sort picks and item
 * picks all write to the presenter and then call setRefresh, so every reload goes through the
 * refresh listener set in initData. That listener waits one second, then asks for the item list if
 * no monitorItem is chosen yet, otherwise for the points. The presenter reports back through the
 * view methods, such as refreshAdapter, setTableHead and setRefreshComplete.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MonitorAdapter
import com.fenritra.scenemanage.adapter.MonitorItemAdapter
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointGlobal
import com.fenritra.scenemanage.module.common.WebViewActivity
import com.fenritra.scenemanage.module.homepage.pit.point.PointActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.SelectDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

import java.io.Serializable

/**
 * These views are lateinit, so initView must have run before initListener, initData or any click
 * callback touches them.
 */
class MonitorListActivity : BaseActivity(), MonitorListContract.IMonitorListView {

    override fun getLayoutId(): Int {
        return R.layout.activity_monitor_list
    }

    private lateinit var queryIv: ImageView
    private lateinit var dateTv: TextView
    private lateinit var sortIv: ImageView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var pointListLv: ListView
    private lateinit var monitorRl: RelativeLayout
    private lateinit var dataRv: RecyclerView
    private lateinit var backgroundView: View
    private lateinit var noticeTv: TextView

    /**
     * Created with the activity and attached in loadPresenter; onDestroy detaches it after
     * super.onDestroy.
     */
    private val mPresenter: MonitorListPresenter = MonitorListPresenter()

    /**
     * ListView adapter over the presenter's pointGlobalList. It is built only in initData, so
     * refreshAdapter relies on initData having run first.
     */
    private var adapter: MultiItemTypeAdapter<PointGlobal>? = null
    /**
     * Header/footer wrapper around the RecyclerView adapter over monitorItemList, which fills the
     * slide-in item panel (monitorRl).
     */
    private lateinit var mAdapter: RecyclerAdapterWithHF

    /**
     * The header row is inflated once and reused, so setTableHead must overwrite or hide every
     * column it changes on each call.
     */
    private lateinit var headerView: View
    private lateinit var pointTypeHeadTv: TextView
    private lateinit var browseIv: ImageView
    private lateinit var valueTv1: TextView
    private lateinit var valueTv2: TextView
    private lateinit var valueTv3: TextView
    private lateinit var valueTv4: TextView
    private lateinit var valueTv5: TextView
    private lateinit var linearLayout: LinearLayout


    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    /**
     * Toolbar icons come from ids shared with other layouts (right_iv, center_iv); the remaining
     * views belong to this screen's layout or to the inflated header.
     */
    override fun initView() {
        queryIv = findViewById(R.id.right_iv)
        sortIv = findViewById(R.id.center_iv)

        dateTv = findViewById(R.id.date_tv_monitor_a)
        refreshLayout = findViewById(R.id.refresh_monitor_list_a)
        pointListLv = findViewById(R.id.monitor_data_lv_monitor_a)
        monitorRl = findViewById(R.id.monitor_rl_monitor_a)
        dataRv = findViewById(R.id.data_rv_list_a)
        backgroundView = findViewById(R.id.background_view_monitor_a)
        noticeTv = findViewById(R.id.notice_tv_monitor_a)

        val inflater: LayoutInflater = LayoutInflater.from(this)
        // Inflated with a null parent because the ListView becomes its parent in addHeaderView.
        headerView = inflater.inflate(R.layout.layout_monitor_list, null)
        pointTypeHeadTv = headerView.findViewById(R.id.point_type_tv_monitor_a)
        browseIv = headerView.findViewById(R.id.browse_iv_monitor_a)
        valueTv1 = headerView.findViewById(R.id.number_tv_alarm_point_i)
        valueTv2 = headerView.findViewById(R.id.point_type_tv_alarm_point_i)
        valueTv3 = headerView.findViewById(R.id.alarm_type_tv_alarm_point_i)
        valueTv4 = headerView.findViewById(R.id.value_tv_alarm_point_i)
        valueTv5 = headerView.findViewById(R.id.day_number_tv_alarm_point_i)
        linearLayout = headerView.findViewById(R.id.monitor_ly_point_data_i)
    }

    /**
     * Registers the activity itself for all five views; otherViewClick has a branch for each of
     * their ids.
     */
    override fun initListener() {
        queryIv.setOnClickListener(this)
        dateTv.setOnClickListener(this)
        browseIv.setOnClickListener(this)
        sortIv.setOnClickListener(this)
        backgroundView.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("测点列表", true)
        // Runs before the adapters below are built, because both adapters read lists held by the
        // presenter.
        mPresenter.initData(intent)

        queryIv.setImageResource(R.mipmap.pit_more)
        queryIv.visibility = View.VISIBLE
        sortIv.setImageResource(R.mipmap.common_sort)
        sortIv.visibility = View.VISIBLE


        dateTv.text = ""

        // The adapter gets the presenter's list itself, not a snapshot, so refreshAdapter only
        // needs to notify it.
        adapter = MultiItemTypeAdapter<PointGlobal>(this, mPresenter.pointGlobalList)
        adapter!!.addItemViewDelegate(MonitorAdapter())
        pointListLv.adapter = adapter
        pointListLv.setOnItemClickListener { parent, view, position, id ->
            if (position == 0 || position == 1) {
                return@setOnItemClickListener
            }
            // The header shifts rows by one, so position p reads list index p - 1; for example, a
            // tap at position 3 opens entry 2.
            val pointGlobal = mPresenter.pointGlobalList[position - 1]
            val point = Point()
            // Each type code requires its matching payload to be non-null, because the !! below
            // throws otherwise. GX and CJ share the displacement payload. Any other code launches
            // PointActivity with the Point as constructed.
            when (pointGlobal.pointType) {
                "GX", "CJ" -> {
                    val pointDisplace = pointGlobal.pointDisplace!!
                    point.JC_TYPE_UID = pointDisplace.JC_TYPE_UID
                    point.PRJ_POINTS_UID = pointDisplace.PRJ_POINTS_UID
                    point.number = pointDisplace.number
                    point.pointType = "位移"
                }
                "ZL" -> {
                    val pointAxialForce = pointGlobal.pointAxialForce!!
                    point.JC_TYPE_UID = pointAxialForce.JC_TYPE_UID
                    point.PRJ_POINTS_UID = pointAxialForce.PRJ_POINTS_UID
                    point.number = pointAxialForce.number
                    point.pointType = "轴力"
                }
                "SW" -> {
                    val pointWaterLevel = pointGlobal.pointWaterLevel!!
                    point.JC_TYPE_UID = pointWaterLevel.JC_TYPE_UID
                    point.PRJ_POINTS_UID = pointWaterLevel.PRJ_POINTS_UID
                    point.number = pointWaterLevel.number
                    point.pointType = "水位"
                }
                "CX" -> {
                    val pointSurvey = pointGlobal.pointSurvey!!
                    point.JC_TYPE_UID = pointSurvey.JC_TYPE_UID
                    point.PRJ_POINTS_UID = pointSurvey.PRJ_POINTS_UID
                    point.number = pointSurvey.number
                    point.pointType = "测斜"
                }
            }
            val intent1 = Intent(this, PointActivity::class.java)
            // Point is sent as a Serializable extra under the key "point".
            intent1.putExtra("point", point as Serializable)
            startActivity(intent1)
        }
        pointListLv.addHeaderView(headerView)

        // setRefresh triggers this listener through autoRefresh, so date, sort and item changes
        // all reload through this path.
        refreshLayout.setOnRefreshListener {
            refreshLayout.layout.postDelayed(
                    {
                        // With no monitoring item chosen yet, the item list is fetched first
                        // instead of the points.
                        if (mPresenter.monitorItem == null) {
                            mPresenter.getPointItemRequest()
                        } else {
                            mPresenter.getPointRequest()
                        }
                    }
                    , 1000) // 延时1秒
        }
        // Load-more stays off, but setRefreshComplete still calls finishLoadMore.
        setLoadMoreEnable(false)

        // Shares its name with the ListView field, but this local is the RecyclerView adapter from
        // the same library's recyclerview package.
        val adapter = com.zhy.adapter.recyclerview.MultiItemTypeAdapter(this, mPresenter.monitorItemList)
        adapter.addItemViewDelegate(MonitorItemAdapter())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            // Picking an item resets the sort to index 0, which is "number_asc" in every array in
            // sortTypeShow. This keeps a sortNumber left from a longer list valid: index 8 from
            // the GX list would not exist in the 5-entry CX list.
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                mPresenter.sortNumber = 0
                mPresenter.sort = "number_asc"
                mPresenter.setMonitorItem(position)
                // The date is reset together with the sort, so the newly chosen item starts from
                // the presenter's defaults.
                mPresenter.date = "";
                setRefresh()
                hideSearchDialog()
            }
        })

        dataRv.layoutManager = LinearLayoutManager(this)
        dataRv.itemAnimator = DefaultItemAnimator()
        dataRv.adapter = mAdapter
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                // The panel opens only once items are loaded; otherwise this tap only starts the
                // item request.
                if (mPresenter.monitorItemList.size > 0) {
                    searchDialog()
                } else {
                    mPresenter.getPointItemRequest()
                }
            }
            R.id.date_tv_monitor_a -> {
                dateDialog()
            }
            R.id.browse_iv_monitor_a -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("title", "测点模型")
                // The model URL comes from the presenter; browseIv is shown only when
                // setModelPath(true) has been called.
                intent.putExtra("url", mPresenter.getModelUrl())
                startActivity(intent)
            }
            R.id.center_iv -> {
                sortTypeShow()
            }
            R.id.background_view_monitor_a -> {
                hideSearchDialog()
            }
        }
    }

    override fun setModelPath(isShow: Boolean) {
        if (isShow) {
            browseIv.visibility = View.VISIBLE
        } else {
            browseIv.visibility = View.GONE
        }
    }

    /**
     * Branches on mPresenter.monitorType, not on itemName, so an unknown type changes only the
     * title and leaves the previous columns in place.
     */
    override fun setTableHead(itemName: String) {
        pointTypeHeadTv.text = itemName
        when (mPresenter.monitorType) {
            "GX", "CJ" -> {
                linearLayout.visibility = View.VISIBLE
                valueTv1.text = "编号"
                valueTv2.text = "垂直位移(" + mPresenter.unit + ")"
                valueTv3.text = "备注"
                valueTv4.text = "水平位移(" + mPresenter.unit + ")"
                valueTv5.text = "备注"
                // Widths are 0 with weights, so the columns split the row by weight: 1,2,1,2,1
                // gives the two displacement columns 2/7 of the width each.
                var layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv1.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv2.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv3.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv4.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv5.layoutParams = layoutParams

                // Visibility is set explicitly because an earlier SW or CX call may have hidden
                // these views in the reused header.
                valueTv2.visibility = View.VISIBLE
                valueTv5.visibility = View.VISIBLE
            }
            "SW" -> {
                linearLayout.visibility = View.VISIBLE
                valueTv1.text = "编号"
                valueTv2.text = "埋设深度(m)"
                valueTv3.text = "水位标高(m)"
                valueTv4.text = "变化量(" + mPresenter.unit + ")"
                valueTv5.text = "备注"
                // valueTv2 is given weight 2 and then hidden below, so the visible weights are
                // 1,2,2,1 and the water-level and change columns each take 2/6.
                var layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv1.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv2.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv3.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv4.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv5.layoutParams = layoutParams

                valueTv2.visibility = View.GONE
                valueTv5.visibility = View.VISIBLE
            }
            "ZL" -> {
                // For ZL the whole column row is hidden and only the title is shown.
                linearLayout.visibility = View.GONE
            }
            "CX" -> {
                linearLayout.visibility = View.VISIBLE
                valueTv1.text = "编号"
                valueTv2.text = "本次累计最大值"
                valueTv3.text = "位移增量最大值"
                valueTv4.text = "备注"
                // CX uses four columns (1,2,2,1) and hides valueTv5. valueTv4 is given the remark
                // label here, and the remark column for other types is valueTv5.
                var layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv1.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv2.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2F)
                valueTv3.layoutParams = layoutParams
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                valueTv4.layoutParams = layoutParams

                valueTv2.visibility = View.VISIBLE
                valueTv5.visibility = View.GONE
            }
        }
    }

    /**
     * The animation starts before the panel becomes visible. backgroundView is shown with the
     * panel so that a tap outside the panel closes it.
     */
    override fun searchDialog() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_up)
        monitorRl.startAnimation(animation);
        monitorRl.visibility = View.VISIBLE
        backgroundView.visibility = View.VISIBLE
    }

    /**
     * Called from a background tap and after an item pick; it plays the animation and then hides
     * both the panel and the background at once.
     */
    override fun hideSearchDialog() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_down)
        monitorRl.startAnimation(animation);
        monitorRl.visibility = View.GONE
        backgroundView.visibility = View.GONE
    }

    /**
     * Notifies only the point ListView, not the item RecyclerView, and copies the presenter's
     * current date into dateTv.
     */
    override fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
        dateTv.text = mPresenter.date
    }

    /**
     * autoRefresh shows the refresh indicator and fires the listener set in initData, which does
     * the actual request.
     */
    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * The dialog opens at the presenter's current date; the callback accepts a new date only if it
     * is not later than today.
     */
    private fun dateDialog() {
        val dateDialog = DateDialog(this)
        dateDialog.setDate(mPresenter.date)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, alertDialog: AlertDialog?) {
                // Concatenates the parts and parses them as one integer. Numeric order matches
                // calendar order only if month and day arrive zero-padded, so that every value has
                // the same digit count.
                val str = year + month + day
                val date = Integer.parseInt(str)
                val selectDate = DateUtils.setDate(date)
                // Compared with the integer parsed from DateUtils.getDate(). A later date shows a
                // toast and leaves the dialog open.
                if (date > Integer.parseInt(DateUtils.getDate())) {
                    MyToast.showToast(this@MonitorListActivity, "选择日期不能超过当天")
                } else {
                    mPresenter.date = selectDate
                    dateTv.text = mPresenter.date
                    setRefresh()
                    // alertDialog must be non-null here; the dialog is dismissed only after an
                    // accepted date, once the refresh has started.
                    alertDialog!!.dismiss()
                }
            }
        })
        dateDialog.show()
    }

    /**
     * Builds two parallel arrays, visible labels and the sort keys sent to the presenter, which
     * must stay the same length and order. The lengths are 9 for GX/CJ and SW, 7 for ZL, 5 for CX
     * and 1 otherwise.
     */
    private fun sortTypeShow() {
        val sortNumber = mPresenter.sortNumber
        val strings: Array<String>
        var stringsValue: Array<String>
        when (mPresenter.monitorType) {
            "CJ", "GX" -> {
                strings = arrayOf("编号升序",
                        "本次垂直位移升序", "本次垂直位移降序", "累计垂直位移升序", "累计垂直位移降序",
                        "本次水平位移升序", "本次水平位移降序", "累计水平位移升序", "累计水平位移降序")
                stringsValue = arrayOf(
                        "number_asc", "vertical_asc", "vertical_desc", "verticalAccumulate_asc", "verticalAccumulate_desc",
                        "horizontal_asc", "horizontal_desc", "horizontalAccumulate_asc", "horizontalAccumulate_desc")
            }
            "SW" -> {
                strings = arrayOf("编号升序",
                        "本次标高升序", "本次标高降序", "上次标高升序", "上次标高降序",
                        "本次变化量升序", "本次变化量降序", "累计变化量升序", "累计变化量降序")
                stringsValue = arrayOf(
                        "number_asc", "singleHigh_asc", "singleHigh_desc", "lastHigh_asc", "lastHigh_desc",
                        "singleChange_asc", "singleChange_desc", "accumulateChange_asc", "accumulateChange_desc")
            }
            "ZL" -> {
                strings = arrayOf("编号升序",
                        "本次轴力升序", "本次轴力降序", "上次轴力升序", "上次轴力降序",
                        "变化量升序", "变化量降序")
                stringsValue = arrayOf(
                        "number_asc", "singleAxialForce_asc", "singleAxialForce_desc", "lastAxialForce_asc", "lastAxialForce_desc",
                        "changeValue_asc", "changeValue_desc")
            }
            "CX" -> {
                strings = arrayOf("编号升序",
                        "本次累计值升序", "本次累计值降序", "位移增量值升序", "位移增量值降序")
                stringsValue = arrayOf(
                        "number_asc", "accumulate_asc", "accumulate_desc", "displaceValue_asc", "displaceValue_desc")
            }
            else -> {
                // Any other monitorType offers only the number sort, which matches the reset value
                // used when an item is picked.
                strings = arrayOf("编号升序")
                stringsValue = arrayOf(
                        "number_asc")
            }
        }
        val selectDialog = SelectDialog(this)
        // sortNumber preselects the last choice; it indexes the current array, so it must stay
        // below that array's length.
        selectDialog.setStrings(strings, sortNumber)
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // The picked index selects the sort key, is stored as sortNumber so the next
                // dialog highlights it, and a reload starts.
                mPresenter.sort = stringsValue[position]
                mPresenter.sortNumber = position
                setRefresh();
            }
        })
        selectDialog.show()

    }
}
