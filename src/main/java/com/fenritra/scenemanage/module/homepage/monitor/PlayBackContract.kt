package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.view.SurfaceHolder

import com.fenritra.scenemanage.base.interfaces.IBaseListView

import java.util.Calendar

/**
 * 视频回放契约类
 */
class PlayBackContract {

    /**
     * View side of the playback screen. getSurfaceHolder here returns a non-null holder, so it
     * must only be called while a surface exists.
     */
    interface IPlayBackView : IBaseListView {
        /**
         * 获取播放界面
         *
         * @return 播放界面
         */
        fun getSurfaceHolder(): SurfaceHolder

        /**
         * 重置播放界面
         */
        fun resetSurfaceHolder()

        /**
         * 更新进度条进度
         *
         * @param progress 当前进度
         */
        fun updateProgressSeekBar(progress: Int)

        /**
         * 更新开始时间和结束时间
         *
         * @param startTime 开始时间
         * @param endTime   结束时间
         */
        fun updateVideoTime(startTime: String?, endTime: String?)

        /**
         * 控制视频播放时的加载界面显示
         *
         * @param isShow true显示 false不显示
         */
        fun playLoadingShow(isShow: Boolean)

        /**
         * 开始状态时的播放按钮显示
         *
         * @param isShow true显示 false不显示
         */
        fun playShow(isShow: Boolean)

        /**
         * Shows the playback control layout when true and hides it when false.
         */
        fun controlShow(isShow: Boolean)

        /**
         * 显示视频录制状态
         */
        fun playRecordShow(isShow: Boolean)

        /**
         * 设置视频录制状态
         */
        fun setPlayRecord(notice: String)
    }

    /**
     * Playback presenter. getStartVideoTime and updateProgress take seek bar progress on the
     * 0–1000 scale set by the view. setSurfaceHold receives null once the surface is destroyed.
     */
    interface IPlayBackPresenter {

        /**
         * 获取本地录像文件列表
         */
        fun getLocalVideoListRequest()


        /**
         * 获取数据
         */
        fun initData(intent: Intent)

        /**
         * 初始化视频播放信息
         */
        fun initPlay()

        /**
         * 更新当前播放时间
         *
         * @param calendar 时间
         */
        fun updateItemVideo(calendar: Calendar?)

        /**
         * 进入时播放视频
         */
        fun startPlay()

        /**
         * 停止播放视频
         */
        fun stopPlay()

        /**
         * 暂停播放视频
         */
        fun pausePlay()

        /**
         * 恢复播放视频
         */
        fun resumePlay()

        /**
         * 初始化列表播放的视频
         */
        fun initItemVideo()

        /**
         * 开启定时器定时更新时间
         */
        fun startUpdateTimer()

        /**
         * 更新进度条进度转换为当前时间
         *
         * @param progress 当前进度
         */
        fun getStartVideoTime(progress: Int): String?

        /**
         * 初始化SurfaceHolder回调
         *
         * @param surfaceHolder SurfaceHolder
         */
        fun setSurfaceHold(surfaceHolder: SurfaceHolder?)

        /**
         * 更新视频播放的时间
         *
         * @param progress 进度条当前进度
         */
        fun updateProgress(progress: Int)

        /**
         * 开始或停止录制本地视频
         */
        fun startPlayRecord()
    }
}
