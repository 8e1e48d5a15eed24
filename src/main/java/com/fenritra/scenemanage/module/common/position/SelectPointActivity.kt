/*
 * Hosts a web viewer page in a WebView where the user picks a viewpoint for a scene location, then
 * writes the chosen point back into that SceneLocation and passes it on through
 * PointSelectHelp.callback. initData reads the SceneLocation extra, configures the WebView,
 * registers this activity as the JavaScript object "scene" and loads the viewer page for the
 * location's buildCode. Tapping the save icon runs the page's postData(), and the page answers
 * through getPointInfo, which fills the location, notifies the callback and closes the screen.
 */
package com.fenritra.scenemanage.module.common.position

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.SceneLocation
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.NetUtils

/**
 * initListener and initData both use the lateinit views, so initView has to run before either of
 * them.
 */
class SelectPointActivity : BaseActivity() {
    private lateinit var saveIv: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var noticeTv: TextView
    private lateinit var webView: WebView
    private lateinit var sceneLocation: SceneLocation
    override fun initView() {
        saveIv = findViewById(R.id.right_iv)
        progressBar = findViewById(R.id.progress_pb_select_point_a)
        noticeTv = findViewById(R.id.notice_tv_select_point_a)
        webView = findViewById(R.id.web_view_select_point_a)
    }

    override fun initListener() {
        saveIv.setOnClickListener(this)
        noticeTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("选择位置", true)
        // The cast throws if the extra is missing or of another type, so callers must put a
        // SceneLocation under this key.
        sceneLocation = intent.getSerializableExtra("sceneLocation") as SceneLocation
        saveIv.setImageResource(R.mipmap.common_save)
        saveIv.visibility = View.VISIBLE

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = true
        settings.blockNetworkImage = false
        settings.loadsImagesAutomatically = true //支持自动加载图片
        settings.defaultTextEncodingName = "utf-8"
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true // 开启 DOM storage API 功能
        settings.databaseEnabled = true //开启 database storage API 功能
        settings.setAppCacheEnabled(true)//开启 Application Caches 功能
        val cacheDirPath = applicationContext.cacheDir.path
        settings.setAppCachePath(cacheDirPath) //设置  Application Caches 缓存目录
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes (1 GiB). It is computed as an Int, which still
        // fits, and then widened to Long.
        settings.setAppCacheMaxSize((1024 * 1024 * 1024).toLong())
        // Exposes this activity's @JavascriptInterface methods to page scripts as "scene", so the
        // page can call scene.getPointInfo(...).
        webView.addJavascriptInterface(this, "scene")
        webView.webViewClient = object : WebViewClient() {
            // Loads every followed link in this same WebView, and returning true marks the
            // navigation as handled here.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view!!.loadUrl(url)
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar shows partial progress and is hidden once loading reaches 100.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.progress = newProgress
                    progressBar.visibility = View.VISIBLE
                }
            }
        }
        // The page is selected by appending the location's buildCode as the id query parameter to
        // the server base URL.
        loadUrl(DownloadConstants.API_SERVER_URL + "pmdw/viewer.html?id=" + sceneLocation.buildCode)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            // The JavaScript result is ignored. The selected point only reaches this activity when
            // the page calls getPointInfo.
            R.id.right_iv -> webView.evaluateJavascript("javascript:postData()") {}

            // Tapping the notice retries the page load only when NetUtils reports a connection,
            // and otherwise shows the notice again.
            R.id.notice_tv_select_point_a -> if (NetUtils.isConnected(this)) {
                webNoticeDismiss()
                loadUrl(DownloadConstants.API_SERVER_URL + "pmdw/viewer.html?id=" + sceneLocation.buildCode)
            } else {
                webNoticeShow("请打开网络...")
            }
        }
    }

    private fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    private fun webNoticeShow(notice: String) {
        noticeTv.text = notice
        noticeTv.visibility = View.VISIBLE
    }

    private fun webNoticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    /**
     * Bridge methods are called on a background thread, not the UI thread, so the work is posted
     * with runOnUiThread. Every argument arrives as a String, and isSuccess is turned into a
     * boolean by CommonUtils.stringToBoolean.
     */
    @JavascriptInterface
    fun getPointInfo(
        isSuccess: String, cameraInfo: String, pointInfo: String,
        elementId: String, levelId: String, levelName: String, base64: String
    ) {
        runOnUiThread {
            if (CommonUtils.stringToBoolean(isSuccess)) {
                sceneLocation.floorId = levelId
                sceneLocation.floorName = levelName
                sceneLocation.cameraInfo = cameraInfo
                sceneLocation.pointInfo = pointInfo
                sceneLocation.elementId = elementId
                sceneLocation.baseImage = base64
                // With no callback set, the location is still updated and the activity still
                // finishes.
                PointSelectHelp.callback?.onPointSelectSuccess(sceneLocation)
                AppManager.appManager.finishActivity()
            } else {
                toast("请选择视角位置")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks through the page history first and only leaves the activity when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Blanks the content and history and detaches the WebView from its parent before destroy.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        val parent = webView.parent as ViewGroup
        parent.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_point
    }

    override fun loadPresenter() {

    }
}
