/*
 * Pairs the add-comment view, which supplies the comment text, with a presenter that reads the
 * target id from an intent and sends the comment.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class AddPanoramaCommentContract {
    interface IAddPanoramaCommentView : IBaseView{
        fun getComment():String
    }

    interface IAddPanoramaCommentPresenter{
        fun initData(intent: Intent)
        fun addCommentRequest(appendix:String,userIdList:String)
    }
}
