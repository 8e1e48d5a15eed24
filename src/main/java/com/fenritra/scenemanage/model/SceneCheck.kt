/*
 * Serializable inspection record that extends SceneContent with check, location, person and reform
 * fields, all defaulting to empty strings except the flags and dates.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils
import java.io.Serializable

class SceneCheck : SceneContent(), Serializable {

    /**
     * Runs after SceneContent's constructor, so these values replace its empty state and type
     * defaults on every new instance.
     */
    init {
        state = "0"
        type = "DD"
    }

    var checkTypeName = ""
    var locationId = ""
    var location = ""
    var checkDate = DateUtils.getStringTime()
    var checkPersonId = ""
    var checkPerson = ""
    var checkContent = ""
    var isReform = "0"
    var checkResult = ""
    var reformContent = ""



    var reformTime = ""
    var reformUserId = ""
    var reformUsername = ""
    var reformUserImage = ""
    var reformIsFinish = ""
    var suggestion = ""
    var finishDate = DateUtils.getStringDate()
    var aboutPersonId = ""
    var aboutPersonName = ""
}
