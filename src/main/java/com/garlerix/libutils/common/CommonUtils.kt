/*
 * Stateless string helpers for disk cache keys, reversible character shifting, mobile-number
 * checks and flag conversions between "1"/"0", "Y"/"N" and Boolean; no method keeps state between
 * calls.
 */
package com.garlerix.libutils.common

import android.text.TextUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CommonUtils {

    const val DECODE_ENCRYPTION_KEY = 72

    /**
     * Gives 32 lowercase hex characters of the MD5 digest of the key's bytes; if MD5 is
     * unavailable, it falls back to the decimal String.hashCode, a different key format.
     */
    fun hashKeyForDisk(key: String): String {
        var cacheKey: String
        try {
            val mDigest = MessageDigest.getInstance("MD5")
            mDigest.update(key.toByteArray())
            cacheKey = bytesToHexString(mDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            cacheKey = key.hashCode().toString()
        }

        return cacheKey
    }

    /**
     * Adds key to every UTF-16 char, so 'a' with key 1 becomes 'b'; decodeString with the same key
     * reverses it, since Char arithmetic wraps within 16 bits.
     */
    fun encryptionString(str:String,key:Int):String{
        val chars=str.toCharArray()
        for (i in chars.indices){
            chars[i]=(chars[i]+key)
        }
        return String(chars)
    }

    fun decodeString(str:String,key:Int):String{
        val chars=str.toCharArray()
        for (i in chars.indices){
            chars[i]=((chars[i])-key)
        }
        return String(chars)
    }

    private fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        var i = 0
        while (i < bytes.size) {
            // Masking with 0xFF maps negative bytes to 0..255, and a leading zero pads single
            // digits, so each byte adds exactly two characters (10 becomes "0a").
            val hex = Integer.toHexString(0xFF and bytes[i].toInt())
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
            i++
        }
        return sb.toString()
    }


    /**
     * 匹配手机号码
     */
    fun isMobileNumber(mobiles: String): Boolean {
        // The whole string must be 11 digits, starting with 1 followed by any digit from 1 to 9.
        val regex = Regex("[1][123456789]\\d{9}")
        if (TextUtils.isEmpty(mobiles)) {
            return false
        } else {
            return mobiles.matches(regex)
        }
    }

    fun stringToBoolean(number: String):Boolean{
        if (number.isEmpty()) return false
        return when(number){
            "1"->true
            "0"->false
            else->false
        }
    }

    /**
     * Only "1" or "Y" yield "Y"; any other input, including an empty string, yields "N".
     */
    fun stringToIs(number: String):String{
        return when(number){
            "1"->"Y"
            "Y"->"Y"
            "0"->"N"
            else->"N"
        }
    }

    fun booleanToString(number: Boolean):String{
        return when(number){
            true->"1"
            false->"0"
        }
    }


}
