/*
 * Plays back recorded video for one day. The user picks a date, the list reloads through the
 * presenter, and tapping an item hands its position to the presenter, which sets up that clip and
 * starts a timer. The presenter then drives the seek bar, time labels and button states back
 * through the view methods. This activity only holds views; playback state lives in
 * PlayBackPresenter, which is attached in loadPresenter and stopped and detached in onDestroy. The
 * SurfaceView's holder is shared with the presenter through surface callbacks, and full screen
 * rotates the activity and resizes the surface.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.BackPlayListItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.module.homepage.monitor.util.LoadingTextView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.ScreenUtils
import com.garlerix.libview.dialog.DateDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * 视频回放
 */
class PlayBackActivity : BaseListActivity(), PlayBackContract.IPlayBackView {

    /**
     * Created with the activity; it gets its view reference only in loadPresenter and loses it in
     * onDestroy.
     */
    private val mPresenter: PlayBackPresenter = PlayBackPresenter()
    private lateinit var playSv: SurfaceView//播放占位布局
    private lateinit var loadingView: LoadingTextView//加载界面
    /**
     * Nullable because surfaceDestroyed clears it, and resetSurfaceHolder or surfaceCreated fill
     * it again.
     */
    private var playSh: SurfaceHolder? = null
    private lateinit var beginTimeTv: TextView//开始时间
    private lateinit var endTimeTv: TextView//结束时间
    private lateinit var progressSb: SeekBar//进度条
    private lateinit var playIv: ImageView//播放按钮
    private lateinit var stopIv: ImageView//暂停播放
    private lateinit var videoRecordIv: ImageView//视频录制
    private lateinit var fullScreenIv: ImageView//全屏
    private lateinit var backIv: ImageView//全屏状态下返回按钮
    private lateinit var playRecordTv: TextView//录制状态
    private lateinit var controlRy: RelativeLayout//播放控制布局
    private lateinit var dateTv: TextView//日期
    override fun loadPresenter() {
        mPresenter.attachView(this@PlayBackActivity)
    }

    override fun initView() {
        super.initView()
        // Keeps the display awake for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //初始化控件
        playSv = findViewById(R.id.real_play_sv)
        loadingView = findViewById(R.id.real_play_loading)
        beginTimeTv = findViewById(R.id.begin_time_tv)
        endTimeTv = findViewById(R.id.end_time_tv)
        progressSb = findViewById(R.id.progress_sb)
        playIv = findViewById(R.id.play_iv)
        stopIv = findViewById(R.id.stop_iv)
        videoRecordIv = findViewById(R.id.video_record_iv)
        fullScreenIv = findViewById(R.id.full_screen_iv)
        backIv = findViewById(R.id.back_iv)
        playRecordTv = findViewById(R.id.play_record_tv)
        controlRy = findViewById(R.id.control_ly)
        dateTv = findViewById(R.id.date_tv)
    }

    override fun initListener() {
        playIv.setOnClickListener(this@PlayBackActivity)
        stopIv.setOnClickListener(this@PlayBackActivity)
        videoRecordIv.setOnClickListener(this@PlayBackActivity)
        fullScreenIv.setOnClickListener(this@PlayBackActivity)
        backIv.setOnClickListener(this@PlayBackActivity)
        dateTv.setOnClickListener(this@PlayBackActivity)
        //播放占位布局相关
        resetSurfaceHolder()
        // resetSurfaceHolder has just assigned playSh, so the non-null assertion holds here; the
        // callback keeps the presenter's holder in step with the surface's lifetime.
        playSh!!.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mPresenter.setSurfaceHold(surfaceHolder)
                playSh = surfaceHolder
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                // After this, getSurfaceHolder throws until a new surface is created or
                // resetSurfaceHolder runs.
                mPresenter.setSurfaceHold(null)
                playSh = null
            }
        })
        //时间进度条相关
        progressSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Fires for user drags and also for updateProgressSeekBar calls, so the start
                // label follows the bar either way, while the end label stays the presenter's
                // videoTime.
                updateVideoTime(mPresenter.getStartVideoTime(progress), mPresenter.videoTime)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A seek is sent to the presenter only when the finger is lifted, not on every
                // drag step.
                mPresenter.updateProgress(seekBar.progress)
            }
        })
    }

    override fun initData() {
        mPresenter.initData(intent)
        initToolBar("视频回放", true)
        dateTv.text = "日期：" + mPresenter.date
        // Progress runs from 0 to 1000, so 500 is halfway through the clip; the presenter converts
        // between this scale and time.
        progressSb.max = 1000
        //初始化录像列表
        val baseAdapter = MultiItemTypeAdapter(this@PlayBackActivity, mPresenter.localVideoList)
        baseAdapter.addItemViewDelegate(BackPlayListItem())
        mAdapter = RecyclerAdapterWithHF(baseAdapter)
        //点击列表项播放录像
        mAdapter!!.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Hides the play button and stores the tapped position before asking the presenter
                // to set up that clip and start the timer.
                playShow(false)
                mPresenter.position = position
                mPresenter.initItemVideo()
                mPresenter.startUpdateTimer()
            }
        })
        initRefresh()
        setLoadMoreEnable(false)
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.play_iv -> {
                // The play button doubles as the paused marker: it hides on resume and reappears
                // on pause.
                playIv.visibility = View.GONE
                mPresenter.resumePlay()
            }
            R.id.stop_iv -> {
                playIv.visibility = View.VISIBLE
                mPresenter.pausePlay()
            }
            R.id.video_record_iv -> mPresenter.startPlayRecord()
            // Acts as a toggle: landscape returns to portrait, and any other orientation enters
            // full screen.
            R.id.full_screen_iv -> if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                setFullScreen(false)
            } else {//竖屏
                setFullScreen(true)
            }
            R.id.back_iv -> setFullScreen(false)
            R.id.date_tv -> dateDialog()
            else -> {
            }
        }
    }

    override fun getSurfaceHolder(): SurfaceHolder {
        // Throws if called between surfaceDestroyed and the next surfaceCreated or
        // resetSurfaceHolder.
        return playSh!!
    }

    override fun resetSurfaceHolder() {
        playSh = playSv.holder
    }

    override fun updateProgressSeekBar(progress: Int) {
        progressSb.progress = progress
    }

    override fun updateVideoTime(startTime: String?, endTime: String?) {
        beginTimeTv.text = startTime
        endTimeTv.text = endTime
    }

    override fun playLoadingShow(isShow: Boolean) {
        if (isShow)
            loadingView.visibility = View.VISIBLE
        else
            loadingView.visibility = View.GONE
    }

    override fun playShow(isShow: Boolean) {
        if (isShow)
            playIv.visibility = View.VISIBLE
        else
            playIv.visibility = View.GONE
    }

    override fun controlShow(isShow: Boolean) {
        if (isShow)
            controlRy.visibility = View.VISIBLE
        else
            controlRy.visibility = View.GONE
    }

    /**
     * Both refresh and load-more send the same full request for the current date.
     */
    override fun dataRefresh() {
        mPresenter.getLocalVideoListRequest()
    }

    override fun dataLoadMore() {
        mPresenter.getLocalVideoListRequest()

    }

    /**
     * 设置全屏
     */
    private fun setFullScreen(isFullScreen: Boolean) {
        // Each branch acts only when the orientation differs from the target, so repeated calls in
        // the same state do nothing.
        val orientation = resources.configuration.orientation
        if (isFullScreen) {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {//竖屏
                showToolBar(false)
                backIv.visibility = View.VISIBLE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                //修改播放占位布局高度
                val params: RelativeLayout.LayoutParams
                // On API 26 and above, the measured width and height are passed swapped, so a
                // reading of 1080 wide and 1920 high yields a 1920 by 1080 surface; older versions
                // pass them as read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//移动端更换width height值
                    params = RelativeLayout.LayoutParams(ScreenUtils.getScreenHeight(this), ScreenUtils.getScreenWidth(this))
                } else {
                    params = RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this))
                }
                playSv.layoutParams = params
            }
        } else {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {//横屏
                showToolBar(true)
                backIv.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                //修改播放占位布局高度
                val params = RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), DensityUtils.dip2px(this, 260f))
                playSv.layoutParams = params
            }
        }
    }

    override fun playRecordShow(isShow: Boolean) {
        if (isShow)
            playRecordTv.visibility = View.VISIBLE
        else
            playRecordTv.visibility = View.GONE
    }

    override fun setPlayRecord(notice: String) {
        playRecordTv.text = notice
    }

    private fun dateDialog() {
        val dateDialog = DateDialog(this)
        dateDialog.setDate(mPresenter.date)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // Joining the year, month and day digits into one integer lets a plain comparison
                // order days, as long as both sides use the same fixed-width digit layout.
                val compare1 = Integer.parseInt(year + month + day)
                val compare2 = Integer.parseInt(DateUtils.getDate())
                // Today is allowed; a later day shows a toast and leaves the dialog open.
                if (compare1 <= compare2) {
                    val date = "$year-$month-$day"
                    dateTv.text = "日期：$date"
                    mPresenter.date = date
                    // Playback of the old day's clip is stopped before the list reloads for the
                    // new date.
                    mPresenter.stopPlay()
                    setRefresh()
                    dialog!!.dismiss()
                } else {
                    MyToast.showToast(this@PlayBackActivity, "选择日期不能超过当天日期")
                }
            }
        })
        dateDialog.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_play_back
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped while the presenter still holds this view, and only then is the view
        // released.
        mPresenter.stopPlay()
        mPresenter.detachView()
    }

    /**
     * 点击返回键
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acting only on ACTION_DOWN keeps a single back press from running twice on key up.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            // In landscape, back leaves full screen instead of closing; returning true keeps the
            // system from also handling the key.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                setFullScreen(false)
            } else {
                AppManager.getAppManager().finishActivity()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
