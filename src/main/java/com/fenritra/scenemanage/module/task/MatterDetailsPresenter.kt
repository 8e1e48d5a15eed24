/*
 * Presenter for a single matter's detail screen. initData reads the Matter from the launching
 * Intent and works out whether the current user owns it. The request methods then call the API for
 * delete, processing history, permission check and close, and report results through the view.
 * Every request dereferences matter with !!, so initData must run first. openFile opens an
 * attachment from the download folder, or downloads it there first, and rejects names that are not
 * bare file names.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Deal
import com.fenritra.scenemanage.model.DealModel
import com.fenritra.scenemanage.model.DealOperate
import com.fenritra.scenemanage.model.DealOperateModel
import com.fenritra.scenemanage.model.Matter
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.event.MatterListEvent
import com.garlerix.libutils.common.SPUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

class MatterDetailsPresenter : ApiPresenter<MatterDetailsContract.IMatterDetailsView>(),
        MatterDetailsContract.IMatterDetailsPresenter {

    /**
     * Set once by initData. Each request method reads it with !!, so calling one before initData
     * throws.
     */
    var matter: Matter? = null
    /**
     * Holds the permission flags from the last successful checkMatterRequest and stays null until
     * then.
     */
    var operate: DealOperate? = null
    /**
     * True when the matter's userId equals the "userId" stored in shared preferences, meaning the
     * current user owns the matter.
     */
    var isDelete: Boolean = false
    /**
     * Cleared on each successful history query, so it holds only the latest server list.
     */
    val dealList = arrayListOf<Deal>()

    override fun initData(intent: Intent) {
        // The cast is non-null, so a missing "Matter" extra throws here.
        matter = intent.getSerializableExtra("Matter") as Matter
        iView!!.initHeadData(matter!!)
        isDelete = matter!!.userId == SPUtils.get(MyApplication.context, "userId", "")

        // The first visibility is based on ownership alone; checkMatterRequest can later show
        // operations to non-owners.
        iView!!.showOperate(isDelete)
    }

    override fun deleteMatterRequest() {
        // Paired with hideLoading in onFinish.
        iView!!.showLoading()
        addSubscription(apiStores!!
                .deleteMatter(matter!!.id, ""),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        if (model.state == 1) {
                            iView!!.toast("删除成功!")
                            val eventMatter = MatterListEvent()
                            eventMatter.type = "delete"
                            // Posts the event before the activity closes, so MatterListEvent
                            // subscribers hear about the deletion.
                            EventBus.getDefault().post(eventMatter)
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

    override fun queryMatterProcessRequest() {
        addSubscription(apiStores!!
                .queryMatterProcess(matter!!.id),
                object : ApiCallback<DealModel>() {
                    override fun onSuccess(model: DealModel) {
                        if (model.state == 1) {
                            dealList.clear()
                            // Both data and list are asserted non-null. With an empty list,
                            // dealList stays cleared and setRefresh is not called.
                            if (model.data!!.list!!.isNotEmpty()) {
                                dealList.addAll(model.data!!.list!!)

                                iView!!.setRefresh()
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                    }
                })
    }

    override fun checkMatterRequest() {
        addSubscription(apiStores!!
                .checkMatter(matter!!.id),
                object : ApiCallback<DealOperateModel>() {
                    override fun onSuccess(model: DealOperateModel) {
                        if (model.state == 1) {
                            operate = model.data!!
                            // Owners always get the operation panel. Non-owners get it if any one
                            // of the four flags is set. For example, reply, transmit and goBack
                            // false with close true still gives showOperate(true).
                            if (isDelete) {
                                iView!!.showOperate(true)
                            } else if (operate!!.reply || operate!!.transmit || operate!!.goBack || operate!!.close) {
                                iView!!.showOperate(true)
                            } else {
                                iView!!.showOperate(false)
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                    }
                })
    }

    override fun dealMatterRequest(type: String) {
        addSubscription(apiStores!!
                .dealMatter(matter!!.id, type, "", "", "", "", ""),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        if (model.state == 1) {
                            // Only "close" has a success action; any other type succeeds without
                            // feedback.
                            when (type) {
                                "close" -> {
                                    iView!!.toast("操作成功")
                                    // Reloads the history and permissions so the screen reflects
                                    // the closed state.
                                    queryMatterProcessRequest()
                                    checkMatterRequest()
                                }
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                    }
                })
    }

    override fun openFile(data: Data) {
        // Runs before the name is joined to the download folder, so the path cannot leave that
        // folder.
        if (!isPlainFileName(data.name)) {
            return
        }
        val file = File(DownloadConstants.DOWNLOAD_LOCATION + data.name)
        // A file already in the download folder is opened straight away without downloading.
        if (file.exists()) {
            iView!!.openFile(file.path)
        } else {
            // The downloader is given the current foreground activity.
            val httpDownload = HttpDownload(AppManager.getAppManager().currentActivity())
            httpDownload.setDownloadBack(object : HttpDownload.IDownloadBack {
                override fun onSuccess() {
                    // Opens the file at the same path the download was sent to.
                    iView!!.openFile(DownloadConstants.DOWNLOAD_LOCATION + data.name)
                }

                override fun onError() {

                }
            })
            httpDownload.downloadNotice(data.filePath, data.name, DownloadConstants.DOWNLOAD_LOCATION)
        }
    }

    /**
     * Returns true only for a non-empty bare name. File(name).name drops any parent path, so
     * "docs/a.pdf" gives "a.pdf", which does not match, and the result is false. For "a.pdf" the
     * names match, so the result is true.
     */
    private fun isPlainFileName(name: String?): Boolean {
        if (name.isNullOrEmpty() || name == "." || name == "..") {
            return false
        }
        return File(name).name == name
    }
}
