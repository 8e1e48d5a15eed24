/*
 * Shows a web page whose address comes from the launching intent's "url" extra, with the toolbar
 * title taken from the "title" extra and an optional landscape lock from the "orientation" extra.
 * initView binds the progress bar and web view, and initData then configures and loads them.
 * initData dereferences both views with !!, so it relies on initView having run first. The page's
 * load progress drives the progress bar through the chrome client. The lifecycle overrides pass
 * resume, pause and destroy on to the web view.
 */
package com.fenritra.scenemanage.module.common

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebSettings
import android.widget.ProgressBar
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.garlerix.libutils.common.MyLog

class WebViewActivity : BaseActivity() {
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null

    override fun initView() {
        progressBar = findViewById<View>(R.id.progress_pb_browse_a) as ProgressBar
        webView = findViewById<View>(R.id.web_view_a) as WebView
    }

    override fun initData() {
        val title = intent.getStringExtra("title")
        // A null or empty title falls back to the fixed default label, so the toolbar always shows
        // some text.
        initToolBar(if (title.isNullOrEmpty()) "三维模型" else {
            title
        }, true)
        if (intent.getBooleanExtra("orientation", false)) {//是否横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        //设置
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true //支持javaScript
        // Page JavaScript sees this activity as the object named "scene". JavaScript must stay
        // enabled (set just above) for that bridge to be reachable.
        webView!!.addJavascriptInterface(this, "scene") // js调用安卓方法
        webSettings.setSupportZoom(false) // 不放大或缩小文字
        webSettings.builtInZoomControls = true //支持缩放
        webSettings.displayZoomControls = true //显示缩放工具
        webSettings.blockNetworkImage = false//显示网络图片
        webSettings.loadsImagesAutomatically = true//支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8"//设置网页默认编码
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE//兼容模式:https中不加载http脚本,允许图片等资源

        // Every link the page follows is loaded into this same view. Returning true tells the view
        // the navigation was handled here.
        webView!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view!!.loadUrl(url)
                return true
            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            // Only a value of exactly 100 hides the bar. Any other value, for example 40, shows
            // the bar filled to 40.
            override fun onProgressChanged(view: WebView?, progress: Int) {
                if (progress == 100) {
                    progressBar!!.visibility = View.GONE
                } else {
                    progressBar!!.progress = progress
                    progressBar!!.visibility = View.VISIBLE
                }
            }
        }

        val url =
                intent.getStringExtra("url") ?: ""
        webView!!.loadUrl(url)
        MyLog.e("url", "监控界面加载的url为: $url")
    }

    override fun loadPresenter() {
    }

    override fun initListener() {
    }

    override fun otherViewClick(view: View) {
    }

    override fun getLayoutId() = R.layout.activity_web_view

    override fun onResume() {
        super.onResume()
        webView!!.onResume()
        // JavaScript is switched back on after each resume, so the "scene" bridge works again when
        // the page returns to the foreground.
        webView!!.settings.javaScriptEnabled = true
    }

    override fun onPause() {
        super.onPause()
        webView!!.onPause()
        webView!!.settings.lightTouchEnabled = false
    }

    override fun onDestroy() {
       // The safe call lets destroy run even if initView never assigned the view. The view is torn
       // down before the activity's own destruction.
       webView?.destroy()
        super.onDestroy()
    }
}
