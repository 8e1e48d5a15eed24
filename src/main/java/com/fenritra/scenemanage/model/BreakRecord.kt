/*
 * Serializable record pairing one break with its repair. It holds its own breakRecordId, the
 * pointId it belongs to, dates, reason, repair details, state and optional Appendix attachments.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class BreakRecord : Serializable {
    var breakRecordId = ""

    var pointId = ""

    var breakDate = ""

    var breakReason = ""

    var repairDate = ""

    var repairContent = ""

    var repairUnit = ""

    var state = ""

    var createDate = ""

    var appendix: List<Appendix>? = null
}
