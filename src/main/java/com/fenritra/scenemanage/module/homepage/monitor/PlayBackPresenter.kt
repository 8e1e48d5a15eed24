/*
 * Plays back one day's recorded clips from a camera, and can save that playback to a local file.
 * getLocalVideoListRequest fills localVideoList through an asynchronous query. The view then sets
 * position and calls initItemVideo, which sets the time window in mDeviceRecordInfo and starts the
 * EZPlayer. The player's callbacks arrive on playBackHandler. A one-second scheduled task posts
 * message 5000 to that same handler, which reads the player's on-screen time to move the seek bar,
 * the clock and the recording counter. The shared status field gates the work: startPlay, seeking,
 * starting a recording and the timer refresh act only while status is 2.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.SurfaceHolder
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.module.homepage.monitor.bean.ClickedListItem
import com.fenritra.scenemanage.module.homepage.monitor.bean.CloudPartInfoFileEx
import com.fenritra.scenemanage.module.homepage.monitor.util.DataManager
import com.fenritra.scenemanage.module.homepage.monitor.util.QueryLocalListAsyncTask
import com.fenritra.scenemanage.module.homepage.monitor.util.RemoteListUtil
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceRecordFile
import com.videogo.openapi.bean.resp.CloudPartInfoFile
import com.videogo.util.SDCardUtil
import com.videogo.util.Utils
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.NetUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.concurrent.BasicThreadFactory

class PlayBackPresenter : ApiPresenter<PlayBackContract.IPlayBackView>(), PlayBackContract.IPlayBackPresenter {
    /**
     * 当前通道本地视频文件列表
     */
    val localVideoList = mutableListOf<CloudPartInfoFile>()
    /**
     * Playback state as this class sets it: 0 before any play, 1 after stopPlay, 2 after initPlay
     * or resumePlay, and 3 after pausePlay.
     */
    var status = 0

    /**
     * Index into localVideoList of the clip to play, which must be set before initItemVideo reads
     * it.
     */
    var position = 0
    var mCameraInfo: EZCameraInfo? = null
    var mPlayer: EZPlayer? = null
    /**
     * Day whose clips are queried; stringToDate parses it as yyyy-MM-dd.
     */
    var date: String = DateUtils.getStringDate()
    private var mCameraName: String? = null
    /**
     * One instance reused for every clip; initItemVideo overwrites its start and stop times before
     * each startPlayback.
     */
    private val mDeviceRecordInfo = EZDeviceRecordFile()
    private var timerTask: Runnable? = null
    private var timerExecutorService: ScheduledExecutorService? = null
    private var mControlDisplaySec: Int = 0
    var videoTime: String = ""
    var clickedListItem: ClickedListItem? = null
    private var isRecording = false
    /**
     * Last on-screen time seen by the timer task while recording; a change in it counts as one
     * more recorded second.
     */
    private var recordTime:String? = null
    private var recordSecond:Int = 0

    /**
     * 查询本地视频的异步操作
     */
    private var queryLocalListAsyncTask: QueryLocalListAsyncTask? = null

    override fun initData(intent: Intent) {
        mCameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO")
        mCameraName = intent.getStringExtra("cameraName")
    }

    override fun setSurfaceHold(surfaceHolder: SurfaceHolder?) {
        mPlayer?.setSurfaceHold(surfaceHolder)
    }

    /**
     * Only sets status to 2 after a network check; the player itself is started later by
     * startPlay, which returns at once unless this succeeded.
     */
    override fun initPlay() {
        if (status == 2) {
            return
        }

        if (!NetUtils.isConnected(MyApplication.context)) {
            iView!!.noticeShow("视频播放失败，请检查您的网络")
            return
        }

        status = 2

    }

    override fun startPlay() {
        if(status != 2) return

        // An existing player is reused: its handler is detached first so the old session's stop
        // callbacks don't reach playBackHandler, and any local recording is closed with it.
        if(mPlayer != null){
            try {
                mPlayer!!.setHandler(null)
                mPlayer!!.stopLocalRecord()
                mPlayer!!.stopPlayback()
            } catch (e:Exception) {
                e.printStackTrace()
            }
            if (isRecording) {
                isRecording = false
                iView!!.playRecordShow(false)
            }
        } else {
            // Playback stops silently here if the SDK returns no player.
            mPlayer = MyApplication.getOpenSDK().createPlayer(mCameraInfo!!.deviceSerial, mCameraInfo!!.cameraNo)
            mPlayer ?: return
            mPlayer!!.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(mCameraInfo!!.deviceSerial))
        }

        // Loading stays shown until playBackHandler gets message 205 or 206.
        mPlayer!!.setHandler(playBackHandler)
        mPlayer!!.setSurfaceHold(iView!!.getSurfaceHolder())
        mPlayer!!.startPlayback(mDeviceRecordInfo)

        iView!!.playLoadingShow(true)

    }

    /**
     * Stops the refresh timer, so the seek bar and clock freeze until resumePlay restarts it.
     */
    override fun pausePlay() {
        status = 3
        iView!!.controlShow(false)
        stopUpdateTimer()
        try {
            mPlayer?.pausePlayback()
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun resumePlay() {
        status = 2
        iView!!.controlShow(true)
        startUpdateTimer()
        try {
            mPlayer?.resumePlayback()
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun stopPlay() {
        status = 1
        iView!!.controlShow(false)
        stopUpdateTimer()
        try {
            if (mPlayer != null) {
                mPlayer!!.setHandler(null)
                mPlayer!!.stopLocalRecord()
                mPlayer!!.stopPlayback()
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
        if (isRecording) {
            isRecording = false
            iView!!.playRecordShow(false)
        }
    }

    /**
     * The network check runs before the cloud test, so a cloud item still leaves status at 2 but
     * starts nothing.
     */
    override fun initItemVideo() {
        // 开启播放
        initPlay()
        val cloudPartInfoFile = localVideoList[this.position]
        if (cloudPartInfoFile.isCloud) return

        // Cloud items have already returned above, so the type argument is always 1 here.
        clickedListItem = ClickedListItem(cloudPartInfoFile.position, if(cloudPartInfoFile.isCloud) 0 else 1,
                cloudPartInfoFile.startMillis, cloudPartInfoFile.endMillis, this.position)
        clickedListItem!!.fileSize = cloudPartInfoFile.fileSize
        // Clip length in milliseconds; for example, 90000 ms becomes 90 seconds for the total-time
        // label.
        val duration = clickedListItem!!.endTime - clickedListItem!!.beginTime
        this.videoTime = RemoteListUtil.convToUIDuration(duration.toInt() / 1000)

        mDeviceRecordInfo.startTime = Utils.convert14Calender(cloudPartInfoFile.startTime)
        mDeviceRecordInfo.stopTime = Utils.convert14Calender(cloudPartInfoFile.endTime)

        // 开启播放
        startPlay()
        iView!!.updateVideoTime("00:00:00", videoTime)
    }

    override fun updateProgress(progress:Int) {
        // The seek bar runs from 0 to 1000, so 1000 means the clip end: playback stops and the
        // play button shows again.
        if (progress == 1000) {
            stopPlay()
            iView!!.playShow(true)
            return
        }
        if(status != 2) return

        iView!!.updateProgressSeekBar(progress)
        // Maps per-mille to a wall-clock time. For a 600000 ms clip, a step is 600 ms, so progress
        // 250 seeks to beginTime + 150000. The step is divided first, so any remainder under 1000
        // ms is dropped.
        val timestamp = clickedListItem!!.beginTime + progress * ((clickedListItem!!.endTime - clickedListItem!!.beginTime) / 1000)
        if(mPlayer != null) {
            val instance = Calendar.getInstance()
            instance.time = Date(timestamp)
            mPlayer!!.seekPlayback(instance)
        }
    }

    override fun updateItemVideo(calendar: Calendar?) {
        if(calendar == null) return
        val timestamp = calendar.timeInMillis
        val startTime = clickedListItem!!.beginTime
        val endTime = clickedListItem!!.endTime

        // Inverse of updateProgress: a position 150000 ms into a 600000 ms clip gives
        // 150000*1000/600000 = 250.
        iView!!.updateProgressSeekBar((((timestamp - startTime) * 1000).toDouble() / (endTime - startTime)).toInt())
        val beginTime = RemoteListUtil.convToUIDuration(((timestamp - startTime) / 1000).toInt())
        iView!!.updateVideoTime(beginTime, videoTime)

        if(isRecording)
            updateRecordTime()
    }

    /**
     * Elapsed time for a seek-bar value before seeking, for example while dragging: 600000 ms at
     * progress 500 gives 300000 ms, which is 300 seconds.
     */
    override fun getStartVideoTime(progress: Int): String? {
        if(clickedListItem != null) {
            var duration = clickedListItem!!.endTime - clickedListItem!!.beginTime
            duration = duration * progress / 1000
            return  RemoteListUtil.convToUIDuration(duration.toInt() / 1000)
        } else return ""
    }

    override fun startUpdateTimer() {
        // Always tears down the previous executor first, so each call builds a fresh single-thread
        // daemon executor and task, and only one tick schedule runs at a time.
        stopUpdateTimer()

        if (timerExecutorService == null) {
            timerExecutorService = ScheduledThreadPoolExecutor(1, BasicThreadFactory.Builder().namingPattern("example-schedule-pool-%d").daemon(true).build())
        }
        if (timerTask == null) {
            // Runs on the executor thread, not the main thread, so the UI work is handed to
            // playBackHandler through message 5000.
            timerTask = Runnable {
                if(mPlayer != null && isRecording) {
                    val osdTime = mPlayer!!.osdTime
                    if(osdTime != null) {
                        val nowTime = Utils.OSD2Time(osdTime)
                        if (!TextUtils.equals(nowTime, recordTime)) {
                            recordSecond += 1
                            recordTime = nowTime
                        }
                    }
                }
                if(playBackHandler != null)
                    playBackHandler.sendEmptyMessage(5000)
            }
        }
        // First tick runs immediately, then once per second until stopUpdateTimer calls
        // shutdownNow.
        timerExecutorService!!.scheduleAtFixedRate(timerTask!!, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * 停止更新时间的Timer
     */
    private fun stopUpdateTimer() {
        // Drops ticks already queued, so no refresh arrives after pause or stop.
        playBackHandler.removeMessages(5000)
        mControlDisplaySec = 0

        if (timerExecutorService != null) {
            timerExecutorService!!.shutdownNow()
            timerExecutorService = null
        }
        if (timerTask != null) {
            timerTask = null
        }
    }

    private fun sendMessage(message: Int, arg1: Int, arg2: Int) {
        val handler = playBackHandler
        if (handler != null) {
            val msg = handler.obtainMessage()
            msg.what = message
            msg.arg1 = arg1
            msg.arg2 = arg2
            handler.sendMessage(msg)
        }
    }

    /**
     * 录像按钮点击事件
     */
    override fun startPlayRecord() {
        // The same button both starts and stops recording.
        if(isRecording) {
            stopPlayRecord()
            return
        }

        if(!SDCardUtil.isSDCardUseable()) {
            iView!!.toast("存储卡不可用")
            return
        }

        // Requires at least 10 MiB (10485760 bytes) free on the card.
        if(SDCardUtil.getSDCardRemainSize() < 1024 * 1024 * 10L) {
            iView!!.toast("录像失败,存储空间已满")
            return
        }

        if (mPlayer == null || status != 2) {
            iView!!.toast("没有播放，无法录像...")
            return
        }

        // Building the file name from the current date and time gives each recording its own file.
        val recordFilePath = DownloadConstants.LOCAL_VIDEO_LOCATION + "视频回放" + DateUtils.getDateTime() + ".mp4"
        if(mPlayer!!.startLocalRecordWithFile(recordFilePath))
            handleRecordSuccess()
        else
            handleRecordFail()
    }

    /**
     * Does nothing unless a recording is active; it ends the recording without stopping playback.
     */
    private fun stopPlayRecord() {
        if (mPlayer != null && this.isRecording) {
            iView!!.toast("已保存到本地" + DownloadConstants.LOCAL_VIDEO_LOCATION);
            mPlayer!!.stopLocalRecord()
            iView!!.playRecordShow(false)
            this.isRecording = false
        }
    }

    /**
     * 录像成功
     */
    private fun handleRecordSuccess() {
        if  (mCameraInfo == null) return
        this.isRecording = true
        iView!!.playRecordShow(true)
        iView!!.setPlayRecord("00:00")
        // The counter restarts at zero; the timer task then counts it up from the player's
        // on-screen time.
        recordSecond = 0
    }

    /**
     * 录像失败
     */
    private fun handleRecordFail() {
        iView!!.toast("录像失败")
        if(this.isRecording)
            stopPlayRecord()
    }

    /**
     * 录像时间刷新
     */
    private fun updateRecordTime() {
        // Hours are dropped: 3725 seconds gives 125 seconds past the hour, which shows as "02:05".
        val minute = (recordSecond % 3600) / 60
        val second = recordSecond % 60
        val newTime = String.format("%02d:%02d", minute, second)
        iView!!.setPlayRecord(newTime)
    }

    /**
     * 获取当前通道本地视频文件列表
     */
    override fun getLocalVideoListRequest() {
        // A new task is built for each request; the list shows only files on this device serial
        // and camera number for the day in date.
        queryLocalListAsyncTask = QueryLocalListAsyncTask(mCameraInfo!!.deviceSerial, mCameraInfo!!.getCameraNo())
        queryLocalListAsyncTask!!.setQueryLocalListTaskBack(object: QueryLocalListAsyncTask.QueryLocalListTaskBack{
            override fun queryTaskOver(type: Int, queryMode: Int, queryErrorCode: Int, detail: String?) {

            }

            override fun queryOnlyLocalNoData() {
                iView!!.setRefreshComplete()
                iView!!.toast("当天没有数据")
            }

            override fun queryLocalException() {
                iView!!.setRefreshComplete()
                iView!!.toast("获取数据失败")
            }

            override fun queryLocalSuccess(cloudPartInfoFileEx: MutableList<CloudPartInfoFileEx>?, position: Int, cloudPartInfoFile: MutableList<CloudPartInfoFile>?) {
                // The list is replaced only on success; the other callbacks just end the
                // pull-to-refresh and keep the old entries.
                localVideoList.clear()
                if (cloudPartInfoFile != null) {
                    localVideoList.addAll(cloudPartInfoFile)
                }
                iView!!.setRefreshComplete()
                iView!!.refreshAdapter()
            }

            override fun queryLocalNoData() {
                iView!!.setRefreshComplete()
            }

            override fun queryException() {
                iView!!.setRefreshComplete()
            }
        })
        queryLocalListAsyncTask!!.setQueryDate(stringToDate(date))
        // Limits the query to local (device) records, so queryOnlyLocalNoData is the path for an
        // empty day.
        queryLocalListAsyncTask!!.onlyHasLocal = true
        queryLocalListAsyncTask!!.execute(100000.toString())
    }

    /**
     * 日期字符串转date
     * @param time 2019-04-12
     */
    private fun stringToDate(time: String): Date {
        var ft = SimpleDateFormat("yyyy-MM-dd")
        var date:Date? = null
        try {
            date = ft.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A string that doesn't parse leaves date null, so this line throws.
        return date!!
    }

    /**
     * 异步处理回放handle
     */
    private val playBackHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                // Playback has begun: loading hides and controls appear.
                205 -> {
                    iView!!.playLoadingShow(false)
                    iView!!.controlShow(true)
                }
                // Playback failed: the session is stopped and the play button shown again, so the
                // user can retry.
                206 -> {
                    val info = msg.obj as ErrorInfo
                    stopPlay()
                    iView!!.playLoadingShow(false)
                    iView!!.playShow(true)
                    iView!!.noticeShow("视频播放失败")
                }
                // 定时刷新播放进度
                5000 -> {
                    if (mControlDisplaySec == 5) {
                        mControlDisplaySec = 0
                    }
                    // Ticks that arrive while paused or stopped are ignored, so the seek bar stays
                    // where it was.
                    if(mPlayer != null && status == 2)
                        updateItemVideo(mPlayer!!.osdTime)
                }
                4012 -> {
                    if (msg.arg1 != 380061 && msg.obj != null) {
                        msg.obj.toString()
                    }
                }
            }
        }
    }
}
