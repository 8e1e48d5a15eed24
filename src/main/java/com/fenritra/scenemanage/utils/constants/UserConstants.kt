/*
 * Mixes values read from SPUtils on every access (userId, projectId) with flags kept only in
 * memory, which start false in each process. isCloudChannel and isMobileNetworkCopyPhoto are read
 * once, when the object first loads, and default to true.
 */
package com.fenritra.scenemanage.utils.constants

import com.fenritra.scenemanage.app.MyApplication
import com.garlerix.libutils.common.SPUtils

/**
 * 当前用户相关的常量与状态标记
 */
object UserConstants {
    //当前用户，登录时保存
    val userId: String
        get() = SPUtils.get(MyApplication.context, "userId", "") as String

    //当前项目，选择项目时保存
    val projectId: String
        /**
         * The JVM name is changed because the getter would otherwise clash with the explicit
         * getProjectId below.
         */
        @JvmName("currentProjectId") get() = SPUtils.get(MyApplication.context, "projectId", "") as String

    /**
     * Java callers use this; both return the same stored value.
     */
    fun getProjectId() = projectId

    //个人信息是否已获取
    var personInfo = false

    fun isPersonInfo() = personInfo

    //是否需要获取一次个人中心
    var isPersonInfoFirst = false

    //是否为登录后第一次进入场景
    var isSceneFirst = false

    //是否需要获取一次当前项目场景按键
    var sceneMenuFirst = false

    //是否收到了聊天消息
    var isHaveChatMessage = false

    //推送通知是否开启，设置中保存
    var isCloudChannel = SPUtils.get(MyApplication.context, "cloudChannel", true) as Boolean

    //是否加载缩略图(省流量)，设置中保存
    var isMobileNetworkCopyPhoto = SPUtils.get(MyApplication.context, "mobileNetwork", true) as Boolean

    //是否已登录腾讯IM
    var loginTencent = false

    fun isLoginTencent() = loginTencent
}
