/*
 * Exercises SettingActivity, opened from the mine tab: image mode, push switch, cache clearing,
 * the about screen, update check, APK download and install, and logout. Each choice is checked on
 * screen and in the SPUtils preferences. The update path is followed step by step: the version
 * check shows a dialog, and the dialog starts DownloadSoftService. The service saves the APK and
 * starts UpdateManagerActivity, which asks for the install permission before starting the
 * installer. The installed version and the install permission are set through Robolectric's
 * package manager shadow.
 */
package com.fenritra.scenemanage.module.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.module.login.LoginActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.service.DownloadSoftService
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.authority.InstallApkUtils
import com.garlerix.libutils.authority.UpdateManagerActivity
import com.garlerix.libutils.common.SPUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest : AppTest() {

    @Before
    fun clearScreens() {
        AppManager.getAppManager().finishAllActivity()
    }

    /** The settings screen, opened from the mine tab. */
    private fun settings(): SettingActivity {
        // Starts MainActivity, switches to the mine tab, taps the settings entry and builds
        // SettingActivity from the queued intent after checking its class.
        val main = MainScreen.start().get()
        main.findViewById<View>(R.id.navigation_my).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = main.supportFragmentManager.fragments.single { it is MineFragment }
        tab.requireView().findViewById<View>(R.id.set_tv_mine_fragment).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Presses the positive button of the latest dialog. The cast throws if that dialog is not an
     * AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * A getter, so the path is rebuilt from DownloadConstants.APP_PATH on each read.
     */
    private val apk get() = File("${DownloadConstants.APP_PATH}示例应用_现场版.apk")

    @Test
    fun imageModeIsChosen() {
        val screen = settings()
        assertEquals("下载缩略图(省流量)", text(screen, R.id.net_type_tv_setting_activity))
        screen.findViewById<View>(R.id.net_type_tv_setting_activity).performClick()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 1 of the dialog's list is the original-image choice. Picking it must store
        // mobileNetwork as false.
        choices.performItemClick(choices.adapter.getView(1, null, choices), 1, 1)
        assertEquals("下载原图(最佳效果)", text(screen, R.id.net_type_tv_setting_activity))
        // get is given true as its default, so the check only passes if false was really written.
        assertEquals(false, SPUtils.get(screen, "mobileNetwork", true))
    }

    @Test
    fun pushSwitchMutesAndRestoresPushes() {
        val screen = settings()
        val push = screen.findViewById<Switch>(R.id.push_sw_setting_activity)
        // Pushes start on. Each click flips cloudChannel, and each get uses the opposite default
        // so that a missing write fails.
        assertTrue(push.isChecked)
        push.performClick()
        assertEquals("关闭通知成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(false, SPUtils.get(screen, "cloudChannel", true))
        push.performClick()
        assertEquals(true, SPUtils.get(screen, "cloudChannel", false))
    }

    @Test
    fun cacheSizeIsShownAndCleared() {
        // A 3000-character draft gives the cache a size to show in KB before it is cleared.
        MyDraftPresenter().setCache("draft_publish_u1", arrayListOf("x".repeat(3000)))
        val screen = settings()
        assertTrue(text(screen, R.id.cache_clean_tv_setting_activity).endsWith("KB"))
        screen.findViewById<View>(R.id.cache_clean_tv_setting_activity).performClick()
        confirm()
        // The idle runs queued main-thread work before the size label and the toast are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0KB", text(screen, R.id.cache_clean_tv_setting_activity))
        assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast())
        assertNull(MyDraftPresenter().getCache("draft_publish_u1"))
    }

    @Test
    fun aboutShowsTheVersion() {
        val screen = settings()
        screen.findViewById<View>(R.id.about_tv_setting_activity).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        val about = Robolectric.buildActivity(AboutAppActivity::class.java, intent).setup().get()
        assertEquals("版本：1.0.0", text(about, R.id.version_tv_about_a))
    }

    @Test
    fun checkForUpdatesOffersTheNewerVersionAndStartsTheDownload() {
        val screen = settings()
        // The package info is changed in place through the shadow, so the installed versionCode
        // can differ between the two checks.
        val installed = shadowOf(screen.packageManager).getInternalMutablePackageInfo(screen.packageName)
        // With versionCode 100 the app counts as up to date against the backend's versions. Set to
        // 1 below, it counts as older and the update dialog appears.
        installed.versionCode = 100
        screen.findViewById<View>(R.id.update_tv_setting_activity).performClick()
        TestServer.settle { ShadowToast.showedToast("已经是最新版本!") }
        assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast())

        installed.versionCode = 1
        // The dialog must show the content of the record with the highest versionCode, so that
        // record is picked from the stored versions.
        val newest = TestServer.backend.stored("versions").map { it.asJsonObject }.maxBy { it["versionCode"].asInt }
        screen.findViewById<View>(R.id.update_tv_setting_activity).performClick()
        TestServer.settle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.update_bt_update_l) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(newest["content"].asString, dialog.findViewById<TextView>(R.id.content_tv_update_l).text.toString())
        dialog.findViewById<Button>(R.id.update_bt_update_l).performClick()
        assertEquals("后台下载中...", ShadowToast.getTextOfLatestToast())
        // Pressing update only starts DownloadSoftService here; the next test runs the service
        // itself.
        assertEquals(DownloadSoftService::class.java.name, shadowOf(screen).nextStartedService.component!!.className)
    }

    @Test
    fun downloadServiceFetchesTheApkAndAsksToInstallIt() {
        val screen = settings()
        // The APK is deleted first, so the bytes compared at the end can only come from this
        // download.
        apk.delete()
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        Robolectric.buildService(DownloadSoftService::class.java, Intent(screen, DownloadSoftService::class.java))
            .create().startCommand(0, 1)
        // The service is done once it has started the install screen. peek keeps that intent
        // queued for the next line.
        TestServer.settle { shadowOf(screen).peekNextStartedActivity() != null }

        val ask = shadowOf(screen).nextStartedActivity
        assertEquals(UpdateManagerActivity::class.java.name, ask.component!!.className)
        assertEquals(apk.path, ask.getStringExtra(UpdateManagerActivity.SAVE_FILE_PATH))
        assertEquals(DownloadConstants.FILE_PROVIDER, ask.getStringExtra(UpdateManagerActivity.AUTHORITY))
        // The saved APK must match, byte for byte, the file the backend serves under app with the
        // name APP_NAME.
        assertArrayEquals(File("stubs/backend/files/app/${DownloadConstants.APP_NAME}").readBytes(), apk.readBytes())
    }

    @Test
    fun installerAsksForThePermissionThenInstalls() {
        val screen = settings()
        // the service's place for it, under this test's own files; FileProvider keeps the roots of
        // the first test's folders in a static cache
        val apk = File(screen.getExternalFilesDir("apk"), "示例应用_现场版.apk").apply { writeText("apk") }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Install permission is off, so initAuthority starts UpdateManagerActivity. That screen
        // then asks, through startActivityForResult, for ACTION_MANAGE_UNKNOWN_APP_SOURCES for
        // this package.
        InstallApkUtils(screen, DownloadConstants.FILE_PROVIDER, apk.path).initAuthority()
        val manager = Robolectric.buildActivity(UpdateManagerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val ask = shadowOf(manager).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        assertEquals("package:${screen.packageName}", ask.intent.dataString)

        // Returning RESULT_OK makes the manager start the installer: an ACTION_VIEW of the APK
        // mime type, with a URI from the app's FileProvider authority.
        shadowOf(manager).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(manager).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(DownloadConstants.FILE_PROVIDER, install.data!!.authority)

        // once allowed, the installer opens directly
        shadowOf(screen.packageManager).setCanRequestPackageInstalls(true)
        InstallApkUtils(screen, DownloadConstants.FILE_PROVIDER, apk.path).initAuthority()
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).nextStartedActivity.action)
        // Robolectric keeps this for the later tests of the run
        shadowOf(screen.packageManager).setCanRequestPackageInstalls(false)
    }

    @Test
    fun logoutReturnsToLogin() {
        val screen = settings()
        // Logging out starts LoginActivity, finishes the settings screen and clears the session in
        // preferences.
        screen.findViewById<View>(R.id.out_login_bt_setting_activity).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        val context = MyApplication.getContext()
        assertEquals("false", SPUtils.get(context, "login", ""))
        assertEquals("", SPUtils.get(context, "projectId", ""))
        // The name is only checked to differ from the signed-in user's, not to equal a given
        // value.
        assertNotEquals("王建国", SPUtils.get(context, "name", ""))
    }
}
