/*
 * Plain holder of one date and several count fields, all kept as strings.
 */
package com.fenritra.scenemanage.model

class TrendValue {
    var allNum = ""
    var jdNum = ""
    var zlNum = ""
    var aqNum = ""
    var wmNum = ""
    var xNum = ""
    var cNum = ""
    var gNum = ""
    var date = ""
}
