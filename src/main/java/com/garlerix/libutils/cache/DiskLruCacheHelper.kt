package com.garlerix.libutils.cache

import android.content.Context

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectOutputStream

/**
 * Disk cache of Java-serialized objects, one file per key under the app's cache folder
 * ("object"). Keys are expected to be file-name safe, such as CommonUtils.hashKeyForDisk
 * values. When the folder grows past MAX_SIZE, the least recently used entries are dropped.
 */
object DiskLruCacheHelper {

    private const val DIR_NAME = "object"
    private const val MAX_SIZE = 10L * 1024 * 1024

    private lateinit var cacheDir: File

    /** Must be called before the other functions. */
    fun openCache(context: Context) {
        val dir = File(context.cacheDir, DIR_NAME)
        if (!dir.exists()) dir.mkdirs()
        cacheDir = dir
    }

    /** The stored bytes of key, for an ObjectInputStream; null when there is no entry. */
    fun read(key: String): InputStream? {
        val file = File(cacheDir, key)
        if (!file.exists()) return null
        // Reading counts as a use.
        file.setLastModified(System.currentTimeMillis())
        return ByteArrayInputStream(file.readBytes())
    }

    /** Serializes obj (it must be Serializable) under key, replacing any earlier entry. */
    @Throws(IOException::class)
    fun write(obj: Any, key: String) {
        ObjectOutputStream(FileOutputStream(File(cacheDir, key))).use { it.writeObject(obj) }
        trimToSize()
    }

    /** Total size of the entries in bytes. */
    fun getCacheSize(): Long {
        return cacheDir.listFiles()?.sumOf { it.length() } ?: 0L
    }

    /** Removes every entry. */
    fun deleteCache() {
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    private fun trimToSize() {
        val files = cacheDir.listFiles() ?: return
        var size = files.sumOf { it.length() }
        for (file in files.sortedBy { it.lastModified() }) {
            if (size <= MAX_SIZE) break
            size -= file.length()
            file.delete()
        }
    }
}
