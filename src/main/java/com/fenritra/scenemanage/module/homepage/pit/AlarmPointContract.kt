/*
 * Pairs a base list view with a presenter whose single request fetches the list.
 */
package com.fenritra.scenemanage.module.homepage.pit

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class AlarmPointContract {

    interface IAlarmPointView : IBaseListView

    interface IAlarmPointPresenter {

        fun getAlarmPointRequest()

    }

}
