package com.fenritra.scenemanage.module.main

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.module.homepage.HomeFragment
import com.fenritra.scenemanage.module.message.MessageFragment
import com.fenritra.scenemanage.module.mine.MineFragment
import com.fenritra.scenemanage.module.task.MatterFragment
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun tabsSwitchFragments() {
        val main = MainScreen.start().get()
        val home = MainScreen.home(main)
        // One header row plus three entries for p1.
        assertEquals("header and the three p1 entries", 4, MainScreen.feed(main).adapter!!.itemCount)
        for ((tab, type) in listOf(R.id.navigation_task to MatterFragment::class.java, R.id.navigation_message to MessageFragment::class.java,
                R.id.navigation_my to MineFragment::class.java, R.id.navigation_home to HomeFragment::class.java)) {
            main.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // After each tab tap exactly one fragment must be visible; single fails if none or
            // several are.
            val shown = main.supportFragmentManager.fragments.single { !it.isHidden }
            assertEquals(type, shown.javaClass)
            assertTrue(shown.view != null)
        }
        // Home is the last tab tapped, so it is visible again.
        assertTrue(home.isVisible)
    }

    @Test
    fun startUpLogsTheLoginAndOffersTheNewestVersion() {
        val logs = TestServer.backend.stored("loginLogs").size()
        // The newest version is the stored one with the highest versionCode.
        val newest = TestServer.backend.stored("versions").map { it.asJsonObject }.maxBy { it["versionCode"].asInt }
        MainScreen.start()
        fun update() = ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<TextView>(R.id.content_tv_update_l) != null }
        // Both conditions are awaited, since one holding does not show the other has.
        MainScreen.settle { update() != null && TestServer.backend.stored("loginLogs").size() > logs }
        assertEquals(newest["content"].asString, update()!!.findViewById<TextView>(R.id.content_tv_update_l).text.toString())
        val log = TestServer.backend.stored("loginLogs").last().asJsonObject
        // Each start adds exactly one log.
        assertEquals(logs + 1, TestServer.backend.stored("loginLogs").size())
        assertEquals("u1", log["userId"].asString)
        assertEquals("p1", log["projectId"].asString)
    }

    @Test
    fun unreadMatterAndDynamicShowBadgesUntilTheirTabOpens() {
        val main = MainScreen.start().get()
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation_main_a).getChildAt(0) as BottomNavigationMenuView
        // The badge view only exists once a tab gets a badge, so null means no badge; tab 0 gets
        // none here.
        fun badge(tab: Int) = (menu.getChildAt(tab) as ViewGroup).findViewById<View>(R.id.badge_view_menu_l)
        MainScreen.settle { badge(1) != null && badge(2) != null }
        assertNull(badge(0))
        assertEquals(View.VISIBLE, badge(1).visibility)
        assertEquals(View.VISIBLE, badge(2).visibility)
        main.findViewById<View>(R.id.navigation_task).performClick()
        // Opening the task tab hides only its own badge, and the message badge stays.
        assertEquals(View.GONE, badge(1).visibility)
        assertEquals(View.VISIBLE, badge(2).visibility)
    }

    @Test
    fun newerViewerBundleIsDownloadedAndUnzipped() {
        MainScreen.start()
        // The viewer offer is the last AndroidX AlertDialog shown.
        MainScreen.settle { ShadowDialog.getShownDialogs().any { it is androidx.appcompat.app.AlertDialog } }
        val ask = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last()
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val context = MyApplication.getContext()
        // Waits up to 10000 ms for the toast that marks the end of unzipping.
        TestServer.idleUntil(10000) { ShadowToast.showedToast("解压完成！") }
        assertTrue(File(DownloadConstants.LOCAL_BROWSE_LOCATION, "viewer_mobile/viewer.html").readText().contains("离线模型浏览器"))
        // After unzipping, version 1 and the local flag are saved.
        assertEquals(1, SPUtils.get(context, "browseVersion", 0))
        assertEquals(true, SPUtils.get(context, "isLocalBrowse", false))
    }

    @Test
    fun localServerServesTheUnzippedViewer() {
        // nanoTime makes the page unique, so a file left from an earlier run cannot match.
        val html = "<html>viewer ${System.nanoTime()}</html>"
        File(DownloadConstants.LOCAL_BROWSE_LOCATION, "viewer_mobile").mkdirs()
        File(DownloadConstants.LOCAL_BROWSE_LOCATION, "viewer_mobile/viewer.html").writeText(html)
        var page: String? = null
        // Served by the server this or an earlier MainActivity of this run started. One started
        // while another process held port 8080 never binds, so a refused connection starts one.
        TestServer.idleUntil(30000) {
            page = try {
                // Only a 200 answer has its body read; any other status leaves page null and the
                // loop goes on.
                val c = URL("http://127.0.0.1:8080/ttekpm_api/viewer_mobile/viewer.html").openConnection() as HttpURLConnection
                if (c.responseCode == 200) c.inputStream.reader().readText() else null
            } catch (e: ConnectException) {
                MainScreen.start()
                null
            }
            // Each pass must return the new page. A refused connection starts another MainActivity
            // and the loop tries again.
            page == html
        }
        assertEquals(html, page)
    }
}
