/*
 * Pairs the view and presenter for the file-relation screen. The view side lists the display
 * operations the presenter drives, such as the loading cover, notices, path label and list
 * refresh. The presenter side lists what the activity asks of it.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class RelationFileContract {

    interface IRelationFileView : IBaseView {
        fun bgViewShow()

        fun bgViewDismiss()

        fun initAdapter()

        fun getSelectedItem()

        fun setRefresh()

        fun setRefreshComplete()

        fun noticeShow(info: String)

        fun noticeDismiss()

        fun refreshAdapter()

        fun setPath(path: String)
    }

    interface IRelationFilePresenter {
        fun initData(intent: Intent)

        fun getIsRoot(): Boolean

        fun getDataRequest()

        fun setOnItemClick(position: Int)

        fun goBack()
    }
}
