/*
 * Shows a horizontal list of builds and a vertical list of floor entries, both backed by the
 * presenter's lists. The first refresh runs while no build is chosen, so it calls getFloorRequest.
 * Picking a build stores it in the presenter and starts another refresh, which then calls
 * getBrowseRequest. The presenter reports back through the view methods: refreshAdapter,
 * setRefreshComplete, notice and background cover. The confirm button needs a chosen browse entry,
 * then hands presenter.location to SelectPointActivity and finishes.
 */
package com.fenritra.scenemanage.module.common.position

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.SelectBrowseVersionItem
import com.fenritra.scenemanage.adapter.SelectBuildItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

class SelectFloorActivity : BaseActivity(),SelectFloorContract.ISelectFloorView {

    /**
     * Attached in loadPresenter and detached in onDestroy. The adapters wrap its buildList and
     * browseList objects as they are when initData runs, so updates appear only if those same
     * lists change.
     */
    private val mPresenter = SelectFloorPresenter()

    override fun getLayoutId() = R.layout.activity_select_floor

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    private lateinit var bgView: View
    private lateinit var selectBuildRv: RecyclerView
    private lateinit var selectFloorRv: RecyclerView
    private lateinit var noticeTv: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var sureBt: Button

    override fun initView() {
        bgView = findViewById(R.id.bg_view_select_floor_a)
        selectBuildRv = findViewById(R.id.select_build_rv_select_floor_a)
        selectFloorRv = findViewById(R.id.select_floor_rv_select_floor_a)
        noticeTv = findViewById(R.id.notice_tv_select_floor_a)
        refreshLayout = findViewById(R.id.refresh_select_floor_a)
        sureBt = findViewById(R.id.sure_bt_select_floor_a)
    }

    override fun initListener() {
        sureBt.setOnClickListener(this)
    }

    /**
     * These are created in initData. The click listeners dereference them with !!, so they rely on
     * initData having run first.
     */
    private var selectBuildItem: SelectBuildItem? = null
    private var selectBrowseVersionItem : SelectBrowseVersionItem? = null
    private lateinit var mBuildAdapter: RecyclerAdapterWithHF
    private lateinit var mFloorAdapter: RecyclerAdapterWithHF

    override fun initData() {
        initToolBar("选择楼层",true)

        selectBuildRv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        selectFloorRv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)

        //适配器
        selectBuildItem = SelectBuildItem()
        val baseBuildAdapter = MultiItemTypeAdapter(this,mPresenter.buildList)
        baseBuildAdapter.addItemViewDelegate(selectBuildItem)
        mBuildAdapter = RecyclerAdapterWithHF(baseBuildAdapter)
        mBuildAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Tapping build 2 highlights it and moves the floor highlight back to position 0.
                // It sets presenter.build to buildList[2] and triggers a refresh that now takes
                // the getBrowseRequest branch.
                selectBuildItem!!.setSelectPosition(position)
                selectBrowseVersionItem!!.setSelectPosition(0)
                // Only the build list is redrawn here. The floor list's reset highlight shows once
                // mFloorAdapter is next notified.
                mBuildAdapter.notifyDataSetChanged()
                mPresenter.build = mPresenter.buildList[position]
                setRefresh()
            }
        })
        selectBuildRv.adapter = mBuildAdapter

        selectBrowseVersionItem = SelectBrowseVersionItem()
        val baseFloorAdapter = MultiItemTypeAdapter(this,mPresenter.browseList)
        baseFloorAdapter.addItemViewDelegate(selectBrowseVersionItem)
        mFloorAdapter = RecyclerAdapterWithHF(baseFloorAdapter)
        mFloorAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                selectBrowseVersionItem!!.setSelectPosition(position)
                mFloorAdapter.notifyDataSetChanged()
                // The stored entry is what the confirm button checks before moving on.
                mPresenter.browse = mPresenter.browseList[position]
            }
        })
        selectFloorRv.adapter = mFloorAdapter

        //刷新
        refreshLayout.setOnRefreshListener {
            // The request starts 1000 ms after the pull. The branch depends only on whether a
            // build has been picked yet.
            refreshLayout.layout.postDelayed({
                if (mPresenter.build == null){
                    mPresenter.getFloorRequest()
                }else{
                    mPresenter.getBrowseRequest()
                }
            },1000)
        }
        // This listener does nothing, and load-more is switched off just below.
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed({

            },1000)
        }
        refreshLayout.setEnableLoadMore(false)

        // At this point build is still null, so this first refresh calls getFloorRequest.
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.sure_bt_select_floor_a ->{
                // With no browse entry chosen, the user only gets a toast and stays on this
                // screen.
                if (mPresenter.browse == null){
                    toast("请先选择楼层")
                }else{
                    val intent = Intent(this,SelectPointActivity::class.java)
                    // The location goes under the same "sceneLocation" key that PointSelectHelp
                    // uses for this activity.
                    intent.putExtra("sceneLocation",mPresenter.location as Serializable)
                    startActivity(intent)
                    // This is called after startActivity, so SelectPointActivity is already
                    // launching when AppManager finishes an activity.
                    AppManager.appManager.finishActivity()
                }
            }
        }
    }

    override fun refreshAdapter() {
        mBuildAdapter.notifyDataSetChanged()
        mFloorAdapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        // The background cover goes up before the refresh starts. It stays until the presenter
        // calls bgViewDismiss.
        bgViewShow()
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        // Both refresh and load-more are ended, so a single call works whichever one is running.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun bgViewShow() {
        bgView.visibility = View.VISIBLE
    }

    override fun bgViewDismiss() {
        bgView.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from reaching views of a destroyed activity.
        mPresenter.detachView()
    }

}
