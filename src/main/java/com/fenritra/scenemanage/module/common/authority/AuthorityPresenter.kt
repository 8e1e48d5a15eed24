/*
 * Fetches the current user's permission types from the API and turns each into an Authority with
 * boolean flags. It also builds a menu of "add" entries for the types that have an icon.
 * getAuthorityRequest hands a successful response to initAuthority, which writes both lists to
 * caches keyed by user id and project id, and only then notifies the view. Each write also stores
 * the current date under the same key, and reads return the cached list only when that date equals
 * today's. getTypeAuthorityCache looks up one type from the cache, and getOperateMenuList turns
 * its flags into action menu entries.
 */
package com.fenritra.scenemanage.module.common.authority

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Authority
import com.fenritra.scenemanage.model.AuthorityModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.SPUtils

/**
 * 获取权限，并把新增的投影出来
 * 权限按当天日期缓存到本地
 * 根据需要的code进行权限判断
 */
class AuthorityPresenter : ApiPresenter<AuthorityContract.IAuthorityView>(),
    AuthorityContract.IAuthorityPresenter {
    override fun getAuthorityRequest() {
        addSubscription(apiStores!!.getAuthority("YOUR_APP_ID"), object : ApiCallback<AuthorityModel>() {
            override fun onSuccess(model: AuthorityModel) {
                // State 1 marks success. Any other state shows the server's message instead. The
                // caches are written before getAuthoritySuccess runs, so the view can read them
                // from that callback.
                if (model.state == 1) {
                    initAuthority(model.data!!.authority!!)
                    iView!!.getAuthoritySuccess()
                } else
                    iView!!.toast(model.message)
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {

            }
        })
    }

    var authority: Authority? = null

    /**
     * Each type produces exactly one Authority, even one with no recognised flags. Type strings
     * other than the six handled here are ignored and leave that flag at Authority's own default.
     * A null authorityTypeList throws at the !!.
     */
    fun initAuthority(authorityTypeList: List<AuthorityModel.AuthorityTypes>) {
        val authorityList: MutableList<Authority> = ArrayList()
        val menuList: MutableList<Menu> = ArrayList()
        for (type in authorityTypeList) {
            val authoritys = Authority()
            authoritys.code = type.code
            authoritys.name = type.name
            for (authorityType in type.authorityTypeList!!) {
                when (authorityType.type) {
                    "add" -> {
                        authoritys.add = CommonUtils.stringToBoolean(authorityType.flag)
                        // Only types whose add flag parses as true are offered as add-menu
                        // candidates.
                        if (authoritys.add) setAddMenuList(type, menuList)
                    }
                    "delete" -> authoritys.delete =
                        CommonUtils.stringToBoolean(authorityType.flag)
                    "update" -> authoritys.update =
                        CommonUtils.stringToBoolean(authorityType.flag)
                    "close" -> authoritys.close = CommonUtils.stringToBoolean(authorityType.flag)
                    "process" -> authoritys.process =
                        CommonUtils.stringToBoolean(authorityType.flag)
                    "comment" -> authoritys.comment =
                        CommonUtils.stringToBoolean(authorityType.flag)
                }
            }
            authorityList.add(authoritys)
        }
        // Both caches are replaced with the fresh lists on every call, even when the lists are
        // empty.
        setAddAuthorityCache(menuList)
        setAuthorityCache(authorityList)
    }

    // 只有配置了图标的code才加入新增菜单
    private fun setAddMenuList(authorityTypes: AuthorityModel.AuthorityTypes, addMenuList: MutableList<Menu>) {
        // getResourceImage returns 0 for codes without an icon, and this comparison drops those
        // codes. The code must parse as an integer, otherwise toInt throws and initAuthority
        // stops.
        if (getResourceImage(authorityTypes.code).toString() != "0") {
            val menu = Menu()
            menu.code = authorityTypes.code
            menu.imageResource = getResourceImage(menu.code)
            menu.name = authorityTypes.name
            addMenuList.add(menu)
        }
    }

    /**
     * Maps four-digit and six-digit permission codes to their icons. For example, "120201" yields
     * scene_image, while an unlisted code such as "1205" yields 0.
     */
    private fun getResourceImage(code: String): Int {
        when (code.toInt()) {
            1201 -> {
                return R.mipmap.scene_topic
            }
            1203 -> {
                return R.mipmap.scene_change
            }
            1204 -> {
                return R.mipmap.scene_change_visa
            }
            1207 -> {
                return R.mipmap.scene_material
            }
            1209 -> {
                return R.mipmap.scene_acceptance
            }
            1211 -> {
                return R.mipmap.scene_check
            }
            120201 -> {
                return R.mipmap.scene_image
            }
            120202 -> {
                return R.mipmap.scene_condition
            }
            120601 -> {
                return R.mipmap.scene_log_sg
            }
            120602 -> {
                return R.mipmap.scene_log_jl
            }
            120603 -> {
                return R.mipmap.scene_log_yz
            }
            else -> {
                return 0
            }
        }
    }

    override fun setAddAuthorityCache(addMenuList: MutableList<Menu>) {
        // Today's date stored here is what getAddAuthorityCache compares against, so a list saved
        // on an earlier day reads as absent.
        val key = "authority_add_" + UserConstants.userId + "_" + UserConstants.projectId
        SPUtils.put(MyApplication.context, key, DateUtils.getDate())
        setCache(key, addMenuList)
    }

    override fun setAuthorityCache(authority: MutableList<Authority>) {
        val key = "authority_" + UserConstants.userId + "_" + UserConstants.projectId
        SPUtils.put(MyApplication.context, key, DateUtils.getDate())
        setCache(key, authority)
    }

    /**
     * 获取本地缓存的添加权限，只取当天保存的缓存
     *
     * @return 返回保存了所有权限菜单的List
     */
    override fun getAddAuthorityCache(): MutableList<Menu>? {
        val key = "authority_add_" + UserConstants.userId + "_" + UserConstants.projectId
        // A stored date that does not match today's makes the method return null, which tells
        // callers they need to fetch again.
        val showDate = SPUtils.get(MyApplication.context, key, "") as String
        if (showDate == DateUtils.getDate()) {
            val cacheData = getCache(key) as MutableList<Menu>?
            return cacheData ?: return null
        }
        return null
    }

    override fun getAuthorityCache(): MutableList<Authority>? {
        val key = "authority_" + UserConstants.userId + "_" + UserConstants.projectId
        val showDate = SPUtils.get(MyApplication.context, key, "") as String
        if (showDate == DateUtils.getDate()) {
            val cacheData = getCache(key) as MutableList<Authority>?
            return cacheData ?: return null
        }
        return null
    }

    /**
     * Returns a newly created Authority rather than null when the cache is absent or stale, or
     * when no entry's code equals type. Callers can therefore read flags without a null check.
     */
    override fun getTypeAuthorityCache(type: String): Authority? {
        val authorityList = getAuthorityCache()
            ?: return Authority()
        for (authority in authorityList) {
            if (type == authority.code) {
                return authority
            }
        }
        return Authority()
    }

    /**
     * Entries follow a fixed order: edit, delete, process, comment, with codes 10001 to 10004. The
     * add and close flags play no part here. For example, if only update and comment are true, the
     * result is [10001, 10004].
     */
    fun getOperateMenuList(authority: Authority):List<Menu> {
        val menuList: MutableList<Menu> = ArrayList()
        if (authority.update) {
            val menu = Menu()
            menu.name = "编辑"
            menu.imageResource = R.mipmap.common_update_black
            menu.code = "10001"
            menuList.add(menu)
        }
        if (authority.delete) {
            val menu = Menu()
            menu.name = "删除"
            menu.imageResource = R.mipmap.common_delete_black
            menu.code = "10002"
            menuList.add(menu)
        }
        if (authority.process) {
            val menu = Menu()
            menu.name = "处理"
            menu.imageResource = R.mipmap.common_process_black
            menu.code = "10003"
            menuList.add(menu)
        }
        if (authority.comment) {
            val menu = Menu()
            menu.name = "评论"
            menu.imageResource = R.mipmap.common_comment_black
            menu.code = "10004"
            menuList.add(menu)
        }
        return menuList
    }
}
