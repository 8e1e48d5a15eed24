/*
 * Response wrapper extending Base, whose nullable data holds a nullable Acceptance list.
 */
package com.fenritra.scenemanage.model

//分部工程验收
class AcceptanceModel : Base() {
    var data: Acceptances? = null

    class Acceptances {
        var list: List<Acceptance>? = null
    }
}
