/*
 * Serializable credential record; OssClientHelper copies its key id, secret, token and expiration
 * into each federation token.
 */
package com.fenritra.scenemanage.oss.bean

import java.io.Serializable

class OssTokenBean : Serializable {

    var statusCode: String = ""

    var accessKeySecret: String= ""

    var accessKeyId: String= ""

    var securityToken: String= ""

    var expiration: String= ""
}
