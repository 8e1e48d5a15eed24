/*
 * Shows the project's cameras in a pull-to-refresh list and has a toolbar icon that opens the
 * local recordings screen. The adapter wraps the presenter's projectCameraList directly, so
 * whatever the presenter adds or clears appears after refreshAdapter. Tapping a row finds the
 * row's EZCameraInfo inside its cached device info and opens RealTimePlayActivity for a result.
 * When that screen returns RESULT_CODE, the video level it sends back is written into the same
 * cached camera info. The presenter calls initEZOpenSDK when the list response carries an app key.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.CameraListItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.model.ProjectCamera
import com.fenritra.scenemanage.module.homepage.monitor.util.EZUtils
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.bean.EZCameraInfo
import com.garlerix.libutils.common.SPUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * Description :监控摄像头列表界面
 */
class CameraListActivity : BaseListActivity(), CameraListContract.ICameraListView {
    /**
     * Attached in loadPresenter and detached in onDestroy, so callbacks after destruction find no
     * view.
     */
    private val mPresenter = CameraListPresenter()
    private lateinit var localRecordIv: ImageView

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
        // This lookup must run before initListener and initData use the field, because reading an
        // unassigned lateinit throws.
        localRecordIv = findViewById<ImageView>(R.id.right_iv)
    }

    override fun initListener() {
        localRecordIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("视频监控", true)
        localRecordIv.setImageResource(R.mipmap.camera_play_record_video)
        localRecordIv.visibility = View.VISIBLE
        // The presenter's own list is passed in without copying, so the presenter's changes show
        // after a redraw.
        val multiItemTypeAdapter = MultiItemTypeAdapter<ProjectCamera>(this, mPresenter.projectCameraList)
        multiItemTypeAdapter.addItemViewDelegate(CameraListItem())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The tapped index is kept in the presenter so onActivityResult can find the same
                // camera later.
                mPresenter.position = position
                val projectCamera = mPresenter.projectCameraList[position]
                // device info is filled in asynchronously and may not be available yet
                val ezDeviceInfo = projectCamera.ezDeviceInfo ?: return
                var mCameraInfo: EZCameraInfo? = null
                // ProjectCamera holds cameraNo as a String, so the SDK's number is converted
                // before comparing. For example "2" matches cameraNo 2. If several entries match,
                // the last one is kept.
                for (cameraInfo in ezDeviceInfo.cameraInfoList) {
                    if (projectCamera.cameraNo == cameraInfo.cameraNo.toString()) {
                        mCameraInfo = cameraInfo
                    }
                }
                // With no matching channel the tap does nothing.
                if (mCameraInfo == null) {
                    return
                }
                val intent = Intent(this@CameraListActivity, RealTimePlayActivity::class.java)
                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo)
                intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", projectCamera.ezDeviceInfo)
                intent.putExtra("cameraName", projectCamera.cameraName)
                // Started for a result so the video level picked during playback can be copied
                // back into the list.
                startActivityForResult(intent, REQUEST_CODE)
            }
        })
        // Only refresh is used: load-more is switched off and the whole list comes from one
        // request.
        initRefresh()
        setLoadMoreEnable(false)
        setRefresh()
    }

    override fun dataRefresh() {
        mPresenter.getCameraListRequest()
    }

    override fun dataLoadMore() {
        // Sends the same request as refresh, using whatever pageNum the presenter currently holds.
        mPresenter.getCameraListRequest()
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.right_iv ->{
                startActivity(Intent(this,LocalVideoActivity::class.java))
            }
        }
    }

    /**
     * 刷新等级
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match, so results from other launches are ignored.
        if (resultCode == RESULT_CODE && requestCode == REQUEST_CODE) {
            // An empty list means the stored position cannot be indexed, for example after a
            // refresh has cleared it.
            if(mPresenter.projectCameraList.size==0){
                return
            }
            // -1 is the default used when no level was returned, and in that case nothing changes.
            val currentVideoLevel = data!!.getIntExtra("video_level", -1)
            if (currentVideoLevel != -1) {
                val projectCamera = mPresenter.projectCameraList[mPresenter.position]
                // Finds the SDK camera entry by numeric cameraNo inside the cached device info and
                // sets its level in place. The row picks up the new level when the adapter is
                // redrawn.
                val cameraInfo = EZUtils.getCameraInfoFromDevice(projectCamera.ezDeviceInfo, projectCamera.cameraNo.toInt())
                cameraInfo!!.setVideoLevel(currentVideoLevel)
                refreshAdapter()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun initEZOpenSDK(appKey:String) {
        // The key is saved under "monitorAppKey" before the SDK is initialised with the
        // application context.
        SPUtils.put(MyApplication.context,"monitorAppKey",appKey)
        EZOpenSDK.initLib(this.application,appKey)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    companion object{
        /**
         * 100 tags the playback launch, and 101 is the result code that this screen accepts back
         * from it.
         */
        const val REQUEST_CODE = 100
        const val RESULT_CODE = 101
    }
}
