/*
 * Drives a screen that shows 3D models of buildings in a web viewer, chaining three steps:
 * getFloorRequest loads the building list, getBrowseRequest loads that building's models, and
 * setBrowseUrl picks a model and decides how to show it. Each step restores the last choice from
 * the SPUtils keys that setBrowseUrl writes, and otherwise falls back to a default. If a local
 * viewer folder exists, the model zip is downloaded, unzipped on a worker thread and served by an
 * embedded HTTP server on port 8080; otherwise a remote viewer URL is loaded. The worker reports
 * back through the Handler, and handleMessage then finishes the load.
 */
package com.fenritra.scenemanage.module.homepage.browse

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Browse
import com.fenritra.scenemanage.model.BrowseModel
import com.fenritra.scenemanage.model.Floor
import com.fenritra.scenemanage.model.FloorModel
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.ZipUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.NetUtils
import com.garlerix.libutils.common.SPUtils
import com.yanzhenjie.andserver.AndServer
import com.yanzhenjie.andserver.Server
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Top-level, so one server is shared by every presenter instance; loadBrowseUrl builds a new one
 * only when this is null or not running.
 */
private var localServer: Server? = null

class BrowsePresenter : ApiPresenter<BrowseContract.IBrowseView>(), BrowseContract.IBrowsePresenter,Handler.Callback {
    override fun initBrowse() {
        getFloorRequest()
    }

    /**
     * Needs build to be set first (getBrowseRequest does this) and position to be inside
     * browseList; the saved keys let the next getFloorRequest and getBrowseRequest restore this
     * building and model.
     */
    override fun setBrowseUrl(position: Int) {
        browse = browseList[position]
        getIView()!!.initToolBar(build!!.floorName, true)
        SPUtils.put(MyApplication.context, "buildName", build!!.floorName)
        SPUtils.put(MyApplication.context, "buildId", build!!.floorId)
        SPUtils.put(MyApplication.context, "modelId", browse!!.modelId)
        SPUtils.put(MyApplication.context, "url", browse!!.url)
        SPUtils.put(MyApplication.context, "flag", browse!!.flag)

        val viewerPath = DownloadConstants.LOCAL_VIEWER_LOCATION + "ttekpm_api"
        // Without the local viewer folder the model is shown from the server, and levelid is
        // appended only when a floorId is stored.
        if (!File(viewerPath).exists()){
            //本地没有查看器,加载服务器上的模型
            val levelId = SPUtils.get(MyApplication.context, "floorId", "") as String?
            val remoteBrowseUrl = DownloadConstants.API_SERVER_URL + "viewer_mobile/viewer.html?id=" + browse!!.url +
                "&&levelflag=" + browse!!.flag + (if (levelId.isNullOrEmpty()) "" else "&&levelid=$levelId")
            getIView()!!.loadUrl(remoteBrowseUrl)
            return
        }

        val localMODELLOCATION = DownloadConstants.LOCAL_MODEL_LOCATION + browse!!.url + ".zip"
        val modelDirPath = DownloadConstants.LOCAL_MODEL_LOCATION + browse!!.url
        val fileZip = File(localMODELLOCATION)
        val modelDir = File(modelDirPath)
        // Three cases: zip and unpacked folder present and marked unzipped for this modelId loads
        // at once; zip present but not marked (or folder gone) unzips again; no zip downloads
        // first, and the download success unzips. For url "abc" the zip is LOCAL_MODEL_LOCATION +
        // "abc.zip" and the folder LOCAL_MODEL_LOCATION + "abc".
        if (fileZip.exists()){
            val localBrowseId = SPUtils.get(MyApplication.context, "localBrowseId" + browse!!.modelId, false) as Boolean
            if (modelDir.exists() && localBrowseId){
                loadBrowseUrl(build!!.floorName, browse!!.url, browse!!.flag)
            }else{
                decompressionBrowse()
            }
        }else{
            downLoadBrowse()
        }
    }

    /**
     * Builds the viewer URL on this device's own address, so the page is served by the embedded
     * server; the stored floorId "5" becomes the suffix "&&levelid=5", and an empty one adds
     * nothing.
     */
    override fun loadBrowseUrl(buildName:String,buildCode: String, flag: String) {
        var levelId: String = SPUtils.get(MyApplication.context, "floorId", "") as String
        if (!TextUtils.isEmpty(levelId)){
            levelId = "&&levelid=$levelId"
        }
        // A null server gives null here, which is not true, so the first call also builds and
        // starts it.
        if (localServer?.isRunning != true){
            localServer = AndServer.serverBuilder(MyApplication.context).inetAddress(NetUtils.getLocalIPAddress())
                .port(8080).timeout(10, TimeUnit.SECONDS).build()
            localServer!!.startup()
        }
        // Slashes are stripped from the address text so it can be used as the host part of the
        // URL.
        val ipUrl = NetUtils.getLocalIPAddress().toString().replace("/", "")
        val finalBrowseUrl = "http://$ipUrl:8080/ttekpm_api/viewer_mobile/viewer.html?id=$buildCode&&levelflag=$flag${levelId}"
        getIView()!!.loadUrl(finalBrowseUrl)
    }

    /**
     * 下载zip 模型资源文件
     */
    private fun downLoadBrowse(){
        // Only the success callback continues the chain, into decompressionBrowse.
        val httpDownload = HttpDownload(AppManager.getAppManager().currentActivity())
        httpDownload.setDownloadBack(object : HttpDownload.IDownloadBack{
            override fun onSuccess() {
                decompressionBrowse()
            }

            override fun onError() {

            }
        })
        //下载显示进度
        httpDownload.downloadNotice(
            "${DownloadConstants.MODEL_URL}${browse!!.url}.zip",
            "${browse!!.url}.zip", DownloadConstants.LOCAL_MODEL_LOCATION)

    }

    /**
     * 解压模型文件夹
     */
    private fun decompressionBrowse(){
        getIView()!!.toast("解压模型数据中，请稍等...")
        getIView()!!.showLoading()
        // A single-thread pool is created for each call; shutdown() right after execute lets the
        // queued task still run and then lets the thread end.
        val namefactory = ThreadFactoryBuilder().setNameFormat("demo-pool-%d").build()
        val pool = ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue(1024), namefactory)
        pool.execute {
            try {
                //解压文件
                ZipUtils.UnZipFolder(DownloadConstants.LOCAL_MODEL_LOCATION + browse!!.url + ".zip",
                    DownloadConstants.LOCAL_MODEL_LOCATION)
                // The unzipped flag is written before message 1 is sent, so a later setBrowseUrl
                // on the same model skips unzipping.
                SPUtils.put(MyApplication.context,"localBrowseId" + browse!!.modelId,true)
                val msg = Message.obtain()
                msg.what = 1
                handler.sendMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
                //压缩包解压失败后,清空残余文件
                val modelFile = File(DownloadConstants.LOCAL_MODEL_LOCATION + browse!!.url)
                FileUtils.deleteDir(modelFile)
                val msg = Message.obtain()
                msg.what = 0
                handler.sendMessage(msg)
            }
        }
        pool.shutdown()
    }

    /**
     * 获取楼栋下的三维模型
     * @param position 楼栋在列表中的位置
     */
    override fun getBrowseRequest(position: Int) {
        getIView()!!.showLoading()
        // build is set before the request, because setBrowseUrl, called from the callback, reads
        // it.
        this.build = buildList[position]
        val id = build!!.floorId
        addSubscription(getApiStores()!!.getBrowse(id),object : ApiCallback<BrowseModel>(){
            override fun onSuccess(model: BrowseModel) {
                //读取保存文件,设置默认加载模型
                if (model.state == 1){
                    browseList.clear()
                    if (model.data!!.list!!.isNotEmpty()){
                        browseList.addAll(model.data!!.list!!)
                        // Falls back to the last entry whose isDefault is "1", or to 0 if none; a
                        // saved flag and modelId pair that matches wins at once. Example: three
                        // models, index 1 marked default, no saved match, so floorId is cleared
                        // and index 1 loads.
                        var defaultPosition = 0
                        for (i in 0 until browseList.size) {
                            val browseLevelFlag = SPUtils.get(MyApplication.context, "flag", "") as String
                            val browseUrl = SPUtils.get(MyApplication.context, "modelId", "") as String
                            if (browseList[i].isDefault == "1"){
                                defaultPosition = i
                            }
                            if (browseLevelFlag == browseList[i].flag &&
                                browseUrl == browseList[i].modelId){
                                setBrowseUrl(i)
                                getIView()!!.setBrowsePosition(i)
                                return
                            }
                        }
                        //清空level
                        SPUtils.put(MyApplication.context, "floorId", "")
                        setBrowseUrl(defaultPosition)
                    }else{
                        getIView()!!.toast("该项目下没有三维模型")
                    }
                }else{
                    getIView()!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
                //获取数据失败,刷新Layout状态
                getIView()!!.refreshBuildAdapter()
            }

            override fun onFinish() {
                getIView()!!.hideLoading()
            }

        })
    }

    /**
     * 获取楼栋列表
     */
    override fun getFloorRequest() {
        getIView()!!.showLoading()
        // On success the list is cleared and the adapter refreshed before the new data is added;
        // the saved building is matched by both name and id, otherwise position 0 is used.
        addSubscription(getApiStores()!!.getBuild("YOUR_USER_ID"),object: ApiCallback<FloorModel>() {
                override fun onSuccess(model: FloorModel) {
                    if (model.state == 1) {
                        buildList.clear()
                        //更新显示布局状态
                        getIView()!!.refreshBuildAdapter()
                        if (model.data!!.list!!.isNotEmpty()) {
                            buildList.addAll(model.data!!.list!!)
                            //设置默认加载楼栋
                            var defaultPosition = 0
                            val buildName = SPUtils.get(MyApplication.context, "buildName", "") as String
                            val buildId = SPUtils.get(MyApplication.context, "buildId", "") as String
                            for (i in 0 until buildList.size) {
                                if (buildName == buildList[i].floorName &&
                                    buildId == buildList[i].floorId
                                ) {
                                    getIView()!!.setFloorPosition(i)
                                    defaultPosition = i
                                    break
                                }
                            }
                            // Starts the model request for the chosen building, which shows
                            // loading again on its own.
                            getBrowseRequest(defaultPosition)
                            // The building switch is offered only when there is more than one
                            // building to choose from.
                            if (buildList.size > 1){
                                //设置切换可见楼栋
                                getIView()!!.changeBuildShow(true)
                            }else{
                                getIView()!!.changeBuildShow(false)
                            }
                        } else {
                            getIView()!!.toast("该项目下没有三维模型")
                            getIView()!!.changeBuildShow(false)
                            // No model request follows in this branch, so loading is hidden here
                            // as well as in onFinish.
                            getIView()!!.hideLoading()
                        }
                        getIView()!!.refreshBuildAdapter()
                    } else {
                        getIView()!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    getIView()!!.toast(msg)
                    //获取数据失败,刷新Layout状态
                    getIView()!!.refreshBuildAdapter()
                }

                override fun onFinish() {
                    getIView()!!.hideLoading()
                }
            })
    }

    /**
     * 提交评论
     */
    override fun addCommentRequest(
        content: String,
        cameraInfo: String,
        marks: String,
        base64: String,
        major: String,
        section:String
    ) {
        getIView()!!.showLoading()
        // Requires a model to have been chosen, since the comment is posted against browse's
        // modelId.
        addSubscription(getApiStores()!!.addBrowseComment(browse!!.modelId, content, cameraInfo, marks, base64,major,section),object : ApiCallback<Base>(){

            override fun onSuccess(model: Base) {
                if (model.state == 1){
                    getIView()!!.toast("发布评论成功!")
                    getIView()!!.goToCommentList()
                }else{
                    getIView()!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
                //获取数据失败,刷新Layout状态
                getIView()!!.refreshBuildAdapter()
            }

            override fun onFinish() {
                getIView()!!.hideLoading()
            }

        })
    }

    /**
     * Runs on the thread that owns handler; what 0 means unzip failed and what 1 means unzip
     * finished. When the view is gone the message is dropped.
     */
    override fun handleMessage(message: Message): Boolean {
        if (getIView() == null) {
            return false
        }
        when (message.what) {
            0 -> {
                getIView()!!.toast("解压失败，请重新试试...")
                getIView()!!.hideLoading()
            }

            1 -> {
                getIView()!!.toast("解压完成！")
                getIView()!!.hideLoading()
                // Uses the current build and browse, which are the ones chosen when the unzip
                // started unless the user switched in between.
                loadBrowseUrl(build!!.floorName, browse!!.url, browse!!.flag)
            }
        }
        return false
    }

    /**
     * The selected building, set only by getBrowseRequest.
     */
    private var build: Floor? = null

    /**
     * The selected model, set by setBrowseUrl and read by the unzip worker, handleMessage and
     * addCommentRequest.
     */
    var browse:Browse? = null

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the presenter; that thread must have one.
     */
    private val handler = Handler(this)

    /**
     * Refilled on each successful building response; positions passed to getBrowseRequest index
     * into this list.
     */
    val buildList: ArrayList<Floor> = ArrayList()

    /**
     * Refilled on each successful model response; positions passed to setBrowseUrl index into this
     * list.
     */
    val browseList: ArrayList<Browse> = ArrayList()

    fun initData(intent: Intent) { }
}
