/*
 * Extends Base with a nullable Version payload that stays null until assigned.
 */
package com.fenritra.scenemanage.model

class VersionModel : Base() {

    var data: Version? = null

}
