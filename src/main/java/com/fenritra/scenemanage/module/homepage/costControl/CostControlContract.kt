/*
 * Pairs the cost control screen, which receives the loaded model in setData, with a presenter that
 * loads on start and reloads on request.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.CostControlModel

class CostControlContract {

    interface ICostControlView : IBaseView{
        fun setData(costControls: CostControlModel.CostControls)
    }
    interface ICostControlPresenter {
        fun initData(intent: Intent)
        fun getCostInfoRequest()
    }
}
