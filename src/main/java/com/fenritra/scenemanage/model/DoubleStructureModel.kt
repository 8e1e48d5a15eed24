package com.fenritra.scenemanage.model

/**
 * Both data and its list default to null, so check each before use.
 */
class DoubleStructureModel : Base(){
    /**
     * data : {"total":2,"list":[{"userName":"dimc etn","phone":"","job":"ut quis labore mollit ut","jobName":"ut aliquip ea","workUint":"","post":"Specialty Chemicals Division","describetion":"nulla","appendix":[{"appendixId":"fugiat in ut","appendixHost":"esse minim qui anim ipsum"},{"appendixId":"cillum ad ullamco qui mollit","appendixHost":"officia Lorem adipisicing Excepteur commodo"}]}]}
     */

    var data: DoubleStructures? = null

    /**
     * The payload's total has no matching field here, so only list is kept.
     */
    class DoubleStructures {
        /**
         * total : 2
         * list : [{"userName":"dimc etn","phone":"","job":"ut quis labore mollit ut","jobName":"ut aliquip ea","workUint":"","post":"Specialty Chemicals Division","describetion":"nulla","appendix":[{"appendixId":"fugiat in ut","appendixHost":"esse minim qui anim ipsum"},{"appendixId":"cillum ad ullamco qui mollit","appendixHost":"officia Lorem adipisicing Excepteur commodo"}]}]
         */

        var list: List<DoubleStructure>? = null

    }
}
