package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.oss.bean.OssTokenBean
import com.fenritra.scenemanage.service.UploadService
import com.fenritra.scenemanage.utils.FileUtil
import com.google.gson.Gson
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadTest : AppTest() {
    /** The view of an "add" screen as UploadFilePresenter sees it. */
    private class Screen : UploadFileContract.IUploadFileView {
        /**
         * Stays null until the presenter reports. The test waits on it, then parses it as a JSON
         * array of Appendix.
         */
        var appendix: String? = null
        override fun setAppendixList(appendix: String) { this.appendix = appendix }
        /**
         * Every other callback does nothing, since only the appendix result is checked.
         */
        override fun selectDraftDialog(isBack: Boolean) {}
        override fun setToolBarBack(back: IToolBarBack) {}
        override fun showToolBar(isShow: Boolean) {}
        override fun toast(msg: String) {}
        override fun log(msg: String) {}
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun initToolBar(title: String, isBack: Boolean) {}
    }

    @Test
    fun attachmentsAreUploadedToOssAndOpenByTheirUrls() {
        Gallery.setUp()
        val dir = RuntimeEnvironment.getApplication().filesDir
        // 700 × 1024 = 716800 bytes, each byte i set to i mod 251, so the content is not uniform.
        // It gives a size far apart from the small text file.
        val big = File(dir, "图纸.pdf").apply { writeBytes(ByteArray(700 * 1024) { (it % 251).toByte() }) }
        val small = File(dir, "notes.txt").apply { writeText("现场记录") }
        val screen = Screen()
        // FileUtil turns the files into an appendix list. The presenter gets an OSS token and
        // uploads them, and the result arrives through setAppendixList.
        UploadFilePresenter().apply { attachView(screen) }.getOssIdRequest(FileUtil.fileToAppendixList(listOf(big, small)))
        TestServer.idleUntil(20000) { screen.appendix != null }

        val sent = Gson().fromJson(screen.appendix, Array<Appendix>::class.java)
        // The names keep the input order, which the zip below relies on to pair each appendix with
        // its file.
        assertEquals(listOf("图纸.pdf", "notes.txt"), sent.map { it.fileName })
        for ((appendix, file) in sent.zip(listOf(big, small))) {
            val stored = TestServer.backend.oss.get(OssClientConstant.buketName, appendix.filePath)
            assertArrayEquals(file.readBytes(), stored.data())
            assertArrayEquals(file.readBytes(), URL(appendix.fileUrl).readBytes())
        }
    }

    @Test
    fun backgroundServiceUploadsTheFilesWithTheTokenOfGetOssPresenter() {
        Gallery.setUp()
        var token: OssTokenBean? = null
        // The view implements both contracts. Upload-view calls are delegated to a Screen, and
        // only setOssId is overridden, to capture the token.
        val view = object : GetOssContract.IGetOssView, UploadFileContract.IUploadFileView by Screen() {
            override fun setOssId(ossTokenBean: OssTokenBean) { token = ossTokenBean }
        }
        GetOssPresenter().apply { attachView(view) }.getOssIdRequest()
        TestServer.idleUntil { token != null }

        val dir = RuntimeEnvironment.getApplication().filesDir
        // Three files, 日志1.txt to 日志3.txt, each holding "第N天" for its own N.
        val files = FileUtil.fileToAppendixList((1..3).map { File(dir, "日志$it.txt").apply { writeText("第${it}天") } })
        val intent = Intent(RuntimeEnvironment.getApplication(), UploadService::class.java)
            .putExtra("fileList", ArrayList(files)).putExtra("ossTokenBean", token)
        // create, then startCommand with flags 0 and start id 1. The service reads the fileList
        // and ossTokenBean extras.
        Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1)
        fun stored(a: Appendix) = TestServer.backend.oss.get(OssClientConstant.buketName, a.filePath)
        // Waits until every file is present in OSS.
        TestServer.idleUntil(15000) { files.all { stored(it) != null } }
        // fileName[2] is the digit in "日志N.txt", since characters 0 and 1 are 日 and 志. For 日志2.txt
        // the stored text must therefore be 第2天.
        for (a in files) assertEquals("第${a.fileName[2]}天", String(stored(a).data()))
    }
}
