/*
 * Holds the mode, matter id and chosen recipient for one processing screen, and submits the
 * result. initData must run first: it stores the "type" and "id" extras and asks the view to
 * adapt. dealMatterRequest then takes the deal type and opinion from the view, adds the first
 * selected user for transmit or goBack, and posts everything through dealMatter. A loading state
 * is shown until onFinish.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.User

class AddMatterProcessPresenter : ApiPresenter<AddMatterProcessContract.IAddMatterProcessView>(),
        AddMatterProcessContract.IAddMatterProcessPresenter {

    /**
     * The view handles "transmit", "reply" and "goBack". The value is null if the Intent has no
     * "type" extra.
     */
    var type: String? = ""
    var matterId: String? = ""
    val userList = ArrayList<User>()


    override fun initData(intent: Intent) {
        type = intent.getStringExtra("type")
        matterId = intent.getStringExtra("id")

        getIView()!!.changeView()
    }

    override fun dealMatterRequest(appendix: String) {
        val dealType = getIView()!!.getDealType()
        val content = getIView()!!.getContent()

        var userId = ""
        var userName = ""
        // Only transmit and goBack name a recipient, and the activity refuses to send those modes
        // with an empty userList. A reply sends empty strings for userId and userName.
        if (type == "transmit" || type == "goBack") {
            userId = userList[0].userId
            userName = userList[0].name
        }

        getIView()!!.showLoading()
        addSubscription(getApiStores()!!.dealMatter(matterId!!, type!!, userId, userName, content, dealType, appendix),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        // State 1 means success: the presenter shows a toast and closes the screen
                        // with RESULT_OK. Any other state shows the server's message and leaves
                        // the screen open for another try.
                        if (model.state == 1) {
                            getIView()!!.toast("处理成功!")
                            getIView()!!.setFinishActivity()
                        } else {
                            getIView()!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        getIView()!!.toast(msg)
                    }

                    override fun onFinish() {
                        getIView()!!.hideLoading()
                    }
                })
    }
}
