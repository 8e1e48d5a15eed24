/*
 * Tests multi-selection in RelationProjectActivity. The screen opens with an empty
 * "selectProjectList" extra and shows the signed-in user's two projects. Ticking both and pressing
 * the top-right icon must hand both projects to the callback registered on RelationProjectHelp.
 * The callback gets them in list order, each with its project id and project-user id.
 */
package com.fenritra.scenemanage.module.common.project

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.document.Ui
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RelationProjectTest : AppTest() {
    @Test
    fun relatesSeveralOfMyProjects() {
        // With the default arguments this is user u1 on project p1, with project user pu1.
        Ui.signIn()
        var chosen: List<Project>? = null
        RelationProjectHelp().setRelationProjectCallback(object : RelationProjectHelp.IRelationProjectCallback {
            override fun onRelationSuccess(selectProjectList: List<Project>) {
                chosen = selectProjectList
            }
        })
        val a = Robolectric.buildActivity(RelationProjectActivity::class.java, Intent(RuntimeEnvironment.getApplication(), RelationProjectActivity::class.java)
            .putExtra("selectProjectList", ArrayList<Project>())).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.data_rv_list_a)
        // laidOut measures the list on an 8000px-high frame, so both rows exist as children before
        // they are read.
        Ui.settle { Ui.laidOut(rv).size == 2 }
        assertEquals(listOf("滨江花园一期", "城东学校"), Ui.laidOut(rv).flatMap { Ui.texts(it) })
        // Each row's checkbox is clicked once, toggling both projects into the selection.
        Ui.laidOut(rv).forEach { it.findViewById<CheckBox>(R.id.name_cb_select_user_i).performClick() }
        a.findViewById<View>(R.id.right_iv).performClick()
        // If the right icon did not call back, chosen stays null and the !! fails the test.
        assertEquals(listOf("p1" to "pu1", "p2" to "pu2"), chosen!!.map { it.projectId to it.projectUserId })
    }
}
