/*
 * Copies the type, module and moduleType extras into a ModuleQuery. It then maps the module key to
 * a toolbar title and a numeric authority type. The activity reads authorityType and moduleQuery
 * right after initData, so initData must run first.
 */
package com.fenritra.scenemanage.module.common.list

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.model.ModuleQuery

class ModuleListPresenter : BasePresenter<ModuleListContract.IModuleListView>(), ModuleListContract.IModuleListPresenter {

    var moduleQuery: ModuleQuery = ModuleQuery()

    /**
     * Keeps its initial value when the module key is unknown. For example, module "foo" gives an
     * empty title and authorityType 120202, the same as "condition".
     */
    var authorityType = 120202

    override fun initData(intent: Intent) {
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        initModuleInfo()
    }

    private fun initModuleInfo() {
        // Each branch sets authorityType as a side effect and yields the title. "logJl", "logSg"
        // and "logYz" share one list fragment in the activity but get distinct authority types
        // here.
        val title = when (moduleQuery.module) {
            "change" -> {
                authorityType = 1203
                "变更管理"
            }
            "changeVisa" -> {
                authorityType = 1204
                "签证管理"
            }
            "acceptance" -> {
                authorityType = 1209
                "工程验收"
            }
            "progress" -> {
                authorityType = 120201
                "图文现场"
            }
            "condition" -> {
                authorityType = 120202
                "现场工况"
            }
            "SceneCheck" -> {
                authorityType = 1211
                "现场检查"
            }
            "logJl" -> {
                authorityType = 120602
                "监理日志"
            }
            "logSg" -> {
                authorityType = 120601
                "施工日志"
            }
            "logYz" -> {
                authorityType = 120603
                "建设方日报"
            }
            "topic" -> {
                authorityType = 1201
                "问题讨论"
            }
            "material" -> {
                authorityType = 1207
                "设备材料"
            }
            else -> ""
        }
        // An unknown module key shows an empty title.
        iView!!.initToolBar(title, true)
    }
}
