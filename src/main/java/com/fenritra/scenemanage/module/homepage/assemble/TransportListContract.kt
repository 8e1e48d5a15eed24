/*
 * Declares both sides of the transport screen: the view redraws its header and list, and the
 * presenter loads and updates the record.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

object TransportListContract {

    interface ITransportListView : IBaseView {
        fun setData()
        fun refreshAdapter()
    }

    interface ITransportListPresenter {
        fun initData(intent: Intent)
        fun setComponentSelect(isChecked:Boolean)
        fun setTransportStateRequest()
        fun getTransportRequest()
    }

}
