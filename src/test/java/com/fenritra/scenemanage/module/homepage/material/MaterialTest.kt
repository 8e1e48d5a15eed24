/*
 * Robolectric tests of the material records module. Each test signs in through RecordTest and
 * opens the list with an empty module type. Material rows are titled as the name with the spec in
 * parentheses. The tests cover the list, a details screen opened by id, adding a delivery with a
 * photo, editing and deleting. Details are read as `lines(...)` of each ListView, where every line
 * reads as label, colon, value. Changes are checked in the backend's materials collection and, for
 * photos, in its OSS store.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.oss.OssClientConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MaterialTest : RecordTest() {
    @Test
    fun listsTheProjectsMaterials() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val list = list("material", "")
        // Only the last two rows are compared, so extra or reordered rows above them do not affect
        // this test.
        assertEquals(listOf("商品混凝土(C30)", "螺纹钢(HRB400 Φ20)"), rows(list).takeLast(2))
    }

    @Test
    fun opensAMaterialRecordById() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        // These extras build a by-id request for record cl1, the same shape the home feed uses.
        val feedItem = Intent().putExtra("type", "getByIdType").putExtra("id", "cl1").putExtra("projectId", "p1").putExtra("userId", "u2")
        val details = open(MaterialDetailsActivity::class.java, feedItem)
        // The note text is read as the sign that the fetched record has been bound to the screen.
        settle { text(details, R.id.note_tv_material_details_a) != "" }
        assertEquals(listOf("名称：螺纹钢", "品牌：沙钢", "规格型号：HRB400 Φ20"), lines(details, R.id.info_lv_material_details_a).take(3))
        assertEquals("验收数量：30", lines(details, R.id.check_lv_material_details_a)[1])
        assertEquals("施工单位试验（需送检）", text(details, R.id.construct_tv_material_details_a))
        assertEquals("试验结果：合格", lines(details, R.id.construct_lv_material_details_a).last())
        assertEquals("监理单位抽检试验（不需平行检验）", text(details, R.id.supervision_tv_material_details_a))
        assertEquals("备注：随车质保书齐全", text(details, R.id.note_tv_material_details_a))
    }

    @Test
    fun recordsADeliveryWithAPhoto() {
        Gallery.setUp()
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val list = list("material", "")
        click(list, R.id.right_iv)
        val add = next(list, AddMaterialActivity::class.java)
        // Sending an empty form shows the name error, and the screen stays open for input.
        click(add, R.id.send_bt_add_material_a)
        assertEquals("名称不能为空!", toast())

        // typeRow writes into a row of an input ListView. Info row 0 is the name and row 2 the
        // spec; check rows 1 and 2 are quantity and unit.
        typeRow(add, R.id.info_lv_add_material_a, 0, "防水涂料")
        typeRow(add, R.id.info_lv_add_material_a, 2, "JS-II")
        typeRow(add, R.id.check_lv_add_material_a, 1, "50")
        typeRow(add, R.id.check_lv_add_material_a, 2, "桶")
        pickPhotos(add, R.id.add_image_view_add_material_a, 1)
        click(add, R.id.send_bt_add_material_a)
        // The new row title joins the name and spec, so "防水涂料" with "JS-II" becomes "防水涂料(JS-II)".
        settle(20000) { rows(list).contains("防水涂料(JS-II)") }
        assertEquals("发布成功!", toast())
        val stored = stored("materials", "materialname", "防水涂料")!!
        assertEquals(listOf("50", "桶", "张三"), listOf("number", "unit", "username").map { stored[it].asString })
        val photo = stored["appendix"].asJsonArray.single().asJsonObject
        // The stored fileSize must match the bytes that reached OSS under filePath.
        assertEquals(photo["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data().size)
    }

    @Test
    fun editsAMaterialRecord() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val list = list("material", "")
        clickRow(list, "螺纹钢(HRB400 Φ20)")
        val details = next(list, MaterialDetailsActivity::class.java)
        operate(details, "编辑")
        val edit = next(details, AddMaterialActivity::class.java)
        // Row 5 of the construct input list is the report code. It shows at index 5 of the details
        // list as "报告编号：…".
        typeRow(edit, R.id.construct_lv_add_material_a, 5, "BG-2025-018")
        type(edit, R.id.note_et_add_material_a, "复验合格")
        click(edit, R.id.send_bt_add_material_a)
        settle { text(details, R.id.note_tv_material_details_a) == "备注：复验合格" }
        assertEquals("编辑成功!", toast())
        assertEquals("报告编号：BG-2025-018", lines(details, R.id.construct_lv_material_details_a)[5])
        // The quantity, which was never edited, keeps its stored value of 30 after the save.
        assertEquals(listOf("复验合格", "BG-2025-018", "30"), listOf("note", "constructReportCode", "number").map { stored("materials", "id", "cl1")!![it].asString })
    }

    @Test
    fun deletesAMaterialRecord() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("material", "")
        clickRow(list, "防水卷材(SBS 4mm)")
        val details = next(list, MaterialDetailsActivity::class.java)
        operate(details, "删除")
        confirm()
        settle { !rows(list).contains("防水卷材(SBS 4mm)") }
        assertEquals("删除成功!", toast())
        // The document with id cl3 is removed from the backend, not just hidden from the list.
        assertNull(stored("materials", "id", "cl3"))
    }
}
