/*
 * Plain holder of one cost chart row, every field a string.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: CostChart
 */
class CostChart{
    var costName :String =""
    var estimate :String =""
    var costCommon :String =""
    var monthPay :String =""
}
