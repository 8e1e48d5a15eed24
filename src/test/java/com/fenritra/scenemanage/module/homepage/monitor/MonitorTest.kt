/*
 * Robolectric tests of video monitoring. The top-level fromHome walks from the home screen to a
 * module entry. The tests open the camera list of project p1 and, from its second row, the live
 * view, then exercise capture, recording, video quality, pan-tilt, focus commands, day playback
 * and local recordings. Camera data comes from EZOpenSDK as the tests run it. Focus commands are
 * checked in the backend's cameraCommands collection, and files are checked under the
 * DownloadConstants folders.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.document.Ui
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.SceneModuleActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.view.MyGridView
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.SPUtils
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.bean.EZCameraInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Opens the module [name] as a user does from the app's start: home screen, its last grid item (all
 * modules), the module's entry; returns the intent it started.
 */
fun RecordTest.fromHome(name: String): Intent {
    // home signs in and returns the main screen; its first feed item holds the module grid.
    val main = home("u1", "admin", "p1", "pu1", "JS")
    val grid = MainScreen.feed(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<MyGridView>(R.id.module_gv_scene_f)
    // The grid's last item opens SceneModuleActivity; the click goes through performItemClick with
    // a null view.
    grid.performItemClick(null, grid.adapter.count - 1, 0)
    val groups = next(main, SceneModuleActivity::class.java).findViewById<RecyclerView>(R.id.module_rv_a)
    // Each group row holds its own grid of modules, and groups are searched in order.
    for (g in 0 until groups.adapter!!.itemCount) {
        val modules = groups.row(g).findViewById<MyGridView>(R.id.module_gv_scene_menu_type_i)
        // Grid items are maps whose ItemText is the label. A group without a matching label moves
        // the search on to the next group.
        val i = (0 until modules.adapter.count).firstOrNull { (modules.adapter.getItem(it) as Map<*, *>)["ItemText"] == name } ?: continue
        modules.performItemClick(null, i, i.toLong())
        // The started intent is read from the shadow of the activity that hosts the grid.
        return shadowOf(modules.context as android.app.Activity).nextStartedActivity
    }
    // Reaching this line means no group listed the name.
    throw AssertionError("no module $name")
}

@RunWith(RobolectricTestRunner::class)
class MonitorTest : RecordTest() {

    @Before
    fun storage() {
        // captures and recordings go to the storage DownloadConstants holds (the first test's)
        Ui.sameStorage()
        // The external storage state is set to mounted on top of the storage setup above.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    private fun rows(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)

    /**
     * This reads the text of view id from every row in adapter order.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    /** The cameras of project p1 as the home screen's 视频监控 opens them. */
    private fun cameras(): CameraListActivity {
        signIn("u1", "admin", "p1", "pu1", "JS")
        // Project p1 is seeded with three cameras, and the list counts as loaded once all three
        // are shown.
        return open(CameraListActivity::class.java, Intent()).also { settle { rows(it).adapter!!.itemCount == 3 } }
    }

    /** The live view of 1号塔吊 as its row opens it (once the SDK gave its device), playing. */
    private fun live(list: CameraListActivity = cameras()): RealTimePlayActivity {
        // The click is repeated on every check. A click made before the SDK has the device starts
        // nothing, so the wait ends only once a start is recorded.
        settle { rows(list).row(1).performClick(); shadowOf(list).peekNextStartedActivity() != null }
        val screen = next(list, RealTimePlayActivity::class.java)
        // The live view counts as playing once the loading view is gone and the speed text is
        // non-empty.
        settle { screen.findViewById<View>(R.id.real_play_loading).visibility == View.GONE && text(screen, R.id.speed_tv).isNotEmpty() }
        return screen
    }

    @Test
    fun projectCamerasAreListedAndARowOpensItsLiveView() {
        val entry = fromHome("视频监控")
        // Only the routing is checked here; the list itself is then opened directly through
        // cameras().
        assertEquals(CameraListActivity::class.java.name, entry.component!!.className)
        val list = cameras()
        assertEquals(listOf("东门出入口", "1号塔吊", "基坑北侧"), rows(list).texts(R.id.camera_name_tv_camera_i))
        assertEquals("塔吊吊钩", rows(list).texts(R.id.device_name_tv_camera_i)[1])
        // the first row's token is kept for the focus commands
        assertEquals("at.standin.p1", SPUtils.get(list, "accessToken", ""))
        settle { rows(list).row(1).performClick(); shadowOf(list).peekNextStartedActivity() != null }
        // Unlike peek, this consumes the recorded start. live(list) therefore has to click again
        // and gets a fresh start.
        val opened = shadowOf(list).nextStartedActivityForResult
        assertEquals(CameraListActivity.REQUEST_CODE, opened.requestCode)
        assertEquals("1号塔吊", opened.intent.getStringExtra("cameraName"))
        // The camera reaches the live view as an EZCameraInfo parcelable, identified by its device
        // serial.
        assertEquals("D73400002", opened.intent.getParcelableExtra<EZCameraInfo>("com.videogo.EXTRA_CAMERA_INFO")!!.deviceSerial)
        val screen = live(list)
        assertEquals("1号塔吊", text(screen, R.id.title_tv_toolbar))
    }

    @Test
    fun liveViewCapturesAPictureAndRecordsAVideo() {
        val screen = live()
        click(screen, R.id.capture_iv)
        // The capture is saved to PHOTO_LOCATION under a file name that starts with the camera
        // name.
        settle { toast() == "已保存到本地${DownloadConstants.PHOTO_LOCATION}" }
        assertTrue(File(DownloadConstants.PHOTO_LOCATION).list()!!.any { it.startsWith("1号塔吊") && it.endsWith(".jpg") })
        // The folder can be missing before the first recording, in which case list() is null and
        // the count is 0.
        val before = File(DownloadConstants.LOCAL_VIDEO_LOCATION).list()?.size ?: 0
        click(screen, R.id.video_record_iv)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.play_record_tv).visibility)
        // The first click starts recording and shows a timer from 00:00; the second click stops
        // and saves it.
        assertEquals("00:00", text(screen, R.id.play_record_tv))
        click(screen, R.id.video_record_iv)
        assertEquals("已保存到本地${DownloadConstants.LOCAL_VIDEO_LOCATION}", toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.play_record_tv).visibility)
        // Exactly one new file is expected in the video folder.
        assertEquals(before + 1, File(DownloadConstants.LOCAL_VIDEO_LOCATION).list()!!.size)
    }

    @Test
    fun qualityAndPanTiltAreChangedAndTheLevelGoesBackToTheList() {
        val list = cameras()
        val screen = live(list)
        click(screen, R.id.play_ptz_iv)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_real_play_ptz).visibility)
        click(screen, R.id.flow_tv)
        // The quality choices sit in the latest popup window the application shows.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.quality_balanced_btn).performClick()
        settle { text(screen, R.id.flow_tv) == "均衡" }
        // the device keeps the level, and leaving the screen hands it to the list
        assertEquals(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED, EZOpenSDK.getInstance().getDeviceInfo("D73400002").cameraInfoList[0].videoLevel)
        click(screen, R.id.back_iv)
        assertEquals(CameraListActivity.RESULT_CODE, shadowOf(screen).resultCode)
        // The list receives the level as an int extra. The default of -1 would mean the extra was
        // missing.
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("video_level", -1))
    }

    @Test
    fun focusIsMovedThroughTheServerWhileHeld() {
        val screen = live()
        click(screen, R.id.play_focus_iv)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_real_play_focus).visibility)
        val left = screen.findViewById<View>(R.id.left_bt_play_focus_l)
        // The lambda reads the collection again on every call and keeps only this camera's
        // commands.
        val sent = { TestServer.backend.stored("cameraCommands").map { it.asJsonObject }.filter { it["deviceSerial"].asString == "D73400002" } }
        // Commands already stored before this point are counted and skipped, so earlier tests do
        // not affect the result.
        val already = sent().size
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Pressing sends one command, and releasing sends a second.
        settle { sent().size == already + 1 }
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        settle { sent().size == already + 2 }
        assertEquals(listOf("start", "stop"), sent().drop(already).map { it["action"].asString })
        // The last command is the stop. Its direction, channel and speed are compared as strings.
        assertEquals(listOf("10", "1", "1"), listOf("direction", "channelNo", "speed").map { sent().last()[it].asString })
    }

    @Test
    fun theDaysRecordingsArePlayedBack() {
        val live = live()
        click(live, R.id.play_back_iv)
        val screen = next(live, PlayBackActivity::class.java)
        // The chosen day holds three recordings, and each row shows its duration.
        settle { rows(screen).adapter!!.itemCount == 3 }
        assertEquals(listOf("00:10:00", "00:30:00", "00:05:00"), rows(screen).texts(R.id.time_tv_back_play_i))
        // Each start-time cell starts with the clock time, followed by a newline and more text.
        assertEquals("12:00", rows(screen).texts(R.id.start_time_tv_back_play_i)[1].substringBefore("\n"))
        rows(screen).row(1).performClick()
        val loading = screen.findViewById<View>(R.id.real_play_loading)
        assertEquals(View.VISIBLE, loading.visibility)
        // Clicking a recording first shows the loading view, then hides it once playback starts.
        settle { loading.visibility == View.GONE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.control_ly).visibility)
        assertEquals("00:30:00", text(screen, R.id.end_time_tv))
    }

    @Test
    fun localRecordingsAreListedAndOpened() {
        // mkdirs creates the video folder if an earlier test has not already made it.
        val folder = File(DownloadConstants.LOCAL_VIDEO_LOCATION).apply { mkdirs() }
        File(folder, "基坑北侧20250601080000.mp4").writeText("video")
        // The text file must not be listed, so the test can tell the screen keeps only videos.
        File(folder, "说明.txt").writeText("text")
        val list = cameras()
        click(list, R.id.right_iv)
        val screen = next(list, LocalVideoActivity::class.java)
        settle { rows(screen).adapter!!.itemCount > 0 }
        val names = rows(screen).texts(R.id.name_tv_play_record_i)
        assertTrue(names.contains("基坑北侧20250601080000.mp4"))
        assertTrue(names.none { it.endsWith(".txt") })
        // The recording is looked up by name, because earlier tests may have left other files in
        // the folder.
        rows(screen).row(names.indexOf("基坑北侧20250601080000.mp4")).performClick()
        // Clicking a recording hands it to another app through an ACTION_VIEW intent whose data
        // ends in the file name.
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("基坑北侧20250601080000.mp4", view.data!!.lastPathSegment)
    }
}
