/*
 * Shows a grid of photos whose first cell is an "add" tile. The grid lets the user pick new
 * images, preview them, doodle on them and delete them. setImage must run first: it builds the
 * backing list, puts the placeholder at index 0 and wires the click handling, so every other
 * member shifts its indices by one. initPhotoList takes the picker result started by photoDialog
 * and appends the chosen files. The getters then report local paths, doodle paths and the ids of
 * removed network photos, and IPhotoProcessBack is told about each add and delete.
 */
package com.fenritra.scenemanage.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.adapter.AddPhotoAdapter
import com.fenritra.scenemanage.utils.imageload.Glide4Engine
import com.fenritra.scenemanage.view.brushes.BrushesHelp
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.MyToast
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File

class AddImageView : MyGridView {
    /**
     * Null until setImage runs, so any member used before it throws on the !! access.
     */
    private var addPhotoAdapter: AddPhotoAdapter? = null
    // 第 0 项为"添加"占位图
    private var photoList: MutableList<Photo>? = null
    /**
     * Collects the ids of deleted network photos; local photos never enter it because their files
     * are deleted at once.
     */
    private val deletePhotoIdList = ArrayList<String>()
    /**
     * Counts real photos only; the placeholder is not included.
     */
    var maxNumber = 8
    private var photoProcessBack: IPhotoProcessBack? = null
    var isBrushes = false//图片是否可涂鸦
    private var activity: Activity? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}


    /**
     * The passed list itself becomes the backing list, so the caller's list loses missing local
     * files and gains the placeholder.
     */
    fun setImage(activity: Activity, photos: MutableList<Photo>?) {
        this.activity = activity
        if (photos == null) {
            photoList = ArrayList<Photo>()
        } else {
            val tempList = ArrayList<Photo>()
            // Drops local photos whose file no longer exists on disk, so the grid never shows a
            // broken entry.
            photos.forEach { photo ->
                if (photo.type == "localPhoto") {
                    val localPath = photo.localPath
                    val file = File(localPath)
                    if (!file.exists()) {
                        tempList.add(photo)
                    }
                }
            }
            photos.removeAll(tempList)
            photoList = photos
        }
        photoList!!.add(0, Photo())
        addPhotoAdapter = AddPhotoAdapter(context, photoList!!)
        setAdapter(addPhotoAdapter)
        setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                // The list size includes the placeholder, so with maxNumber 8 a list of 9 entries
                // holds 8 photos and shows the toast.
                if (photoList!!.size < maxNumber + 1) {
                    photoDialog()
                } else {
                    MyToast.showToast(context, "上传的图片不能大于${maxNumber}张!")
                }
            } else {
                val imageShowDialog = ImageShowDialog(context, R.style.MyDialog)
                imageShowDialog.setPhotoList(getPhotoList())
                // Converts the grid position to an index among real photos, e.g. grid cell 3 is
                // photo 2.
                imageShowDialog.position = position - 1
                imageShowDialog.setImageClickBack(object : ImageShowDialog.ImageClickBack {
                    override fun clickPhoto(position: Int) {
                        imageShowDialog.dismiss()
                    }

                    override fun clickOutside() {
                        imageShowDialog.dismiss()
                    }
                })
                imageShowDialog.setOnClickBack(object : ImageShowDialog.OnClickBack {
                    override fun clickBack(type: Int, position: Int) {
                        when (type) {
                            // photoBrushes expects a backing-list index, so the photo index gets 1
                            // added, while deletePhoto adds it internally.
                            0 -> photoBrushes(position + 1)
                            1 -> deletePhoto(position)
                        }
                        imageShowDialog.dismiss()
                    }
                })
                imageShowDialog.setPageScrolledBack(object : ImageShowDialog.PageScrolledBack {
                    override fun pageScrolled(position: Int) {
                        // The paint icon shows only when doodling is enabled and the page holds a
                        // local photo.
                        imageShowDialog.centerIv.visibility =
                            if (isBrushes && photoList!![position + 1].type == "localPhoto") View.VISIBLE else View.GONE
                    }
                })
                imageShowDialog.show()
                imageShowDialog.rightIv.visibility = View.VISIBLE
                imageShowDialog.centerIv.setImageResource(R.mipmap.paint)
                imageShowDialog.centerIv.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Expects the result Intent of the picker opened by photoDialog. The callback is registered
     * before addPhotoList so the finished files can be appended to the end of the grid.
     */
    fun initPhotoList(data: Intent) {
        val select = Matisse.obtainResult(data)
        val imagePathList = FileUtil.getRealFilePathList(context, select)
        if (imagePathList.isEmpty()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MyImageUtils.getCachePhotoPath(context, imagePathList as MutableList<String>)
        }
        MyImageUtils.setAddPhotoCallback(object : MyImageUtils.IAddPhotoCallback {
            override fun onAddSuccess(fileList: List<File>) {
                for (file in fileList) {
                    val photo = Photo()
                    photo.photoName = file.name
                    photo.localPath = file.path
                    photo.copyPath = file.path
                    photo.type = "localPhoto"
                    photoList!!.add(photo)
                }
                addPhotoAdapter!!.notifyDataSetChanged()
                if (photoProcessBack != null) photoProcessBack!!.photoAddProcess()
            }
        })
        MyImageUtils.addPhotoList(imagePathList)
    }


    /**
     * 图片选择弹框
     */
    private fun photoDialog() {
        Matisse.from(activity)
            .choose(MimeType.ofAll())
            .countable(true)
            .maxSelectable(maxNumber - (photoList!!.size - 1))
            .capture(true)
            .captureStrategy(CaptureStrategy(true, "com.fenritra.scene.fileprovider"))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .gridExpectedSize(
                DensityUtils.dip2px(context, 96f)
            )
            .thumbnailScale(0.85f)
            .imageEngine(Glide4Engine())
            .theme(R.style.Matisse_Dracula)
            .forResult(MyImageUtils.REQUEST_CODE_CHOOSE)
    }

    /**
     * Takes an index into the backing list, where 0 is the placeholder; photos of other types are
     * ignored without a message.
     */
    fun photoBrushes(position: Int) {
        if (photoList!![position].type == "localPhoto") {
            val brushesHelp = BrushesHelp()
            brushesHelp.setBrushesCallback(object : BrushesHelp.IBrushesCallback {
                override fun onBrushesSuccess(imagePath: String?, position: Int) {
                    photoList!![position].brushesPath = imagePath!!
                    addPhotoAdapter!!.notifyDataSetChanged()
                }
            })
            brushesHelp.photoBrushes(photoList!![position], position)
        } else if (photoList!![position].type == "networkPhoto") {
            MyToast.showToast(context, "网络图片不能涂鸦...")
        }
    }

    /**
     * 删除图片
     * @param position position
     */
    fun deletePhoto(position: Int) {
        if (photoList!![position + 1].type == "networkPhoto") {
            deletePhotoIdList.add(photoList!![position + 1].id)
        } else {
            FileUtils.deleteFile(File(photoList!![position + 1].localPath))
            FileUtils.deleteFile(File(photoList!![position + 1].copyPath))
        }
        photoList!!.removeAt(position + 1)
        addPhotoAdapter!!.notifyDataSetChanged()
        if (photoProcessBack != null) photoProcessBack!!.photoDeleteProcess(position)
    }

    /**
     * 获取选取照片的地址
     * @return List<String>
     */
    fun getPhotoPathList(): List<String> {
        // Only local photos with a name are reported. Doodle paths are added after all original
        // paths, so local photos p1 and p2, where only p2 has a doodle, give [p1, p2, d2].
        val list = ArrayList<String>()
        val brushesList = ArrayList<String>()
        photoList!!.forEach { photo ->
            if (photo.photoName != null && photo.type == "localPhoto") {
                list.add(photo.localPath)
                if (!TextUtils.isEmpty(photo.brushesPath)) brushesList.add(photo.brushesPath)
            }
        }
        list.addAll(brushesList)
        return list
    }

    /**
     * One File per path from getPhotoPathList, in the same order.
     */
    val photoFileList: List<File>
        get() {
            val photoPathList = getPhotoPathList()
            val fileList: MutableList<File> = ArrayList()
            var index = 0
            val length = photoPathList.size
            while (index < length) {
                fileList.add(File(photoPathList[index++]))
            }
            return fileList
        }

    val appendixList: List<Appendix>
        get() = FileUtil.fileToAppendixList(photoFileList)

    /**
     * A new list without the placeholder, so changes to it do not touch the grid.
     */
    fun getPhotoList(): List<Photo> {
        val list = ArrayList<Photo>()
        var index = 1
        while (index < this.photoList!!.size) {
            list.add(this.photoList!![index++])
        }
        return list
    }

    fun getDeletePhotoIdList(): List<String> {
        return deletePhotoIdList
    }

    /**
     * Joins the deleted ids with commas, e.g. ["a","b"] gives "a,b"; no deletions give an empty
     * string.
     */
    fun getDeleteImage() : String {
        val sb = StringBuilder()
        for (i in deletePhotoIdList.indices) {
            if (i == 0) {
                sb.append(deletePhotoIdList[i])
            } else {
                sb.append(",")
                sb.append(deletePhotoIdList[i])
            }
        }
        return sb.toString()
    }

    fun setPhotoProcessBack(iPhotoProcessBack: IPhotoProcessBack) {
        photoProcessBack = iPhotoProcessBack
    }

    /**
     * photoDeleteProcess gets the photo index without the placeholder offset.
     */
    interface IPhotoProcessBack {
        fun photoAddProcess()
        fun photoDeleteProcess(position: Int)
    }
}
