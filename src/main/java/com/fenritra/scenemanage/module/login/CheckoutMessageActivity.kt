/*
 * Verifies a phone number by SMS code and then finishes whichever flow launched the screen. The
 * send link asks the presenter for a code, and the presenter is expected to call timerStart. The
 * timer then counts down 60 seconds on a background thread and posts each label to MyHandler,
 * which updates the link on the UI thread and re-arms it at zero. When the code is accepted,
 * pass(type) runs that flow's outcome. For "checkoutPhoneNumber" it reuses the screen for a second
 * verification under the new type.
 */
package com.fenritra.scenemanage.module.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.module.mine.UpdatePasswordActivity
import com.garlerix.libutils.common.SPUtils
import java.util.Timer
import java.util.TimerTask

class CheckoutMessageActivity : BaseActivity(), CheckoutMessageContract.ICheckoutMessageView {
    /**
     * Created only in timerStart; the "checkoutPhoneNumber" branch of pass dereferences it with
     * !!, so a countdown must have started first.
     */
    private var mTimer: Timer? = null
    /**
     * Seconds left in the countdown, changed only on the timer thread.
     */
    private var count = 0
    /**
     * Built during field initialization on the main thread, so the no-argument Handler constructor
     * binds it to the main looper.
     */
    private val myHandler = MyHandler()
    private var mPresenter = CheckoutMessagePresenter()
    lateinit var phoneEt: EditText
    lateinit var messageEt: EditText
    lateinit var sendMessageTv: TextView
    lateinit var sureBt: Button

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_checkout_message
    }

    override fun initView() {
        phoneEt = findViewById(R.id.phone_et_checkout_message_a)
        messageEt = findViewById(R.id.message_et_checkout_message_a)
        sendMessageTv = findViewById(R.id.send_message_tv_checkout_message_a)
        sureBt = findViewById(R.id.sure_bt_checkout_message_a)
    }

    override fun initListener() {
        // The activity itself is the listener; the send link's listener is removed for the
        // countdown and restored by MyHandler or by pass.
        sendMessageTv.setOnClickListener(this)
        sureBt.setOnClickListener(this)
    }

    override fun initData() {
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.sure_bt_checkout_message_a -> mPresenter.setCheckoutMessageRequest()
            R.id.send_message_tv_checkout_message_a -> mPresenter.getCheckoutMessageRequest()
        }
    }

    override fun phoneNumber(): String {
        return phoneEt.text.toString().trim()
    }

    override fun checkoutMessage(): String {
        return messageEt.text.toString().trim()
    }

    /**
     * A stored non-empty "phone" preference fills the field and locks it, so the code goes to the
     * known number.
     */
    override fun initPhoneNumber() {
        val phone = SPUtils.get(this, "phone", "") as String
        if (phone.isNotEmpty()) {
            phoneEt.setText(phone)
            phoneEt.isEnabled = false
        }
    }

    /**
     * The type names the flow being verified; any other value does nothing.
     */
    override fun pass(type: String) {
        when (type) {
            "changePhoneNumber" -> {
                toast("更换成功！")
                // The new number is saved locally before the presenter's update request is sent.
                SPUtils.put(this, "phone", phoneNumber())
                mPresenter.updatePhoneNumberRequest()
                setResult(Activity.RESULT_OK)
                AppManager.getAppManager().finishActivity()
            }
            "bindingPhone" -> {
                toast("验证成功！")
                mPresenter.updatePhoneNumberRequest()
                startActivity(Intent(this, SelectProjectActivity::class.java))
                AppManager.getAppManager().finishActivity()
            }
            "changePhone" -> {
                toast("验证成功！")
                mPresenter.updatePhoneNumberRequest()
                startActivity(Intent(this, SelectProjectActivity::class.java))
                AppManager.getAppManager().finishActivity()
            }
            "checkoutPhoneNumber" -> {
                // The old number is verified. The screen resets for a new number and switches the
                // presenter's type to "changePhoneNumber", so the next pass runs that branch. It
                // also stops the countdown and restores the send link.
                toast("验证成功！")
                phoneEt.setText("")
                phoneEt.hint = "请输入新的手机号"
                phoneEt.isEnabled = true
                phoneEt.isFocusable = true
                phoneEt.isFocusableInTouchMode = true
                phoneEt.requestFocus()
                phoneEt.requestFocusFromTouch()
                messageEt.setText("")
                mPresenter.setMessageType("changePhoneNumber")
                sendMessageTv.text = "获取验证码"
                sendMessageTv.setOnClickListener(this)
                mTimer!!.cancel()
            }
            "changePassword" -> {
                toast("验证成功！")
                startActivity(Intent(this, UpdatePasswordActivity::class.java))
                AppManager.getAppManager().finishActivity()
            }
        }
    }

    override fun timerStart() {
        // Without a listener the code cannot be requested again until the countdown ends.
        sendMessageTv.setOnClickListener(null)
        // The task runs at once, so the first label shows 59. After the 60th tick, count is 0, the
        // timer cancels itself and the label returns to the send text.
        count = 60
        mTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                count--
                var message = count.toString() + "s重新获取"
                if (count == 0) {
                    mTimer!!.cancel()
                    message = "获取验证码"
                }
                // Views may only be changed on the UI thread, so the label travels in a Message
                // bundle to myHandler.
                val m1 = Message()
                val b1 = Bundle()
                b1.putString("message", message)
                m1.data = b1
                myHandler.sendMessage(m1)
            }
        }
        mTimer!!.schedule(task, 0, 1000)
    }

    override fun onDestroy() {
        // Cancelling the timer and clearing queued messages stops handleMessage from touching
        // views after destroy.
        mTimer?.cancel()
        myHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        mPresenter.detachView()
    }

    // Applies the countdown text posted from the timer thread to the send button
    inner class MyHandler : Handler {
        constructor() : super()
        constructor(looper: Looper) : super(looper)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val bundle = msg.data
            val message = bundle.getString("message")
            // Only the reset label, sent when count reaches 0, re-enables requesting a new code.
            if (message == "获取验证码")
                sendMessageTv.setOnClickListener(this@CheckoutMessageActivity)
            sendMessageTv.text = message
        }
    }
}
