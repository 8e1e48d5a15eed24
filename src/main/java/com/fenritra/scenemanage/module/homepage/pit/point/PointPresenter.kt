/*
 * Reads the serialized point from the launching intent and shows its number in the view's toolbar.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.model.Point

/**
 * description:测点列表
 */
class PointPresenter : BasePresenter<PointContract.IPointView>(), PointContract.IPointPresenter {

    //测点
    var point: Point? = null

    override fun initData(intent: Intent) {
        //传递过来测点
        point = intent.getSerializableExtra("point") as Point

        //初始化工具条
        iView!!.initToolBar(point!!.number, true)
    }


}
