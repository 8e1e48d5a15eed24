/*
 * Response fields inherited by models such as SurveyDataModel and UserModel.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * 接口返回基类：state为1表示成功，否则message为服务器给出的提示
 */
open class Base : Serializable {
    var state: Int = 0
    var message: String = ""
}
