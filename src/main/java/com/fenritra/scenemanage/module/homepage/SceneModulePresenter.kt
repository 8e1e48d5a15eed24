/*
 * Loads the flat module list and the type groups lazily from a cache keyed by user and project id.
 * Each cached menu is matched by name against resource arrays to get an icon, a normal one or a
 * gray one depending on its flag. Groups are built from the loaded modules whose type matches a
 * cached parent entry. editSceneModule serialises the current modules with Gson and posts them,
 * showing a loading state until the call finishes. Success sets UserConstants.sceneMenuFirst, and
 * a failure asks the view for a retry dialog. The getters return the live mutable lists, which the
 * activity reorders in place.
 */
package com.fenritra.scenemanage.module.homepage

import com.google.gson.Gson
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.MenuType
import com.fenritra.scenemanage.utils.constants.UserConstants

open class SceneModulePresenter : ApiPresenter<SceneModuleContract.ISceneModuleView>(),
        SceneModuleContract.ISceneModulePresenter {
    private val menuTypeList: MutableList<MenuType> = ArrayList()

    /**
     * Fills the groups on first use. If the cache gives nothing, the list stays empty and each
     * later access reads the cache again.
     */
    override val moduleTypeList: MutableList<MenuType>
        get() {
            if (menuTypeList.size == 0) {
                setMenuTypeList()
            }
            return menuTypeList
        }

    private val modules: MutableList<Menu> = ArrayList()
    override val moduleList: MutableList<Menu>
        get() {
            if (modules.size == 0) {
                setModuleList()
            }
            return modules
        }

    /**
     * Owned here but toggled by the activity.
     */
    var isEdit = false


    override fun editSceneModule() {
        iView!!.showLoading()
        // Serialises modules at the time of the call, so a retry sends the latest order.
        addSubscription(apiStores!!.editMenuList(Gson().toJson(modules)),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        // State 1 counts as success; any other state shows the server's message.
                        if (model.state == 1) {
                            iView!!.toast("排序上传服务器成功!")
                            UserConstants.sceneMenuFirst = true
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                        //失败
                        iView!!.errorNoticeDialog()
                    }

                    override fun onFinish() {
                        iView!!.hideLoading()
                    }
                })
    }

    private fun setModuleList() {
        val menuList = getCache("scene_module_" + UserConstants.userId + UserConstants.projectId) as List<Menu>?
        if (menuList != null) {
            val moduleNameArray = MyApplication.getContext().getResources().getStringArray(R.array.scene_module_list)
            val imageArray = MyApplication.getContext().getResources().obtainTypedArray(R.array.scene_module_image_list)
            val imageGrayArray = MyApplication.getContext().getResources().obtainTypedArray(R.array.scene_module_image_gray_list)

            for (menu in menuList) {
                // A menu whose name matches no entry is dropped, and it is added once for each
                // matching entry.
                for (i in moduleNameArray.indices) {
                    if (menu.name == moduleNameArray[i]) {
                        if (menu.flag == 1) {
                            // The index of the matching name selects the icon, so the name and
                            // image arrays must share one order. The scene_other icon is the
                            // fallback when no resource is found.
                            menu.imageResource = imageArray.getResourceId(i, R.mipmap.scene_other)
                        } else { //禁用图标
                            menu.imageResource = imageGrayArray.getResourceId(i, R.mipmap.scene_other)
                        }
                        modules.add(menu)
                    }
                }
            }
            imageArray.recycle()
            imageGrayArray.recycle()
        }
    }

    private fun setMenuTypeList() {
        // Modules are loaded first because the groups are built from them.
        if (modules.size == 0) {
            setModuleList()
        }
        val menuTypeList = getCache("scene_parent_module_" + UserConstants.userId + UserConstants.projectId) as List<Menu?>?
                ?: return
        val list: MutableList<Menu> = ArrayList()
        for (entity in menuTypeList) {
            for (menu in modules) {
                // For example, parent types A and B with modules x(A), y(B), z(A) give group A [x,
                // z] and group B [y].
                if (entity!!.type == menu.type) {
                    list.add(menu)
                }
            }
            // A copy is needed because list is cleared after each parent. Each group gets its own
            // list holding the same Menu objects.
            val moduleList: MutableList<Menu> = ArrayList(list)
            val menuType = MenuType()
            menuType.name = entity!!.name
            menuType.menuList = moduleList
            this.menuTypeList.add(menuType)
            list.clear()
        }
    }
}
