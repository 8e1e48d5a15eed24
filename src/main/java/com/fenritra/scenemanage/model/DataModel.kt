/*
 * Response wrapper whose nested Datas object holds a nullable list of Data.
 */
package com.fenritra.scenemanage.model

class DataModel : Base() {
    var data: Datas? = null

    class Datas {
        var list: List<Data>? = null
    }
}
