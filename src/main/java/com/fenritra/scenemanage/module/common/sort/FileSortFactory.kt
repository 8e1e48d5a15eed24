package com.fenritra.scenemanage.module.common.sort

import java.io.File
import java.util.Comparator

/**
 * 文件排序方式
 */
object FileSortFactory {

    /**
     * 按方式得到文件比较器。方式1-12：每4个一组依次按名称(1-4)、大小(5-8)、修改时间(9-12)排序；
     * 组内依次为 文件夹在前升序、文件夹在后升序、文件夹在前降序、文件夹在后降序。
     * 如 1 名称升序，3 名称降序，5 大小升序，7 大小降序，9 时间升序，11 时间降序(均文件夹在前)。
     */
    fun getWebFileQueryMethod(method: Int): Comparator<File> {
        val index = method - 1
        val key = index / 4
        val folderLast = index % 2 == 1
        val reverse = (index / 2) % 2 == 1
        return Comparator { file1, file2 ->
            // Folders are grouped first (or last) whatever the order inside each group.
            if (file1.isDirectory != file2.isDirectory) {
                return@Comparator if (file1.isDirectory != folderLast) -1 else 1
            }
            val result = when (key) {
                1 -> file1.length().compareTo(file2.length())
                2 -> file1.lastModified().compareTo(file2.lastModified())
                else -> file1.name.compareTo(file2.name, ignoreCase = true)
            }
            if (reverse) -result else result
        }
    }
}
