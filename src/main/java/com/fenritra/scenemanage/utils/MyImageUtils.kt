/*
 * Turns server attachments into Photo entries and compresses local images with Luban before
 * upload. getPhotoList and getIsBrushes classify attachments by file name, using image extensions
 * found anywhere in the name and a "copy" marker for annotated versions that are paired with their
 * originals. addPhoto compresses one path through Luban's listener, while addPhotoList compresses
 * a batch on an RxJava io thread. Both deliver File lists to the single addPhotoCallback, which
 * must be registered through setAddPhotoCallback first. Because the callback lives in an object,
 * it is shared by every caller, and the last registration wins.
 */
package com.fenritra.scenemanage.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.UriUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 图片上传类
 */
object MyImageUtils {

    /**
     * Dereferenced with !! when compression succeeds, so it must be set before addPhoto or
     * addPhotoList finishes.
     */
    private var addPhotoCallback: IAddPhotoCallback? = null //压缩图片的回调

    /**
     * 根据资源uri解码成位图
     *
     * @param context
     * @param uri
     * @return
     */
    fun decodeUriAsBitmap(context: Context, uri: Uri): Bitmap? {
        // Returns null when the file is missing, when the resolver gives no stream, or when
        // BitmapFactory cannot decode the data, and use closes the stream in every case.
        var bitmap: Bitmap? = null
        try {
            bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
        return bitmap
    }
    /**
     * 拼接缩略图
     *
     * @param name
     * @return
     */
    fun addCompressName(name: String): String {
        // Appends a fixed 300-pixel-wide resize query, so "a.jpg" becomes
        // "a.jpg?x-oss-process=image/resize,m_fixed,w_300", which assumes the name has no query
        // yet.
        return "$name?x-oss-process=image/resize,m_fixed,w_300"
    }
    /**
     * 判断是否是照片
     */
    fun isImage(fileName: String): Boolean {
        // Matches substrings anywhere and only in all-lower or all-upper case, so "Photo.Jpg" is
        // not an image while "jpg_notes.txt" is.
        return fileName.contains("jpg") || fileName.contains("JPG")
                || fileName.contains("jpeg") || fileName.contains("JPEG")
                || fileName.contains("png") || fileName.contains("PNG")
                || fileName.contains("gif") || fileName.contains("GIF")
    }
    /**
     * 判断所有图片是否有涂鸦
     */
    fun getIsBrushes(appendixList: List<Appendix>) :Boolean{
        // Becomes true as soon as any image name contains "copy", but the loop still visits every
        // entry.
        var isBrushes = false
        for (i in appendixList.indices) {
            val appendix = appendixList[i]
            if (isImage(appendix.fileName) && appendix.fileName.contains("copy")) {
                isBrushes = true
            }
        }
        return isBrushes
    }
    /**
     * 整理图片格式列表
     *
     * @param appendixList
     * @return
     */
    fun getPhotoList(appendixList: List<Appendix>): MutableList<Photo> {
        // Originals and annotated "copy" images are collected separately, and only the originals
        // are returned.
        val photoList: MutableList<Photo> = ArrayList()
        val copyPhotoList: MutableList<Photo> = ArrayList()
        for (i in appendixList.indices) {
            val appendix = appendixList[i]
            if (isImage((appendix.fileName))) {
                val photo = Photo()
                photo.id = appendix.fileId
                photo.photoName = appendix.fileName
                photo.photoPath = appendix.fileUrl
                photo.copyPath = addCompressName(appendix.fileUrl)
                // A missing description becomes an empty string, so describe is never null.
                if (appendix.fileDescribe == null) {
                    photo.describe = ""
                } else {
                    photo.describe = appendix.fileDescribe
                }
                if (appendix.fileName.contains("copy")) {
                    copyPhotoList.add(photo)
                } else {
                    photoList.add(photo)
                }
            }
        }
        // Each copy is matched to the first original whose name contains the copy's name with
        // "copy_" removed. For "copy_p1.jpg" and "p1.jpg", p1 keeps its original URL in
        // brushesPath and takes the copy's photoPath and thumbnail, while copies with no match are
        // dropped.
        if (copyPhotoList.size > 0) {
            //处理copy图片
            for (i in copyPhotoList.indices) {
                val listPhoto = copyPhotoList[i]
                for (x in photoList.indices) {
                    val photo = photoList[x]
                    if (photo.photoName.contains(listPhoto.photoName.replace("copy_", ""))) {
                        photo.brushesPath = photo.photoPath
                        photo.photoPath = listPhoto.photoPath
                        photo.copyPath = listPhoto.copyPath
                        break
                    }
                }
            }
        }
        return photoList
    }
    /**
     * 获取手机缓存里的图片路径
     *
     * @param context
     * @param photoPathList
     * @return
     */
    fun getCachePhotoPath(context: Context, photoPathList: MutableList<String>): List<String> {
        // Overwrites each entry of the given list in place with a gallery file path and returns
        // that same list, passing the index to getImageGalleryFile. It throws if a bitmap or file
        // comes back null.
        for (i in photoPathList.indices) {
            //转换uri
            val imageContnetUri = UriUtils.getImageContentUri(context, photoPathList[i])
            //将转换后的uri，保存图片至相册
            val bitmap = UriUtils.getBitmapFromUri(context, imageContnetUri)
            val file = UriUtils.getImageGalleryFile(context, bitmap!!, i)
            val photo = file!!.absolutePath
            photoPathList[i] = photo
        }
        return photoPathList
    }
    /**
     * 上传添加照片
     */
    fun addPhoto(imagePath: String) {
        //压缩图片
        Luban.with(MyApplication.context).load(imagePath).ignoreBy(100)
                .setTargetDir(DownloadConstants.ADD_PHOTO_LOCATION).setRenameListener { filePath -> "image_" + DateUtils.getDateTime() + ".jpg" }
                .filter { path ->
                    !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault()).endsWith(".gif"))
                }.setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    // Luban compresses into ADD_PHOTO_LOCATION under a timestamped name, skipping
                    // empty paths and GIFs. The single result is wrapped in a list so both add
                    // paths share one callback.
                    override fun onSuccess(file: File) {
                        val files: MutableList<File> = ArrayList()
                        files.add(file)
                        addPhotoCallback!!.onAddSuccess(files)
                    }

                    override fun onError(e: Throwable) {

                    }
                }).launch()
    }

    /**
     * 上传添加照片集合
     */
    @SuppressLint("CheckResult")
    fun addPhotoList(photoPathList: List<String>) {
        // observeOn(io) makes the map run Luban's blocking get() off the main thread, and the
        // resulting list reaches the callback on the main thread. Files in one batch share a
        // timestamp, so an increasing index within the batch is added as a suffix. Errors are
        // logged. The subscription is not kept, hence the CheckResult suppression.
        Flowable.just(photoPathList).observeOn(Schedulers.io())
                .map { list ->
                    var index = 0
                    // The counter restarts at 0 for each batch, and get() compresses the files
                    // synchronously, which is why this runs on the io scheduler.
                    Luban.with(MyApplication.context).load(list).ignoreBy(100)
                            .setTargetDir(DownloadConstants.ADD_PHOTO_LOCATION)
                            .setRenameListener { filePath ->
                                "image_" + DateUtils.getDateTime() + "_" + (index++) + ".jpg"
                            }
                            .filter { path -> !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault()).endsWith(".gif")) }.get()
                }
                .observeOn(AndroidSchedulers.mainThread()) //用于更新UI
                .subscribe({ files -> addPhotoCallback!!.onAddSuccess(files) }, { e -> e.printStackTrace() })
    }

    /**
     * Replaces the one shared callback, so a later caller's registration overrides an earlier one.
     */
    fun setAddPhotoCallback(iAddPhotoCallback: IAddPhotoCallback) {
        addPhotoCallback = iAddPhotoCallback
    }
    interface IAddPhotoCallback {
        //上传成功回调
        fun onAddSuccess(fileList: List<File>)
    }
    //请求码
    const val REQUEST_CODE_CHOOSE = 1001
}
