/*
 * Response wrapper whose data holds a nullable list of Process records.
 */
package com.fenritra.scenemanage.model

class ProcessModel : Base(){
    var data: Processes? = null

    class Processes{
        var list: MutableList<Process>? = null
    }
}
