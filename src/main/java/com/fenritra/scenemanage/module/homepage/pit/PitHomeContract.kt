/*
 * Declares the pit home screen's view and presenter contracts: the view extends the base list
 * view, and the presenter loads pit data, optionally by date, plus point items.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseListView

class PitHomeContract {

    interface IPitHomeView : IBaseListView {

        fun initPitData()

    }

    interface IPitHomePresenter {

        fun initData(intent: Intent)

        fun formatDate()

        fun getPitDataRequest()

        fun getPitDataWithDate()

        fun getPointItemRequest()

    }
}
