/*
 * Drives an SMS verification screen. The screen type from the launching Intent picks a toolbar
 * title and a template code. A send request is made for the number the view supplies, and the code
 * the user enters is then submitted together with the message id and number saved from that
 * request. Server replies with state 1 count as success, any other state is shown as a toast, and
 * each request hides the loading view in onFinish. messageId and phoneNum are set only after a
 * successful send, so the later requests depend on one and carry empty strings before it.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.CheckoutMessageModel
import com.garlerix.libutils.common.CommonUtils

/**
 * 验证短信
 */
class CheckoutMessagePresenter : ApiPresenter<CheckoutMessageContract.ICheckoutMessageView>(), CheckoutMessageContract.ICheckoutMessagePresenter {

    // 页面类型
    // checkoutPhoneNumber 验证旧号码
    // changePhone 登录验证(更换手机登录)
    // bindingPhone 绑定手机
    // changePhoneNumber 验证新手机号码
    // changePassword 修改密码验证
    var type: String = ""
    // 手机号码
    private var phoneNum: String = ""
    // 模版CODE
    private var code: String = ""
    // MessageId
    private var messageId: String = ""

    override fun initData(intent: Intent) {
        // The Intent must carry a "type" extra, because casting a missing (null) extra to String
        // throws.
        setMessageType(intent.getStringExtra("type") as String)
        // For every type except bindingPhone the view fills in the number itself; when binding,
        // the field is left for the user.
        if(type != "bindingPhone") iView!!.initPhoneNumber()
    }

    override fun setMessageType(type: String) {
        this.type = type
        // An unmatched type leaves the toolbar untouched and keeps the previous code, which starts
        // as an empty string. bindingPhone and changePhoneNumber send the same template code.
        when(type){
            "checkoutPhoneNumber" -> {
                iView!!.initToolBar("验证旧号码", true)
                code = "SMS_61025176"
            }
            "changePhone" -> {
                iView!!.initToolBar("登录验证", true)
                code = "SMS_61110115"
            }
            "bindingPhone" -> {
                iView!!.initToolBar("绑定手机", true)
                code = "SMS_60950177"
            }
            "changePhoneNumber" -> {
                iView!!.initToolBar("验证新号码", true)
                code = "SMS_60950177"
            }
            "changePassword" -> {
                iView!!.initToolBar("修改密码验证", true)
                code = "SMS_60925274"
            }
        }
    }

    override fun getCheckoutMessageRequest() {
        // This local shadows the field. The field is copied only on a state-1 reply, so a failed
        // or rejected send keeps the earlier number.
        val phoneNum = iView!!.phoneNumber()
        if(phoneNum == ""){
            iView!!.toast("请输入手机号...")
        }else if(!CommonUtils.isMobileNumber(phoneNum)){
            iView!!.toast("请输入正确的手机号...")
        }else{
            iView!!.showLoading()
            apiStores!!.getCheckoutMessage(this.code, phoneNum).let {
                addSubscription(it, object : ApiCallback<CheckoutMessageModel>() {
                    override fun onSuccess(model: CheckoutMessageModel) {
                        when(model.state){
                            1 -> {
                                // Stores the id and number needed by setCheckoutMessageRequest,
                                // then starts the view's resend countdown.
                                messageId = model.data!!.messageId
                                this@CheckoutMessagePresenter.phoneNum = phoneNum
                                iView!!.timerStart()
                            }
                            else -> iView!!.toast(model.message)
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
    }

    override fun setCheckoutMessageRequest() {
        // This local is the user-entered verification code and shadows the template code field,
        // which stays unchanged.
        val code = iView!!.checkoutMessage()
        if(code == ""){
            iView!!.toast("请输入验证码...")
        }else{
            iView!!.showLoading()
            apiStores!!.setCheckoutMessage(messageId, phoneNum, code).let {
                addSubscription(it, object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        when(model.state){
                            // Hands the screen type back so the view can decide what follows a
                            // passed check.
                            1 -> iView!!.pass(type)
                            else -> iView!!.toast(model.message)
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
    }

    override fun updatePhoneNumberRequest() {
        // Sends the phoneNum from the last successful getCheckoutMessageRequest. Only a non-1 state is
        // reported; success shows nothing.
        apiStores!!.updatePhoneNumber(phoneNum).let {
            addSubscription(it, object : ApiCallback<Base>() {
                override fun onSuccess(model: Base) {
                    if (model.state != 1) iView!!.toast(model.message)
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

}
