/*
 * Response wrapper from Base whose data object nests a single nullable Transport under its own
 * data field.
 */
package com.fenritra.scenemanage.model

class TransportModel : Base() {
    var data : Transports? = null
    class Transports {
        var data : Transport? = null
    }
}
