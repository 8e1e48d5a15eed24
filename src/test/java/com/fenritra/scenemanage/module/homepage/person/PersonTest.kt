/*
 * Robolectric tests of the people screens as a signed-in admin sees them: the organisation tree of
 * PersonActivity, the flat PersonListActivity, and PersonInfoActivity with its dial and text
 * buttons. Each test reaches its screen through people(), which signs in and waits for the tree to
 * load. openPerson then clicks a tree row and returns the intent that click started, so that
 * intent can be opened to test the info page.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent
import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Org
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.module.mine.PersonCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonTest : RecordTest() {

    /** The people screen (as the home grid opens it) of admin in a project, loaded. */
    private fun people(projectId: String = "p2", projectUserId: String = "pu2"): PersonActivity {
        signIn("u1", "admin", projectId, projectUserId, "JS")
        val screen = open(PersonActivity::class.java, Intent())
        settle { tree(screen).expandableListAdapter?.groupCount == 2 }
        return screen
    }

    private fun tree(screen: PersonActivity) = screen.findViewById<ExpandableListView>(R.id.expandable_person_a)

    /** Clicks person [child] of organisation [group]; returns the intent of the screen it opens. */
    private fun PersonActivity.openPerson(group: Int, child: Int): Intent {
        // The group is expanded first because a child has a flat list position only while its
        // group is open. performItemClick takes that flat position, and the started activity is
        // read back from the shadow.
        tree(this).expandGroup(group)
        tree(this).performItemClick(null, tree(this).getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun listsTheOrganisationsWithTheirPeople() {
        val screen = people()
        val adapter = tree(screen).expandableListAdapter
        assertEquals("2", text(screen, R.id.all_size_tv_person_a))
        assertEquals(listOf("示范建设集团", "远达监理公司"), (0..1).map { (adapter.getGroup(it) as Org).orgName })
        assertEquals("李四", (adapter.getChild(1, 0) as User).name)
        // someone else opens their info page, oneself one's own page
        assertEquals(PersonInfoActivity::class.java.name, screen.openPerson(1, 0).component!!.className)
        assertEquals(PersonCenterActivity::class.java.name, screen.openPerson(0, 0).component!!.className)
    }

    @Test
    fun listsAllPeopleAndOpensOne() {
        val screen = people()
        click(screen, R.id.all_person_tv_person_a)
        val list = next(screen, PersonListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.data_rv_list_a)
        assertEquals(2, rv.adapter!!.itemCount)
        rv.row(1).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(PersonInfoActivity::class.java.name, opened.component!!.className)
        // The tapped row's User reaches the info screen as a serializable extra under the key
        // user. Row 1 is the second of the list's two people.
        assertEquals("lisi", (opened.getSerializableExtra("user") as User).username)
    }

    @Test
    fun showsAPersonWhoCanBeCalledAndTexted() {
        // The info screen is opened with the exact intent the tree click produced, so it receives
        // the same extras a real click would pass.
        val info = open(PersonInfoActivity::class.java, people().openPerson(1, 0))
        assertEquals(listOf("李四", "单位：远达监理公司", "总监"), listOf(R.id.name_tv_person_info_a, R.id.org_tv_person_info_a, R.id.group_tv_person_info_a).map { text(info, it) })
        click(info, R.id.phone_iv_person_info_a)
        val dial = shadowOf(info).nextStartedActivity
        // Both buttons use the same number, one with a tel URI under ACTION_DIAL and the other
        // with an smsto URI under ACTION_SENDTO.
        assertEquals(Intent.ACTION_DIAL to "tel:13800000003", dial.action to dial.dataString)
        click(info, R.id.message_iv_person_info_a)
        val sms = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "smsto:13800000003", sms.action to sms.dataString)
    }

    @Test
    fun aPersonWithoutAPhoneIsNotDialled() {
        // zhangsan (p1) has no phone bound
        val info = open(PersonInfoActivity::class.java, people("p1", "pu1").openPerson(1, 0))
        click(info, R.id.phone_iv_person_info_a)
        assertEquals("没有号码，无法拨打...", toast())
        // A missing number stops at the toast: no dial intent is started.
        assertNull(shadowOf(info).nextStartedActivity)
    }
}
