/*
 * Base subclass whose read-only data field carries a single BrowseVersion, or null.
 */
package com.fenritra.scenemanage.model

class BrowseVersionModel : Base() {
    val data:BrowseVersion? = null
}
