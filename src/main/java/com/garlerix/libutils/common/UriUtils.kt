package com.garlerix.libutils.common

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Gallery images by content Uri, for Android 10 and later where their file paths cannot be read
 * directly.
 */
object UriUtils {

    /** content:// Uri of the gallery image at path, registering the file if it is not indexed. */
    fun getImageContentUri(context: Context, path: String): Uri? {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
            images, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?", arrayOf(path), null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                return ContentUris.withAppendedId(images, id)
            }
        }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, path)
        return context.contentResolver.insert(images, values)
    }

    /** Decodes the image behind uri; null when it cannot be opened or decoded. */
    fun getBitmapFromUri(context: Context, uri: Uri?): Bitmap? {
        if (uri == null) return null
        return try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            null
        }
    }

    /**
     * Saves bitmap as a JPEG in the app's cache folder and returns the file. index keeps names
     * apart when several images are saved in the same millisecond.
     */
    fun getImageGalleryFile(context: Context, bitmap: Bitmap, index: Int): File? {
        val file = File(context.cacheDir, "image_" + System.currentTimeMillis() + "_" + index + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }
}
