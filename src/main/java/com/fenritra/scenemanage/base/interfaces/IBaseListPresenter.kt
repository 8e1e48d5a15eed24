/*
 * List presenter contract whose only entry point takes an Intent.
 */
package com.fenritra.scenemanage.base.interfaces

import android.content.Intent

interface IBaseListPresenter {
    fun initData(intent: Intent)
}
