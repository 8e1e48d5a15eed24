/*
 * Declares the notice list's view contract, which adds row-removal notification, and its presenter
 * contract for intent setup and fetching.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseListView

class NoticeListContract {

    interface INoticeView : IBaseListView{

        fun adapterRemove(position : Int)
    }

    interface INoticePresenter{

        fun initData(intent : Intent)

        fun getNoticeRequest()
    }

}
