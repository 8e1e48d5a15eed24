/*
 * Links the notice detail view, which renders a Notice, to the presenter calls it makes: load from
 * an Intent, mark as seen, delete, and reload by id.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Notice

class NoticeDetailsContract {
    interface INoticeDetailView: IBaseView {
        fun initNoticeData(notice: Notice)
    }
    interface INoticeDetailPresenter {
        fun initData(intent: Intent)
        fun getNoticeSee(notice: Notice)
        fun deleteRequest()
        fun getNoticeByIdRequest()
    }
}
