package com.fenritra.scenemanage.module.document

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** Screen helpers for the documents, file and task tests: dialogs, popups, list rows, delayed refreshes. */
object Ui {
    /** The state a login and project choice leave, with the permissions the app asks for at start and a device id (ApiClient sends the user only with READ_PHONE_STATE). */
    fun signIn(userId: String = "u1", account: String = "admin", projectId: String = "p1", projectUserId: String = "pu1", userTag: String = "JS") {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device")
        TestServer.signIn(userId, account, projectId, projectUserId, userTag)
    }

    /**
     * Robolectric gives each test a new external storage folder, while DownloadConstants and
     * FileProvider's root cache keep the first ones they saw: this test's storage becomes the one
     * DownloadConstants holds, and FileProvider reads its roots again. (AppTest now keeps that
     * folder for every test; this stays for the tests that call it.)
     */
    fun sameStorage() {
        ShadowEnvironment.setExternalStorageDirectory(File(DownloadConstants.DOWNLOAD_LOCATION).parentFile!!.parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Lets the app's delayed refreshes (postDelayed 1 s) run, then waits for the answers. */
    fun settle(done: () -> Boolean = { false }) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        TestServer.idleUntil(3000, done)
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The latest dialog when it is an AlertDialog holding a view with this id. */
    fun <T : View> dialogView(id: Int): T? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById(id)

    /** Clicks the entry with this text in the latest list dialog (setItems / setSingleChoiceItems). */
    fun choose(text: String) {
        val list = dialog().listView
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        TestServer.idleUntil(300) { false }
    }

    /** The positive button of the latest dialog, after typing [text] into its field when given. */
    fun confirm(text: String? = null) {
        shadowOf(Looper.getMainLooper()).idle()
        val d = dialog()
        if (text != null) d.findViewById<TextView>(R.id.content_et)!!.text = text
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun popupRows() = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        .findViewById(R.id.list_rv_right_add_l))

    /** The entries of the latest RightTopPopWindow. */
    fun popupItems() = popupRows().flatMap { texts(it) }

    /** Clicks the entry named [text] of the latest RightTopPopWindow. */
    fun popup(text: String) = popupRows().first { texts(it).contains(text) }.performClick()

    /** The entries of the latest list dialog. */
    fun items() = dialog().listView.let { l -> (0 until l.adapter.count).map { l.adapter.getItem(it).toString() } }

    /** The rows of a RecyclerView, laid out on a tall screen. */
    fun laidOut(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The row of a RecyclerView that shows [text]. */
    fun row(rv: RecyclerView, text: String) = laidOut(rv).first { texts(it).contains(text) }

    /** The texts of a view and its children. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** What the rows of a list show under the id [name] (the "..." header row included). */
    fun rows(list: ListView, name: Int = R.id.name_tv_data_i): List<String> =
        (0 until list.adapter.count).map { i ->
            list.adapter.getView(i, null, list).let { (it.findViewById<TextView>(name) ?: it.findViewById(R.id.name_tv_data_i)).text.toString() }
        }

    fun clickRow(list: ListView, text: String, name: Int = R.id.name_tv_data_i) {
        val i = rows(list, name).indexOf(text)
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    /** Clicks the "more" icon of the row showing [text] (its operations dialog). */
    fun more(list: ListView, text: String) {
        val i = rows(list).indexOf(text)
        list.adapter.getView(i, null, list).findViewById<View>(R.id.more_iv_data_i).performClick()
    }
}
