/*
 * Response wrapper whose data holds projects under the field project, not list.
 */
package com.fenritra.scenemanage.model

class ProjectModel : Base(){
    var data: Projects? = null

    class Projects{
        var project: MutableList<Project>? = null
    }
}
