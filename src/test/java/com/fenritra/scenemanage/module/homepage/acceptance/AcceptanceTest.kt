/*
 * Robolectric tests for the acceptance records, built on RecordTest's helpers, which sign in, open
 * screens the way the app opens them, and wait on the backend. They list and open acceptances from
 * the module list and from the home feed, add one with a picked photo, edit one and delete one.
 * Every write is checked twice: on screen, through a success toast and a refreshed list or detail
 * view, and in the stored backend record. Native graphics mode is set for the class, and the photo
 * pick writes image files.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.oss.OssClientConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AcceptanceTest : RecordTest() {
    @Test
    fun listsAndOpensTheProjectsAcceptances() {
        // Project p2, which holds only the acceptance checked below.
        signIn("u1", "admin", "p2", "pu2", "JS")
        val list = list("acceptance", "")
        assertEquals(listOf("基础分部工程验收合格"), rows(list))
        clickRow(list, "基础分部工程验收合格")
        val details = next(list, AcceptanceDetailsActivity::class.java)
        assertEquals("单位工程：教学楼", text(details, R.id.unit_project_tv_acceptance_details_a))
    }

    @Test
    fun opensAnAcceptanceFromTheHomeFeed() {
        val main = home("u1", "admin", "p2", "pu2", "JS")
        clickRow(MainScreen.feed(main), "基础分部验收")
        val details = next(main, AcceptanceDetailsActivity::class.java)
        // The details load after the screen opens, so the test waits for the type line to be
        // filled before comparing.
        settle { text(details, R.id.type_tv_acceptance_details_a).isNotEmpty() }
        assertEquals("验收类型：分部工程验收", text(details, R.id.type_tv_acceptance_details_a))
        assertEquals("城东学校新建工程", text(details, R.id.project_tv_acceptance_details_a))
        assertEquals("验收情况：资料齐全，实体质量合格", text(details, R.id.situation_tv_acceptance_details_a))
    }

    @Test
    fun addsAnAcceptanceWithAPhoto() {
        Gallery.setUp()
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("acceptance", "")
        click(list, R.id.right_iv)
        val add = next(list, AddAcceptanceActivity::class.java)
        // Sending with the required fields empty shows a toast and stores nothing.
        click(add, R.id.send_bt_add_acceptance_a)
        assertEquals("必填内容不能为空!", toast())

        click(add, R.id.type_tv_add_acceptance_a)
        // The type is chosen from a list dialog; the stored record shows the chosen name together
        // with its code "YB".
        choose("隐蔽工程验收")
        type(add, R.id.unit_project_et_add_acceptance_a, "5号楼")
        type(add, R.id.content_et_add_acceptance_a, "5号楼基础钢筋隐蔽验收")
        type(add, R.id.construction_unit_et_add_acceptance_a, "第一施工公司")
        type(add, R.id.construction_unit_person_et_add_acceptance_a, "张三")
        pickPhotos(add, R.id.add_image_view_add_acceptance_a, 1)
        click(add, R.id.send_bt_add_acceptance_a)
        // Publishing uploads the photo before saving the record, so this wait is longer than the
        // default 5 s.
        settle(20000) { rows(list).contains("5号楼基础钢筋隐蔽验收") }
        assertEquals("发布成功!", toast())
        val stored = stored("acceptances", "content", "5号楼基础钢筋隐蔽验收")!!
        assertEquals(listOf("YB", "隐蔽工程验收", "张三"), listOf("type", "typeName", "constructionUnitPerson").map { stored[it].asString })
        val photo = stored["appendix"].asJsonArray.single().asJsonObject
        // The photo's stored fileSize must equal the byte count of the object saved in the OSS
        // bucket under filePath.
        assertEquals(photo["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data().size)
    }

    @Test
    fun editsAnAcceptance() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("acceptance", "")
        clickRow(list, "12层梁板钢筋隐蔽验收")
        val details = next(list, AcceptanceDetailsActivity::class.java)
        operate(details, "编辑")
        val edit = next(details, AddAcceptanceActivity::class.java)
        // When the screen is opened from the details to edit a record, its send button reads "修改"
        // instead of the publish label.
        assertEquals("修改", text(edit, R.id.send_bt_add_acceptance_a))
        type(edit, R.id.situation_et_add_acceptance_a, "复查合格")
        click(edit, R.id.send_bt_add_acceptance_a)
        // The open details screen refreshes itself after the edit, with no reopen.
        settle { text(details, R.id.situation_tv_acceptance_details_a) == "验收情况：复查合格" }
        assertEquals("编辑成功!", toast())
        assertEquals("复查合格", stored("acceptances", "id", "ys1")!!["situation"].asString)
    }

    @Test
    fun deletesAnAcceptance() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("acceptance", "")
        clickRow(list, "防水分项验收")
        val details = next(list, AcceptanceDetailsActivity::class.java)
        operate(details, "删除")
        // Deleting asks first; only the confirmation sends the delete, after which the list drops
        // the row and record ys2 is gone.
        confirm()
        settle { !rows(list).contains("防水分项验收") }
        assertEquals("删除成功!", toast())
        assertNull(stored("acceptances", "id", "ys2"))
    }
}
