/*
 * Drives the progress detail screen: it starts either from a full Condition in the Intent or from
 * an id, and in the id case fetches the record before building anything. initPhoto makes one
 * zoomable PhotoView per photo, loads each with Glide, and hands the Condition to the view.
 * setPhoto switches the current page between its photoPath and brushesPath images. deleteRequest
 * removes the record on the server, posts a "delete" ModuleListEvent on EventBus so the list can
 * drop the row, then closes the screen. condition, photoList and imageViewList must be filled by
 * initPhoto before setPhoto or deleteRequest run, since each dereferences them with !!.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.content.Intent
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.Gson
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.ConditionModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import org.greenrobot.eventbus.EventBus

class ProgressDetailPresenter : BaseDetailsPresenter<ProgressDetailContract.IProgressDetailView>(),
    ProgressDetailContract.IProgressDetailPresenter {
    //配置数据
    val operateMenuList: MutableList<Menu> = mutableListOf()
    /**
     * Comes either from the Intent or from the first item of the by-id result; initPhoto, setPhoto
     * and deleteRequest all need it set.
     */
    var condition: Condition? = null

    /**
     * The same id feeds both the by-id query and the delete call.
     */
    private var id = ""
    var photoList: List<Photo>? = null
    /**
     * Built by initPhoto with one view per photoList entry at the same index, so pagerPosition
     * addresses both lists.
     */
    var imageViewList: MutableList<PhotoView>? = null
    /**
     * Index read by setPhoto into photoList and imageViewList; initPhoto resets it to 0.
     */
    var pagerPosition: Int = 0
    var size: Int = 0

    private var isOriginalPhoto = false
    /**
     * True while the screen is not full screen; each photo tap flips it and reports the new state
     * to the view.
     */
    private var isShow = false


    override fun initData(intent: Intent) {
        // Any other or missing "type" leaves condition and id unset, so nothing is loaded.
        when (intent.getStringExtra("type")) {
            "dataType" -> {
                //数据完整
                condition = intent.getSerializableExtra("condition") as Condition
                // projectId, authority and isFirstGetById are declared in BaseDetailsPresenter.
                projectId = condition!!.projectId
                id = condition!!.id
                initPhoto()
                initAuthority()
            }
            "getByIdType" -> {
                //需要根据id请求数据
                projectId = intent.getStringExtra("projectId")!!
                id = intent.getStringExtra("id")!!
                isFirstGetById = true
                // The photos and authority are built in the callback, once the record arrives.
                getConditionByIdRequest()
            }
        }
    }

    override fun initAuthority() {
        // Comments are turned off before the view builds its operate menu from the authority.
        authority!!.comment = false
        iView!!.initOperate()
    }

    override fun initPhoto() {
        // appendix must be non-null here, or the !! throws.
        photoList = MyImageUtils.getPhotoList(condition!!.appendix!!)
        size = photoList!!.size
        pagerPosition = 0
        // Each rebuild starts out of full screen, matching isShow = true.
        isShow = true
        imageViewList = mutableListOf()
        for (i in photoList!!.indices) {
            val photoView = PhotoView(AppManager.getAppManager().currentActivity())
            photoView.setOnPhotoTapListener { view, x, y ->
                if (isShow) {
                    isShow = false
                    iView!!.isFullScreenShow(true)
                } else {
                    isShow = true
                    iView!!.isFullScreenShow(false)
                }
            }
            Glide.with(MyApplication.context).load(photoList!![i].photoPath)
                .apply(RequestOptions().placeholder(R.mipmap.load_image).error(R.mipmap.load_fail))
                .into(object : DrawableImageViewTarget(photoView) {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        super.onResourceReady(resource, transition)
                        // The attacher is refreshed after the drawable changes, on success and on
                        // failure, so zoom and pan match the new image.
                        photoView.attacher.update()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        photoView.attacher.update()
                    }
                })
            imageViewList!!.add(photoView)
        }
        // The view receives the Condition only after every PhotoView exists.
        iView!!.setData(condition!!)
    }

    override fun setPhoto() {
        val url: String
        val photoView = imageViewList!![pagerPosition]
        // The view's tag remembers which image it shows. Example: first call, tag null, loads
        // brushesPath and sets tag true; second call loads photoPath and sets tag false.
        isOriginalPhoto = photoView.tag == true
        if (isOriginalPhoto) {
            isOriginalPhoto = false
            url = photoList!![pagerPosition].photoPath
        } else {
            isOriginalPhoto = true
            url = photoList!![pagerPosition].brushesPath
        }
        photoView.tag = isOriginalPhoto
        // Unlike initPhoto, this load is tied to the current activity rather than the application
        // context.
        Glide.with(AppManager.getAppManager().currentActivity()).load(url)
            .apply(RequestOptions().placeholder(R.mipmap.load_image).error(R.mipmap.load_fail))
            .into(object : DrawableImageViewTarget(photoView) {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    super.onResourceReady(resource, transition)
                    photoView.attacher.update()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    photoView.attacher.update()
                }
            })
    }

    override fun getConditionByIdRequest() {
        // An empty or missing projectId falls back to UserConstants.projectId.
        if (projectId == null || projectId == "")
            projectId = UserConstants.projectId
        val moduleQuery = ModuleQuery()
        moduleQuery.type = "getByIdType"
        moduleQuery.moduleType = "JD"
        moduleQuery.id = id
        // Page "1" is enough because the query asks for a single record by id.
        moduleQuery.pageNum = "1"
        iView!!.showLoading()
        // The query travels as a Gson JSON string next to the projectId.
        addSubscription(apiStores!!.getCondition(Gson().toJson(moduleQuery), projectId!!),
            object : ApiCallback<ConditionModel>() {
                override fun onSuccess(model: ConditionModel) {
                    if (model.state == 1) {
                        // An empty list is taken to mean the record was deleted, and a toast says
                        // so.
                        if (model.data!!.list!!.isNotEmpty()) {
                            condition = model.data!!.list!![0]
                            if (isFirstGetById) {
                                isFirstGetById = false
                            }
                            // Same order as the "dataType" path: photos first, then authority.
                            initPhoto()
                            initAuthority()
                        } else
                            iView!!.toast("该数据已被删除...")
                    } else
                        iView!!.toast(model.message)
                }

                override fun onFailure(msg: String) {
                    iView!!.toast(msg)
                }

                override fun onFinish() {
                    // Hides the loading indicator shown before the request.
                    iView!!.hideLoading()
                }
            })
    }

    override fun deleteRequest() {
        iView!!.showLoading()
        // Needs condition already loaded, because the call uses its type as well as id.
        addSubscription(apiStores!!.deleteCondition(id, condition!!.type), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除成功!")
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "delete"
                    // ProgressListFragment listens for this event and removes the row at the
                    // position it stored on click.
                    EventBus.getDefault().post(moduleListEvent)
                    AppManager.getAppManager().finishActivity()
                } else
                    iView!!.toast(model.message)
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
