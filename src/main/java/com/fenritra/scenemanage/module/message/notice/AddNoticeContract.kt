/*
 * Declares the paired view and presenter interfaces; in AddNoticePresenter, initData ends by
 * calling setData and addRequest publishes the notice.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class AddNoticeContract {
    interface IAddNoticeView : IBaseView{
        fun add()
        fun setData()
    }

    interface IAddNoticePresenter {
        fun initData(intent : Intent)
        fun addRequest(appendix: String, deleteImage : String, userIdList : String)
    }
}
