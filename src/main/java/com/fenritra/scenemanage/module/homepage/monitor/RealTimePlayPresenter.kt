/*
 * Drives a live camera view through an EZPlayer. initData reads camera and device info from the
 * launching Intent, sets up the toolbar, a one-thread worker pool and a Handler tied to this
 * presenter, then starts playback. Player and worker results arrive as Messages at handleMessage,
 * which moves status between 1 (starting), 3 (playing) and 2 (stopped) and updates the view. While
 * playing, a one-second scheduled task posts UI-update messages that refresh speed, the quality
 * label and the recording time. Quality changes, PTZ commands and snapshots run on the worker
 * pool, and focus requests go through the HTTP API subscription.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.View
import com.fenritra.scenemanage.utils.constants.MonitorConstants
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Authority
import com.fenritra.scenemanage.model.CameraMsgModel
import com.fenritra.scenemanage.module.homepage.monitor.util.DataManager
import com.fenritra.scenemanage.module.homepage.monitor.util.EZUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.videogo.errorlayer.ErrorInfo
import com.videogo.exception.BaseException
import com.videogo.exception.InnerException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo
import com.videogo.util.MediaScanner
import com.videogo.util.SDCardUtil
import com.videogo.util.Utils
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.NetUtils
import com.garlerix.libutils.common.SPUtils
import io.reactivex.Observable
import org.apache.commons.lang3.concurrent.BasicThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Implements Handler.Callback so that the Handler built in initData passes every player, timer and
 * worker message to handleMessage on one thread.
 */
class RealTimePlayPresenter : ApiPresenter<RealTimePlayContract.IRealTimePlayView>(), RealTimePlayContract.IRealTimePlayPresenter, Handler.Callback {
    /**
     * 摄像机信息
     */
    var mCameraInfo: EZCameraInfo? = null
    /**
     * 设备信息
     */
    var mDeviceInfo: EZDeviceInfo? = null
    /**
     * 权限信息
     */
    var authority: Authority? = null
    /**
     * 播放主类
     */
    var mPlayer: EZPlayer? = null
    /**
     * 当前码流状态 0:未播放
     * 1:直播播放中
     * 2:播放停止
     * 3:播放成功
     */
    var status = 0
    /**
     * 当前视频质量，默认为高清
     */
    private var currentQualityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD
    /**
     * 判断视频是否第一次加载完成
     */
    private var isFirst = true
    /**
     * 消息接受类
     */
    private var handler: Handler? = null
    /**
     * 设备加密密码
     */
    private var verifyCode: String? = null
    /**
     * 上次记录的码流总量
     */
    private var lastStreamFlow: Long = 0
    /**
     * 是否正在录像
     */
    private var isRecording = false
    /**
     * 录制时间
     */
    private var recordTime: String? = null
    /**
     * 录制秒数
     */
    private var recordSecond: Int = 0
    /**
     * 摄像头名称
     */
    var cameraName: String? = null
    /**
     * 控制云台线程池
     */
    private var singleThreadPool: ExecutorService? = null
    /**
     * 执行定时任务的线程池
     */
    private var timerExecutorService: ScheduledExecutorService? = null
    /**
     * 定时任务
     */
    private var timerTask: Runnable? = null

    /**
     * Must run before the other methods, because it creates the handler and worker pool that they
     * dereference with !!; it ends by trying to start playback.
     */
    override fun initData(intent: Intent) {
        // Handler(Callback) binds to the Looper of the calling thread, so messages posted from the
        // player, the timer and the worker pool are handled on the thread that called initData.
        handler = Handler(this)
        mCameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO")
        mDeviceInfo = intent.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO")
        cameraName = intent.getStringExtra("cameraName")
        // A null or empty name falls back to a default title, so cameraName!! below does not
        // throw.
        if (TextUtils.isEmpty(cameraName)) {
            cameraName = "实时播放"
        }
        iView!!.initToolBar(cameraName!!,true)
        iView!!.setToolBarBack(object :IToolBarBack{
            override fun onClick(view: View) {
                // On back, the camera's current video level is written into the launching Intent
                // and returned with RESULT_CODE. setVideoLevel keeps that level in step with the
                // quality last set.
                intent.putExtra("video_level", mCameraInfo!!.videoLevel.videoLevel)
                AppManager.getAppManager().currentActivity().setResult(CameraListActivity.RESULT_CODE, intent)
                AppManager.getAppManager().finishActivity()
            }
        })
        // Starting from the camera's own level means setVideoLevel shows that level until a change
        // succeeds.
        if (mCameraInfo != null) {
            currentQualityMode = mCameraInfo!!.videoLevel
        }
        if (mDeviceInfo != null) {
            // For encrypted devices, the stored verify code for this serial is read and written
            // back under the same key. startRealPlay reads it again before each start.
            if (mDeviceInfo!!.isEncrypt == 1) {
                verifyCode = DataManager.getInstance().getDeviceSerialVerifyCode(mCameraInfo!!.deviceSerial)
                DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo!!.deviceSerial, verifyCode!!)
            }
        }
        val namedThreadFactory = ThreadFactoryBuilder().setNameFormat("real-play-pool-%d").build()
        // One thread with a queue of 1024. Quality, PTZ and capture jobs therefore run strictly in
        // submission order. With AbortPolicy, a task that finds the queue full makes execute throw
        // RejectedExecutionException.
        singleThreadPool = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(1024), namedThreadFactory, ThreadPoolExecutor.AbortPolicy())
        initStartRealPlay()
    }

    override fun setSurfaceHold(surfaceHolder: SurfaceHolder?) {
        mPlayer?.setSurfaceHold(surfaceHolder)
    }

    /**
     * 正在播放或已播放成功时不重复开启，否则检查网络后开启直播
     */
    override fun initStartRealPlay() {
        // Status 1 or 3 means a start is already in progress or playback is running, so repeat
        // calls are ignored. Status 1 is set before the camera check, so with no camera info later
        // calls also return here.
        if (status == 1 || status == 3) {
            return
        }
        if (!NetUtils.isConnected(MyApplication.getContext())) {
            iView!!.noticeShow("视频播放失败，请检查您的网络")
            return
        }
        status = 1
        if (mCameraInfo != null) {
            startRealPlay()
        }
    }

    /**
     * 开启直播流
     */
    override fun startRealPlay() {
        // Before a player is reused, its handler is detached so events from the old session no
        // longer reach handleMessage. Then recording and playback are stopped. Exceptions are only
        // logged, so the restart still goes ahead.
        if (null != mPlayer) {
            try {
                mPlayer?.run {
                    setHandler(null)
                    stopLocalRecord()
                    stopRealPlay()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The player is created only on the first call and reused on every later restart.
            mPlayer = MyApplication.getOpenSDK().createPlayer(mCameraInfo!!.deviceSerial, mCameraInfo!!.cameraNo)
        }
        // createPlayer may return null; nothing is started then, and status stays as it was.
        if (null == mPlayer) {
            return
        }
        // Playback starts only when device info is present. Without it the player exists but stays
        // idle.
        if (mDeviceInfo != null) {
            if (mDeviceInfo!!.isEncrypt == 1) {
                // The verify code must be set before startRealPlay so that an encrypted stream can
                // be decoded.
                mPlayer!!.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(mCameraInfo!!.deviceSerial))
            }
            mPlayer!!.setHandler(handler)
            mPlayer!!.setSurfaceHold(iView!!.getSurfaceHolder())
            mPlayer!!.startRealPlay()
            // The loading overlay starts at 0. Messages 100, 125, 126 and 127 step it to 20, 40,
            // 60 and 80, and a success message hides it.
            iView!!.playLoadingShow(true)
            iView!!.updateLoadingProgress(0)
        }
    }

    /**
     * 停止播放
     */
    override fun stopRealPlay() {
        // Status 2 is set first. The timer is stopped before the player, so no speed or recording
        // updates run against a stopped stream.
        status = 2
        iView!!.controlShow(false)
        stopUpdateTimer()
        if (mPlayer != null) {
            try {
                mPlayer!!.run {
                    setHandler(null)
                    stopLocalRecord()
                    stopRealPlay()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Stopping the player also stops local recording, so the recording flag and indicator are
        // cleared here to match.
        if (isRecording) {
            isRecording = false
            iView!!.playRecordShow(false)
        }
        lastStreamFlow = 0
    }

    /**
     * 同步当前视频质量并更新显示文字
     */
    private fun setVideoLevel() {
        // Needs all three objects. It writes currentQualityMode back into mCameraInfo, which the
        // back button returns. Levels are matched by their int value, and any other value leaves
        // the label unchanged.
        if (mCameraInfo != null && mPlayer != null && mDeviceInfo != null) {
            mCameraInfo!!.setVideoLevel(currentQualityMode.videoLevel)
            val level = currentQualityMode.videoLevel
            if (level == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.videoLevel) {
                iView!!.setQualityText("高清")
            } else if (level == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.videoLevel) {
                iView!!.setQualityText("均衡")
            } else if (level == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.videoLevel) {
                iView!!.setQualityText("流畅")
            }
        }
    }

    override fun setQualityMode(mode: EZConstants.EZVideoLevel) {
        // Without a network connection nothing is sent and the current level is kept. Without a
        // player the call does nothing and shows no toast.
        if (!NetUtils.isConnected(MyApplication.getContext())) {
            iView!!.toast("设置失败，请检查您的网络")
            return
        }
        if (mPlayer != null) {
            iView!!.toast("正在设置画面质量...")
            // The SDK call runs on the worker thread and reports back as 105 or 106. On
            // BaseException the mode stays at the camera's current level.
            singleThreadPool!!.execute {
                try {
                    MyApplication.getOpenSDK().setVideoLevel(mCameraInfo!!.deviceSerial,
                            mCameraInfo!!.cameraNo, mode.videoLevel)
                    // The mode is stored only after the SDK call returns without throwing. It is
                    // written on the worker thread and read later on the handler thread.
                    currentQualityMode = mode
                    val msg = Message.obtain()
                    msg.what = MonitorConstants.MSG_SET_VIDEO_MODE_SUCCESS
                    handler!!.sendMessage(msg)
                } catch (e: BaseException) {
                    currentQualityMode = mCameraInfo!!.videoLevel
                    e.printStackTrace()
                    val msg = Message.obtain()
                    msg.what = MonitorConstants.MSG_SET_VIDEO_MODE_FAIL
                    handler!!.sendMessage(msg)
                }
            }

        }
    }

    /**
     * Always returns false, so Handler also runs its own handleMessage after this one. Messages
     * are dropped while no view is attached.
     */
    override fun handleMessage(message: Message): Boolean {
        if (iView == null) return false
        when (message.what) {
            102//直播成功
            -> {
                handlePlaySuccess()
                // 第一次播放成功后重置画面并重新开启直播
                if (isFirst) {
                    // isFirst allows exactly one reset per presenter. The restart produces another
                    // 102, which then only runs handlePlaySuccess.
                    isFirst = false
                    iView!!.resetSurfaceHolder()
                    // stopRealPlay sets status to 2, and startRealPlay reuses the same player with
                    // the new surface holder.
                    stopRealPlay()
                    startRealPlay()
                }
            }
            103//直播失败
            -> handlePlayFail(message.obj)
            MonitorConstants.MSG_SET_VIDEO_MODE_SUCCESS//设置视频质量成功
            -> handleSetVideoModeSuccess()
            MonitorConstants.MSG_SET_VIDEO_MODE_FAIL//设置视频质量失败
            -> handleSetVideoModeFail()
            124//云台操作失败
            -> iView!!.toast("云台操作失败...")
            207//重置状态后重新播放
            -> {
                // Resetting to 0 keeps a later initStartRealPlay from being blocked by a stale 1
                // or 3.
                status = 0
                startRealPlay()
            }
            MonitorConstants.MSG_PLAY_UI_UPDATE//定时更新界面
            -> updateRealPlayUI()
            202//重新播放
            -> startRealPlay()
            // These codes only advance the loading bar; they change no state.
            100 -> iView!!.updateLoadingProgress(20)
            125 -> iView!!.updateLoadingProgress(40)
            126 -> iView!!.updateLoadingProgress(60)
            127 -> iView!!.updateLoadingProgress(80)
            MonitorConstants.MSG_SET_CAPTURE_PICTRUE_SUCCESS//截图保存成功
            -> {
                iView!!.toast("已保存到本地${DownloadConstants.PHOTO_LOCATION}")
                // The path comes from the Bundle filled by the capture job. It is turned into a
                // file URI for the media scanner broadcast.
                val path = message.data["path"]
                MyApplication.getContext()
                        .sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.parse("file://$path")))
            }
        }
        return false
    }

    /**
     * 播放成功
     */
    private fun handlePlaySuccess() {
        // Status 3 is what allows capture and recording. lastStreamFlow takes the current byte
        // count as a baseline, so the first speed tick shows the change since now and not the
        // total stream.
        status = 3
        if (mPlayer != null) {
            lastStreamFlow = mPlayer!!.streamFlow
        }
        iView!!.playLoadingShow(false)
        iView!!.controlShow(true)
        startUpdateTimer()
    }

    private fun handlePlayFail(obj: Any?) {
        // A null message object leaves the code at 0, which falls through to the generic error
        // tip.
        var errorInfo = 0
        if (obj != null) {
            val info = obj as ErrorInfo?
            errorInfo = info!!.errorCode
        }
        var error: String? = null
        when (errorInfo) {
            // These two codes show no notice, but loading is still hidden and playback stopped.
            101011, 120005 -> {}
            380045
            -> error = MyApplication.getContext().getString(R.string.remoteplayback_over_link)
            400903//请在客户端关闭终端绑定
            -> error = "请在萤石客户端关闭终端绑定"
            // This code returns before stopRealPlay, so status, the loading overlay and the player
            // stay as they were.
            400902 -> return
            400034 //连接设备失败
            -> error = MyApplication.getContext().getString(R.string.realplay_fail_connect_device)
            400901 //设备不存在
            -> {
                if (mCameraInfo != null) {
                    // Marks the camera as not shared before the not-exist notice is shown.
                    mCameraInfo!!.isShared = 0
                }
                error = MyApplication.getContext().getString(R.string.realplay_fail_device_not_exist)
            }
            // Gives the same generic tip as the else branch, with the error code placed in the
            // R.string.realplay_play_fail text.
            410034 -> error = Utils.getErrorTip(MyApplication.getContext(),
                    R.string.realplay_play_fail, errorInfo)
            else -> error = Utils.getErrorTip(MyApplication.getContext(),
                    R.string.realplay_play_fail, errorInfo)
        }
        // error is null only for the codes that show nothing.
        if (error != null) {
            iView!!.noticeShow(error)
        }
        iView!!.playLoadingShow(false)
        stopRealPlay()
    }

    /**
     * 设置视频质量成功
     */
    private fun handleSetVideoModeSuccess() {
        // If the stream is playing, it is stopped and the handler thread pauses 500 ms before
        // restarting, so the new level applies. Otherwise playback is simply started.
        iView!!.closeQualityPopupWindow()
        setVideoLevel()
        if (status == 3) {
            stopRealPlay()
            SystemClock.sleep(500)
            startRealPlay()
        } else {
            startRealPlay()
        }
    }

    /**
     * 设置视频质量失败
     */
    private fun handleSetVideoModeFail() {
        iView!!.closeQualityPopupWindow()
        // After a failure the worker has already reset currentQualityMode to the camera's level,
        // so the label shows the old quality.
        setVideoLevel()
        iView!!.toast("视频质量切换失败")
    }


    /**
     * Runs on each one-second timer message. It refreshes the quality label and the speed every
     * tick, and the recording time only while recording.
     */
    private fun updateRealPlayUI() {
        setVideoLevel()
        updateRealPlayFlow()
        if (isRecording) {
            updateRecordTime()
        }
    }

    /**
     * 开启定时任务。一秒更新一次网速和录像时间
     */
    private fun startUpdateTimer() {
        // Stopping first keeps repeated calls from stacking schedules. Because stopUpdateTimer
        // nulls both fields, a new executor and task are built on every start. The thread is a
        // daemon.
        stopUpdateTimer()
        if (timerExecutorService == null) {
            timerExecutorService = ScheduledThreadPoolExecutor(1,
                    BasicThreadFactory.Builder().namingPattern("example-schedule-pool-%d").daemon(true).build())
        }
        if (timerTask == null) {
            // Runs on the scheduler thread. recordSecond grows only when the device's OSD time
            // string changes, so it counts distinct device seconds, not timer ticks.
            timerTask = Runnable {
                if (mPlayer != null) {
                    if (isRecording) {
                        val time = mPlayer!!.osdTime
                        if (time != null) {
                            val currentTime = Utils.OSD2Time(time)
                            if (!TextUtils.equals(currentTime, recordTime)) {
                                recordSecond++
                                recordTime = currentTime
                            }
                        }
                    }
                }
                handler?.sendEmptyMessage(MonitorConstants.MSG_PLAY_UI_UPDATE)
            }
        }
        // Runs at once, then every second, until stopUpdateTimer shuts the executor down.
        timerExecutorService!!.scheduleAtFixedRate(timerTask!!, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * 停止定时任务
     */
    private fun stopUpdateTimer() {
        // Queued update messages are removed so none run after a stop. shutdownNow cancels the
        // schedule and interrupts a running tick.
        handler!!.removeMessages(MonitorConstants.MSG_PLAY_UI_UPDATE)
        if (timerExecutorService != null) {
            timerExecutorService!!.shutdownNow()
            timerExecutorService = null
        }
        if (timerTask != null) {
            timerTask = null
        }
    }

    /**
     * 更新流量
     */
    private fun updateRealPlayFlow() {
        if (mPlayer != null) {
            val current = mPlayer!!.streamFlow
            // The delta since the previous tick is taken over roughly one second. For example,
            // 204800 bytes becomes "200.0 k/s ". A drop in the counter is clamped to 0.
            var flow = current - lastStreamFlow
            lastStreamFlow = current
            if (flow < 0) {
                flow = 0
            }
            val speed = flow / 1024.0f
            val sspeed = String.format("%.1f k/s ", speed)
            iView!!.updateSpeed(sspeed)
        }
    }


    /**
     * 截图操作
     */
    override fun onCapturePicBtnClick() {
        // Storage checks run on the calling thread before any work is queued.
        if (!SDCardUtil.isSDCardUseable()) {
            iView!!.toast("存储卡不可用")
            return
        }
        // 剩余空间不足10MB
        if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
            iView!!.toast("截图失败,存储空间已满")
            return
        }
        // Capture is allowed only at status 3, and the grab and save run on the worker pool.
        if (mPlayer != null && status == 3) {
            singleThreadPool!!.execute {
                // If capturePicture returns null, nothing is saved and no toast appears. The
                // finally block recycles the bitmap after a save, an InnerException or an early
                // return.
                mPlayer!!.capturePicture()?.run {
                    try {
                        try {
                            // The file name is the photo directory, then the camera name, then the
                            // current date-time, with a .jpg suffix.
                            val pictureName = "${DownloadConstants.PHOTO_LOCATION}$cameraName${DateUtils.getDateTime()}.jpg"
                            if (TextUtils.isEmpty(pictureName)) {
                                return@run
                            }
                            EZUtils.saveCapturePictrue(pictureName, this)
                            // 通知系统媒体库扫描新图片
                            MediaScanner(MyApplication.getContext()).scanFile(pictureName, "jpg")
                            // The path travels in the message Bundle, so the handler can show the
                            // toast and send a scan broadcast for the same file.
                            val msg = Message.obtain()
                            msg.what = MonitorConstants.MSG_SET_CAPTURE_PICTRUE_SUCCESS
                            msg.data.putString("path", pictureName)
                            handler!!.sendMessage(msg)
                        } catch (e: InnerException) {
                            e.printStackTrace()
                        }
                    } finally {
                        this.recycle()
                    }
                }

            }
        } else {
            iView!!.toast("没有播放，无法截图...")
        }
    }


    override fun startRealPlayRecord() {
        // Acts as a toggle: a call made while recording stops the recording and returns.
        if (isRecording) {
            stopRealPlayRecord()
            return
        }
        if (!SDCardUtil.isSDCardUseable()) {
            iView!!.toast("存储卡不可用")
            return
        }
        // 剩余空间不足10MB
        if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
            iView!!.toast("录像失败,存储空间已满")
            return
        }
        if (mPlayer != null && status == 3) {
            // The file name is the video directory, then the camera name, then the current
            // date-time, with a .mp4 suffix.
            val recordFile = "${DownloadConstants.LOCAL_VIDEO_LOCATION}$cameraName${DateUtils.getDateTime()}.mp4"
            // The player reports through its return value whether local recording began.
            val b = mPlayer!!.startLocalRecordWithFile(recordFile)
            if (b) {
                handleRecordSuccess()
            } else {
                handleRecordFail()
            }
        } else {
            iView!!.toast("没有播放，无法录像...")
        }
    }

    private fun stopRealPlayRecord() {
        // The toast, stop and flag reset happen only while recording is active and a player
        // exists.
        if (mPlayer != null && isRecording) {
            iView!!.toast("已保存到本地${DownloadConstants.LOCAL_VIDEO_LOCATION}")
            mPlayer!!.stopLocalRecord()
            iView!!.playRecordShow(false)
            isRecording = false
        }
    }

    /**
     * 录制成功
     */
    private fun handleRecordSuccess() {
        // With no camera info, the flag and the UI are left unchanged even though recording was
        // started.
        if (mCameraInfo == null) return
        isRecording = true
        iView!!.playRecordShow(true)
        iView!!.setPlayRecord("00:00")
        // The counter restarts at 0, and the timer task increments it as the OSD time advances.
        recordSecond = 0
    }

    /**
     * 录制失败
     */
    private fun handleRecordFail() {
        iView!!.toast("录像失败")
        //停止本地录像
        if (isRecording) {
            stopRealPlayRecord()
        }
    }

    /**
     * For example, recordSecond 125 gives 125 % 3600 = 125, then 125 / 60 = 2 and 125 % 60 = 5,
     * shown as "02:05". The % 3600 makes the display wrap back to "00:00" after each hour.
     */
    private fun updateRecordTime() {
        val hour = recordSecond % 3600 / 60
        val second = recordSecond % 3600 % 60
        iView!!.setPlayRecord(String.format("%02d:%02d", hour, second))
    }


    /**
     * 云台操作
     */
    override fun ptzOption(command: EZConstants.EZPTZCommand, action: EZConstants.EZPTZAction) {
        // The PTZ command runs on the worker pool with speed 1. A false result or a BaseException
        // posts 124 for a toast. Any other Throwable also posts 124, then is rethrown, which ends
        // that task.
        singleThreadPool!!.execute {
            try {
                if (MyApplication.getOpenSDK().controlPTZ(mCameraInfo!!.deviceSerial,
                                mCameraInfo!!.cameraNo, command, action, 1)) {
                } else {
                    val msg = Message.obtain()
                    msg.what = 124
                    handler!!.sendMessage(msg)
                }
            } catch (e: BaseException) {
                e.printStackTrace()
                val msg = Message.obtain()
                msg.what = 124
                handler!!.sendMessage(msg)
            } catch (e: Throwable) {
                val msg = Message.obtain()
                msg.what = 124
                handler!!.sendMessage(msg)
                throw e
            }
        }
    }

    /**
     * 控制摄像头
     */
    override fun changeFocusRequest(type: Int, direction: String) {
        // The token is read from preferences, with "" as the default. Type 1 sends a start request
        // and any other type sends an end request, both with the same arguments.
        val accessToken = SPUtils.get(MyApplication.getContext(), "accessToken", "") as String
        val observable: Observable<CameraMsgModel> = if (type == 1) {
            apiStores!!.startChangeFocus(accessToken, mDeviceInfo!!.deviceSerial,
                    mDeviceInfo!!.cameraNum.toString(), direction, "1")
        } else apiStores!!.endChangeFocus(accessToken, mDeviceInfo!!.deviceSerial,
                mDeviceInfo!!.cameraNum.toString(), direction, "1")
        // A state of 1 logs data.msg. Any other state toasts the model's message, and a transport
        // failure toasts its message.
        addSubscription(observable, object : ApiCallback<CameraMsgModel>() {
            override fun onSuccess(model: CameraMsgModel) {
                if (model.state == 1) {
                    iView!!.log(model.data!!.msg)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {}

            override fun onNext(model: CameraMsgModel) {}
        })
    }

    /**
     * 停止操作，关闭线程池
     */
    override fun closeThreadPool() {
        // shutdownNow interrupts a running job and drops queued ones. After this, quality, PTZ and
        // capture calls are rejected by the pool.
        singleThreadPool!!.shutdownNow()
    }

}
