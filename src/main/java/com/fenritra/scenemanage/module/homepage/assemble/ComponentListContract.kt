/*
 * Declares the list view interface and the two list requests, delayed and regular, that
 * ComponentListActivity calls.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class ComponentListContract {
    interface IComponentListView : IBaseListView

    interface IComponentListPresenter {
        fun getDelayComponentRequest()

        fun getComponentRequest()
    }
}
