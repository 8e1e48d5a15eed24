/*
 * Holds a version string and its url, both empty until assigned.
 */
package com.fenritra.scenemanage.model

class BrowseVersion {

        var version = "" // 版本号
        var url = "" // 下载链接

    }
