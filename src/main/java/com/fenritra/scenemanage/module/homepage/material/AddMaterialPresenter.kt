/*
 * Drives the add/edit equipment material form. initData picks the mode from the intent's "type"
 * extra and obtains the Material. initListData turns its fields into four public lists of labelled
 * EditType entries, and updateRequest later reads their values back, validates the required ones
 * and sends the Material as JSON. The calls must come in that order, because material is lateinit
 * and updateRequest reads the lists by fixed index. On a successful save an EventBus event is
 * posted and the current activity is finished.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import android.text.TextUtils

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.EditType
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.module.homepage.material.AddMaterialContract.IAddMaterialPresenter
import com.fenritra.scenemanage.module.homepage.material.AddMaterialContract.IAddMaterialView
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

/**
 * 添加/编辑设备材料 逻辑层
 */
class AddMaterialPresenter : ApiPresenter<IAddMaterialView>(), IAddMaterialPresenter {
    /**
     * Screen mode, expected to be "addType" or "updateType" as read in initData; updateRequest
     * checks it again to choose which request to send.
     */
    var type: String? = null
    /**
     * Set only by initData in one of the two known modes; initListData and updateRequest both read
     * it, so they must run after initData.
     */
    lateinit var material: Material


    /**
     * The four lists follow the fixed index layouts built by initListData: 8 basic info entries, 9
     * acceptance entries, and 6 each for construct and supervision entrustment. updateRequest
     * relies on the same positions.
     */
    var infoEtList: MutableList<EditType> = mutableListOf()
    var checkEtList: MutableList<EditType> = mutableListOf()
    var constructEtList: MutableList<EditType> = mutableListOf()
    var supervisionEtList: MutableList<EditType> = mutableListOf()


    /**
     * Add mode starts from an empty Material and passes true to setData. Edit mode casts the
     * serialized "material" extra and passes false. Any other type leaves material unset.
     */
    override fun initData(intent: Intent) {
        type = intent.getStringExtra("type")
        if (type == "addType") {
            iView!!.initToolBar("添加设备材料", true)
            material = Material()
            iView!!.setData(material, true)
        } else if (type == "updateType") {
            iView!!.initToolBar("编辑设备材料", true)
            material = intent.getSerializableExtra("material") as Material
            iView!!.setData(material, false)
        }
    }

    override fun initListData() {
        // The range 0..7 is inclusive, so this creates eight entries, one for each index filled
        // below.
        for (i in 0..7) {
            infoEtList.add(EditType())
        }
        // The labels marked (*) are the fields that updateRequest refuses to save when empty:
        // name, model, number and unit.
        infoEtList[0].name = "名称(*)："
        infoEtList[0].value = material.materialname


        infoEtList[1].name = "品牌："
        infoEtList[1].value = material.brand


        infoEtList[2].name = "规格型号(*)："
        infoEtList[2].value = material.model


        infoEtList[3].name = "生产商："
        infoEtList[3].value = material.producer


        infoEtList[4].name = "供应商："
        infoEtList[4].value = material.supplier


        infoEtList[5].name = "进货日期："
        infoEtList[5].value = material.stockDate
        // Only some entries get a type tag: "date" for date fields and "int" for quantity fields.
        // The rest keep whatever EditType sets by default.
        infoEtList[5].type = "date"


        infoEtList[6].name = "报审签认日期："
        infoEtList[6].value = material.signDate
        infoEtList[6].type = "date"


        infoEtList[7].name = "使用部位："
        infoEtList[7].value = material.usePart


        // Nine acceptance entries, indexes 0 to 8, matching the size guard of 9 in updateRequest.
        for (i in 0..8) {
            checkEtList.add(EditType())
        }

        checkEtList[0].name = "送货单编号："
        checkEtList[0].value = material.stockCode


        checkEtList[1].name = "验收数量(*)："
        checkEtList[1].value = material.number
        checkEtList[1].type = "int"


        checkEtList[2].name = "单位(*)："
        checkEtList[2].value = material.unit


        checkEtList[3].name = "许可/备案证编号："
        checkEtList[3].value = material.permissionCode


        checkEtList[4].name = "质保书编号："
        checkEtList[4].value = material.warrantyCode


        checkEtList[5].name = "交易证书编号："
        checkEtList[5].value = material.transactionCode


        checkEtList[6].name = "产品标志标识："
        checkEtList[6].value = material.productLogo


        checkEtList[7].name = "外观质量状况："
        checkEtList[7].value = material.presentationQuality


        checkEtList[8].name = "验收人："
        checkEtList[8].value = material.acceptor


        // One loop fills both entrustment lists with six entries each, because they share the same
        // layout: date, code, quantity, person, test date and report code.
        for (i in 0..5) {
            constructEtList.add(EditType())
            supervisionEtList.add(EditType())
        }

        constructEtList[0].name = "委托日期："
        constructEtList[0].value = material.constructDate
        constructEtList[0].type = "date"


        constructEtList[1].name = "委托单编号："
        constructEtList[1].value = material.constructCode


        constructEtList[2].name = "委托数量："
        constructEtList[2].value = material.constructNumber
        constructEtList[2].type = "int"


        constructEtList[3].name = "委托人："
        constructEtList[3].value = material.constructPerson


        constructEtList[4].name = "试验时期："
        constructEtList[4].value = material.constructTestDate
        constructEtList[4].type = "date"


        constructEtList[5].name = "报告编号："
        constructEtList[5].value = material.constructReportCode


        // Same labels as the construct list, but bound to material's supervision fields.
        supervisionEtList[0].name = "委托日期："
        supervisionEtList[0].value = material.supervisionDate
        supervisionEtList[0].type = "date"


        supervisionEtList[1].name = "委托单编号："
        supervisionEtList[1].value = material.supervisionCode


        supervisionEtList[2].name = "委托数量："
        supervisionEtList[2].type = "int"
        supervisionEtList[2].value = material.supervisionNumber


        supervisionEtList[3].name = "委托人："
        supervisionEtList[3].value = material.supervisionPerson


        supervisionEtList[4].name = "试验时期："
        supervisionEtList[4].value = material.supervisionTestDate
        supervisionEtList[4].type = "date"


        supervisionEtList[5].name = "报告编号："
        supervisionEtList[5].value = material.supervisionReportCode
    }


    /**
     * Writes the edited values back using the same indexes that initListData used. Each size guard
     * skips a list that was never filled; in that case material keeps the values it had after
     * initData.
     */
    override fun updateRequest(appendix: String, deleteImage: String) {
        if (infoEtList.size >= 8) {
            //修改名称，品牌，规格型号，生产商，供应商，进货日期，报审签认日期，使用部位
            material.materialname = infoEtList[0].value
            material.brand = infoEtList[1].value
            material.model = infoEtList[2].value
            material.producer = infoEtList[3].value
            material.supplier = infoEtList[4].value
            material.stockDate = infoEtList[5].value
            material.signDate = infoEtList[6].value
            material.usePart = infoEtList[7].value

        }
        if (checkEtList.size >= 9) {
            material.stockCode = checkEtList[0].value
            material.number = checkEtList[1].value
            material.unit = checkEtList[2].value
            material.permissionCode = checkEtList[3].value
            material.warrantyCode = checkEtList[4].value
            material.transactionCode = checkEtList[5].value
            material.productLogo = checkEtList[6].value
            material.presentationQuality = checkEtList[7].value
            material.acceptor = checkEtList[8].value
        }

        if (constructEtList.size >= 6) {
            material.constructDate = constructEtList[0].value
            material.constructCode = constructEtList[1].value
            material.constructNumber = constructEtList[2].value
            material.constructPerson = constructEtList[3].value
            material.constructTestDate = constructEtList[4].value
            material.constructReportCode = constructEtList[5].value
        }

        if (supervisionEtList.size >= 6) {
            material.supervisionDate = supervisionEtList[0].value
            material.supervisionCode = supervisionEtList[1].value
            material.supervisionNumber = supervisionEtList[2].value
            material.supervisionPerson = supervisionEtList[3].value
            material.supervisionTestDate = supervisionEtList[4].value
            material.supervisionReportCode = supervisionEtList[5].value
        }

        // Required fields are checked in the order name, model, number, unit. The first one that
        // is null or empty shows a toast and returns before loading starts or any request is sent.
        // For example, a filled name with an empty model stops at the second check.
        if (TextUtils.isEmpty(material.materialname)) {
            iView!!.toast("名称不能为空!")
            return
        }

        if (TextUtils.isEmpty(material.model)) {
            iView!!.toast("规格型号不能为空!")
            return
        }

        if (TextUtils.isEmpty(material.number)) {
            iView!!.toast("验收数量不能为空!")
            return
        }

        if (TextUtils.isEmpty(material.unit)) {
            iView!!.toast("单位不能为空!")
            return
        }

        // Loading is shown only after validation passes; the onFinish callbacks of both requests
        // hide it again.
        iView!!.showLoading()
        // On every save, the user and project ids are overwritten from UserConstants, replacing
        // whatever the Material carried.
        material.userId = UserConstants.userId
        material.projectId = UserConstants.projectId
        if (type == "addType") {
            addAcceptance(appendix)
        } else if (type == "updateType") {
            updateAcceptance(appendix, deleteImage)
        }
    }

    /**
     * Sends the whole material as a Gson JSON string together with appendix. A state of 1 counts
     * as success; any other state shows the server's message and leaves the screen open.
     */
    private fun addAcceptance(appendix: String) {
        addSubscription(apiStores!!.publishMaterial(Gson().toJson(material), appendix), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("发布成功!")
                    // The ModuleListEvent typed "add" is posted before the activity is finished,
                    // so EventBus subscribers learn of the new record.
                    val event = ModuleListEvent()
                    event.type = "add"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            // A failed request both toasts the message and asks the view to open
            // selectStateDialog.
            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.selectStateDialog()
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    /**
     * Works like addAcceptance, but also passes deleteImage. On success it posts a
     * ModuleDetailsEvent typed "update" instead of a list event.
     */
    private fun updateAcceptance(appendix: String, deleteImage: String) {
        addSubscription(apiStores!!.updateMaterial(Gson().toJson(material), appendix, deleteImage), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("编辑成功!")
                    //刷新详情页
                    val event = ModuleDetailsEvent()
                    event.type = "update"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.selectStateDialog()
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }
}
