/*
 * Response wrapper whose data holds a nullable list of ProjectCamera entries.
 */
package com.fenritra.scenemanage.model

class ProjectCameraModel : Base(){
    var data: ProjectCameras? = null

    class ProjectCameras{
        var list: MutableList<ProjectCamera>? = null
    }
}
