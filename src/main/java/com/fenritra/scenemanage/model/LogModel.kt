/*
 * Extends Base with a nullable Logs holder whose list of Log entries is null until set.
 */
package com.fenritra.scenemanage.model

class LogModel : Base() {
    var data: Logs? = null
    class Logs {
        var list: List<Log>? = null
    }
}
