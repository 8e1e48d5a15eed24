/*
 * Tests change and visa records, opened with type code BG for changes and QZ for visas, through
 * list, details and add screens. Each test signs in or lands on the home screen, acts through
 * clicks, typing, dialogs and operation menus, and waits with settle before reading anything. It
 * then checks the visible text together with what the backend stored under changes. Adding and
 * editing both go through AddChangeActivity, whether it is started from a list, from the home add
 * button or from the details screen's 编辑 operation.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.oss.OssClientConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChangeTest : RecordTest() {
    @Test
    fun listsChangesAndVisasApart() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        // The same list helper is opened with the change module and BG, then with changeVisa and
        // QZ. Each list must show only its own records.
        val changes = rows(list("change", "BG"))
        val visas = rows(list("changeVisa", "QZ"))
        assertEquals("地下车库排水沟位置调整", changes.last())
        assertEquals("雨后基坑积水抽排", visas.last())
        // Neither title may appear in the other list, which is what an ignored type filter would
        // produce.
        assertFalse(changes.contains("雨后基坑积水抽排") || visas.contains("地下车库排水沟位置调整"))
    }

    @Test
    fun opensAChangeById() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        // These extras match a home feed item. getByIdType makes the screen load record bg1 by its
        // id instead of receiving it from a list row.
        val feedItem = Intent().putExtra("type", "getByIdType").putExtra("id", "bg1").putExtra("projectId", "p1")
            .putExtra("userId", "u1").putExtra("moduleType", "BG")
        val details = open(ChangeDetailsActivity::class.java, feedItem)
        // The unit line fills in only after the by-id request answers, so it serves as the signal
        // that the rest can be read.
        settle { text(details, R.id.unit_tv_change_details_a).isNotEmpty() }
        assertEquals("变更详情", text(details, R.id.title_tv_toolbar))
        assertEquals("设计变更", text(details, R.id.type_tv_change_details_a))
        assertEquals("变更理由：地下车库排水沟位置调整", text(details, R.id.reason_tv_change_details_a))
        assertEquals("发起单位：示范建设集团", text(details, R.id.unit_tv_change_details_a))
        assertEquals("否", text(details, R.id.major_tv_change_details_a))
    }

    @Test
    fun picksTheInitiatingUnitFromTheProjectOrganisations() {
        val main = home("u1", "admin", "p1", "pu1", "JS")
        // The add menu depends on the authority cache, so the test waits until AuthorityPresenter
        // holds one before pressing the add button.
        settle { AuthorityPresenter().getAddAuthorityCache() != null }
        MainScreen.home(main).requireView().findViewById<android.view.View>(R.id.add_iv_scene_f).performClick()
        // Picks the change entry from the menu the add button opens.
        popup("变更管理")
        val add = next(main, AddChangeActivity::class.java)
        click(add, R.id.unit_tv_add_change_a)
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        val units = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        // The units offered are the project's organisations, in the order the dialog's adapter
        // lists them.
        assertEquals(listOf("示范建设集团", "第一施工公司"), (0 until units.count).map { units.getItem(it).toString() })
        choose("第一施工公司")
        // The chosen unit is written into the label after the required-field marker.
        assertEquals("发起单位(*)：第一施工公司", text(add, R.id.unit_tv_add_change_a))
    }

    @Test
    fun addsAVisaWithAPhoto() {
        // Called before pickPhotos further down.
        Gallery.setUp()
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("changeVisa", "QZ")
        click(list, R.id.right_iv)
        val add = next(list, AddChangeActivity::class.java)
        // With nothing filled in, sending is refused on the unit first.
        click(add, R.id.send_bt_add_change_a)
        assertEquals("发起单位不能为空!", toast())

        click(add, R.id.unit_tv_add_change_a)
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        choose("示范建设集团")
        type(add, R.id.reason_et_add_change_a, "塔吊基础加固")
        type(add, R.id.amount_et_add_change_a, "12000")
        pickPhotos(add, R.id.add_image_view_add_change_a, 1)
        click(add, R.id.send_bt_add_change_a)
        // Waits until the new visa shows in the list, with a larger settle argument than most
        // calls use.
        settle(20000) { rows(list).contains("塔吊基础加固") }
        assertEquals("发布成功!", toast())
        val stored = stored("changes", "reason", "塔吊基础加固")!!
        // The type QZ and module 签证管理 come from opening the list as changeVisa; the amount is
        // stored as the typed string.
        assertEquals(listOf("QZ", "示范建设集团", "12000", "签证管理"), listOf("type", "unit", "amount", "module").map { stored[it].asString })
        val photo = stored["appendix"].asJsonArray.single().asJsonObject
        // The recorded fileSize has to equal the byte count of the object the backend's OSS holds
        // at filePath, which shows the photo was uploaded in full.
        assertEquals(photo["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data().size)
    }

    @Test
    fun editsAChange() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("change", "BG")
        clickRow(list, "地下车库排水沟位置调整")
        val details = next(list, ChangeDetailsActivity::class.java)
        // 编辑 from the details screen's operations opens the add screen filled with this record.
        operate(details, "编辑")
        val edit = next(details, AddChangeActivity::class.java)
        type(edit, R.id.amount_et_add_change_a, "60000")
        click(edit, R.id.send_bt_add_change_a)
        // The details screen shows the new amount once the edit is sent, so it refreshes without
        // being reopened.
        settle { text(details, R.id.amount_tv_change_details_a) == "变更金额(元)：60000" }
        assertEquals("编辑成功!", toast())
        // bg1 is the record behind this title, the same one the by-id test opens.
        assertEquals("60000", stored("changes", "id", "bg1")!!["amount"].asString)
    }

    @Test
    fun deletesAChange() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("change", "BG")
        clickRow(list, "入户门型号变更")
        val details = next(list, ChangeDetailsActivity::class.java)
        // 删除 asks for confirmation before anything is sent.
        operate(details, "删除")
        confirm()
        settle { !rows(list).contains("入户门型号变更") }
        assertEquals("删除成功!", toast())
        // Record bg2 is the one behind the deleted title, and it must be gone from the store.
        assertNull(stored("changes", "id", "bg2"))
    }
}
