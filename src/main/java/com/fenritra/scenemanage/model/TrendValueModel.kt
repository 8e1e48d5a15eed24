/*
 * Response wrapper from Base whose data holds a nullable list of TrendValue entries.
 */
package com.fenritra.scenemanage.model

class TrendValueModel: Base() {
    var data:TrendValues? = null
    class TrendValues {
        var list:List<TrendValue>? = null
    }
}
