/*
 * Defines integer message codes for playback UI updates and for recording and capture callbacks,
 * each with a distinct value so one switch can tell them apart, plus the display ratio used on big
 * screens.
 */
package com.fenritra.scenemanage.utils.constants

object MonitorConstants {
    // 播放 UI 更新
    const val MSG_PLAY_UI_UPDATE = 200
    const val MSG_AUTO_START_PLAY = 202
    const val MSG_CLOSE_PTZ_PROMPT = 203
    const val MSG_HIDE_PTZ_DIRECTION = 204
    const val MSG_HIDE_PAGE_ANIM = 205
    const val MSG_PLAY_UI_REFRESH = 206
    const val MSG_PREVIEW_START_PLAY = 207

    // 设置录像回调类型标志位
    const val MSG_SET_VIDEO_MODE_SUCCESS = 105
    const val MSG_SET_VIDEO_MODE_FAIL = 106

    // 设置回调通道标志位
    const val MSG_SET_CAPTURE_PICTRUE_SUCCESS = 107

    // 大屏下 显示比例
    const val BIG_SCREEN_RATIO = 1.6f
}
