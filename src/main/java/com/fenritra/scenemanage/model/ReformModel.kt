/*
 * Response wrapper whose data holds a nullable list of Reform orders.
 */
package com.fenritra.scenemanage.model

class ReformModel : Base(){
    var data: Reforms? = null

    class Reforms{
        var list: MutableList<Reform>? = null
    }
}
