/*
 * Declares the change-details presenter's fetch-by-id and delete requests, and the view's
 * operation-menu callback.
 */
package com.fenritra.scenemanage.module.homepage.change

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

/**
 * @Description: 变更详情契约类
 */
class ChangeDetailsContract {
    interface IChangeDetailsPresenter {
        fun getChangeByIdRequest()
        fun deleteRequest()
    }

    interface IChangeDetailsView : IBaseDetailsView {
        fun initOperate()
    }
}
