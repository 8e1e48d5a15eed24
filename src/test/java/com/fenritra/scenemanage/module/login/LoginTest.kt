/*
 * Covers login through LoginActivity. A remembered login stores the account in SPUtils and fills
 * the form again on the next start. Each login's next screen follows the vFlag the server returns.
 * A wrong password shows the server's text as a toast. When the server has a newer version, an
 * update dialog appears whose button starts DownloadSoftService, which saves the APK and opens
 * UpdateManagerActivity. deviceReady grants the permissions and sets the device id before each
 * test.
 */
package com.fenritra.scenemanage.module.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.MyApplication
import com.garlerix.libutils.authority.UpdateManagerActivity
import com.garlerix.libutils.common.SPUtils
import com.fenritra.scenemanage.service.DownloadSoftService
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Before
    fun ready() = deviceReady()

    @Test
    fun logInRemembersPasswordAndRoutesByVFlag() {
        val (_, next) = logIn("admin", "123456", remember = true)
        assertEquals(SelectProjectActivity::class.java.name, next!!.component!!.className)
        val context = MyApplication.getContext()
        // The user id and phone are stored from the login answer.
        assertEquals("u1", SPUtils[context, "userId", ""])
        assertEquals("13800000001", SPUtils[context, "phone", ""])
        // The stored password differs from the typed text, yet the form below shows 123456 again,
        // so the app turns the stored value back when it loads the form.
        assertNotEquals("123456", SPUtils[context, "password", ""])

        // the next start shows the remembered account and password again
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("admin", again.findViewById<EditText>(R.id.username_et_login_a).text.toString())
        assertEquals("123456", again.findViewById<EditText>(R.id.password_et_login_a).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.get_password_cb_login_a).isChecked)

        // a phone bound to another device (vFlag 0) goes to the SMS check first
        val (_, check) = logIn("lisi", "222222")
        assertEquals(CheckoutMessageActivity::class.java.name, check!!.component!!.className)
        // type is changePhone here, unlike bindingPhone for an account that has no phone.
        assertEquals("changePhone", check.getStringExtra("type"))
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val (_, next) = logIn("admin", "654321")
        // No screen started; logIn's loop ended on the new toast.
        assertNull(next)
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerVersionOffersUpdateThatDownloadsApk() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The update dialog appears once the version check answers, so the test waits for it.
        TestServer.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1.修复已知问题\n2.优化项目选择", dialog.findViewById<TextView>(R.id.content_tv_update_l).text.toString())

        dialog.findViewById<android.view.View>(R.id.update_bt_update_l).performClick()
        // The button only asks the application to start the service, so the test builds and runs
        // the service itself below.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadSoftService::class.java.name, service.component!!.className)

        // the service downloads the APK from the backend and hands it to the installer screen
        val apk = File(DownloadConstants.APP_PATH + "示例应用_现场版.apk")
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, which begins the
        // download.
        Robolectric.buildService(DownloadSoftService::class.java, service).create().startCommand(0, 1)
        var install: android.content.Intent? = null
        TestServer.idleUntil { install = shadowOf(login).nextStartedActivity; install != null }
        assertEquals(UpdateManagerActivity::class.java.name, install!!.component!!.className)
        // The saved APK must have the same content as the server's file, even though the two file
        // names differ.
        assertEquals(File("stubs/backend/files/app/" + DownloadConstants.APP_NAME).readText(), apk.readText())
    }
}
