package com.fenritra.scenemanage.model

/**
 * Data defaults to null. Only list is mapped, and the sample's total has no field here.
 */
class FileDynamicModel : Base(){
    /**
     * data : {"total":2,"list":[{"id":"ea tempor commodo","dataId":"sed esse enim sunt","higher":"et minim","parentId":"Ut sit","content":"nulla","time":"2022-04-15 16:51:28","type":"4"}]}
     */

    var data: FileDynamics? = null

    class FileDynamics {
        /**
         * total : 2
         * list : [{"id":"ea tempor commodo","dataId":"sed esse enim sunt","higher":"et minim","parentId":"Ut sit","content":"nulla","time":"2022-04-15 16:51:28","type":"4"}]
         */

        var list: List<FileDynamic>? = null

    }
}
