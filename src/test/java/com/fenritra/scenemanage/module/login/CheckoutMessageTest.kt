/*
 * Follows phone binding for an account without a phone. The login opens CheckoutMessageActivity
 * with type bindingPhone, and sending a code puts it on the server, where the test reads it back.
 * A wrong code shows the server's message, while the sent code binds the phone and opens the
 * project list. A second login of the same account then skips the check.
 */
package com.fenritra.scenemanage.module.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckoutMessageTest : AppTest() {
    @Before
    fun ready() = deviceReady()

    @Test
    fun bindsPhoneWithSmsCode() {
        // zhangsan has no phone yet (vFlag -1): the login opens the phone binding
        val (_, binding) = logIn("zhangsan", "111111")
        assertEquals("bindingPhone", binding!!.getStringExtra("type"))
        // The screen is built from the intent the login started, so it gets the same type extra.
        val screen = Robolectric.buildActivity(CheckoutMessageActivity::class.java, binding).setup().get()
        assertEquals("绑定手机", screen.findViewById<TextView>(R.id.title_tv_toolbar).text.toString())
        val phone = "13900000002"
        screen.findViewById<EditText>(R.id.phone_et_checkout_message_a).setText(phone)
        val send = screen.findViewById<TextView>(R.id.send_message_tv_checkout_message_a)
        send.performClick()
        // The countdown text shows that the send went through, so the code is already on the
        // server when it is read.
        TestServer.idleUntil { send.text.endsWith("s重新获取") }
        val code = TestServer.backend.lastSmsCode(phone)

        // a wrong code gets the server's message; the sent one passes and binds the phone
        val codeEt = screen.findViewById<EditText>(R.id.message_et_checkout_message_a)
        // Picks a code that differs from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        codeEt.setText(if (code == "000000") "111111" else "000000")
        screen.findViewById<View>(R.id.sure_bt_checkout_message_a).performClick()
        TestServer.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        codeEt.setText(code)
        screen.findViewById<View>(R.id.sure_bt_checkout_message_a).performClick()
        var next: android.content.Intent? = null
        // Only the accepted code starts another screen, so the loop polls until one appears.
        TestServer.idleUntil { next = shadowOf(screen).nextStartedActivity; next != null }
        assertEquals(SelectProjectActivity::class.java.name, next!!.component!!.className)

        // with the phone bound to this device the next login goes straight to the projects
        TestServer.idleUntil(1000) { false }
        val (_, again) = logIn("zhangsan", "111111")
        assertEquals(SelectProjectActivity::class.java.name, again!!.component!!.className)
    }
}
