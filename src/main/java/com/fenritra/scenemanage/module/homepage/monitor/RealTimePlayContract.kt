package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.view.SurfaceHolder

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.videogo.openapi.EZConstants

/**
 * 实时播放契约类
 */
class RealTimePlayContract {

    /**
     * View side of the live playback screen. Unlike the playback contract, getSurfaceHolder may
     * return null here, so callers must handle having no surface.
     */
    interface IRealTimePlayView : IBaseView {
        /**
         * 播放界面
         *
         * @return 播放界面
         */
        fun getSurfaceHolder(): SurfaceHolder?

        /**
         * 重置播放界面
         */
        fun resetSurfaceHolder()

        /**
         * 控制视频播放时的加载界面显示
         *
         * @param isShow true显示 false不显示
         */
        fun playLoadingShow(isShow: Boolean)

        /**
         * 更新当前播放流量
         *
         * @param speed 流量
         */
        fun updateSpeed(speed: String)

        /**
         * 设置画质文本
         *
         * @param quality 画质文本
         */
        fun setQualityText(quality: String)

        /**
         * 显示提示语
         *
         * @param notice 提示语
         */
        fun noticeShow(notice: String)

        /**
         * 隐藏提示语
         */
        fun noticeDismiss()

        /**
         * 更新加载进度
         *
         * @param progress 当前加载进度
         */
        fun updateLoadingProgress(progress: Int)

        /**
         * 关闭画质切换选择
         */
        fun closeQualityPopupWindow()

        fun setPtzFocusAuthority()
        /**
         * 显示视频录制状态
         */
        fun playRecordShow(isShow: Boolean)

        /**
         * 设置视频录制状态
         */
        fun setPlayRecord(notice: String)

        /**
         * Shows the playback control layout when true and hides it when false.
         */
        fun controlShow(isShow: Boolean)
    }

    /**
     * Live playback presenter. Quality and pan-tilt commands use the EZConstants enums of the
     * videogo SDK. setSurfaceHold accepts null when the surface goes away. closeThreadPool is
     * meant for when the screen no longer needs background work.
     */
    interface IRealTimePlayPresenter {

        /**
         * 获取界面传递数据
         */
        fun initData(intent: Intent)

        /**
         * 设置画质模式
         *
         * @param mode 画质模式
         */
        fun setQualityMode(mode: EZConstants.EZVideoLevel)

        /**
         * 摄像头控制请求
         *
         * @param type      控制类型
         * @param direction 方向
         */
        fun changeFocusRequest(type: Int, direction: String)

        /**
         * 关闭线程池
         */
        fun closeThreadPool()

        /**
         * 更换SurfaceHolder
         *
         * @param surfaceHolder SurfaceHolder
         */
        fun setSurfaceHold(surfaceHolder: SurfaceHolder?)


        /**
         * 开启或关闭云台控制
         *
         * @param command 指令
         * @param action  动作
         */
        fun ptzOption(command: EZConstants.EZPTZCommand, action: EZConstants.EZPTZAction)

        /**
         * 初始化请求播放视频地址
         */
        fun initStartRealPlay()

        /**
         * 开始播放
         */
        fun startRealPlay()

        /**
         * 停止播放
         */
        fun stopRealPlay()

        /**
         * 开始录像
         */
        fun startRealPlayRecord()

        /**
         * 截取图片
         */
        fun onCapturePicBtnClick()
    }
}
