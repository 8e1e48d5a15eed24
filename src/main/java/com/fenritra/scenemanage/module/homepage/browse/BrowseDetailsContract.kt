/*
 * Groups the two interfaces of the browse comment detail screen. The presenter side fetches, adds
 * and deletes comments and reloads the item by id, then reports back through IBrowseDetailsView.
 * That view extends IBaseDetailsView with redrawing the list, reading and clearing the input box,
 * and filling the header.
 */
package com.fenritra.scenemanage.module.homepage.browse

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView
import com.fenritra.scenemanage.model.BrowseComment

class BrowseDetailsContract {

    interface IBrowseDetailsView : IBaseDetailsView {
        /**
         * Called once the shared comment list has changed, so the list view redraws.
         */
        fun refreshComment()

        /**
         * 获取评论
         */
        fun getComment(): String

        /**
         * 重置评论内容
         */
        fun resetComment()

        /**
         * 初始化详情item
         */
        fun initHeadData(browseComment: BrowseComment)
    }

    interface IBrowseDetailsPresenter {

        /**
         * 获取评论列表
         */
        fun getCommentRequest()

        /**
         * 删除
         */
        fun deleteRequest()

        /**
         * 添加评论
         */
        fun addCommentRequest()

        /**
         * 根据id获取评论详情
         */
        fun getBrowseCommentById()

    }
}
