/*
 * Defines the log detail view's callbacks for the operation menu and the viewer list, and the
 * presenter's requests to mark as seen, list viewers, reload and delete.
 */
package com.fenritra.scenemanage.module.homepage.log

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView
import com.fenritra.scenemanage.model.UserModel

class LogDetailsContract {
    interface ILogDetailView : IBaseDetailsView {
        fun initOperate()
        fun setSeePerson(users: UserModel.Users)
    }

    interface ILogDetailPresenter {
        fun setLogSeeRequest()
        fun getLogSeeUserRequest()
        fun getLogByIdRequest()
        fun deleteRequest()
    }
}
