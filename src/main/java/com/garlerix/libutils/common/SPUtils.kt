package com.garlerix.libutils.common

import android.content.Context

/**
 * Small key-value store on one SharedPreferences file. A value keeps its type: Strings, Ints,
 * Booleans, Floats and Longs are stored as such, anything else as its toString().
 */
object SPUtils {

    private const val FILE_NAME = "share_data"

    fun put(context: Context, key: String, value: Any?) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            // A null value is stored as a null string, which SharedPreferences treats as removal.
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    /**
     * Reads key with the type of defaultObject, which is returned when the key is missing. Also
     * usable as SPUtils[context, key, default].
     */
    operator fun get(context: Context, key: String, defaultObject: Any): Any? {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            else -> sp.getString(key, defaultObject.toString())
        }
    }

    fun remove(context: Context, key: String) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
