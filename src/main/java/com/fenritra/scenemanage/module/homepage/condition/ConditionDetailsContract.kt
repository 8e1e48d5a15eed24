/*
 * The detail view shows comments, sets up its operations and refreshes the process. The presenter
 * loads, marks seen or deletes the condition and requests its process, its comments and its next
 * task.
 */
package com.fenritra.scenemanage.module.homepage.condition

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

class ConditionDetailsContract {

    interface IConditionDetailsView : IBaseDetailsView {
        fun commentShow()

        fun initOperate()
        fun refreshProcess()
    }

    interface IConditionDetailsPresenter {
        fun deleteRequest()

        fun getConditionByIdRequest()

        fun setConditionSeeRequest()



        fun getProcessRequest()
        fun getCommentRequest()
        fun isNextTaskRequest()

    }


}
