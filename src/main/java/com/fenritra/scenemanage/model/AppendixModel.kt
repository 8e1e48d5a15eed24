/*
 * Base response whose nullable data wraps a nullable list of Appendix attachments.
 */
package com.fenritra.scenemanage.model

class AppendixModel : Base() {
    var data: Appendixes? = null

    class Appendixes {
        var appendix: List<Appendix>? = null
    }
}
