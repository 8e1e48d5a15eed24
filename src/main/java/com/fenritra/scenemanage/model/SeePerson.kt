/*
 * Serializable pair of a date and a username, both kept as plain strings.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class SeePerson : Serializable {
    var date = ""
    var username = ""
}
