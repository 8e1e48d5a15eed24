/*
 * Hosts a web viewer page in a WebView, driven by a BrowsePresenter that owns the building and
 * browse lists and tells the view which URL to load. Two RecyclerViews share those lists. Picking
 * a building asks the presenter for its browse entries, and picking an entry asks it to set the
 * URL, which comes back through loadUrl. Each parsable origin passed through loadUrl is
 * remembered, so in-page links to those origins stay in the WebView and other links go to an
 * external app. The page calls back through the JavaScript bridge named scene to read build ids,
 * rotate the screen, toggle the list, store a floor id and open a comment dialog.
 */
package com.fenritra.scenemanage.module.homepage.browse

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.SelectBrowseItem
import com.fenritra.scenemanage.adapter.SelectFloorItem
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.view.EdiTextDialog
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.SPUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.File
import java.util.Locale
import android.view.LayoutInflater

class BrowseActivity : BaseActivity(), BrowseContract.IBrowseView {

    /**
     * Created with the activity. loadPresenter attaches this view, and onDestroy detaches it after
     * the WebView is torn down.
     */
    private val mPresenter: BrowsePresenter = BrowsePresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    private lateinit var buildAdapter: RecyclerAdapterWithHF
    private lateinit var browseAdapter: RecyclerAdapterWithHF
    private lateinit var selectFloorItem: SelectFloorItem
    private lateinit var selectBrowseItem: SelectBrowseItem
    private lateinit var headerView: View
    private lateinit var cancelTv: TextView
    private lateinit var buildChangeIv: ImageView
    private lateinit var commentIv: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var selectBuildRv: RecyclerView
    private lateinit var selectBrowseRv: RecyclerView
    private lateinit var webView: WebView
    private val loadedOrigins = HashSet<String>()

    private fun originOf(url: String?): String? {
        if (url == null) return null
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: return null
        val host = uri.host ?: ""
        return scheme.lowercase(Locale.US) + "://" + host.lowercase(Locale.US) + ":" + uri.port
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_browse
    }

    override fun initView() {
        // Keeps the screen on while the viewer is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        buildChangeIv = findViewById(R.id.right_iv)
        commentIv = findViewById(R.id.center_iv)
        progressBar = findViewById(R.id.progress_pb_browse_a)
        selectBuildRv = findViewById(R.id.select_build_rv_browse_a)
        selectBrowseRv = findViewById(R.id.select_browse_rv_browse_a)
        webView = findViewById(R.id.web_view_browse_a)
        // Inflated without a parent because it is handed to browseAdapter as a header in initData.
        // cancelTv lives inside this header, not in the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_browse, null)
        cancelTv = headerView.findViewById(R.id.cancel_tv_browse_i)
    }

    /**
     * Needs the views from initView; reading these lateinit fields before initView runs throws.
     */
    override fun initListener() {
        buildChangeIv.setOnClickListener(this)
        commentIv.setOnClickListener(this)
        cancelTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("\u6a21\u578b\u6d4f\u89c8", true)

        // Creates the model and viewer download directories if they are missing; the mkdirs result
        // is not checked.
        val localModel = File(DownloadConstants.LOCAL_MODEL_LOCATION)
        if (!localModel.exists()) {
            localModel.mkdirs()
        }

        val localViewer = File(DownloadConstants.LOCAL_VIEWER_LOCATION)
        if (!localViewer.exists()) {
            localViewer.mkdirs()
        }

        buildChangeIv.setImageResource(R.mipmap.common_change)
        commentIv.setImageResource(R.mipmap.common_comment_white)
        commentIv.visibility = View.VISIBLE

        // JavaScript and DOM storage are enabled for the hosted page, which talks back through the
        // bridge added below.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = true
        webView.settings.blockNetworkImage = false
        webView.settings.loadsImagesAutomatically = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.setAppCacheEnabled(true)
        val appCacheDir = this.applicationContext.cacheDir.path
        webView.settings.setAppCachePath(appCacheDir)
        // 1024 * 1024 * 1024 = 1073741824 bytes, 1 GiB, which still fits in Int before toLong.
        webView.settings.setAppCacheMaxSize((1024 * 1024 * 1024).toLong())

        // Exposes the @JavascriptInterface methods of this activity to page scripts under the name
        // scene.
        webView.addJavascriptInterface(this, "scene")
        webView.webViewClient = object : WebViewClient() {
            // Always returns true, so the WebView never follows a link by itself. A URL whose
            // origin is in loadedOrigins is loaded explicitly, anything else goes to an app
            // handling ACTION_VIEW, and if no such app exists the click is dropped.
            override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                val origin = originOf(s)
                if (origin != null && loadedOrigins.contains(origin)) {
                    // Calls the WebView directly rather than this.loadUrl, so no new origin is
                    // recorded here.
                    webView!!.loadUrl(s)
                } else if (s != null) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(s)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                // At 100 the bar is hidden; any lower value shows it with that progress.
                if (progress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.progress = progress
                    progressBar.visibility = View.VISIBLE
                }
            }
        }

        // Two-column grid backed by mPresenter.buildList. The presenter fills that list and calls
        // refreshBuildAdapter to redraw it.
        selectBuildRv.layoutManager = GridLayoutManager(this, 2)
        selectFloorItem = SelectFloorItem()
        val buildListAdapter = MultiItemTypeAdapter(this, mPresenter.buildList)
        buildListAdapter.addItemViewDelegate(selectFloorItem)
        buildAdapter = RecyclerAdapterWithHF(buildListAdapter)
        buildAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            // Order matters: close the browse list, mark and redraw the chosen building, hide the
            // grid, then ask the presenter for that building's entries.
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                changeBrowseDismiss()
                setFloorPosition(position)
                buildAdapter.notifyDataSetChanged()
                selectBuildRv.visibility = View.GONE
                mPresenter.getBrowseRequest(position)
            }
        })
        selectBuildRv.adapter = buildAdapter

        selectBrowseRv.layoutManager = LinearLayoutManager(this)
        selectBrowseItem = SelectBrowseItem()
        val browseListAdapter = MultiItemTypeAdapter(this, mPresenter.browseList)
        browseListAdapter.addItemViewDelegate(selectBrowseItem)
        browseAdapter = RecyclerAdapterWithHF(browseListAdapter)
        // The cancel text sits in the header row, so it scrolls with the list and closes it
        // through changeBrowseDismiss.
        cancelTv.visibility = View.VISIBLE
        browseAdapter.addHeader(headerView)
        browseAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                changeBrowseDismiss()
                // Overwrites the floor id stored by saveFloorId before another entry loads, so the
                // previous entry's floor does not carry over.
                SPUtils.put(MyApplication.context, "floorId", "")
                // setBrowsePosition shifts the index by one for the highlight, while setBrowseUrl
                // receives the unshifted position.
                setBrowsePosition(position)
                browseAdapter.notifyDataSetChanged()
                mPresenter.setBrowseUrl(position)
            }
        })
        selectBrowseRv.adapter = browseAdapter

        // Starts the first load only after both adapters exist, since the presenter's callbacks
        // reach them.
        mPresenter.initBrowse()
    }

    /**
     * Dispatches by view id. right_iv toggles the building grid, center_iv opens comments unless
     * the browse list is empty, and the header's cancel text closes the browse list.
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                if (selectBuildRv.visibility == View.GONE) {
                    selectBuildRv.visibility = View.VISIBLE
                } else {
                    selectBuildRv.visibility = View.GONE
                }
            }
            R.id.center_iv -> {
                if (mPresenter.browseList.size == 0) {
                    toast("\u8be5\u9879\u76ee\u4e0b\u6ca1\u6709\u4e09\u7ef4\u6a21\u578b")
                } else {
                    goToCommentList()
                }
            }
            R.id.cancel_tv_browse_i -> {
                changeBrowseDismiss()
            }
        }
    }

    override fun refreshBuildAdapter() {
        buildAdapter.notifyDataSetChanged()
    }

    /**
     * Records the origin before loading, so later in-page links to the same scheme, host and port
     * stay in the WebView.
     */
    override fun loadUrl(url: String) {
        log(url)
        originOf(url)?.let { loadedOrigins.add(it) }
        webView.loadUrl(url)
    }

    override fun changeBuildShow(isShow: Boolean) {
        if (isShow) {
            buildChangeIv.visibility = View.VISIBLE
        } else {
            buildChangeIv.visibility = View.GONE
        }
    }

    override fun setFloorPosition(position: Int) {
        selectFloorItem.setSelectPosition(position)
    }

    override fun setBrowsePosition(position: Int) {
        // The stored selection is one above the given position; for example, 2 becomes 3.
        selectBrowseItem.setSelectPosition(position + 1)
    }

    /**
     * Opens the comment list for the browse entry currently held by the presenter.
     */
    override fun goToCommentList() {
        val intent = Intent(this, BrowseCommentActivity::class.java)
        intent.putExtra("browse", mPresenter.browse)
        startActivity(intent)
    }

    /**
     * Closes the browse list with the fade_down animation. It does nothing when the list is
     * already hidden, so it can be called before any selection.
     */
    fun changeBrowseDismiss() {
        if (selectBrowseRv.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.fade_down)
            selectBrowseRv.startAnimation(animation)
            selectBrowseRv.visibility = View.GONE
        }
    }

    /**
     * 增加评论的弹窗
     */
    private fun addCommentDialog(cameraInfo: String, marks: String,  base64: String, major: String,section: String) {
        // sure sends the text with the page's brush data to addCommentRequest, empty only shows a
        // toast, and cancel does nothing.
        val ediTextDialog = EdiTextDialog(this)
        ediTextDialog.setTitle("\u8bc4\u8bba\u5185\u5bb9")
        ediTextDialog.setIMyEdiTextDialogBack(object : EdiTextDialog.IMyEdiTextDialogBack {
            override fun sure(content: String) {
                mPresenter.addCommentRequest(content, cameraInfo, marks,  base64,major,section)
            }

            override fun empty() {
                toast("\u8f93\u5165\u6846\u4e0d\u80fd\u4e3a\u7a7a!")
            }

            override fun cancel() {

            }
        })
        ediTextDialog.show()
    }

    /**
     * 获取楼栋数据给HTML
     */
    @JavascriptInterface
    fun getBuildInfo(): String {
        runOnUiThread {
        }
        // Builds the JSON text by hand; for example, projectId 12 and buildId 3 give
        // {"projectId":"12","buildId":"3"}. It throws if the presenter has no browse yet.
        return "{\"projectId\":\"${mPresenter.browse!!.projectId}\",\"buildId\":\"${mPresenter.browse!!.buildId}\"}"
    }

    /**
     * 改变方向
     */
    @JavascriptInterface
    fun changeOrientation(type: Int) {
        // Bridge calls arrive off the main thread, so view and orientation changes are posted to
        // it. Type 0 forces landscape and hides both toolbar icons, type 1 forces portrait and
        // shows them, and other values do nothing.
        runOnUiThread(Runnable {
            // Compared with Configuration orientation values, where portrait is 1 and landscape is
            // 2, so a portrait request while already in portrait is skipped.
            if (resources.configuration.orientation != type) {
                when (type) {
                    0 -> {
                        buildChangeIv.visibility = View.GONE
                        commentIv.visibility = View.GONE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    1 -> {
                        buildChangeIv.visibility = View.VISIBLE
                        commentIv.visibility = View.VISIBLE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
        })
    }

    /**
     * 切换模型列表的显示
     */
    @JavascriptInterface
    fun selectBrowse() {
        runOnUiThread {
            // Toggles the list with fade_up when showing it and fade_down when hiding it, matching
            // changeBrowseDismiss.
            if (selectBrowseRv.visibility == View.GONE) {
                val animation = AnimationUtils.loadAnimation(this, R.anim.fade_up)
                selectBrowseRv.startAnimation(animation)
                selectBrowseRv.visibility = View.VISIBLE
            } else {
                val animation = AnimationUtils.loadAnimation(this, R.anim.fade_down)
                selectBrowseRv.startAnimation(animation)
                selectBrowseRv.visibility = View.GONE
            }
        }
    }

    /**
     * 保存楼层id
     */
    @JavascriptInterface
    fun saveFloorId(floorId: String) {
        runOnUiThread {
            // Stored under the same floorId key that a browse item click overwrites.
            SPUtils.put(this, "floorId", floorId)
        }
    }

    /**
     * 控制是否显示布局
     */
    @JavascriptInterface
    fun isShowComment(type: String) {
        runOnUiThread {
            // The page's text flag goes through CommonUtils.stringToBoolean. True shows both
            // toolbar icons; otherwise both are hidden.
            if (CommonUtils.stringToBoolean(type)) {
                buildChangeIv.visibility = View.VISIBLE
                commentIv.visibility = View.VISIBLE
            } else {
                buildChangeIv.visibility = View.GONE
                commentIv.visibility = View.GONE
            }
        }
    }

    /**
     * 保存笔刷信息
     */
    @JavascriptInterface
    fun saveBrushesInfo(cameraInfo: String, marks: String,  base64: String, major: String,section: String) {
        // The dialog is built on the main thread, and the five values reach addCommentRequest
        // unchanged once the user confirms.
        runOnUiThread {
           addCommentDialog(cameraInfo, marks, base64,major,section)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the WebView history and only falls through to the default handling when
        // there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Blanks the page and history, then removes the WebView from its parent before destroy.
        // The cast assumes the WebView is still attached.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()

        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroy()
        // Detached last, after the WebView has been destroyed.
        mPresenter.detachView()
    }

}
