/*
 * Presenter contract for detail screens: data from an Intent, plus an authority setup step.
 */
package com.fenritra.scenemanage.base.interfaces

import android.content.Intent

interface IBaseDetailsPresenter {
    fun initData(intent: Intent)

    fun initAuthority()
}
