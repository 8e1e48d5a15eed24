/*
 * Keeps the draft list in memory and syncs it with a cache entry keyed by "draft_publish_" plus
 * the user id. getMyDraft replaces the list from that cache and refreshes the view. delete writes
 * the already-shortened list back to the cache.
 */
package com.fenritra.scenemanage.module.mine

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.model.SceneContent
import com.fenritra.scenemanage.utils.constants.UserConstants

class MyDraftPresenter: BaseListPresenter<MyDraftContract.IMyDraftView>(), MyDraftContract.IMyDraftPresenter {

    var sceneContentList = mutableListOf<SceneContent>()

    override fun initData(intent: Intent) {}

    override fun getMyDraft() {
        sceneContentList.clear()

        var draftList = getCache("draft_publish_" + UserConstants.userId) as MutableList<SceneContent>?
        if (draftList != null) {
            sceneContentList.addAll(draftList)
        }

        if (sceneContentList.size == 0) iView!!.noticeShow("没有数据-_-")
        iView!!.refreshAdapter()
        iView!!.setRefreshComplete()
    }

    override fun delete(position: Int) {
        val key = "draft_publish_" + UserConstants.userId
        var draftList = getCache(key) as MutableList<SceneContent>?
        if (draftList != null) {
            // The position is not used; the whole current list replaces the cache, and only when a
            // cached list already exists.
            setCache(key, sceneContentList)
        }

        if (sceneContentList.size == 0) iView!!.noticeShow("没有数据-_-")
    }
}
