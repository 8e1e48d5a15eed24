/*
 * Extends Base with a nullable Points payload that wraps a nullable Point list.
 */
package com.fenritra.scenemanage.model

class PointModel: Base() {
    var data: Points? = null

    class Points {
        var list: List<Point>? = null
    }
}
