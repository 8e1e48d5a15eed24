/*
 * Holds document type markers; DOC ("doc") and DOCS ("DOC") differ only by case, so matching must
 * stay case-sensitive.
 */
package com.fenritra.scenemanage.utils.constants

/**
 * 文档常量类
 */
object DocumentConstants {
    const val DIR = "DIR"
    const val PDF = "pdf"
    const val DOC = "doc"
    const val PPT = "ppt"
    const val EXCEL = "xls"
    const val TXT = "txt"
    const val DOCS = "DOC"
    const val RAR = "rar"
}
