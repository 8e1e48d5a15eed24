/*
 * Wraps a Notice list in data on a Base subclass; data and list both start null.
 */
package com.fenritra.scenemanage.model

class NoticeModel : Base() {
    var data: Notices? = null

    class Notices {
        var list: List<Notice>? = null
    }
}
