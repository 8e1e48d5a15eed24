/*
 * Loads the comments for the browse item passed in the launching intent and keeps them in
 * commentList, which the activity's adapter shows. initData must run before getCommentRequest,
 * since the request reads the lateinit browse. Each success either resets the list on page one or
 * appends to it, then sets load-more and the empty notice from the page size.
 */
package com.fenritra.scenemanage.module.homepage.browse

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Browse
import com.fenritra.scenemanage.model.BrowseComment
import com.fenritra.scenemanage.model.BrowseCommentModel

class BrowseCommentPresenter : BaseListPresenter<BrowseCommentContract.IBrowseCommentView>(), BrowseCommentContract.IBrowseCommentPresenter {
    val commentList by lazy { mutableListOf<BrowseComment>() }
    private lateinit var browse: Browse

    override fun initData(intent: Intent) {
        browse = (intent.getSerializableExtra("browse") as Browse)
    }

    override fun getCommentRequest() {
        addSubscription(apiStores!!.getBrowseComment(browse.modelId, "", ""), object : ApiCallback<BrowseCommentModel>() {
            override fun onSuccess(model: BrowseCommentModel) {
                if (model.state == 1) {
                    // Page one is a refresh, so old rows are cleared even when the new page turns
                    // out empty. For example, a refresh returning 0 items leaves the list empty,
                    // turns load-more off and shows the no-data notice.
                    if (pageNum == 1) {
                        commentList.clear()
                        iView!!.refreshAdapter()
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        commentList.addAll(model.data!!.list!!)
                        iView!!.refreshAdapter()

                        iView!!.noticeDismiss()
                        // fewer than a full page means there is nothing more to load
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        // The notice appears only when no rows are loaded at all, not when a later
                        // page is simply empty.
                        if (commentList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                } else {
                    // A state other than 1 leaves the list untouched and only shows the server's
                    // message.
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // The current row count lets the base presenter react differently to a failure on
                // an empty list and on one with rows.
                requestListFail(commentList.size, msg)
            }

            override fun onFinish() {
                // Ends the refresh indicator once the request finishes.
                iView!!.setRefreshComplete()
            }
        })
    }
}
