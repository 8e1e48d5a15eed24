/*
 * Plays a live camera stream on a SurfaceView and sends user actions to RealTimePlayPresenter,
 * which reports back through the IRealTimePlayView methods (loading progress, speed, notices,
 * quality text, recording label). The steps run in this order: loadPresenter attaches the view,
 * initView binds the widgets and takes the surface holder, initListener registers handlers and the
 * surface callback, initData loads authority and intent data, onResume starts playback, and
 * onDestroy shuts everything down. The surface holder is state shared with the presenter and is
 * kept in step by the surface callback. Pan, zoom and focus buttons send a start command on press
 * and a stop command on release, and an orientation switch turns full screen on and off.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.module.homepage.monitor.util.LoadingTextView
import com.videogo.openapi.EZConstants
import com.videogo.util.DateTimeUtil
import com.videogo.util.Utils
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.ScreenUtils

/**
 *
 * 实时监控播放
 *
 */
class RealTimePlayActivity : BaseDetailsActivity(), RealTimePlayContract.IRealTimePlayView {

    /**
     * Created with the activity and attached in loadPresenter. Its fields authority, mDeviceInfo,
     * mCameraInfo, mPlayer, status and cameraName are read directly here, so those must be filled
     * before the methods that use them with !! run.
     */
    private val mPresenter = RealTimePlayPresenter()
    private lateinit var realPlaySv: SurfaceView
    /**
     * Nullable because the surface callback sets it to null when the surface is destroyed.
     * resetSurfaceHolder refills it from realPlaySv, and getSurfaceHolder throws if it is read
     * while null.
     */
    private var realPlaySh: SurfaceHolder? = null
    private lateinit var realPlayLoadV: LoadingTextView
    private lateinit var playNoticeTv: TextView
    private lateinit var controlLy: LinearLayout
    private lateinit var playIv: ImageView
    private lateinit var stopIv: ImageView
    private lateinit var captureIv: ImageView
    private lateinit var videoRecordIv: ImageView
    private lateinit var fullScreenIv: ImageView
    private lateinit var backIv: ImageView
    private lateinit var flowTv: TextView
    private lateinit var speedTv: TextView
    private lateinit var operationRl: RelativeLayout
    private lateinit var backPlayIv: ImageView
    private lateinit var backPlayTv: TextView
    private lateinit var playFocusIv: ImageView
    private lateinit var playFocusTv: TextView
    private lateinit var playPtzIv: ImageView
    private lateinit var playPtzTv: TextView
    private lateinit var playRecordTv: TextView

    /**
     * Pan and zoom panel for the portrait layout, opened by ptzShow. Its direction and zoom
     * buttons are handled in mOnTouchListener, not by click.
     */
    private lateinit var ptzRl: RelativeLayout
    private lateinit var ptzCloseBtn: ImageButton
    private lateinit var ptzTopBtn: ImageButton
    private lateinit var ptzBottomBtn: ImageButton
    private lateinit var ptzLeftBtn: ImageButton
    private lateinit var ptzRightBtn: ImageButton
    private lateinit var ptzBigBt: Button
    private lateinit var ptzSmallBt: Button

    /**
     * Focus panel, opened by focusShow. Its four buttons act while they are held down.
     */
    private lateinit var focusRl: RelativeLayout
    private lateinit var focusCloseIv: ImageView
    private lateinit var focusTopBt: Button
    private lateinit var focusBottomBt: Button
    private lateinit var focusLeftBt: Button
    private lateinit var focusRightBt: Button
    /**
     * Small toggle shown only in full screen. It swaps with ptzScreenRl, the full-screen pan
     * panel, whose buttons share branches with the portrait ones in mOnTouchListener.
     */
    private lateinit var ptzScreenIv: ImageView
    private lateinit var ptzScreenRl: RelativeLayout
    private lateinit var ptzCloseScreenIv: ImageView

    private lateinit var ptzTopScreenBtn: ImageButton
    private lateinit var ptzBottomScreenBtn: ImageButton
    private lateinit var ptzLeftScreenBtn: ImageButton
    private lateinit var ptzRightScreenBtn: ImageButton
    private lateinit var ptzBigScreenBt: Button
    private lateinit var ptzSmallScreenBt: Button
    // 质量弹出窗
    private var mQualityPopupWindow: PopupWindow? = null

    override fun loadPresenter() {
        super.loadPresenter()
        // Attaches this activity so the presenter's view callbacks can reach it. onDestroy
        // detaches it again as the last step.
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_real_time_play

    override fun initView() {
        // Keeps the display awake while this window is visible, so a long viewing session does not
        // let the screen sleep.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Each cast expects the layout to hold a view of that id and type. A missing id or wrong
        // type throws here, during start-up.
        realPlaySv = findViewById(R.id.real_play_sv) as SurfaceView
        realPlayLoadV = findViewById(R.id.real_play_loading) as LoadingTextView
        playNoticeTv = findViewById(R.id.play_notice_tv) as TextView
        playIv = findViewById(R.id.play_iv) as ImageView
        controlLy = findViewById(R.id.control_ly) as LinearLayout
        stopIv = findViewById(R.id.stop_iv) as ImageView
        captureIv = findViewById(R.id.capture_iv) as ImageView
        videoRecordIv = findViewById(R.id.video_record_iv) as ImageView
        fullScreenIv = findViewById(R.id.full_screen_iv) as ImageView
        backIv = findViewById(R.id.back_iv) as ImageView
        flowTv = findViewById(R.id.flow_tv) as TextView
        speedTv = findViewById(R.id.speed_tv) as TextView
        operationRl = findViewById(R.id.operation_rl) as RelativeLayout
        backPlayIv = findViewById(R.id.play_back_iv) as ImageView
        backPlayTv = findViewById(R.id.play_back_tv) as TextView
        playFocusIv = findViewById(R.id.play_focus_iv) as ImageView
        playFocusTv = findViewById(R.id.play_focus_tv) as TextView
        playPtzIv = findViewById(R.id.play_ptz_iv) as ImageView
        playPtzTv = findViewById(R.id.play_ptz_tv) as TextView
        playRecordTv = findViewById(R.id.play_record_tv) as TextView
        ptzRl = findViewById(R.id.layout_real_play_ptz) as RelativeLayout
        ptzCloseBtn = findViewById(R.id.ptz_close_btn_play_ptz_l) as ImageButton
        ptzTopBtn = findViewById(R.id.ptz_top_btn_play_ptz_l) as ImageButton
        ptzBottomBtn = findViewById(R.id.ptz_bottom_btn_play_ptz_l) as ImageButton
        ptzLeftBtn = findViewById(R.id.ptz_left_btn_play_ptz_l) as ImageButton
        ptzRightBtn = findViewById(R.id.ptz_right_btn_play_ptz_l) as ImageButton
        ptzBigBt = findViewById(R.id.ptz_big_bt_play_ptz_l) as Button
        ptzSmallBt = findViewById(R.id.ptz_small_bt_play_ptz_l) as Button
        focusRl = findViewById(R.id.layout_real_play_focus) as RelativeLayout
        focusCloseIv = findViewById(R.id.close_iv_play_focus_l) as ImageView
        focusTopBt = findViewById(R.id.top_bt_play_focus_l) as Button
        focusBottomBt = findViewById(R.id.bottom_bt_play_focus_l) as Button
        focusLeftBt = findViewById(R.id.left_bt_play_focus_l) as Button
        focusRightBt = findViewById(R.id.right_bt_play_focus_l) as Button
        ptzScreenIv = findViewById(R.id.screen_ptz_iv) as ImageView
        ptzScreenRl = findViewById(R.id.layout_screen_ptz) as RelativeLayout
        ptzCloseScreenIv = findViewById(R.id.ptz_close_iv_screen_play_ptz_l) as ImageView
        ptzTopScreenBtn = findViewById(R.id.ptz_top_btn_screen_play_ptz_l) as ImageButton
        ptzBottomScreenBtn = findViewById(R.id.ptz_bottom_btn_screen_play_ptz_l) as ImageButton
        ptzLeftScreenBtn = findViewById(R.id.ptz_left_btn_screen_play_ptz_l) as ImageButton
        ptzRightScreenBtn = findViewById(R.id.ptz_right_btn_screen_play_ptz_l) as ImageButton
        ptzBigScreenBt = findViewById(R.id.ptz_big_bt_screen_play_ptz_l) as Button
        ptzSmallScreenBt = findViewById(R.id.ptz_small_bt_screen_play_ptz_l) as Button
        // 显示器
        resetSurfaceHolder()
    }

    /**
     * Depends on initView having run: it uses the lateinit views and dereferences realPlaySh with
     * !!. Clicks are registered with this activity, and the ids it handles are listed in
     * otherViewClick.
     */
    override fun initListener() {
        playIv.setOnClickListener(this)
        stopIv.setOnClickListener(this)
        captureIv.setOnClickListener(this)
        videoRecordIv.setOnClickListener(this)
        fullScreenIv.setOnClickListener(this)
        backIv.setOnClickListener(this)
        flowTv.setOnClickListener(this)
        backPlayIv.setOnClickListener(this)
        playFocusIv.setOnClickListener(this)
        playPtzIv.setOnClickListener(this)
        ptzCloseBtn.setOnClickListener(this)
        ptzScreenIv.setOnClickListener(this)
        ptzCloseScreenIv.setOnClickListener(this)

        // Direction and zoom buttons use a touch listener instead of a click listener, so a
        // command can start on press and stop on release.
        ptzTopBtn.setOnTouchListener(mOnTouchListener)
        ptzBottomBtn.setOnTouchListener(mOnTouchListener)
        ptzLeftBtn.setOnTouchListener(mOnTouchListener)
        ptzRightBtn.setOnTouchListener(mOnTouchListener)
        ptzBigBt.setOnTouchListener(mOnTouchListener)
        ptzSmallBt.setOnTouchListener(mOnTouchListener)

        focusCloseIv.setOnClickListener(this)
        focusTopBt.setOnTouchListener(mOnTouchListener)
        focusBottomBt.setOnTouchListener(mOnTouchListener)
        focusLeftBt.setOnTouchListener(mOnTouchListener)
        focusRightBt.setOnTouchListener(mOnTouchListener)
        ptzTopScreenBtn.setOnTouchListener(mOnTouchListener)
        ptzBottomScreenBtn.setOnTouchListener(mOnTouchListener)
        ptzLeftScreenBtn.setOnTouchListener(mOnTouchListener)
        ptzRightScreenBtn.setOnTouchListener(mOnTouchListener)
        ptzBigScreenBt.setOnTouchListener(mOnTouchListener)
        ptzSmallScreenBt.setOnTouchListener(mOnTouchListener)

        // The callback keeps realPlaySh and the presenter's holder in step with the real surface.
        // It requires resetSurfaceHolder to have run in initView, or the !! throws.
        realPlaySh!!.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {}
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                // Hands the new surface to the presenter first and then stores it here, so both
                // point at the same holder.
                mPresenter.setSurfaceHold(surfaceHolder)
                realPlaySh = surfaceHolder
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                // Clears the holder on both sides so that neither keeps a surface that no longer
                // exists. onResume later refills the field from realPlaySv.
                mPresenter.setSurfaceHold(null)
                realPlaySh = null
            }
        })
    }

    override fun initData() {
        // Reads the cached authority under the key "21". This must happen before
        // setPtzFocusAuthority, which dereferences authority with !!.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("21")
        mPresenter.initData(intent)
        // Runs after mPresenter.initData(intent) because it reads mDeviceInfo with !!.
        setPtzFocusAuthority()
    }

    override fun getSurfaceHolder(): SurfaceHolder {
        // Throws if the surface has been destroyed and onResume has not yet reset the holder.
        return realPlaySh!!
    }

    override fun resetSurfaceHolder() {
        // Called from initView and onResume, so after surfaceDestroyed has nulled the field, it
        // again holds realPlaySv's holder.
        realPlaySh = realPlaySv.holder
    }

    override fun setPtzFocusAuthority() {
        // Only when the authority allows update are the pan and focus entries shown or hidden by
        // device support. Otherwise their visibility stays as the layout defines it.
        if (mPresenter.authority!!.update) {
            if (mPresenter.mDeviceInfo!!.isSupportPTZ) {
                playPtzIv.visibility = View.VISIBLE
                playPtzTv.visibility = View.VISIBLE
            } else {
                playPtzIv.visibility = View.GONE
                playPtzTv.visibility = View.GONE
            }
            if (mPresenter.mDeviceInfo!!.isSupportZoom) {
                playFocusIv.visibility = View.VISIBLE
                playFocusTv.visibility = View.VISIBLE
            } else {
                playFocusIv.visibility = View.GONE
                playFocusTv.visibility = View.GONE
            }
        }
    }

    override fun getAuthoritySuccess() {}

    override fun setData(`object`: Any) {}

    override fun updateLoadingProgress(progress: Int) {
        // Keeps the raw number in the tag as well as the text. For example, progress 45 stores 45
        // and shows "45%".
        realPlayLoadV.tag = progress
        realPlayLoadV.text = "$progress%"
    }

    override fun updateSpeed(speed: String) {
        speedTv.text = speed
    }

    override fun noticeShow(isShow: Boolean) {}

    override fun noticeShow(notice: String) {
        // Sets the text before making the label visible, so the label never shows stale text.
        playNoticeTv.text = notice
        playNoticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        playNoticeTv.visibility = View.GONE
    }

    /**
     * Shows or hides the loading label whose text updateLoadingProgress keeps current.
     */
    override fun playLoadingShow(isShow: Boolean) {
        if (isShow) {
            realPlayLoadV.visibility = View.VISIBLE
        } else {
            realPlayLoadV.visibility = View.GONE
        }
    }

    override fun setQualityText(quality: String) {
        flowTv.text = quality
    }

    override fun controlShow(isShow: Boolean) {}

    /**
     * Toggles the recording label, whose text comes from setPlayRecord.
     */
    override fun playRecordShow(isShow: Boolean) {
        if (isShow) {
            playRecordTv.visibility = View.VISIBLE
        } else {
            playRecordTv.visibility = View.GONE
        }
    }

    override fun setPlayRecord(notice: String) {
        playRecordTv.text = notice
    }

    /**
     * 打开流畅，均衡，高清选项窗口
     *
     * @param anchor 锚点view
     */
    private fun openQualityPopupWindow(anchor: View?) {
        // Without a player there is no stream to change, so no popup is built.
        if (null == mPresenter.mPlayer) {
            return
        }
        // Dismisses any popup that is already open, so at most one quality popup exists.
        closeQualityPopupWindow()
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentLayout = layoutInflater.inflate(R.layout.layout_realplay_quality_items, null, true)
        val contentView = contentLayout as ViewGroup

        val qualityHDBtn = contentView.findViewById(R.id.quality_hd_btn) as Button
        // Each level button asks the presenter to switch to its level. When status is not 3, it
        // also hides the notice and the play button.
        qualityHDBtn.setOnClickListener { view ->
            mPresenter.setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD)
            if (mPresenter.status != 3) {
                noticeDismiss()
                playIv.visibility = View.GONE
            }
        }
        val qualityBalancedBtn = contentView.findViewById(R.id.quality_balanced_btn) as Button
        qualityBalancedBtn.setOnClickListener { view ->
            mPresenter.setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED)
            if (mPresenter.status != 3) {
                noticeDismiss()
                playIv.visibility = View.GONE
            }
        }
        val qualityFluencyBtn = contentView.findViewById(R.id.quality_fluent_btn) as Button
        qualityFluencyBtn.setOnClickListener { view ->
            mPresenter.setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET)
            if (mPresenter.status != 3) {
                noticeDismiss()
                playIv.visibility = View.GONE
            }
        }
        when {
            // Disables the button for the current video level so the level cannot be chosen again.
            // Only the first matching branch runs, and if the level matches none of the three, all
            // buttons stay enabled.
            mPresenter.mCameraInfo!!.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET -> qualityFluencyBtn.isEnabled = false
            mPresenter.mCameraInfo!!.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED -> qualityBalancedBtn.isEnabled = false
            mPresenter.mCameraInfo!!.videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD -> qualityHDBtn.isEnabled = false
        }

        qualityFluencyBtn.visibility = View.VISIBLE
        qualityBalancedBtn.visibility = View.VISIBLE
        qualityHDBtn.visibility = View.VISIBLE

        // Fixed popup height of 108dp. For example, at a density of 2 this is 216 px, and the same
        // value is used in the vertical offset below.
        val pxHeight = Utils.dip2px(this, 108f)
        mQualityPopupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, pxHeight, true)
        // A non-null background lets the focusable popup be dismissed by touches outside it and by
        // the back key.
        mQualityPopupWindow!!.setBackgroundDrawable(BitmapDrawable())
        // Clears the field before calling closeQualityPopupWindow. That call then finds null and
        // does nothing, so the popup is not dismissed twice.
        mQualityPopupWindow!!.setOnDismissListener {
            mQualityPopupWindow = null
            closeQualityPopupWindow()
        }

        try {
            // Shifts the popup 5dp left and upward by its own height plus the anchor height plus
            // 8dp, so it sits above the anchor. Example at density 2: anchor 40 px gives yoff =
            // -(216+40+16) = -272, which leaves the popup's bottom 16 px above the anchor's top.
            mQualityPopupWindow!!.showAsDropDown(anchor!!, -Utils.dip2px(this, 5f), -(pxHeight + anchor.height + Utils.dip2px(this, 8f)))
        } catch (e: Exception) {
            e.printStackTrace()
            closeQualityPopupWindow()
        }

    }

    override fun closeQualityPopupWindow() {
        // Dismisses and forgets the popup. Calling it again, or with no popup, does nothing.
        if (null != mQualityPopupWindow) {
            dismissPopWindow(mQualityPopupWindow)
            mQualityPopupWindow = null
        }
    }

    private fun dismissPopWindow(popupWindow: PopupWindow?) {
        // Skips dismissing while the activity is finishing, and logs any exception from dismiss
        // instead of letting it escape.
        if (null != popupWindow && !isFinishing) {
            try {
                popupWindow.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Takes the holder again before each start, because surfaceDestroyed may have nulled it
        // while the activity was in the background. Playback restarts on every resume, including
        // the first one after initData.
        resetSurfaceHolder()
        // 开始播放
        mPresenter.startRealPlay()
    }

    private fun setFullScreen(isFull: Boolean) {
        // Reads the orientation before any change. Each branch acts only when the screen is not
        // already in the target orientation, so a repeated call changes nothing.
        val orientation = resources.configuration.orientation
        // 全屏
        if (isFull) {
            // 竖屏时执行
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // 隐藏标题控件
                showToolBar(false)
                // Full screen hides the toolbar and the bottom operation panel and shows the
                // floating back button.
                operationRl.visibility = View.GONE
                backIv.visibility = View.VISIBLE
                // Uses the same rule as setPtzFocusAuthority for pan: update authority and device
                // support are both required.
                if (mPresenter.authority!!.update && mPresenter.mDeviceInfo!!.isSupportPTZ) {
                    ptzScreenIv.visibility = View.VISIBLE
                } else {
                    ptzScreenIv.visibility = View.GONE
                }
                // 切换横屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // 重置窗口高度
                val layoutParams: RelativeLayout.LayoutParams
                // On API 26 and above, the width comes from getScreenHeight and the height from
                // getScreenWidth; below that, the other way round. For example, with a reported
                // 1080×1920 screen, API 26+ lays out the view as 1920 wide and 1080 tall.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getScreenHeight(this),
                            ScreenUtils.getScreenWidth(this))
                } else {
                    layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this),
                            ScreenUtils.getScreenHeight(this))
                }
                realPlaySv.layoutParams = layoutParams
            }
        } else {// 竖屏
            // Leaving full screen restores the toolbar and operation panel. It hides the back
            // button and both full-screen pan controls before requesting portrait.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                showToolBar(true)
                operationRl.visibility = View.VISIBLE
                backIv.visibility = View.GONE
                ptzScreenIv.visibility = View.GONE
                ptzScreenRl.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // 重置窗口高度
                val layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this),
                        DensityUtils.dip2px(this, 260f))
                // Portrait height is fixed at 260dp, for example 780 px at a density of 3, and
                // spans the full width.
                realPlaySv.layoutParams = layoutParams
            }
        }
    }

    /**
     * ptz显示
     *
     * @param isShow
     */
    private fun ptzShow(isShow: Boolean) {
        // Only visibility changes here. The panel's buttons stay wired in all states.
        if (isShow) {
            ptzRl.visibility = View.VISIBLE
        } else {
            ptzRl.visibility = View.GONE
        }
    }

    /**
     * focus显示
     *
     * @param isShow
     */
    private fun focusShow(isShow: Boolean) {
        // Only visibility changes here, as in ptzShow.
        if (isShow) {
            focusRl.visibility = View.VISIBLE
        } else {
            focusRl.visibility = View.GONE
        }
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.play_iv -> {
                // Hides the play button before starting, so it cannot be pressed again while
                // playback begins.
                playIv.visibility = View.GONE
                // 开始播放
                mPresenter.startRealPlay()
            }
            R.id.stop_iv -> {
                // Dismisses the notice and shows the play button again, so the stream can be
                // restarted by hand.
                noticeDismiss()
                playIv.visibility = View.VISIBLE
                mPresenter.stopRealPlay()
            }
            R.id.capture_iv -> mPresenter.onCapturePicBtnClick()
            R.id.video_record_iv -> mPresenter.startRealPlayRecord()
            // Toggles full screen according to the current orientation, not to a stored flag.
            R.id.full_screen_iv -> if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setFullScreen(false)
            } else {
                setFullScreen(true)
            }
            R.id.back_iv -> setFullScreen(false)
            R.id.flow_tv -> openQualityPopupWindow(flowTv)
            // Stops the live stream before opening playback. It passes the camera info, the camera
            // name and the current time as queryDate.
            R.id.play_back_iv -> {
                mPresenter.stopRealPlay()
                val it = Intent(this, PlayBackActivity::class.java)
                it.putExtra("com.videogo.EXTRA_CAMERA_INFO", mPresenter.mCameraInfo)
                it.putExtra("cameraName", mPresenter.cameraName)
                it.putExtra("queryDate", DateTimeUtil.getNow())
                startActivity(it)
            }
            // The focus and pan panels open only while status equals 3. Otherwise a toast is shown
            // and nothing else changes.
            R.id.play_focus_iv -> if (mPresenter.status == 3) {
                // 焦距
                focusShow(true)
            } else {
                toast("没有播放，无法操作...")
            }
            R.id.play_ptz_iv -> if (mPresenter.status == 3) {
                // 云台
                ptzShow(true)
            } else {
                toast("没有播放，无法操作...")
            }
            R.id.ptz_close_btn_play_ptz_l -> ptzShow(false)

            // Swaps the full-screen toggle for its panel. The close branch below swaps them back.
            R.id.screen_ptz_iv -> {
                ptzScreenRl.visibility = View.VISIBLE
                ptzScreenIv.visibility = View.GONE
            }
            R.id.ptz_close_iv_screen_play_ptz_l -> {
                ptzScreenRl.visibility = View.GONE
                ptzScreenIv.visibility = View.VISIBLE
            }
            // Hides the focus panel without sending any command; a press still held ends through
            // its own UP or CANCEL.
            R.id.close_iv_play_focus_l -> focusShow(false)
        }
    }

    /**
     * On press, sends START for the button's command; on release or cancel, it sends STOP with the
     * same command, so movement lasts only while the button is held. The portrait and full-screen
     * ids share each branch.
     */
    private val mOnTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> when (v.id) {
                R.id.ptz_top_btn_play_ptz_l,
                R.id.ptz_top_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART)
                R.id.ptz_bottom_btn_play_ptz_l,
                R.id.ptz_bottom_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART)
                R.id.ptz_left_btn_play_ptz_l,
                R.id.ptz_left_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART)
                R.id.ptz_right_btn_play_ptz_l,
                R.id.ptz_right_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART)
                R.id.ptz_big_bt_play_ptz_l,
                R.id.ptz_big_bt_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTART)
                R.id.ptz_small_bt_play_ptz_l,
                R.id.ptz_small_bt_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTART)
                // The focus panel's top and bottom buttons reuse the zoom in and zoom out
                // commands, not a separate focus command.
                R.id.top_bt_play_focus_l -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTART)
                R.id.bottom_bt_play_focus_l -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTART)
                // Left and right go through changeFocusRequest instead: 1 on press, with "10" for
                // left and "11" for right.
                R.id.left_bt_play_focus_l -> mPresenter.changeFocusRequest(1, "10")
                R.id.right_bt_play_focus_l -> mPresenter.changeFocusRequest(1, "11")
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> when (v.id) {
                R.id.ptz_top_btn_play_ptz_l,
                R.id.ptz_top_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.ptz_bottom_btn_play_ptz_l,
                R.id.ptz_bottom_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.ptz_left_btn_play_ptz_l,
                R.id.ptz_left_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.ptz_right_btn_play_ptz_l,
                R.id.ptz_right_btn_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.ptz_big_bt_play_ptz_l,
                R.id.ptz_big_bt_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.ptz_small_bt_play_ptz_l,
                R.id.ptz_small_bt_screen_play_ptz_l
                -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.top_bt_play_focus_l -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTOP)
                R.id.bottom_bt_play_focus_l -> mPresenter.ptzOption(EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP)
                // Release sends 0 with the same code as the matching press, which pairs with the 1
                // sent on ACTION_DOWN.
                R.id.left_bt_play_focus_l -> mPresenter.changeFocusRequest(0, "10")
                R.id.right_bt_play_focus_l -> mPresenter.changeFocusRequest(0, "11")
            }
        }
        // Returns false so the event is not consumed and the button still gets its normal
        // pressed-state handling.
        false
    }


    override fun onDestroy() {
        super.onDestroy()
        // Shuts the presenter's thread pool and stops playback before detaching, so the view is
        // detached last.
        mPresenter.closeThreadPool()
        mPresenter.stopRealPlay()
        mPresenter.detachView()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN of the back key is handled here. Every other key event, including the
        // back key's ACTION_UP, goes to the superclass.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                // In landscape, back only leaves full screen and keeps the activity open.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setFullScreen(false)
                } else {
                    val it = intent
                    // Returns the current video level number under "video_level" with result code 101 on
                    // the launching intent. Throws if mCameraInfo is null.
                    it.putExtra("video_level", mPresenter.mCameraInfo!!.videoLevel.videoLevel)
                    // Returns the intent that launched this activity, now carrying the level, with
                    // CameraListActivity.RESULT_CODE.
                    setResult(CameraListActivity.RESULT_CODE, it)
                    AppManager.getAppManager().finishActivity()
                }
                // Consumes the back press in both orientations, so the superclass does not handle
                // it again.
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

}
