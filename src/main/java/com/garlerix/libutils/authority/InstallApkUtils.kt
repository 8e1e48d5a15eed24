package com.garlerix.libutils.authority

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * Installs a downloaded APK. From Android O on, installing needs the "install unknown apps"
 * permission; when it is missing, UpdateManagerActivity is started to ask for it in the settings
 * and installs once the user comes back.
 *
 * @param context the current activity, which starts the installer
 * @param authority the FileProvider authority that serves the APK
 * @param saveFilePath full path of the downloaded APK
 */
class InstallApkUtils(
    private val context: Context,
    private val authority: String,
    private val saveFilePath: String
) {

    fun initAuthority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && !context.packageManager.canRequestPackageInstalls()
        ) {
            val intent = Intent(context, UpdateManagerActivity::class.java)
            intent.putExtra(UpdateManagerActivity.SAVE_FILE_PATH, saveFilePath)
            intent.putExtra(UpdateManagerActivity.AUTHORITY, authority)
            context.startActivity(intent)
        } else {
            installApk()
        }
    }

    /**
     * Same install intent as UpdateManagerActivity: a content URI from the FileProvider from
     * Android N on, a file URI before. A missing APK file installs nothing.
     */
    private fun installApk() {
        val apkFile = File(saveFilePath)
        if (!apkFile.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        val installApkUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installApkUri = FileProvider.getUriForFile(context, authority, apkFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            installApkUri = Uri.parse("file://$saveFilePath")
        }
        intent.setDataAndType(installApkUri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
