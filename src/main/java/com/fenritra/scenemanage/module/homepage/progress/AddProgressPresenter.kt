/*
 * Drives a screen that creates or edits a Condition record with attached photos. initData reads
 * the "type" extra to choose add or update mode and fills condition and photoList. The photo
 * methods then change photoList and refresh the view, and update sends the record through
 * addCondition or updateCondition. Photos are tagged "localPhoto" or "networkPhoto". Removing a
 * local photo deletes its files on disk at once, while a removed network photo's id is kept in
 * deletePhotoIdList and only reaches the server on update. After a successful response the
 * presenter posts an EventBus event and closes the current activity.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.model.ProgressDescribe
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.brushes.BrushesHelp
import com.garlerix.libutils.common.FileUtils
import java.io.File
import org.greenrobot.eventbus.EventBus

class AddProgressPresenter : ApiPresenter<AddProgressContract.IAddProgressView>(), AddProgressContract.IAddProgressPresenter {

    /**
     * Holds "addType" or "updateType". Any other value leaves the lateinit condition unset, so a
     * later access to it throws.
     */
    var type: String? = null
    lateinit var condition: Condition
    val photoList: MutableList<Photo> = mutableListOf()
    //服务器删除信息列表
    private val deletePhotoIdList: MutableList<String> = mutableListOf()

    /**
     * Collects local file paths only: every local original first, then each non-empty brushed
     * path. Network photos are skipped. Example: [local A brushed to A', network N, local B] gives
     * [A, B, A'].
     */
    fun getPhotoPathList(): MutableList<String> {
        val pathList: MutableList<String> = mutableListOf()
        val brushesPathList: MutableList<String> = mutableListOf()
        photoList.forEach {
            if (it.type == "localPhoto") {
                pathList.add(it.localPath)
                if (!TextUtils.isEmpty(it.brushesPath)) brushesPathList.add(it.brushesPath)
            }
        }
        pathList.addAll(brushesPathList)
        return pathList
    }

    override fun initData(intent: Intent) {
        var title = ""
        type = intent.getStringExtra("type")
        // Add mode starts a new Condition with fixed defaults and an empty appendix list. The view
        // gets true here and false in update mode.
        if (type == "addType") {
            title = "添加图文现场"

            //初始化数据
            condition = Condition()
            condition.type = "JD"
            condition.state = "1"
            condition.actStep = "已关闭"
            condition.appendix = mutableListOf()

            iView!!.setData(condition, true)
        } else if (type == "updateType") {
            title = "修改图文现场"

            //初始化数据
            condition = intent.getSerializableExtra("condition") as Condition
            // appendix is force-unwrapped, so an update intent whose condition has a null appendix
            // throws here.
            photoList.addAll(MyImageUtils.getPhotoList(condition.appendix!!))

            iView!!.setData(condition, false)
        }

        iView!!.initToolBar(title ,true)
    }

    /**
     * The photo is appended before photoBrushes runs, so size - 1 is the index of this new entry.
     * addPhotoList builds the same kind of entries but does not open brushing.
     */
    override fun addPhoto(file: File) {
        val photo = Photo()
        photo.photoName = file.name
        photo.localPath = file.path
        photo.copyPath = file.path
        photo.type = "localPhoto"
        photoList.add(photo)

        iView!!.refreshAdapter()
        photoBrushes(photoList.size - 1)
    }

    override fun addPhotoList(fileList: List<File>) {
        fileList.forEach {
            val photo = Photo()
            photo.photoName = it.name
            photo.localPath = it.path
            photo.copyPath = it.path
            photo.type = "localPhoto"
            photoList.add(photo)
        }

        iView!!.refreshAdapter()
    }

    //本地图片进入涂鸦，网络图片不支持涂鸦
    private fun photoBrushes(position: Int) {
        if (photoList[position].type == "localPhoto")
        {
            val brushesHelp = BrushesHelp()
            brushesHelp.setBrushesCallback(object : BrushesHelp.IBrushesCallback {
                override fun onBrushesSuccess(imagePath: String?, position: Int) {
                    photoList[position].brushesPath = imagePath!!
                    iView!!.refreshAdapter()
                }
            })
            brushesHelp.photoBrushes(photoList[position], position)

        } else if(photoList[position].type == "networkPhoto") {
            iView!!.toast("网络图片不能涂鸦...")
        }
    }


    /**
     * When the photo was added through addPhoto, localPath and copyPath are the same path, so both
     * calls target one file. The entry is removed only after its id or files are handled.
     */
    override fun deletePhoto(position: Int) {
        //网络图片记录id，提交时由服务器删除
        if (photoList[position].type == "networkPhoto") {
            deletePhotoIdList.add(photoList[position].id)
        } else {//本地文件直接删除
            FileUtils.deleteFile(File(photoList[position].localPath))
            FileUtils.deleteFile(File(photoList[position].copyPath))
        }
        photoList.removeAt(position)

        iView!!.refreshAdapter()
    }

    /**
     * hideLoading is only called from the request callbacks' onFinish. userId and projectId are
     * taken from UserConstants before either request is built.
     */
    override fun update(appendix: String) {
        iView!!.showLoading()

        condition.userId = UserConstants.userId
        condition.projectId = UserConstants.projectId
        if (type == "addType")
            addCondition(appendix)
        else if (type == "updateType")
            updateCondition(appendix)

    }

    private fun addCondition(appendix: String) {
        if (condition.userId.isEmpty()) condition.userId = UserConstants.userId
        if (condition.projectId.isEmpty()) condition.projectId = UserConstants.projectId

        // Sends the condition as Gson JSON with the appendix, an empty string, an activity class
        // name and the two ids. A state of 1 means success: a toast is shown, an "add"
        // ModuleListEvent is posted and the activity is finished. Any other state shows the
        // server's message instead.
        addSubscription(apiStores!!.publishCondition(Gson().toJson(condition), appendix, "", "com.fenritra.scenemanage.module.message.notice.DynamicActivity", condition.userId, condition.projectId), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("发布成功!")

                    val moduleEvent = ModuleListEvent()
                    moduleEvent.type = "add"
                    EventBus.getDefault().post(moduleEvent)

                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    private fun updateCondition(appendix: String) {
        // Joins the deleted ids with commas. For example, ["7", "9"] becomes "7,9", and an empty
        // list gives "".
        val deletePhoto = StringBuilder()
        for (i in deletePhotoIdList.indices) {
            if (i == 0) deletePhoto.append(deletePhotoIdList[i])
            else {
                deletePhoto.append(",")
                deletePhoto.append(deletePhotoIdList[i])
            }
        }
        //网络图片的描述信息
        val fileInfo: MutableList<ProgressDescribe> = mutableListOf()
        // Each network photo still in the list sends its id and its describe text, sent as JSON
        // beside the deleted ids.
        for (i in photoList.indices) {
            if (photoList[i].type == "networkPhoto") {
                val describe = ProgressDescribe()
                describe.fileId = photoList[i].id
                describe.describe = photoList[i].describe
                fileInfo.add(describe)
            }
        }


        // Same flow as addCondition, but on success it posts an "update" ModuleDetailsEvent
        // instead.
        addSubscription(apiStores!!.updateCondition(Gson().toJson(condition), appendix, deletePhoto.toString(), Gson().toJson(fileInfo), "", "com.fenritra.scenemanage.module.message.notice.DynamicActivity"), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("修改成功!")

                    val moduleEvent = ModuleDetailsEvent()
                    moduleEvent.type = "update"
                    EventBus.getDefault().post(moduleEvent)

                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

}
