/*
 * Declares the view and presenter interfaces that the material list fragment and presenter
 * implement.
 */
package com.fenritra.scenemanage.module.homepage.material

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class MaterialListContract{
    interface IMaterialListView:IBaseListView{

    }

    interface IMaterialListPresenter {
        fun getMaterialRequest()
    }
}
