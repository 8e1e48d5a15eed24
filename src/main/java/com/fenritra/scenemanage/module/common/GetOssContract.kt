/*
 * Declares a view that receives an OSS token bean and a presenter that requests one; initData
 * takes the launching Intent.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.oss.bean.OssTokenBean

class GetOssContract {

    interface IGetOssView : IBaseView {
        fun setOssId(ossTokenBean: OssTokenBean)
    }


    interface IGetOssPresenter {
        fun getOssIdRequest()

        fun initData(intent: Intent)
    }

}
