package com.fenritra.scenemanage.model

class AuthorityType {
    var type = "" //参数值

    var name = "" //描述信息

    var flag = "" //权限
}
