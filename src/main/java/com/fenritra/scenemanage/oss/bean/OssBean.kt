/*
 * Wrapper whose nullable results field carries the OssTokenBean credentials.
 */
package com.fenritra.scenemanage.oss.bean

class OssBean {

    var results: OssTokenBean? = null

}
