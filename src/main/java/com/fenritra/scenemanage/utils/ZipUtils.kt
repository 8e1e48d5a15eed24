/*
 * Extracts a zip archive by streaming its entries one by one into the target directory. The stream
 * is closed by use even when an entry fails.
 */
package com.fenritra.scenemanage.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * 压缩包工具
 */
object ZipUtils {

    /**
     * 解压zip文件到目录，保留包内的目录结构，同名文件被覆盖
     *
     * @param zipFileString 压缩包路径
     * @param outPathString 解压到的目录
     */
    @Throws(Exception::class)
    fun UnZipFolder(zipFileString: String, outPathString: String) {
        val rootPath = File(outPathString).canonicalPath
        ZipInputStream(FileInputStream(zipFileString)).use { inZip ->
            var entry = inZip.nextEntry
            while (entry != null) {
                val file = File(outPathString, entry.name)
                val filePath = file.canonicalPath
                // Canonical paths resolve "..". With rootPath /data/out, the entry "../x" becomes
                // /data/x and fails this check. That throws and stops extraction, and entries
                // already written stay on disk.
                if (filePath != rootPath && !filePath.startsWith(rootPath + File.separator)) {
                    throw IllegalStateException("Zip entry is outside the target directory: ${entry.name}")
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Files can come before, or without, their directory entries, so the parent
                    // folders are created here.
                    file.parentFile?.mkdirs()
                    FileOutputStream(file).use { out ->
                        inZip.copyTo(out)
                    }
                }
                entry = inZip.nextEntry
            }
        }
    }
}
