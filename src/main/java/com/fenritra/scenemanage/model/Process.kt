/*
 * Approval record made of the fields inherited from Comment plus an approval state.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Process : Comment(), Serializable{
    /** 审批状态 */
    var state: String = ""
}
