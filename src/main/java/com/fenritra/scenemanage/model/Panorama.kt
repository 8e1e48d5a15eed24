/*
 * Describes one panorama record with its ids, name, stage, finish date, url, description and
 * creating and updating users, all Serializable strings that default to empty.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Panorama : Serializable {

    var panoramaId: String = ""

    var projectId: String = ""

    var panoramaName: String = ""

    var stage: String = ""

    var finishDate: String = ""

    var url: String = ""

    var description: String = ""

    var createUser: String = ""

    var updateDate: String = ""

    var updateUser: String = ""

}
