/*
 * Holds one cost row keyed by date, each amount kept as a string.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: CostControl
 */
class CostControl{
    var date :String =""
    var monthSign :String =""
    var totalSign :String =""
    var monthPay :String =""
    var totalPay :String =""
}
