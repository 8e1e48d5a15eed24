/*
 * Holds version metadata, such as code, notes and download URL, all as strings defaulting to
 * empty.
 */
package com.fenritra.scenemanage.model

class Version {

    var versionId = ""
    var version = ""
    var versionType = ""
    var versionCode = ""
    var content = ""
    var updateDate = ""
    var downloadUrl = ""
    var describeUrl = ""

}
