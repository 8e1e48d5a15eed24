/*
 * Pairs the point screen's view with a presenter that is initialised from the launching Intent.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class PointContract {
    interface IPointView : IBaseView{
    }

    interface IPointPresenter{
        fun initData(intent: Intent)
    }
}
