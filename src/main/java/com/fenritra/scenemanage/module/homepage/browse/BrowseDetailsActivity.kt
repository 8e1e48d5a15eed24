/*
 * Shows one browse comment with its header fields, attached photos and reply list, and lets the
 * user post a reply or delete the item. loadPresenter attaches the presenter. initView binds the
 * views, and initListener sends clicks to otherViewClick. initData builds the list adapter over
 * the presenter's commentList, then hands the launching intent to the presenter. The presenter
 * calls back through the view interface (initHeadData, refreshComment, getComment, resetComment).
 * If the item changed, leaving by the toolbar or the back key posts a ModuleListEvent carrying the
 * updated comment.
 */
package com.fenritra.scenemanage.module.homepage.browse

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
import com.fenritra.scenemanage.model.BrowseComment
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.MyListView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter
import org.greenrobot.eventbus.EventBus

/**
 * 评论详情
 */
class BrowseDetailsActivity : BaseDetailsActivity(), BrowseDetailsContract.IBrowseDetailsView {

    private lateinit var deleteIv: ImageView
    private lateinit var commentLv: MyListView
    private lateinit var usernameTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var projectTv: TextView
    private lateinit var modelTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var sendIv: ImageView
    private lateinit var commentEt: EditText

    private lateinit var adapter: MultiItemTypeAdapter<Comment>

    /**
     * The presenter is created with the activity, attached in loadPresenter and detached in
     * onDestroy.
     */
    private val mPresenter = BrowseDetailsPresenter()

    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_browse_details
    }

    override fun initView() {
        deleteIv = findViewById(R.id.right_iv)
        commentLv = findViewById(R.id.comment_lv_browse_details_a)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        projectTv = findViewById(R.id.project_tv_browse_details_a)
        modelTv = findViewById(R.id.model_tv_browse_details_a)
        contentTv = findViewById(R.id.content_tv_browse_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_browse_details_a)
        sendIv = findViewById(R.id.send_iv_browse_details_a)
        commentEt = findViewById(R.id.comment_et_browse_details_a)
    }

    override fun initListener() {
        deleteIv.setOnClickListener(this)
        sendIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("评论详情", true)
        //设置返回监听
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                // isChange is only set true in onMessageEvent after an "update"
                // ModuleDetailsEvent, so the list event is posted only when the item was edited.
                if (mPresenter.isChange) {
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.browseComment
                    EventBus.getDefault().post(event)
                }
                AppManager.appManager.finishActivity()
            }
        })

        val mCommentItem = CommentItem()
        // The adapter wraps the presenter's own commentList, so the presenter changes that list in
        // place and refreshComment only has to call notifyDataSetChanged.
        adapter = MultiItemTypeAdapter(this, mPresenter.commentList)
        adapter.addItemViewDelegate(mCommentItem)
        commentLv.adapter = adapter

        // This runs after the adapter is assigned, because adapter is lateinit and refreshComment
        // would throw if the presenter called it earlier.
        mPresenter.initData(intent)
    }

    /**
     * The delete icon first asks for confirmation through deleteDialog. Send calls the presenter
     * at once, and the presenter reads the text back through getComment.
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            //删除
            R.id.right_iv -> deleteDialog()
            //发送
            R.id.send_iv_browse_details_a -> mPresenter.addCommentRequest()
        }
    }

    override fun initHeadData(browseComment: BrowseComment) {
        usernameTv.text = "发起人：${browseComment.username}"
        createTimeTv.text = "发起时间：${browseComment.time}"
        setData(browseComment)
    }

    /**
     * The cast throws ClassCastException for anything but a BrowseComment. The delete icon is
     * shown only when the stored "userId" preference equals data.userId; otherwise its visibility
     * is left unchanged. The !! on appendix throws if it is null.
     */
    override fun setData(obj: Any) {
        val data = obj as BrowseComment
        if (SPUtils.get(
                this,
                "userId",
                ""
            )!! == data.userId
        )//发起人是登录者，则可以删除
        {
            deleteIv.setImageResource(R.mipmap.common_delete)
            deleteIv.visibility = View.VISIBLE
        }
        projectTv.text = data.projectName
        modelTv.text = "模型版本：${data.buildName}—${data.modelName}"
        contentTv.text = data.content
        showPhotoView.initView(this, data.appendix!!)
    }

    override fun getAuthoritySuccess() {}

    override fun noticeShow(isShow: Boolean) {}

    override fun refreshComment() {
        adapter.notifyDataSetChanged()
    }

    /**
     * The text is trimmed, so input made only of spaces reaches the presenter as an empty string.
     */
    override fun getComment(): String {
        return commentEt.text.toString().trim()
    }

    override fun resetComment() {
        commentEt.setText("")
        commentEt.clearFocus()
    }

    /**
     * deleteRequest runs only from the dialog's sure callback; dismissing the dialog sends
     * nothing.
     */
    fun deleteDialog() {
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    /**
     * Reloads the comment and sets isChange, so both exit paths later broadcast the update.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleDetailsEvent) {
            if (messageEvent.type == "update") {
                mPresenter.getBrowseCommentById()
                mPresenter.isChange = true
            }
        }
    }

    /**
     * Only the back key's ACTION_DOWN is handled, using the same logic as the toolbar back.
     * Returning true consumes it, so the default back handling never runs. Every other key,
     * including the back key's ACTION_UP, goes to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            if (mPresenter.isChange) {
                val e = ModuleListEvent()
                e.type = "update"
                e.updateObject = mPresenter.browseComment
                EventBus.getDefault().post(e)
            }
            AppManager.appManager.finishActivity()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached on destroy, so it no longer holds this view.
        mPresenter.detachView()
    }
}
