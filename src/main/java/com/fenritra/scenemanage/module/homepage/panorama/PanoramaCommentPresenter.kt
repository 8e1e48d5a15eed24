/*
 * Loads one page of comments for the panorama passed in the launching intent and keeps them in
 * commentList. initData must run before getCommentRequest, because the request reads
 * panorama.panoramaId. Each callback updates the attached view: it refreshes the adapter, turns
 * load-more off, shows or hides a notice, and ends the refresh state.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Panorama
import com.fenritra.scenemanage.model.PanoramaComment
import com.fenritra.scenemanage.model.PanoramaCommentModel
import com.fenritra.scenemanage.module.homepage.panorama.PanoramaCommentContract.IPanoramaCommentPresenter
import com.fenritra.scenemanage.module.homepage.panorama.PanoramaCommentContract.IPanoramaCommentView

/**
 * 描述:全景评论列表
 *
 **/

class PanoramaCommentPresenter : BaseListPresenter<IPanoramaCommentView>(), IPanoramaCommentPresenter {

    /**
     * Assigned only in initData. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var panorama: Panorama
    val commentList: MutableList<PanoramaComment> = ArrayList()

    override fun initData(intent: Intent) {
        // If the extra is absent, the cast of null to the non-null Panorama type throws.
        panorama = intent.getSerializableExtra("panorama") as Panorama
    }

    override fun getCommentRequest() {
        addSubscription(apiStores!!.getPanoramaComment(panorama.panoramaId, ""), object : ApiCallback<PanoramaCommentModel>() {
            override fun onSuccess(model: PanoramaCommentModel) {
                if (model.state == 1) {
                    // On the first page the old items are cleared before new ones are added, so a
                    // refresh replaces the list instead of appending to it.
                    if (pageNum == 1) {
                        commentList.clear()
                        iView!!.refreshAdapter()
                    }
                    // The `!!` on data and list throws if a successful response lacks either one.
                    if (model.data!!.list!!.isNotEmpty()) {
                        commentList.addAll(model.data!!.list!!)
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // 少于一页数据时不再加载更多
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        // An empty later page keeps the items already loaded. The notice appears
                        // only when nothing has been loaded at all.
                        if (commentList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // The current item count goes to the base handler, so it can tell an empty list
                // from a partly loaded one.
                requestListFail(commentList.size, msg)
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }
        })
    }
}
