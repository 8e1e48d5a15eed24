/*
 * Shows one panorama comment with its reply list and a reply box, and passes user actions to
 * PanoramaDetailsPresenter. The presenter calls back through IPanoramaDetailsView to fill the
 * header, refresh replies, read the typed text and clear it. A ModuleDetailsEvent of type "update"
 * marks the presenter as changed. Later, leaving by the toolbar back button or the back key posts
 * a ModuleListEvent with the presenter's comment before finishing. The delete icon is shown only
 * when the comment's userId matches the stored one.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.CommentItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.model.PanoramaComment
import com.fenritra.scenemanage.module.homepage.panorama.PanoramaDetailsContract.IPanoramaDetailsView
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.MyListView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

import org.greenrobot.eventbus.EventBus

class PanoramaDetailsActivity : BaseDetailsActivity(), IPanoramaDetailsView {

    /**
     * Created with the activity, attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = PanoramaDetailsPresenter()
    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    override fun getLayoutId() = R.layout.activity_panorama_details

    override fun noticeShow(isShow: Boolean) {

    }

    /**
     * Bound to the shared toolbar id right_iv. It becomes visible only in setData, for the
     * comment's own author.
     */
    private lateinit var deleteIv: ImageView

    // 评论列表
    private lateinit var commentLv: MyListView

    // 评论内容数据
    private lateinit var usernameTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var projectTv: TextView
    private lateinit var aboutTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var showPhotoView: ShowPhotoView

    // 评论框
    private lateinit var sendIv: ImageView
    private lateinit var commentEt: EditText

    // 列表适配器
    private var adapter: MultiItemTypeAdapter<Comment>? = null

    /**
     * The lateinit views are assigned only here. Touching any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        deleteIv = findViewById<View>(R.id.right_iv) as ImageView
        commentLv = findViewById<View>(R.id.comment_lv_panorama_details_a) as MyListView
        usernameTv = findViewById<View>(R.id.username_tv_details_user_l) as TextView
        createTimeTv = findViewById<View>(R.id.create_time_tv_details_user_l) as TextView
        projectTv = findViewById<View>(R.id.project_tv_panorama_details_a) as TextView
        aboutTv = findViewById<View>(R.id.about_tv_panorama_details_a) as TextView
        contentTv = findViewById<View>(R.id.content_tv_panorama_details_a) as TextView
        showPhotoView = findViewById<View>(R.id.show_photo_gv_panorama_details_a) as ShowPhotoView
        sendIv = findViewById<View>(R.id.send_iv_panorama_details_a) as ImageView
        commentEt = findViewById<View>(R.id.comment_et_panorama_details_a) as EditText
    }

    override fun initListener() {
        // The activity is the click listener for both icons. Their ids are matched in
        // otherViewClick.
        deleteIv.setOnClickListener(this)
        sendIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("评论详情", true)
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                // This check is repeated in dispatchKeyEvent, so the toolbar back button and the
                // back key report changes the same way. Keep both in step.
                if (mPresenter.isChange) {
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.panoramaComment
                    EventBus.getDefault().post(event)
                }
                AppManager.getAppManager().finishActivity()
            }
        })
        val item = CommentItem()
        // The adapter is built over the presenter's own commentList, so presenter changes show up
        // on the next notifyDataSetChanged.
        adapter = MultiItemTypeAdapter(this, mPresenter.commentList)
        adapter!!.addItemViewDelegate(item)
        commentLv.adapter = adapter

        // Runs after the adapter is set, so any presenter work started here finds the adapter
        // already in place.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv ->
                // 删除
                deleteDialog()
            R.id.send_iv_panorama_details_a ->
                // 发送
                mPresenter.addCommentRequest()
        }
    }

    override fun initHeadData(panoramaComment: PanoramaComment) {
        usernameTv.text = "发起人：" + panoramaComment.username
        createTimeTv.text = "发起时间：" + panoramaComment.time
        // The header fields are set here, and the rest of the content goes through setData.
        setData(panoramaComment)
    }

    // 设置数据
    override fun setData(obj: Any) {
        // Any argument that is not a PanoramaComment throws ClassCastException.
        val comment = obj as PanoramaComment
        // 判断是否展示删除按钮
        if (SPUtils.get(this, "userId", "")!! == comment.userId) {
            deleteIv.setImageResource(R.mipmap.common_delete)
            deleteIv.visibility = View.VISIBLE
        }
        projectTv.text = comment.projectName
        contentTv.text = comment.content
        aboutTv.text = "提醒：" + comment.aboutPersonName

        // 初始化图片
        showPhotoView.initView(this, comment.appendix!!)
    }

    // 刷新回复列表
    override fun refreshComment() {
        adapter!!.notifyDataSetChanged()
    }

    // 获取回复内容
    override fun getComment(): String {
        // Trimmed, so input made only of whitespace comes back as an empty string.
        return commentEt.text.toString().trim()
    }

    override fun resetComment() {
        commentEt.setText("")
        commentEt.clearFocus()
    }

    // 删除对话框
    fun deleteDialog() {
        // deleteRequest runs only when the user confirms. Dismissing the dialog does nothing.
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun getAuthoritySuccess() {}

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleDetailsEvent) {
            if (messageEvent.type == "update") {
                // Only records the change here. It is reported when the screen is left.
                mPresenter.isChange = true
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN of the back key is consumed; returning true skips the default back
        // handling. Its ACTION_UP and all other keys go to super.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            if (mPresenter.isChange) {
                val updateEvent = ModuleListEvent()
                updateEvent.type = "update"
                updateEvent.updateObject = mPresenter.panoramaComment
                EventBus.getDefault().post(updateEvent)
            }
            AppManager.getAppManager().finishActivity()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after super.onDestroy, so callbacks arriving later find no view.
        mPresenter.detachView()
    }
}
