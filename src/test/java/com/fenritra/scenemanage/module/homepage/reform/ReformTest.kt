/*
 * Drives the notice list and details screens: each test signs in with fixed ids and opens the list
 * with type "all". It then waits for the list's two notices, checks the number on a row and opens
 * that row's details. From the details screen the tests check the shown fields, the confirmed
 * report download that ends in a PDF view intent and a file under DOWNLOAD_LOCATION, the jump to
 * the linked condition, and the toast shown when a notice has no report.
 */
package com.fenritra.scenemanage.module.homepage.reform

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.condition.ConditionDetailsActivity
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReformTest : RecordTest() {
    @Before
    fun signIn() {
        // Runs before every test, so each one starts signed in. File drops a trailing separator,
        // so for a location like /root/app/download/ the first parentFile is /root/app and the
        // second is /root.
        signIn("u1", "admin", "p1", "pu1", "JS")
        // The download folder is fixed when the app first starts in this JVM (DownloadConstants);
        // the device's storage is kept there, where the file provider looks
        ShadowEnvironment.setExternalStorageDirectory(File(DownloadConstants.DOWNLOAD_LOCATION).parentFile!!.parentFile!!.toPath())
    }

    /** The notice list as the home grid opens it, once loaded. */
    private fun notices(): Pair<ReformListActivity, RecyclerView> {
        // The RecyclerView is returned along with the activity so callers can wait on its adapter.
        val list = open(ReformListActivity::class.java, Intent().putExtra("type", "all"))
        return list to list.findViewById(R.id.data_rv_list_a)
    }

    /** The details of the project's notice [i] (newest first), opened from the list. */
    private fun notice(i: Int, number: String): ReformDetailsActivity {
        val (list, rv) = notices()
        // Waits until both notices are in the adapter; with fewer rows, row(1) would not exist.
        // Row 0 is ZG-2025-001 and row 1 is ZG-2025-002.
        settle { rv.adapter!!.itemCount == 2 }
        // The row's number is checked before the click, so a wrong order fails here and not on the
        // details screen.
        assertEquals("整改单编号：$number", rv.row(i).findViewById<TextView>(R.id.number_tv_reform_i).text.toString())
        rv.row(i).performClick()
        // next returns the ReformDetailsActivity that the row click started from the list.
        return next(list, ReformDetailsActivity::class.java)
    }

    @Test
    fun listsTheProjectsNoticesCachesThemAndOpensOne() {
        val details = notice(0, "ZG-2025-001")
        assertEquals("接收单位：第一施工公司", text(details, R.id.receiver_unit_tv_reform_details_a))
        assertEquals("相关工况：", text(details, R.id.scene_tv_reform_details_a))
        // opened again, the list shows the project's cached notices before its request answers
        assertEquals(2, notices().second.adapter!!.itemCount)
    }

    @Test
    fun downloadsAndOpensThePrintableReport() {
        val details = notice(0, "ZG-2025-001")
        click(details, R.id.reform_tv_reform_details_a)
        // The download first asks for confirmation in an AlertDialog, and confirm accepts it.
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        confirm()
        var opened: Intent? = null
        // settle repeats the block until it is true, and each pass takes one started intent, so
        // the loop stops at the first one.
        settle { opened = shadowOf(details).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW to "application/pdf", opened!!.action to opened!!.type)
        // The file name is a prefix plus the notice number without hyphens (ZG-2025-001 becomes
        // ZG2025001). The path is joined as a string, so DOWNLOAD_LOCATION must end with a
        // separator.
        val file = File(DownloadConstants.DOWNLOAD_LOCATION + "整改单ZG2025001.pdf")
        assertTrue(file.readText().startsWith("%PDF") && file.readText().contains("ZG-2025-001"))
    }

    @Test
    fun opensTheRelatedCondition() {
        val details = notice(0, "ZG-2025-001")
        val scenes = details.findViewById<ListView>(R.id.scene_lv_reform_details_a)
        // performItemClick needs a row view, so the adapter builds one for position 0.
        scenes.performItemClick(scenes.adapter.getView(0, null, scenes), 0, 0)
        val condition = next(details, ConditionDetailsActivity::class.java)
        // The condition's title arrives after the screen opens, so the test waits for it to be
        // non-empty before comparing.
        settle { text(condition, R.id.title_tv_condition_details_a).isNotEmpty() }
        assertEquals("3号楼临边防护缺失", text(condition, R.id.title_tv_condition_details_a))
    }

    @Test
    fun aNoticeWithoutAReportShowsTheServersMessage() {
        // Notice 1 (ZG-2025-002) has no report, so the same button ends in a toast instead of the
        // confirm dialog.
        click(notice(1, "ZG-2025-002"), R.id.reform_tv_reform_details_a)
        settle { toast() != null }
        assertEquals("整改单报告尚未生成", toast())
    }
}
