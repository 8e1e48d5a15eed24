/*
 * Pairs the feedback view, which supplies the typed text, with the presenter that sends it.
 */
package com.fenritra.scenemanage.module.mine

import com.fenritra.scenemanage.base.interfaces.IBaseView

class FeedbackContract {

    interface IFeedBackView: IBaseView {

        fun getSuggest():String
    }


    interface IFeedBackPresenter {

        //请求反馈
        fun feedBackRequest()
    }


}
