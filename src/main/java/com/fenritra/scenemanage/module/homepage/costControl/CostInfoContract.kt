/*
 * Pairs the cost detail screen, which receives table rows in setData, with a presenter that loads
 * from the launching intent and can reload.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.CostInfo

class CostInfoContract {

    interface ICostInfoView : IBaseView{
        fun setData(costInfoList: MutableList<CostInfo>)
    }
    interface ICostInfoPresenter {
        fun initData(intent: Intent)
        fun getCostInfoRequest()
    }
}
