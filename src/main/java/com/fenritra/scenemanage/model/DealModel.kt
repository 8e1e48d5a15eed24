/*
 * Response wrapper whose nested Deals object holds a nullable list of Deal.
 */
package com.fenritra.scenemanage.model

class DealModel : Base() {
    var data: Deals? = null

    class Deals {
        var list: List<Deal>? = null
    }
}
