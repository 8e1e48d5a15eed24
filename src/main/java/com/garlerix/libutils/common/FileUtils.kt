package com.garlerix.libutils.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import java.io.File
import java.text.DecimalFormat
import java.util.Locale

object FileUtils {

    /**
     * Intent that opens the file with an app for its MIME type. The file is shared through the
     * androidx FileProvider that the app declares in its manifest, whatever its authority.
     */
    fun getOpenFileIntent(context: Context, filePath: String): Intent {
        return getOpenFileIntent(context, File(filePath))
    }

    fun getOpenFileIntent(context: Context, file: File): Intent {
        val uri = FileProvider.getUriForFile(context, fileProviderAuthority(context), file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, getMimeType(file.path))
        return intent
    }

    private fun fileProviderAuthority(context: Context): String {
        val providers = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers
        return providers.first { it.name == FileProvider::class.java.name }.authority
    }

    /** Size in B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB". */
    fun getFileSize(size: Long): String {
        val df = DecimalFormat("0.00")
        return when {
            size < 1024 -> size.toString() + "B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> df.format(size / 1024.0 / 1024.0) + "MB"
            else -> df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB"
        }
    }

    /** Extension without the dot, "pdf" for "report.pdf"; "" when the name has none. */
    fun getExtName(fileName: String): String {
        val index = fileName.lastIndexOf('.')
        return if (index == -1) "" else fileName.substring(index + 1)
    }

    /** MIME type from the extension; the any-type wildcard when the extension is unknown. */
    fun getMimeType(filePath: String): String {
        val ext = getExtName(File(filePath).name).lowercase(Locale.getDefault())
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
    }

    /** Deletes the file; true only when it existed and is gone. */
    fun deleteFile(file: File): Boolean {
        return file.exists() && file.delete()
    }

    /** Deletes the folder with everything in it; true when nothing is left. */
    fun deleteDir(dir: File): Boolean {
        return !dir.exists() || dir.deleteRecursively()
    }

    /**
     * True when file is an existing file, or could be created with its missing parent folders.
     */
    fun createOrExistsFile(file: File): Boolean {
        if (file.exists()) return file.isFile
        val parent = file.parentFile
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false
        return file.createNewFile()
    }
}
