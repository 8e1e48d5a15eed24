/*
 * Robolectric tests for the all-modules page that is opened from the last item of the home module
 * grid. One test checks that modules are shown in groups and that a module drawn with the gray
 * icon is refused with a toast. The other drives the page's edit mode through the ItemTouchHelper
 * callback, then checks the menu order sent to the backend and the home grid after a reload. The
 * backend's userMenus records for u1 are removed in finally so that later tests start from the
 * seeded menus.
 */
package com.fenritra.scenemanage.module.homepage

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.view.MyGridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SceneModuleActivityTest : AppTest() {

    /** The all-modules page opened from the home grid's last item. */
    private fun open(main: MainActivity): SceneModuleActivity {
        // The all-modules item is the last one in the home grid, at count - 1.
        val grid = MainScreen.feed(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<MyGridView>(R.id.module_gv_scene_f)
        grid.performItemClick(null, grid.adapter.count - 1, 0)
        return Robolectric.buildActivity(SceneModuleActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun holder(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!

    @Test
    fun modulesAreGroupedAndADisabledOneIsRefused() {
        val page = open(MainScreen.start().get())
        val list = page.findViewById<RecyclerView>(R.id.module_rv_a)
        // Three group rows; the group at position 1 holds the project-management modules.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("工程管理", holder(list, 1).itemView.findViewById<TextView>(R.id.type_tv_scene_menu_type_i).text.toString())
        val grid = holder(list, 1).itemView.findViewById<MyGridView>(R.id.module_gv_scene_menu_type_i)
        val names = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Map<*, *>)["ItemText"] }
        assertEquals(listOf("变更管理", "签证管理", "设备材料", "工程验收", "装配式管理", "工程监测", "投资控制"), names)
        // The seventh module (index 6) carries the gray icon, which marks it as one the user may
        // not open.
        assertEquals(R.mipmap.scene_module_gray, (grid.adapter.getItem(6) as Map<*, *>)["ItemImage"])
        grid.performItemClick(null, 6, 6)
        assertEquals("没有该模块权限...", ShadowToast.getTextOfLatestToast())
        // A refused module starts no activity at all, not even a list.
        assertNull(shadowOf(page).nextStartedActivity)
        grid.performItemClick(null, 0, 0)
        assertEquals(ModuleListActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun draggedAndRemovedModulesAreSentAndShownOnHome() {
        val controller = MainScreen.start()
        val page = open(controller.get())
        try {
            // The right text toggles edit mode, and its label changes to "完成" while editing.
            page.findViewById<TextView>(R.id.right_tv).performClick()
            assertEquals("完成", page.findViewById<TextView>(R.id.right_tv).text.toString())
            val list = page.findViewById<RecyclerView>(R.id.module_rv_a)
            // The rows must be laid out before their view holders can be looked up.
            shadowOf(Looper.getMainLooper()).idle()
            // ItemTouchHelper adds itself as an item decoration, so decoration 0 is the helper;
            // its callback is private and is read by reflection.
            val helper = list.getItemDecorationAt(0) as ItemTouchHelper
            val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
            // Traced with the names: the home order 图文现场, 现场工况, 现场检查, 施工日志 becomes 现场工况, 现场检查,
            // 图文现场, 施工日志 after moving row 0 to row 2. The swipe below then removes row 0 (现场工况),
            // leaving the asserted 现场检查, 图文现场, 施工日志.
            callback.onMove(list, holder(list, 0), holder(list, 2))
            callback.onSwiped(holder(list, 0), ItemTouchHelper.LEFT)
            // Tapping the right text again ends editing and uploads the order; the test waits for
            // the success toast.
            page.findViewById<TextView>(R.id.right_tv).performClick()
            TestServer.idleUntil { ShadowToast.showedToast("排序上传服务器成功!") }
            // The upload is stored as one record per user and project; single fails if u1 in p1
            // has none or more than one.
            val sent = TestServer.backend.stored("userMenus").map { it.asJsonObject }.single { it["userId"].asString == "u1" && it["projectId"].asString == "p1" }
            val names = sent["menus"].asJsonArray.map { it.asJsonObject["name"].asString }
            assertEquals(listOf("现场检查", "图文现场", "施工日志"), names.take(3))
            assertEquals(21, names.size)

            // Pausing and resuming the main screen makes home reload the menus, so the grid's
            // first item becomes the new first module.
            controller.pause().resume()
            val grid = MainScreen.feed(controller.get()).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<MyGridView>(R.id.module_gv_scene_f)
            MainScreen.settle { (grid.adapter.getItem(0) as Map<*, *>)["ItemText"] == "现场检查" }
            assertEquals("现场检查", (grid.adapter.getItem(0) as Map<*, *>)["ItemText"])
        } finally {
            // The u1 records are removed under the backend lock, so other tests see the seeded
            // menus again.
            synchronized(TestServer.backend) { TestServer.backend.stored("userMenus").asList().removeIf { it.asJsonObject["userId"].asString == "u1" } }
        }
    }
}
