/*
 * Response wrapper carrying one Reform in data instead of a list.
 */
package com.fenritra.scenemanage.model

class ReformPathModel : Base(){
    var data: Reform? = null
}
