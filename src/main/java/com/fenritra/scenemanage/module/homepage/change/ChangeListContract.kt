/*
 * Declares the change-list view contract and a presenter that issues list-page requests.
 */
package com.fenritra.scenemanage.module.homepage.change

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class ChangeListContract {
    interface IChangeListView: IBaseListView

    interface IChangeListPresenter {
        /**
         * 得到变更签证列表请求
         */
        fun getChangeRequest()
    }
}
