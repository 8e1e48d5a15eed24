/*
 * Sends the user to the system screen for allowing this app to install unknown apps, then opens
 * the system installer for an APK once that screen returns. The caller passes the APK path and a
 * FileProvider authority as intent extras. onCreate stores both and launches the settings screen,
 * and onActivityResult reads them back to build the install intent.
 */
package com.garlerix.libutils.authority

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.garlerix.libutils.R

import java.io.File

class UpdateManagerActivity : AppCompatActivity() {

    private var saveFilePath: String?=null
    private var authority: String?=null


    companion object {
        const val SAVE_FILE_PATH="saveFilePath"
        const val AUTHORITY="authority"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_manager)
        saveFilePath=intent.getStringExtra(SAVE_FILE_PATH)
        authority=intent.getStringExtra(AUTHORITY)
        val uri= Uri.parse("package:$packageName")
        // This request code must equal the one checked in onActivityResult, or the install step
        // never runs.
        startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,uri),10086)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==10086){
            // The path extra is required and throws here if absent; if no file exists at that
            // path, nothing happens.
            val apkFile = File(saveFilePath!!)
            if(!apkFile.exists()){
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            val installApkUri: Uri
            // From Android N on, the file is shared through FileProvider under the given authority
            // with temporary read permission, and that authority extra must be present.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                installApkUri= FileProvider.getUriForFile(this,authority!!,apkFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }else{
                installApkUri= Uri.parse("file://$saveFilePath")
            }
            intent.setDataAndType(installApkUri,"application/vnd.android.package-archive")
            startActivity(intent)
        }
    }
}
