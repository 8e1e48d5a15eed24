/*
 * Builds the home screen: a header grid of module shortcuts, a scrolling notice banner, a reminder
 * bar, a paged list of recent items, an add menu driven by permissions, and a QR scan entry.
 * HomePresenter owns the backing lists (moduleList, sceneContentList, noticeList, addMenuList),
 * the paging state and the scene info. This fragment binds adapters directly to those lists and
 * redraws when the presenter calls back through the IHomeView methods. AuthorityPresenter loads
 * permissions, and its cache is copied into addMenuList before the add menu can open. Views must
 * be looked up in initView before initData binds adapters and listeners to them.
 */
package com.fenritra.scenemanage.module.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.SceneContentItem
import com.fenritra.scenemanage.adapter.SceneProgressItem
import com.fenritra.scenemanage.base.fragment.BaseFragment
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.CheckLocation
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.model.SceneInfo
import com.fenritra.scenemanage.model.Transport
import com.fenritra.scenemanage.module.common.authority.AuthorityContract
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.document.FilesActivity
import com.fenritra.scenemanage.module.homepage.acceptance.AcceptanceDetailsActivity
import com.fenritra.scenemanage.module.homepage.acceptance.AddAcceptanceActivity
import com.fenritra.scenemanage.module.homepage.assemble.AssembleHomeActivity
import com.fenritra.scenemanage.module.homepage.assemble.ComponentInfoActivity
import com.fenritra.scenemanage.module.homepage.assemble.TransportListActivity
import com.fenritra.scenemanage.module.homepage.browse.BrowseActivity
import com.fenritra.scenemanage.module.homepage.change.AddChangeActivity
import com.fenritra.scenemanage.module.homepage.change.ChangeDetailsActivity
import com.fenritra.scenemanage.module.homepage.check.AddSceneCheckActivity
import com.fenritra.scenemanage.module.homepage.check.SceneCheckDetailsActivity
import com.fenritra.scenemanage.module.homepage.condition.AddConditionActivity
import com.fenritra.scenemanage.module.homepage.condition.ConditionDetailsActivity
import com.fenritra.scenemanage.module.homepage.costControl.CostControlActivity
import com.fenritra.scenemanage.module.homepage.count.CountActivity
import com.fenritra.scenemanage.module.homepage.doubleFirst.DoubleMenuActivity
import com.fenritra.scenemanage.module.homepage.log.AddLogActivity
import com.fenritra.scenemanage.module.homepage.log.LogDetailsActivity
import com.fenritra.scenemanage.module.homepage.material.AddMaterialActivity
import com.fenritra.scenemanage.module.homepage.material.MaterialDetailsActivity
import com.fenritra.scenemanage.module.homepage.monitor.CameraListActivity
import com.fenritra.scenemanage.module.homepage.panorama.PanoramaActivity
import com.fenritra.scenemanage.module.homepage.person.PersonActivity
import com.fenritra.scenemanage.module.homepage.pit.PitHomeActivity
import com.fenritra.scenemanage.module.homepage.progress.AddProgressActivity
import com.fenritra.scenemanage.module.homepage.progress.ProgressDetailActivity
import com.fenritra.scenemanage.module.homepage.reform.ReformListActivity
import com.fenritra.scenemanage.module.homepage.topic.AddTopicActivity
import com.fenritra.scenemanage.module.homepage.topic.TopicDetailsActivity
import com.fenritra.scenemanage.module.login.SelectProjectActivity
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.MyGridView
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.superluo.textbannerlibrary.TextBannerView
import com.garlerix.libutils.common.NetUtils
import com.garlerix.libutils.common.SPUtils
import com.yzq.zxinglibrary.android.CaptureActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

/**
 * 首页
 */
class HomeFragment : BaseFragment(), HomeContract.IHomeView, AuthorityContract.IAuthorityView {

    /**
     * Both presenters are created with the fragment, attached in loadPresenter and detached in
     * onDestroy, so presenter callbacks are only expected between those two points.
     */
    private val mPresenter = HomePresenter()
    private val authorityPresenter = AuthorityPresenter()

    /**
     * Nullable because it is only built in initData; refreshModuleData dereferences it with !!, so
     * the presenter must not ask for a module refresh before initData has run.
     */
    private var simpleAdapter: SimpleAdapter? = null

    private lateinit var projectTv: TextView
    private lateinit var addIv: ImageView
    private lateinit var captureIv: ImageView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView
    private lateinit var noticeTv: TextView
    private lateinit var remindLy: RelativeLayout
    private lateinit var remindTv: TextView
    private lateinit var closeRemindTv: ImageView

    /**
     * Wraps the multi-type content adapter so the grid header can sit above the list items;
     * presenter updates reach the screen through notifyDataSetChangedHF in refreshAdapter.
     */
    private lateinit var mAdapter: RecyclerAdapterWithHF

    /**
     * The header is inflated separately from the fragment layout, so its grid, notice row and
     * banner are found on headerView rather than on the root view.
     */
    private lateinit var headerView: View
    private lateinit var moduleGv: MyGridView
    private lateinit var noticeRl: RelativeLayout
    private lateinit var closeNoticeTv:ImageView
    private lateinit var noticeContent:TextBannerView

    /**
     * Request code for the scanner launch; onActivityResult ignores any result that does not carry
     * this code.
     */
    private val REQUEST_CODE_SCAN = 11

    override fun loadPresenter() {
        mPresenter.attachView(this)
        authorityPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * Only looks views up; adapters, listeners and the header attachment happen later in initData,
     * which relies on every lateinit field set here.
     */
    override fun initView(view: View): View {
        projectTv = view.findViewById(R.id.project_tv_scene_f)
        addIv = view.findViewById(R.id.add_iv_scene_f)
        captureIv = view.findViewById(R.id.capture_iv_scene_f)
        refreshLayout = view.findViewById(R.id.refresh_list_a)
        dataRv = view.findViewById(R.id.data_rv_list_a)
        noticeTv = view.findViewById(R.id.notice_tv_list_a)
        remindLy = view.findViewById(R.id.remind_rl_scene_f)
        remindTv = view.findViewById(R.id.remind_tv_scene_f)
        closeRemindTv = view.findViewById(R.id.remind_close_iv_scene_f)

        // Inflated with no parent, so the header takes no layout params from a parent here;
        // mAdapter.addHeader in initData is what puts it into the list.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_scene_header, null)
        moduleGv = headerView.findViewById(R.id.module_gv_scene_f)
        noticeRl = headerView.findViewById(R.id.notice_rl_scene_f)
        closeNoticeTv = headerView.findViewById(R.id.notice_close_iv_scene_f)
        noticeContent = headerView.findViewById(R.id.notice_content_tv_scene_f)

        return view
    }

    /**
     * Each view registered here with the fragment as listener is later told apart by id in
     * otherViewClick.
     */
    override fun initListener() {
        projectTv.setOnClickListener(this)
        addIv.setOnClickListener(this)
        captureIv.setOnClickListener(this)
        closeRemindTv.setOnClickListener(this)
        closeNoticeTv.setOnClickListener(this)
    }

    /**
     * Wires all adapters and click routing, loads the presenter from the host activity's intent,
     * and may start the first refresh.
     */
    override fun initData() {
        setProjectName()

        // SimpleAdapter maps each element of moduleList by key: the "ItemImage" value goes to the
        // icon view and the "ItemText" value to the label view, so every map in moduleList needs
        // both keys.
        simpleAdapter = SimpleAdapter(
                activity,
                mPresenter.moduleList,
                R.layout.item_scene_module,
                arrayOf("ItemImage", "ItemText"),
                intArrayOf(R.id.image_scene_module_i, R.id.text_scene_module_i)
        )
        moduleGv.adapter = simpleAdapter

        // Routes a grid tap by the label text stored under "ItemText", not by position, so
        // reordering moduleList does not change where a label leads. Most list modules open
        // ModuleListActivity with a module key, an optional moduleType and type "all"; the rest
        // open their own screens. A label that matches no branch does nothing.
        moduleGv.setOnItemClickListener { _, _, position, _ ->
            when ((mPresenter.moduleList[position] as Map<*, *>)["ItemText"]) {
                "图文现场" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "progress")
                    intent.putExtra("moduleType", "JD")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "现场工况" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "condition")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "变更管理" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "change")
                    intent.putExtra("moduleType", "BG")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "签证管理" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "changeVisa")
                    intent.putExtra("moduleType", "QZ")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "现场检查" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "SceneCheck")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "施工日志" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "logSg")
                    intent.putExtra("moduleType", "SG")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "监理日志" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "logJl")
                    intent.putExtra("moduleType", "JL")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "建设方日报" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "logYz")
                    intent.putExtra("moduleType", "YZ")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "设备材料" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "material")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "问题讨论" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "topic")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "工程验收" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "acceptance")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "整改单" ->{
                    val intent = Intent(activity, ReformListActivity::class.java)
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "装配式管理" -> {
                    val intent = Intent(activity, AssembleHomeActivity::class.java)
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "工程监测" -> {
                    val intent = Intent(activity, PitHomeActivity::class.java)
                    startActivity(intent)
                }
                "视频监控" -> {
                    val intent = Intent(activity, CameraListActivity::class.java)
                    startActivity(intent)
                }
                "项目文档" -> {
                    // The document browser starts at the top level, so parentId, higher and dataId
                    // are all passed as empty strings.
                    val intent = Intent(activity, FilesActivity::class.java)
                    intent.putExtra("parentId", "")
                    intent.putExtra("higher", "")
                    intent.putExtra("dataId", "")
                    startActivity(intent)
                }
                "项目人员" -> {
                    val intent = Intent(activity, PersonActivity::class.java)
                    startActivity(intent)
                }
                "模型浏览" ->{
                    val intent = Intent(activity, BrowseActivity::class.java)
                    startActivity(intent)
                }
                "BIM全景" ->{
                    val intent = Intent(activity, PanoramaActivity::class.java)
                    startActivity(intent)
                }
                "投资控制" ->{
                    val intent = Intent(activity, CostControlActivity::class.java)
                    startActivity(intent)
                }
                "项目统计" ->{
                    val intent = Intent(activity,CountActivity::class.java)
                    startActivity(intent)
                }
                "创双优管理" ->{
                    val intent = Intent(activity,DoubleMenuActivity::class.java)
                    startActivity(intent)
                }
                "全部模块" -> {
                    val intent = Intent(activity, SceneModuleActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        moduleGv.verticalSpacing = 2

        // One adapter over sceneContentList with two item delegates; the delegates themselves
        // decide which row type each item uses.
        val adapter = MultiItemTypeAdapter(activity, mPresenter.sceneContentList)
        adapter.addItemViewDelegate(SceneContentItem())
        adapter.addItemViewDelegate(SceneProgressItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        // The tapped position is saved on the presenter and used to index sceneContentList; the
        // module field of that item picks the detail screen.
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                mPresenter.position = position
                var intent: Intent? = null
                // Several module names share one screen: the three change-related names all open
                // ChangeDetailsActivity and pass the item's type as moduleType, so that screen
                // reads the type to tell them apart.
                when (mPresenter.sceneContentList[position].module) {
                    "工程验收" -> {
                        intent = Intent(activity, AcceptanceDetailsActivity::class.java)
                    }
                    "问题讨论" -> {
                        intent = Intent(activity, TopicDetailsActivity::class.java)
                    }
                    "现场检查" -> {
                        intent = Intent(activity, SceneCheckDetailsActivity::class.java)
                    }
                    "项目日志" -> {
                        intent = Intent(activity, LogDetailsActivity::class.java)
                        intent.putExtra("moduleType", mPresenter.sceneContentList[position].type)
                    }
                    "设备材料" -> {
                        intent = Intent(activity, MaterialDetailsActivity::class.java)
                    }
                    "现场工况" -> {
                        // One module name covers two screens: type "JD" opens the progress detail,
                        // any other type opens the condition detail. For example, type "JD" gives
                        // ProgressDetailActivity and type "" gives ConditionDetailsActivity.
                        intent = if (mPresenter.sceneContentList[position].type == "JD") {
                            Intent(activity, ProgressDetailActivity::class.java)
                        } else {
                            Intent(activity, ConditionDetailsActivity::class.java)
                        }
                    }
                    "变更管理" -> {
                        intent = Intent(activity, ChangeDetailsActivity::class.java)
                        intent.putExtra("moduleType", mPresenter.sceneContentList[position].type)
                    }
                    "签证管理" -> {
                        intent = Intent(activity, ChangeDetailsActivity::class.java)
                        intent.putExtra("moduleType", mPresenter.sceneContentList[position].type)
                    }
                    "变更签证" -> {
                        intent = Intent(activity, ChangeDetailsActivity::class.java)
                        intent.putExtra("moduleType", mPresenter.sceneContentList[position].type)
                    }
                }
                // An item whose module matched no branch leaves intent null and the tap is
                // ignored. Every matched screen gets the same lookup extras: type "getByIdType",
                // the item id, and the current project and user ids from UserConstants.
                if (intent != null) {
                    intent.putExtra("type", "getByIdType")
                    intent.putExtra("id", mPresenter.sceneContentList[position].id)
                    intent.putExtra("projectId", UserConstants.projectId)
                    intent.putExtra("userId", UserConstants.userId)
                    startActivity(intent)
                }
            }
        })
        // The header has to be added before the adapter is set on the RecyclerView so the first
        // layout already includes the module grid and notice row.
        mAdapter.addHeader(headerView)
        dataRv.layoutManager = LinearLayoutManager(activity)
        dataRv.itemAnimator = DefaultItemAnimator()
        dataRv.adapter = mAdapter

        // Refresh and load-more both wait 1000 ms after the gesture before asking the presenter,
        // by posting onto the refresh layout's view. The spinners keep running until the presenter
        // calls setRefreshComplete.
        refreshLayout.setEnableAutoLoadMore(true)
        //刷新
        refreshLayout.setOnRefreshListener { _ ->
            refreshLayout.layout.postDelayed({ dataRefresh() }, 1000)
        }
        //加载更多
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed({ dataLoadMore() }, 1000)
        }

        // Throws if the fragment is no longer attached, because the host activity's intent is read
        // with !!. The presenter reads its starting state from that intent.
        val intent: Intent = activity!!.intent
        mPresenter.initData(intent)

        // The first-time flag is cleared before refreshing, so the same check in onResume will not
        // refresh a second time for this flag.
        if (UserConstants.isPersonInfoFirst) {
            UserConstants.isPersonInfoFirst = false
            setRefresh()
        }

        // The banner returns the index of the tapped notice, which is used against
        // sceneInfo.noticeList; both sceneInfo and its list are dereferenced with !!. The notice's
        // module string picks the list screen, and the code strings here are the same values the
        // add menu matches as integers in addTypeShow. An unmatched code does nothing.
        noticeContent.setItemOnClickListener { _, p1 ->
            when (mPresenter.sceneInfo!!.noticeList!![p1].module){
                "1201" ->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "topic")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "1203" ->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "change")
                    intent.putExtra("moduleType", "BG")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "1204" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "changeVisa")
                    intent.putExtra("moduleType", "QZ")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "1207"->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "material")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "1209" ->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "acceptance")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "1211" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "SceneCheck")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "120201" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "progress")
                    intent.putExtra("moduleType", "JD")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "120202" ->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "condition")
                    intent.putExtra("moduleType", "")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "120601" -> {
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "logSg")
                    intent.putExtra("moduleType", "SG")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "120602" ->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "logJl")
                    intent.putExtra("moduleType", "JL")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "120603"->{
                    val intent = Intent(activity, ModuleListActivity::class.java)
                    intent.putExtra("module", "logYz")
                    intent.putExtra("moduleType", "YZ")
                    intent.putExtra("type", "all")
                    startActivity(intent)
                }
                "14"->{
                    val intent = Intent(activity, PitHomeActivity::class.java)
                    startActivity(intent)
                }
                
                "20"->{
                    val intent = Intent(activity, FilesActivity::class.java)
                    intent.putExtra("parentId", "")
                    intent.putExtra("higher", "")
                    intent.putExtra("dataId", "")
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * Handles the clicks registered in initListener, matched by view id.
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.project_tv_scene_f -> {
                val intent = Intent(activity, SelectProjectActivity::class.java)
                intent.putExtra("type", "all")
                startActivity(intent)
            }
            R.id.add_iv_scene_f -> {
                addTypeShow()
            }
            // The scanner result comes back through onActivityResult under REQUEST_CODE_SCAN.
            R.id.capture_iv_scene_f -> {
                val intent = Intent(activity, CaptureActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SCAN)
            }
            // The bar is hidden on screen first, then the presenter is told, so the presenter can
            // keep it closed when later data arrives.
            R.id.remind_close_iv_scene_f -> {
                remindLy.visibility = View.GONE
                mPresenter.closeRemind()
            }
            R.id.notice_close_iv_scene_f ->{
                noticeRl.visibility = View.GONE
                mPresenter.closeNotice()
            }
        }
    }

    override fun refreshModuleData() {
        simpleAdapter!!.notifyDataSetChanged()
    }

    override fun againLogin() {

    }

    /**
     * Called by the presenter once scene info arrives. The banner is only filled and shown when
     * the notice list is non-empty; it is fed from the presenter's noticeList, not from sceneInfo
     * itself. The reminder bar shows only for non-empty remind text, so an empty string hides it.
     */
    override fun initInfoData(sceneInfo: SceneInfo) {
        if (sceneInfo.noticeList!!.size > 0) {
            //有通知时显示轮播
            noticeContent.setDatas(mPresenter.noticeList as ArrayList<Any>)
            noticeRl.visibility=View.VISIBLE
        }else{
            noticeRl.visibility=View.GONE
        }
        if (sceneInfo.remind.isEmpty()) {
            remindLy.visibility = View.GONE
        } else {
            remindTv.text = sceneInfo.remind
            remindLy.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the project short name from SharedPreferences under "projectSimpleName"; if nothing is
     * stored the label shows an empty string.
     */
    override fun setProjectName() {
        projectTv.text = SPUtils.get(activity!!, "projectSimpleName", "") as String
    }

    override fun refreshAdapter() {
        mAdapter.notifyDataSetChangedHF()
    }

    /**
     * autoRefresh plays the pull animation and fires the refresh listener set in initData, so the
     * real request still runs through dataRefresh after the one-second delay.
     */
    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    /**
     * Both spinners are stopped together, so the presenter can call this after either a refresh or
     * a load-more without tracking which one is active.
     */
    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /**
     * The presenter switches load-more off here, for example once there are no more pages.
     */
    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    override fun loginIM(userName: String, userSig: String) {

    }

    /**
     * 首页界面刷新
     */
    private fun dataRefresh() {
        // A refresh always goes back to the first page. If user info has not been loaded yet
        // (UserConstants.personInfo is false), that is fetched first and scene info is not
        // requested.
        mPresenter.resetPageNum()
        if (UserConstants.personInfo) {
            mPresenter.getSceneInfoRequest()
        } else {
            mPresenter.getUserInfoRequest()
        }
    }

    /**
     * Load-more only moves to the next page once user info is loaded. Otherwise it resets paging
     * and fetches user info, so a load-more gesture without user info acts like a refresh.
     */
    private fun dataLoadMore() {
        if (UserConstants.personInfo) {
            mPresenter.addPageNum()
            mPresenter.getSceneInfoRequest()
        } else {
            mPresenter.resetPageNum()
            mPresenter.getUserInfoRequest()
        }
    }

    /**
     * Shows a text notice in the list area; noticeDismiss hides the same view.
     */
    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    /**
     * The API stores are refreshed before the request, so the permission request goes out through
     * freshly built stores.
     */
    override fun initAuthority() {
        authorityPresenter.refreshApiStores()
        authorityPresenter.getAuthorityRequest()
    }

    /**
     * Fills the add menu from the cached permissions. If there is no cache, it only requests
     * permissions when the network is up and leaves addMenuList unchanged. If there is a cache,
     * the list is cleared and refilled, so repeated calls do not duplicate entries.
     */
    override fun setAuthority() {
        val cache = authorityPresenter.getAddAuthorityCache()
        if (cache == null) {
            if (NetUtils.isConnected(activity!!)) {
                authorityPresenter.getAuthorityRequest()
            }
        } else {
            mPresenter.addMenuList.clear()
            mPresenter.addMenuList.addAll(cache)
        }
    }

    /**
     * On success the cache is expected to hold the new permissions, and setAuthority copies them
     * into addMenuList.
     */
    override fun getAuthoritySuccess() {
        setAuthority()
    }

    /**
     * Offline, it first tries to fill the menu from cache. With an empty menu it shows a toast,
     * fires another permission request and returns, so the user has to tap again once the request
     * has finished. Otherwise it opens a popup anchored on the add icon.
     */
    private fun addTypeShow() {
        if (!NetUtils.isConnected(activity!!)) {
            setAuthority()
        }
        if (mPresenter.addMenuList.size == 0) {
            toast("获取权限失败或没有权限，重新点击试试...")
            authorityPresenter.getAuthorityRequest()
            return
        }
        val popWindow = RightTopPopWindow(activity!!, mPresenter.addMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // The permission code is parsed with toInt, so a non-numeric code throws
                // NumberFormatException. An unmatched number starts nothing, but the popup is
                // still dismissed. The three log codes share AddLogActivity and differ only by
                // moduleType.
                when (mPresenter.addMenuList[position].code.toInt()) {
                    1201 -> {
                        val intent = Intent(activity!!, AddTopicActivity::class.java)
                        intent.putExtra("type", "addType")
                        startActivity(intent)
                    }
                    1203 -> {
                        val intent = Intent(activity!!, AddChangeActivity::class.java)
                        intent.putExtra("type", "addType")
                        intent.putExtra("moduleType", "BG")
                        startActivity(intent)
                    }
                    1204 -> {
                        val intent = Intent(activity!!, AddChangeActivity::class.java)
                        intent.putExtra("type", "addType")
                        intent.putExtra("moduleType", "QZ")
                        startActivity(intent)
                    }
                    1207 -> {
                        val intent = Intent(activity!!, AddMaterialActivity::class.java)
                        intent.putExtra("type", "addType")
                        startActivity(intent)
                    }
                    1209 -> {
                        val intent = Intent(activity!!, AddAcceptanceActivity::class.java)
                        intent.putExtra("type", "addType")
                        startActivity(intent)
                    }
                    1211 -> {
                        // Empty location extras mean a check added from the menu has no preset
                        // point; the QR path in onActivityResult fills these from the scanned
                        // code.
                        val intent = Intent(activity!!, AddSceneCheckActivity::class.java)
                        intent.putExtra("type", "addType")
                        intent.putExtra("locationId", "")
                        intent.putExtra("location", "")
                        startActivity(intent)
                    }
                    120201 -> {
                        val intent = Intent(activity!!, AddProgressActivity::class.java)
                        intent.putExtra("type", "addType")
                        startActivity(intent)
                    }
                    120202 -> {
                        val intent = Intent(activity!!, AddConditionActivity::class.java)
                        intent.putExtra("type", "addType")
                        startActivity(intent)
                    }
                    120601 -> {
                        val intent = Intent(activity!!, AddLogActivity::class.java)
                        intent.putExtra("type", "addType")
                        intent.putExtra("moduleType", "SG")
                        startActivity(intent)
                    }
                    120602 -> {
                        val intent = Intent(activity!!, AddLogActivity::class.java)
                        intent.putExtra("type", "addType")
                        intent.putExtra("moduleType", "JL")
                        startActivity(intent)
                    }
                    120603 -> {
                        val intent = Intent(activity!!, AddLogActivity::class.java)
                        intent.putExtra("type", "addType")
                        intent.putExtra("moduleType", "YZ")
                        startActivity(intent)
                    }
                }
                popWindow.dismiss()
            }
        }
        popWindow.showPopupWindow(view!!.findViewById(R.id.add_iv_scene_f))
    }

    /**
     * Events from other screens reach the home screen here. add, update and delete all reload the
     * list from the first page, and authority reloads permissions so the add menu follows the new
     * rights.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            when (messageEvent.type) {
                "add" -> {
                    setRefresh()
                }
                "update" -> {
                    setRefresh()
                }
                "delete" -> {
                    setRefresh()
                }
                "authority" -> {
                    initAuthority()
                }
            }
        }
    }


    /**
     * After a project or user switch (isPersonInfoFirst), the cached scene info is dropped, the
     * project name is re-read and the list refreshed; sceneInfo is dereferenced with !!, so it
     * must already be set. sceneMenuFirst only triggers a refresh and is not cleared here. The
     * banner animation starts on every resume and is stopped in onStop.
     */
    override fun onResume() {
        super.onResume()
        if (UserConstants.isPersonInfoFirst) {
            UserConstants.isPersonInfoFirst = false
            mPresenter.removeCache(mPresenter.sceneInfo!!)
            setProjectName()
            setRefresh()
        } else if (UserConstants.sceneMenuFirst) {
            setRefresh()
        }
        noticeContent.startViewAnimator()
    }

    override fun onStop() {
        super.onStop()
        noticeContent.stopViewAnimator()
    }

    /**
     * Detaches both presenters so late network callbacks no longer reach this fragment's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        authorityPresenter.detachView()
    }

    companion object {
        /**
         * 静态工厂方法，用字符串参数构造 fragment 的对象
         */
        fun newInstance(param: String): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("微现场", param)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Only handles a successful scan that carries data. The scanned text comes from the
     * "codedContent" extra and is dereferenced with !!, so a result without it throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            val content = data.getStringExtra("codedContent")
            // The code type is chosen by substring checks in a fixed order. Text with braces and
            // "pointId" is treated as a check point before the ELEMENT or TRANSPORT markers are
            // looked at. For example, {"pointId":"p1","pointName":"Gate","projectId":"A"} scanned
            // while UserConstants.projectId is "A" opens AddSceneCheckActivity with locationId
            // "p1" and location "Gate"; with any other projectId only the toast is shown.
            if (content!!.contains("{")&&content.contains("}")&&content.contains("pointId")) {
                val location = Gson().fromJson(content,CheckLocation::class.java)
                if (location.projectId != UserConstants.projectId) {
                    toast("请选择当前项目二维码...")
                    return
                }
                val intent = Intent(activity, AddSceneCheckActivity::class.java)
                intent.putExtra("type", "addType")
                intent.putExtra("locationId", location.pointId)
                intent.putExtra("location", location.pointName)
                startActivity(intent)
            } else if (content.contains("\"type\":\"ELEMENT\"")) {
                val component = Gson().fromJson(content, Component::class.java)
                if (component.projectId != UserConstants.projectId) {
                    toast("请选择当前项目二维码...")
                    return
                }
                val intent = Intent(activity,ComponentInfoActivity::class.java)
                intent.putExtra("type","dataType")
                intent.putExtra("component",component as Serializable)
                startActivity(intent)
            } else if (content.contains("\"type\":\"TRANSPORT\"")) {
                val transport = Gson().fromJson(content,Transport::class.java)
                if (transport.projectId!=UserConstants.projectId) {
                    toast("请选择当前项目二维码...")
                    return
                }
                val intent = Intent(activity,TransportListActivity::class.java)
                intent.putExtra("type","dataType")
                intent.putExtra("transport",transport as Serializable)
                startActivity(intent)
            } else {
                toast("无法识别该二维码...")
            }
        }
    }
}
