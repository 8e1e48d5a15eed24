/*
 * Defines a serializable user record that sorts by display name. compareTo compares name with a
 * Chinese-locale Collator, so sorted lists follow Chinese collation rather than raw character
 * order. Every field defaults to an empty string or false, so unset values are never null.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable
import java.text.Collator
import java.util.Locale

class User : Serializable, Comparable<User> {

    var userId = ""            //用户ID
    var username = ""          //用户名
    var name = ""
    var company = ""          //用户所在公司
    var phone = ""                   //用户手机号
    var email = ""                   //邮箱
    var image = ""                   //用户头像
    var parentId = ""         //单位ID
    var orgId = ""            //部门ID
    var orgName = ""          //部门名称
    var groupName = ""      //组别
    var jobName = ""           //职务
    var userTag = ""
    var userSig = ""          //用户签名
    var projectUserId = ""   //项目与人关联ID
    var isSelect = false

    /**
     * A new Collator is fetched on each call. Users with equal names compare as 0 even if their
     * other fields differ.
     */
    override fun compareTo(user: User): Int {
        // 根据多语言环境比较中文字符串大小
        return Collator.getInstance(Locale.CHINA).compare(name, user.name)
    }

}
