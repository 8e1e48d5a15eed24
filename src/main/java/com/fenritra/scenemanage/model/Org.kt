/*
 * Holds one organization entry's uid, org name and group name as Serializable empty-default
 * strings.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Org : Serializable {

    var projectOrgUid: String = ""

    var orgName: String = ""

    var groupName: String = ""

}
