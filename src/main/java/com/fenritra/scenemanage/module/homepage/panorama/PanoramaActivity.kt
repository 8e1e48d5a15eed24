/*
 * Shows a panorama page in a WebView that is built in code and added to a layout container, driven
 * by a presenter that fetches the panorama and calls back into loadUrl, webNoticeShow and
 * webNoticeDismiss. initView creates the views. initData configures the WebView and starts the
 * request only when the device is online. A tappable notice reports a missing network or a failed
 * page, and tapping it retries. The presenter's panorama field is shared state: the comment button
 * passes it on, and a version-change result replaces it and reloads. The back key walks web
 * history first, and onDestroy tears the WebView down.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Panorama
import com.garlerix.libutils.common.NetUtils

/**
 * Description 全景
 */

class PanoramaActivity : BaseActivity(), PanoramaContract.IPanoramaView {

    private val mPresenter = PanoramaPresenter()
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var versionChangeIv: ImageView
    private lateinit var commentIv: ImageView
    private lateinit var noticeTv: TextView
    private lateinit var webView: WebView
    private lateinit var backIv: ImageView
    private lateinit var linearLayout: LinearLayout
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        versionChangeIv = findViewById(R.id.right_iv)
        commentIv = findViewById(R.id.center_iv)
        progressBar = findViewById(R.id.progress_pb_panorama_a)
        noticeTv = findViewById(R.id.notice_tv_panorama_a)
        backIv = findViewById(R.id.back_iv_panorama_a)
        linearLayout = findViewById(R.id.ly_panorama_a)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The WebView is built from the application context rather than inflated, so it only shows
        // once it is added to linearLayout; onDestroy removes it from that same parent.
        webView = WebView(applicationContext)
        webView.setBackgroundColor(Color.BLACK)
        webView.layoutParams = params
        linearLayout.addView(webView)
    }

    override fun getLayoutId(): Int = R.layout.activity_panorama

    override fun initListener() {
        versionChangeIv.setOnClickListener(this)
        noticeTv.setOnClickListener(this)
        backIv.setOnClickListener(this)
        commentIv.setOnClickListener(this)
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        // Navigation to a clicked link is reloaded into this same view.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
            view.loadUrl(request.url.toString())
            // Returning true tells WebView the load has already been handled, so it does not start
            // its own.
            return true
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // Any certificate error aborts that load instead of proceeding.
            handler.cancel()
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // This callback also fires for failing sub-resources; only a main page failure shows
            // the retry notice.
            if (!request.isForMainFrame) return
            // The notice is clickable, and otherViewClick turns a tap into a fresh presenter
            // request when the device is online.
            noticeTv.text = "网页加载出错了，请点击刷新"
            noticeTv.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {}

        @SuppressLint("ObsoleteSdkInt")
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        // Progress is only shown while connected; offline, the bar keeps whatever state it had.
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (NetUtils.isConnected(this@PanoramaActivity)) {
                // At 100 the bar is hidden; any lower value, for example 40, sets the bar to 40
                // and makes it visible again.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE //加载完网页进度条消失
                } else {
                    progressBar.progress = newProgress //设置进度值
                    progressBar.visibility = View.VISIBLE //开始加载网页时显示进度条
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        initToolBar("BIM全景", true)
        versionChangeIv.setImageResource(R.mipmap.common_change)
        versionChangeIv.visibility = View.VISIBLE
        commentIv.setImageResource(R.mipmap.common_comment_white)
        commentIv.visibility = View.VISIBLE
        webView.isDrawingCacheEnabled = true
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        //显式的设置缓存模式
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        //开启Dom storage API功能
        webSettings.domStorageEnabled = true
        //开启 database storage API功能
        webSettings.databaseEnabled = true
        //开启 Application Caches功能
        webSettings.setAppCacheEnabled(true)
        // The WebView's app cache is pointed at the app's own cache directory.
        val cacheDirPath = applicationContext.cacheDir.path
        webSettings.setAppCachePath(cacheDirPath)
        // The product is evaluated left to right: 1024 * 1024 = 1048576 as Int, then times 1024L
        // gives 1073741824 bytes as Long.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 1024.toLong())
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        // With no network, no request is made and only the notice is shown; the notice tap is the
        // way to retry.
        if (NetUtils.isConnected(MyApplication.context)) {
            mPresenter.getPanoramaRequest()
        } else {
            webNoticeShow("请打开网络...")
        }
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.back_iv_panorama_a -> AppManager.appManager.finishActivity()
            R.id.center_iv -> {
                val panorama = mPresenter.panorama
                // panorama stays null until the presenter or a version-change result sets it, so
                // the comment screen is never opened without one.
                if (panorama == null) {
                    toast("该项目下没有全景效果图")
                } else {
                    val intent = Intent(this, PanoramaCommentActivity::class.java)
                    intent.putExtra("panorama", panorama)
                    startActivity(intent)
                }
            }
            R.id.notice_tv_panorama_a -> {
                if (NetUtils.isConnected(this@PanoramaActivity)) {
                    webNoticeDismiss()
                    mPresenter.getPanoramaRequest()
                } else {
                    webNoticeShow("请打开网络...")
                }
            }
            R.id.right_iv -> {
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(Intent(this, VersionChangeActivity::class.java), 1)
            }
        }
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun webNoticeShow(notice: String) {
        noticeTv.text = notice
        noticeTv.visibility = View.VISIBLE
    }

    override fun webNoticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 1; any other result leaves the current
        // page unchanged.
        if (requestCode == 1 && resultCode == 1) {
            val panorama = data!!.getSerializableExtra("panorama") as Panorama?
            if (panorama != null) {
                mPresenter.panorama = panorama
                val pano = mPresenter.panorama!!
                // An empty url keeps the stored panorama but does not reload the page.
                if (pano.url.isNotEmpty()) {
                    webView.loadUrl(pano.url)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back moves through the WebView's own history first and only leaves the screen when there
        // is nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
        ) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Blank content and cleared history come first, then the view leaves its parent before
        // destroy() releases it.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroy()
        // The presenter is detached only after the WebView is gone and the base teardown has run.
        mPresenter.detachView()
    }
}
