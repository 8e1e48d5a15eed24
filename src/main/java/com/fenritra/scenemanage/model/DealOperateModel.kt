/*
 * Wraps one DealOperate; its data is read-only outside this class.
 */
package com.fenritra.scenemanage.model

class DealOperateModel : Base() {
    var data: DealOperate? = null
        private set
}
