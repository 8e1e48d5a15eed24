package com.fenritra.scenemanage.module.common

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.zhihu.matisse.MatisseActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import android.provider.MediaStore
import android.provider.Settings
import com.fenritra.scenemanage.TestServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import java.time.Duration
import kotlin.random.Random

/**
 * The device's photo gallery for the picker: a MediaStore images provider over real JPEG files
 * (Robolectric has none), plus the sign-in state and permissions the screens need.
 */
object Gallery {
    private val files = ArrayList<File>()

    /** Signs in as the seeded admin on p1 and registers the gallery. */
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device")
        TestServer.signIn()
        // DownloadConstants keeps the external storage folder of the first test in this JVM; stay on it
        ShadowEnvironment.setExternalStorageDirectory(File(DownloadConstants.DOWNLOAD_LOCATION).parentFile!!.parentFile!!.toPath())
        files.clear()
        Robolectric.setupContentProvider(Provider::class.java, MediaStore.AUTHORITY)
    }

    /** A JPEG of w x h noisy pixels in the gallery (noise keeps it large). */
    fun photo(name: String, w: Int, h: Int): File {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val random = Random(name.hashCode())
        for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, random.nextInt(0xFFFFFF))
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name)
        ImageIO.write(image, "jpg", file)
        files.add(file)
        // Robolectric reads a provider's file descriptors only with java.io opened: serve the bytes instead
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size.toLong())
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return file
    }

    /** Lets the screens' delayed refreshes (posted 1 s ahead) run, then waits until [done]. */
    fun settle(millis: Long = 5000, done: () -> Boolean = { false }) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        TestServer.idleUntil(millis, done)
    }

    /** Lays the view out at 1080 x [height] px, so a list binds all of its rows. */
    fun layOut(v: View, height: Int = 6000) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, height)
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of a list (laid out first) that show [text]. */
    fun rows(list: RecyclerView, text: String): List<View> {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { texts(it).contains(text) }
    }

    /** Clicks the entry [name] of the right-top operation popup that is showing. */
    fun menu(name: String) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.list_rv_right_add_l)
        rows(list, name).singleOrNull()?.performClick() ?: throw AssertionError("no $name in the menu: " + texts(list))
    }

    /** The latest AlertDialog confirmed, its click handled. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.idleUntil(300) { false }
    }

    /** The screen [from] started, checked to be a [type], brought up. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Picks the gallery photos at [indices] through the picker [from] started for result. */
    fun pick(from: Activity, vararg indices: Int) {
        val pick = shadowOf(from).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, pick.intent).setup().get()
        val root = picker.window.decorView as ViewGroup
        val grid = find(root, GridView::class.java)!!
        for (i in indices) grid.performItemClick(grid.adapter.getView(i, null, grid), i, i.toLong())
        find(root, Button::class.java)!!.performClick()
        shadowOf(from).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    class Provider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection ?: arrayOf(MediaStore.Images.Media._ID))
            files.forEachIndexed { i, f ->
                val id = i + 1L
                val wanted = when {
                    uri.lastPathSegment == id.toString() -> true
                    uri.pathSegments.last() != "media" -> false
                    selection?.startsWith(MediaStore.Images.Media.DATA) == true -> args!![0] == f.path
                    else -> true
                }
                if (wanted) cursor.addRow(cursor.columnNames.map { c ->
                    when (c) {
                        MediaStore.Images.Media._ID -> id
                        MediaStore.Images.Media.DATA -> f.path
                        MediaStore.Images.Media.MIME_TYPE -> "image/jpeg"
                        else -> null
                    }
                })
            }
            return cursor
        }

        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
