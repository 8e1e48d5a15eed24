/*
 * List view contract used by BaseListPresenter: adapter refresh, refresh and load-more state, and
 * a failure notice.
 */
package com.fenritra.scenemanage.base.interfaces

interface IBaseListView : IBaseView {
    fun refreshAdapter()

    fun setRefresh()
    fun setRefreshComplete()
    fun setLoadMoreEnable(isLoadMore: Boolean)

    fun noticeDismiss()

    fun noticeShow(info: String)
}
