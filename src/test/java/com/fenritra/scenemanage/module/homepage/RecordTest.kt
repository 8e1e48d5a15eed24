package com.fenritra.scenemanage.module.homepage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.authority.AuthorityContract
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.view.AddImageView
import com.zhihu.matisse.MatisseActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * Base of the records tests (logs, acceptances, materials, changes): signs in, opens the screens
 * as the home screen opens them, and clicks through their lists, popups and dialogs.
 */
abstract class RecordTest : AppTest() {
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun closeScreens() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** A login and project choice, then the user's authority as the home screen loads it. */
    fun signIn(userId: String, account: String, projectId: String, projectUserId: String, userTag: String) {
        val app = RuntimeEnvironment.getApplication()
        // the requests carry the user only on a device that grants the phone state
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device")
        TestServer.signIn(userId, account, projectId, projectUserId, userTag)
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthorityContract.IAuthorityView::class.java)) { _, _, _ -> null }
        AuthorityPresenter().apply { attachView(view as AuthorityContract.IAuthorityView) }.getAuthorityRequest()
        TestServer.idleUntil { AuthorityPresenter().getAuthorityCache() != null }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** The home screen (main screen, home tab) as a login and project choice open it. */
    fun home(userId: String, account: String, projectId: String, projectUserId: String, userTag: String): MainActivity =
        MainScreen.start(userId, account, projectId, projectUserId, userTag).also { opened.add(it) }.get()

    /** Closes [screen], opened here, to its destroy. */
    fun close(screen: Activity) = opened.first { it.get() === screen }.pause().stop().destroy()

    /** The screen [from] started last, opened. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity!!
        return open(cls, intent.setClassName(RuntimeEnvironment.getApplication(), cls.name))
    }

    /** A module's list as the home screen's module grid opens it, once its first page is shown. */
    fun list(module: String, moduleType: String): ModuleListActivity {
        val intent = Intent().putExtra("module", module).putExtra("moduleType", moduleType).putExtra("type", "all")
        return open(ModuleListActivity::class.java, intent).also { list -> settle { rows(list).isNotEmpty() } }
    }

    fun recycler(list: ModuleListActivity): RecyclerView = list.listFragment!!.view!!.findViewById(R.id.data_rv_list_a)

    /** The titles the list's rows show. */
    fun rows(list: ModuleListActivity): List<String> = titles(recycler(list))

    fun titles(rv: RecyclerView): List<String> {
        val adapter = rv.adapter!!
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.title_tv_scene_i)?.text.toString()
        }
    }

    /** Clicks the row showing [title]. */
    fun clickRow(list: ModuleListActivity, title: String) = clickRow(recycler(list), title)

    fun clickRow(rv: RecyclerView, title: String) {
        val i = titles(rv).indexOf(title)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /**
     * Picks [count] new photos of the gallery (Gallery.setUp() before signing in) into the add
     * screen's photo view through the picker.
     */
    fun pickPhotos(add: Activity, view: Int, count: Int) {
        repeat(count) { Gallery.photo("${javaClass.simpleName}$it.jpg", 64, 48) }
        val photos = add.findViewById<AddImageView>(view)
        photos.performItemClick(photos.adapter.getView(0, null, photos), 0, 0)
        val pick = shadowOf(add).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, pick.intent).setup().get()
        // the picker's screen: the photo grid above its confirm button
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val grid = root.getChildAt(0) as GridView
        for (i in 0 until count) grid.performItemClick(grid.adapter.getView(i, null, grid), i, i.toLong())
        root.getChildAt(root.childCount - 1).performClick()
        shadowOf(add).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle { photos.getPhotoList().size == count }
    }

    /**
     * Runs the main looper, its clock moving with real time (the screens post their refreshes 1 s
     * ahead), until [done] holds (requests answer on io threads); fails when it does not in time.
     */
    fun settle(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            assertTrue("not reached in $millis ms", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    /** Clicks the entry named [name] of the details screen's operate popup (编辑 / 删除). */
    fun operate(details: Activity, name: String) {
        click(details, R.id.right_iv)
        popup(name)
    }

    /** Clicks the entry named [name] of the latest popup (RightTopPopWindow). */
    fun popup(name: String) {
        val rv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.list_rv_right_add_l)
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_add_type_i).text == name }.performClick()
    }

    /** Types [text] into row [row] of an edit list (EditTypeAdapter rows). */
    fun typeRow(activity: Activity, list: Int, row: Int, text: String) {
        activity.findViewById<ListView>(list).getChildAt(row).findViewById<TextView>(R.id.value_et_edit_type_l).text = text
    }

    /** What the rows of a list view show under the id [text]. */
    fun lines(activity: Activity, list: Int, text: Int = R.id.content_tv_item_text_view): List<String> {
        val lv = activity.findViewById<ListView>(list)
        return (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv).findViewById<TextView>(text).text.toString() }
    }

    /** Presses the positive button of the latest dialog. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the entry [text] of the latest list dialog. */
    fun choose(text: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The stored record of a collection with this field value, or null. */
    fun stored(coll: String, field: String, value: String): JsonObject? =
        TestServer.backend.stored(coll).map { it.asJsonObject }.firstOrNull { it[field]?.asString == value }
}
