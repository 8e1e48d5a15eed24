/*
 * Rectification order that extends SceneContent and carries its own nested list of SceneContent
 * measures. It also holds number, type, issuing and receiving units, responsible and related
 * people, image path and order code. The deadline defaults to DateUtils.getStringDate(), which is
 * evaluated separately for each new instance.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils

import java.io.Serializable

class Reform : SceneContent(), Serializable {
    /** 处理措施列表 */
    var sceneContentList: List<SceneContent>? = null

    /** 编号  */
    var number: String = ""
    /**
     * 安监整改 1 劳务整改 2
     */
    var reformType: String = ""
    /** 下达单位 */
    var startUnit: String = ""
    /** 接收单位 */
    var receiveUnit: String = ""
    /** 责任人 */
    var receivePerson: String = ""
    /** 期限 */
    var finishDate: String = DateUtils.getStringDate()
    /** 相关人员 */
    var aboutPerson: String = ""
    /** 相关人员 */
    var aboutPersonName: String = ""
    /** 图片路径 */
    var path: String = ""
    /** 整改单标识 */
    var zgCode: String = ""
}
