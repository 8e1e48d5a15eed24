/*
 * Tests location picking in two steps. The floor screen opens with an empty SceneLocation. It
 * lists buildings, reloads its model list for the chosen building and, on confirm, starts
 * SelectPointActivity. The chosen building's id, name and code travel in the "sceneLocation"
 * extra. The second test then follows into the point page and checks the viewer URL. It calls the
 * page's bridge method the way the web page would, and expects the callback registered on
 * PointSelectHelp to receive the point before the page finishes. Both tests share pickBuilding and
 * the sign-in that runs before each one.
 */
package com.fenritra.scenemanage.module.common.position

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.SceneLocation
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.module.homepage.check.systemWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PositionTest : RecordTest() {
    /**
     * Each test starts signed in with these five arguments: user u1, account admin, project p1,
     * project user pu1 and role tag JS.
     */
    @Before
    fun signIn() = signIn("u1", "admin", "p1", "pu1", "JS")

    /** Picks building 3号楼 and its model in the floor screen (as PointSelectHelp opens it). */
    private fun pickBuilding(): SelectFloorActivity {
        val screen = open(SelectFloorActivity::class.java, Intent().putExtra("sceneLocation", SceneLocation()))
        val builds = screen.findViewById<RecyclerView>(R.id.select_build_rv_select_floor_a)
        val floors = screen.findViewById<RecyclerView>(R.id.select_floor_rv_select_floor_a)
        // Before any building is clicked the model list already holds 2 rows; waiting for that
        // count makes sure the first load is done before the click.
        settle { floors.adapter!!.itemCount == 2 }
        assertEquals("3号楼", builds.row(1).findViewById<TextView>(R.id.name_tv_select_floor_i).text.toString())
        // Row 1 is the second building. Clicking it reloads the model list, which the next settle
        // waits on.
        builds.row(1).performClick()
        // only the building's current model version (flag 1) is offered
        settle { floors.adapter!!.itemCount == 1 }
        assertEquals("3号楼 建筑", floors.row(0).findViewById<TextView>(R.id.name_tv_select_floor_i).text.toString())
        floors.row(0).performClick()
        // Confirming is what starts SelectPointActivity, whose intent the callers read from the
        // shadow.
        click(screen, R.id.sure_bt_select_floor_a)
        return screen
    }

    @Test
    fun listsBuildingsThenTheModelsOfTheChosenOne() {
        // nextStartedActivity hands back the intent the floor screen started and removes it from
        // the shadow's queue.
        val next = shadowOf(pickBuilding()).nextStartedActivity
        assertEquals(SelectPointActivity::class.java.name, next.component!!.className)
        val location = next.getSerializableExtra("sceneLocation") as SceneLocation
        // The three fields are compared as one list, so a mismatch shows all of them together.
        assertEquals(listOf("b2", "3号楼", "b2jz"), listOf(location.buildId, location.buildName, location.buildCode))
    }

    @Test
    fun picksAPointOnTheModelPage() {
        var picked: SceneLocation? = null
        // The callback is registered before either page opens, so it is already in place when the
        // point page reports.
        PointSelectHelp().setPointSelectCallback(object : PointSelectHelp.IPointSelectCallback {
            override fun onPointSelectSuccess(sceneLocation: SceneLocation) { picked = sceneLocation }
            override fun onDeleteLocation() {}
        })
        val page = next(pickBuilding(), SelectPointActivity::class.java)
        val web = page.findViewById<View>(R.id.web_view_select_point_a).systemWebView()
        // The URL is the backend base plus "pmdw/viewer.html?id=" and the building code "b2jz"
        // picked in pickBuilding.
        assertEquals(TestServer.backend.baseUrl() + "pmdw/viewer.html?id=b2jz", shadowOf(web).lastLoadedUrl)

        // the page reports the chosen point through its "scene" bridge
        page.getPointInfo("1", "camera", "point", "e7", "L3", "3层", "base64")
        // The callback may only run once the looper and requests have advanced, so the test waits
        // for it.
        settle { picked != null }
        assertEquals(listOf("b2", "L3", "3层", "e7"), listOf(picked!!.buildId, picked!!.floorId, picked!!.floorName, picked!!.elementId))
        // Once the point is reported, the page closes itself.
        assertTrue(page.isFinishing)
    }
}
