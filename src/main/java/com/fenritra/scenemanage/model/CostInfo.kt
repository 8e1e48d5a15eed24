/*
 * Holds one cost line with its name, sign and pay figures and level, all strings.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: CostInfo
 */
class CostInfo {
    var costName: String = ""
    var costCommon: String = ""
    var monthSign: String = ""
    var totalSign: String = ""
    var monthPay: String = ""
    var totalPay: String = ""
    var level: String = ""
}
