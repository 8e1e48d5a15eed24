/*
 * Pairs the material details screen with its presenter: the view adds initOperate, and the
 * presenter exposes delete and fetch-by-id requests.
 */
package com.fenritra.scenemanage.module.homepage.material

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

class MaterialDetailsContract {

    interface IMaterialDetailsView : IBaseDetailsView {

        fun initOperate()

    }

    interface IMaterialDetailsPresenter {

        /*删除*/
        fun deleteRequest()

        /*查询*/
        fun getMaterialByIdRequest()
    }

}
