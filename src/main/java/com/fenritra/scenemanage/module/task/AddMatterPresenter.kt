/*
 * Builds and submits a new matter. initData must run first: it creates the lateinit matter with
 * today's finish date, fills project from stored preferences and optionally seeds one attached
 * Data from the intent. updateRequest serialises the matter, plus one Relation per attached Data,
 * to JSON and posts it; on success it broadcasts a MatterListEvent and closes the screen.
 * getTypeRequest refills typeList, which the view reads after typeDialog is called.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Matter
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.Relation
import com.fenritra.scenemanage.model.TypeModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.MatterListEvent
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.SPUtils

import org.greenrobot.eventbus.EventBus

class AddMatterPresenter : ApiPresenter<AddMatterContract.IAddMatterView>(), AddMatterContract.IAddMatterPresenter {
    /**
     * Being lateinit, reading this before initData throws UninitializedPropertyAccessException.
     */
    lateinit var matter: Matter
    var project: Project? = null
    /**
     * Data items attached to the matter; getFileDataList hands out this same list, and each item
     * becomes one Relation in updateRequest.
     */
    private val fileDataList = ArrayList<Data>()
    /**
     * Matter type labels, replaced as a whole on each successful getTypeRequest.
     */
    private val typeList: MutableList<String> = ArrayList<String>()

    fun getFileDataList(): ArrayList<Data> = fileDataList

    fun getTypeList(): MutableList<String> = typeList

    override fun initData(intent: Intent) {
        matter = Matter()
        matter.finishDate = DateUtils.getStringDate()
        matter.dataList = ArrayList<Data>()

        project = Project()
        // Project fields come from values stored under fixed preference keys, not from the intent.
        project!!.projectId = SPUtils.get(MyApplication.getContext(), "projectId", "") as String
        project!!.projectUserId = SPUtils.get(MyApplication.getContext(), "projectUserId", "") as String
        project!!.projectName = SPUtils.get(MyApplication.getContext(), "project", "") as String
        project!!.userTag = SPUtils.get(MyApplication.getContext(), "userTag", "") as String
        // At most one Data can arrive through the intent extra; without it the list is left as it
        // was.
        if (intent.getSerializableExtra("data") != null)
            fileDataList.add(intent.getSerializableExtra("data") as Data)
        iView!!.setData(matter, true)
    }

    override fun updateRequest(appendix: String,deleteImage: String, userIdList: String) {
        iView!!.showLoading()
        // userId and projectId are set at submit time, so project must already be filled by
        // initData.
        matter.userId = UserConstants.userId
        matter.projectId = project!!.projectId
        // Example: two attached Data items yield a JSON array of two Relations, each carrying that
        // item's id and path with relationType "data".
        val list = ArrayList<Relation>()
        fileDataList.forEach {
            val relation = Relation()
            relation.relationId = it.dataId
            relation.relationPath = it.dataPath
            relation.relationType = "data"
            list.add(relation)
        }
        addSubscription(apiStores!!.addMatter(Gson().toJson(matter), Gson().toJson(list),appendix, userIdList, "com.fenritra.scenemanage.module.main.MainActivity"), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    // On state 1 the toast is shown, a MatterListEvent of type add is posted on
                    // the default EventBus, and the current activity is finished through
                    // AppManager.
                    iView!!.toast("发布成功!")
                    val event = MatterListEvent()
                    event.type = "add"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    override fun getTypeRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getMatterType(""), object : ApiCallback<TypeModel>() {
            override fun onSuccess(model: TypeModel) {
                if (model.state == 1) {
                    // Clearing first stops repeated requests from piling up duplicates; data and
                    // list are asserted non-null, so a missing payload throws rather than showing
                    // an empty dialog.
                    typeList.clear()
                    model.data!!.list!!.forEach {
                        typeList.add(it.value)
                    }
                    // typeDialog runs only after typeList is filled, so the view can read the
                    // labels through getTypeList.
                    iView!!.typeDialog()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }
}
