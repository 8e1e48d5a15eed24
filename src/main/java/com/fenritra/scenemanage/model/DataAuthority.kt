package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.CommonUtils

/**
 * Every flag starts false, so a new instance grants nothing until setAuthority assigns it.
 */
class DataAuthority {
    /**
     * uploadFile : false
     * uploadFolder : true
     * newFolder : true
     * download : true
     * move : true
     * rename : true
     * delete : true
     * copy : true
     * share : true
     * set : false
     */

    var uploadFile = false
    var uploadFolder = false
    var newFolder = false
    var download = false
    var move = false
    var rename = false
    var delete = false
    var copy = false
    var share = false
    var set = false

    // Each of the first ten characters is one permission flag, in field order
    fun setAuthority(s: String) {
        // A string shorter than ten characters throws StringIndexOutOfBoundsException, and flags
        // assigned before that index keep their new values. Characters past the tenth are ignored.
        uploadFile = CommonUtils.stringToBoolean(s[0].toString())
        uploadFolder = CommonUtils.stringToBoolean(s[1].toString())
        newFolder = CommonUtils.stringToBoolean(s[2].toString())
        download = CommonUtils.stringToBoolean(s[3].toString())
        move = CommonUtils.stringToBoolean(s[4].toString())
        rename = CommonUtils.stringToBoolean(s[5].toString())
        delete = CommonUtils.stringToBoolean(s[6].toString())
        copy = CommonUtils.stringToBoolean(s[7].toString())
        share = CommonUtils.stringToBoolean(s[8].toString())
        set = CommonUtils.stringToBoolean(s[9].toString())
    }
}
