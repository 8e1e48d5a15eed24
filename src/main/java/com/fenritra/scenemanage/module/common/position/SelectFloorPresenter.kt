/*
 * Loads a list of buildings, then the browse entries for the selected building, and exposes the
 * chosen pair as a SceneLocation. getFloorRequest fills buildList, selects its first item and
 * chains into getBrowseRequest. getBrowseRequest keeps only entries flagged "1" and selects the
 * first. Both lists are shared with the view, which is told to refresh after each change.
 */
package com.fenritra.scenemanage.module.common.position

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Browse
import com.fenritra.scenemanage.model.BrowseModel
import com.fenritra.scenemanage.model.Floor
import com.fenritra.scenemanage.model.FloorModel
import com.fenritra.scenemanage.model.SceneLocation

class SelectFloorPresenter : ApiPresenter<SelectFloorContract.ISelectFloorView>(), SelectFloorContract.ISelectFloorPresenter {

    var build: Floor? = null
    val buildList = ArrayList<Floor>()

    var browse: Browse? = null
    val browseList = ArrayList<Browse>()

    var sceneLocation: SceneLocation? = null

    /**
     * Creates one SceneLocation lazily and then reuses it. Fields are copied only when both build
     * and browse are set, so during a browse reload (browse is null) it returns the last stored
     * values.
     */
    override val location: SceneLocation get() {
        if (sceneLocation == null) sceneLocation = SceneLocation()
        if (build != null && browse != null) {
            sceneLocation!!.buildId = build!!.floorId
            sceneLocation!!.buildCode = browse!!.url
            sceneLocation!!.buildName = build!!.floorName
        }
        return sceneLocation!!
    }

    override fun getFloorRequest() {
        addSubscription(getApiStores()!!.getBuild("704DBY3HR8VJDEZM6RA"), object : ApiCallback<FloorModel>() {
            override fun onSuccess(model: FloorModel) {
                if (model.state == 1) {
                    buildList.clear()
                    // Refreshes right after clearing so the view does not keep showing old
                    // buildings if the list turns out empty.
                    iView!!.refreshAdapter()
                    if (model.data!!.list!!.isNotEmpty()) {
                        buildList.addAll(model.data!!.list!!)
                        // The first building is selected by default, and its browse entries are
                        // loaded straight away.
                        build = buildList[0]
                        iView!!.refreshAdapter()
                        getBrowseRequest()
                    } else {
                        iView!!.toast("没有数据-_-")
                    }
                    iView!!.setRefreshComplete()
                } else iView!!.toast(model.message)
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.refreshAdapter()
                iView!!.noticeShow("获取楼号失败，重新刷新试试...")
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
                iView!!.bgViewDismiss()
            }
        })
    }

    override fun getBrowseRequest() {
        // Requires build to be non-null, which getFloorRequest ensures before calling this;
        // otherwise the !! throws.
        val floorId = build!!.floorId
        browseList.clear()
        // Clears the selection before the request, so location cannot pair the new building with
        // an entry from the old one.
        browse = null
        iView!!.refreshAdapter()
        addSubscription(getApiStores()!!.getBrowse(floorId), object : ApiCallback<BrowseModel>() {
            override fun onSuccess(model: BrowseModel) {
                if (model.state == 1) {
                    browseList.clear()
                    for (browse in model.data!!.list!!) {
                        // Entries with any other flag are dropped; if none pass, browse stays null
                        // and only a toast is shown.
                        if (browse.flag == "1") browseList.add(browse)
                    }
                    if (browseList.size > 0) {
                        browse = browseList[0]
                        iView!!.refreshAdapter()
                    } else {
                        iView!!.toast("没有数据-_-")
                    }
                } else iView!!.toast(model.message)
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.refreshAdapter()
                iView!!.noticeShow("获取楼层失败，重新刷新试试...")
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
                iView!!.bgViewDismiss()
            }
        })
    }
}
