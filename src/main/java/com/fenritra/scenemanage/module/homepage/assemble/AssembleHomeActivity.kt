/*
 * Runs the assembly home screen: a circle chart, a delay count and a list of component activity,
 * all filled from AssembleHomePresenter. initData binds the list adapter to the presenter's
 * dynamicList and then starts the request. The presenter answers through setDelayNumber,
 * setCountView and refreshAdapter, which redraw from the presenter's own fields. Clicks open the
 * QR scanner, or open ComponentListActivity with a state extra. A scan result is parsed from JSON
 * into a Component or a Transport, checked against the current project, and then sent on to the
 * matching screen.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ComponentDynamicAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.model.ComponentDynamic
import com.fenritra.scenemanage.model.Transport
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.MyListView
import com.garlerix.libview.chart.CircleChartView
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class AssembleHomeActivity : BaseActivity(), AssembleHomeContract.IAssembleHomeView {

    /**
     * Request code that links the scanner launch to its result in onActivityResult.
     */
    private val REQUEST_CODE_SCAN = 11

    /**
     * Holds the data the views read. It is attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = AssembleHomePresenter()

    private lateinit var captureIv: ImageView
    private lateinit var dynamicLv: MyListView
    private lateinit var delayNumberTv: TextView
    private lateinit var delayNumberRl: RelativeLayout
    private lateinit var componentSeeTv: TextView
    private lateinit var circleView: CircleChartView

    /**
     * Built in initData, so refreshAdapter relies on initData having run first.
     */
    private var adapter: MultiItemTypeAdapter<ComponentDynamic>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_assemble_home
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        captureIv = findViewById(R.id.right_iv)
        dynamicLv = findViewById(R.id.dynamic_lv)
        delayNumberTv = findViewById(R.id.delay_number_tv)
        delayNumberRl = findViewById(R.id.delay_number_rl)
        componentSeeTv = findViewById(R.id.component_see_tv)
        circleView = findViewById(R.id.circle_view)
    }

    override fun initListener() {
        // The activity itself is the click listener for all three views. The ids it handles are
        // listed in otherViewClick.
        captureIv.setOnClickListener(this)
        delayNumberRl.setOnClickListener(this)
        componentSeeTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("装配式管理", true)

        captureIv.setImageResource(R.mipmap.scene_scan)
        captureIv.visibility = View.VISIBLE

        // The adapter is given the presenter's dynamicList. After the presenter changes that list,
        // refreshAdapter tells the list view to redraw.
        this.adapter = MultiItemTypeAdapter(this@AssembleHomeActivity, mPresenter.dynamicList)
        adapter!!.addItemViewDelegate(ComponentDynamicAdapter())
        dynamicLv.adapter = adapter

        dynamicLv.setOnItemClickListener { _, _, _, _ ->
        }

        // The request starts only after the adapter is set, so refreshAdapter always finds an
        // adapter to notify.
        mPresenter.getAssembleHomeRequest()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                startActivityForResult(Intent(this@AssembleHomeActivity, CaptureActivity::class.java), REQUEST_CODE_SCAN)
            }
            R.id.delay_number_rl -> {
                val intent = Intent(this@AssembleHomeActivity, ComponentListActivity::class.java)
                // ComponentListActivity receives the state extra: this row sends "-1" and the see
                // link sends "0".
                intent.putExtra("state", "-1")
                startActivity(intent)
            }
            R.id.component_see_tv -> {
                val intent = Intent(this@AssembleHomeActivity, ComponentListActivity::class.java)
                intent.putExtra("state", "0")
                startActivity(intent)
            }
        }
    }

    override fun setDelayNumber() {
        delayNumberTv.text = mPresenter.delayNumber
    }

    /**
     * All three chart inputs come from presenter lists, and invalidate redraws the chart with
     * them.
     */
    override fun setCountView() {
        circleView.setValues(mPresenter.valueList)
        circleView.setValueTypes(mPresenter.valueTypeList)
        circleView.setColorTypes(mPresenter.colorTypeList)
        circleView.invalidate()
    }

    override fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            // The scanner's decoded text arrives in the "codedContent" extra.
            val codeContent = data.getStringExtra("codedContent")!!
            // The scanned JSON payload names its kind in the "type" field
            if (codeContent.contains("\"type\":\"ELEMENT\"")) {
                // The check is a plain substring match, so the JSON must contain "type":"ELEMENT"
                // with no space after the colon. For example, {"type": "ELEMENT"} fails both
                // checks and ends in the unrecognized toast.
                val component = Gson().fromJson(codeContent, Component::class.java)
                // A code from another project is rejected with a toast before any screen opens.
                if (component.projectId != UserConstants.projectId) {
                    toast("请选择当前项目二维码...")
                    return
                }

                val intent = Intent(this@AssembleHomeActivity, ComponentInfoActivity::class.java)
                // Both targets receive type "dataType" and the parsed object as an extra.
                intent.putExtra("type", "dataType")
                intent.putExtra("component", component)
                startActivity(intent)
            } else if (codeContent.contains("\"type\":\"TRANSPORT\"")) {
                val transport = Gson().fromJson(codeContent, Transport::class.java)
                if (transport.projectId != UserConstants.projectId) {
                    toast("请选择当前项目二维码...")
                    return
                }

                val intent = Intent(this@AssembleHomeActivity, TransportListActivity::class.java)
                intent.putExtra("type", "dataType")
                intent.putExtra("transport", transport)
                startActivity(intent)
            } else {
                // Any other payload only shows a toast and opens nothing.
                toast("无法识别该二维码...")
            }
        }
    }

}
