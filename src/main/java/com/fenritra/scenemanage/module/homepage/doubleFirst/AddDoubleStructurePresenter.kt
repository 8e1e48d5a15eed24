/*
 * Presenter for the add/edit structure screen. It holds a single DoubleStructure, created with the
 * presenter and exposed through the public doubleStructure property.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.model.DoubleStructure

class AddDoubleStructurePresenter() : BasePresenter<AddDoubleStructureContract.IAddDoubleStructureView>(), AddDoubleStructureContract.IAddAddDoubleStructurePresenter {

    val doubleStructure = DoubleStructure()//数据

    override fun initData(intent: Intent) {

    }

    override fun updateRequest(appendix: String, deleteImage: String) {

    }
}
