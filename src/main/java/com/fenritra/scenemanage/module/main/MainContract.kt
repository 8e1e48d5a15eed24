/*
 * Pairs the main screen's view and presenter interfaces: the presenter loads data, message status
 * and browse configuration and prepares downloads, while the view reports its current fragment and
 * tab and shows badges.
 */
package com.fenritra.scenemanage.module.main

import android.content.Intent
import androidx.fragment.app.Fragment
import com.fenritra.scenemanage.base.interfaces.IBaseView

class MainContract {
    interface IMainView:IBaseView{
        fun getNowFragment():Fragment

        fun getTabPosition():Int

        fun setStatus(isNewTask: Boolean, isNewMessage: Boolean, position: Int)
    }

    interface IMainPresenter{
        fun initData(intent: Intent)

        fun getMessageStatus()

        fun getBrowseConfigureRequest()

        fun initDownloadDir()
    }
}
