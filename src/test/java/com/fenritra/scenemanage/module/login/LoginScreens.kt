package com.fenritra.scenemanage.module.login

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.widget.CheckBox
import android.widget.EditText
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The permissions LoginActivity asks for are granted and the device has its id (sent as IMEI). */
fun deviceReady() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device-1")
}

/** Logs in on the login screen; returns the screen and the intent of the screen it opened (null if none). */
fun logIn(username: String, password: String, remember: Boolean = false): Pair<LoginActivity, Intent?> {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.username_et_login_a).setText(username)
    login.findViewById<EditText>(R.id.password_et_login_a).setText(password)
    login.findViewById<CheckBox>(R.id.get_password_cb_login_a).isChecked = remember
    val toasts = ShadowToast.shownToastCount()
    login.findViewById<android.view.View>(R.id.login_bt_login_a).performClick()
    var next: Intent? = null
    TestServer.idleUntil { next = shadowOf(login).nextStartedActivity; next != null || ShadowToast.shownToastCount() > toasts }
    return login to next
}
