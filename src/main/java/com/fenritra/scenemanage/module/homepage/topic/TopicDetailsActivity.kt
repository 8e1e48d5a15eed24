/*
 * Shows one topic with its photos, attachments and comment list, and lets the user delete it or
 * add a comment from a top-right menu. The activity is only a view: TopicDetailsPresenter holds
 * the topic, comment list, menu entries and the isChange/isFirst flags, and the view callbacks
 * here render that state. Setup runs through loadPresenter, then initData, which reads the cached
 * authority and hands the launching intent to the presenter. EventBus detail events make the
 * presenter re-fetch and set isChange. On leaving, by the toolbar or the hardware back key, a
 * ModuleListEvent "update" carrying the topic is posted so the list screen can refresh.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.CommentItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.module.comment.AddCommentActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.MyListView
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter
import org.greenrobot.eventbus.EventBus

class TopicDetailsActivity: BaseDetailsActivity(), TopicDetailsContract.ITopicDetailsView {
    /**
     * Created with the activity; every screen action reads or changes state held in this
     * presenter.
     */
    private val mPresenter = TopicDetailsPresenter()
    private lateinit var operateIv: ImageView
    private lateinit var scrollView: ScrollView
    private lateinit var projectTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var usernameTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var aboutPersonTv: TextView
    private lateinit var showPhotoView: ShowPhotoView // 照片
    private lateinit var showFileView: ShowFileView // 附件
    private lateinit var commentTv: TextView
    private lateinit var noticeTv: TextView
    private lateinit var commentLv: MyListView //评论
    private lateinit var commentItem: CommentItem
    /**
     * Stays null until setData builds it, and refreshComment dereferences it with !!, so setData
     * has to run before any comment refresh.
     */
    private var adapter: MultiItemTypeAdapter<Comment>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_topic_details
    }

    override fun loadPresenter() {
        super.loadPresenter()
        // Attached here and detached in onDestroy, so the presenter holds this view only for the
        // activity's lifetime.
        mPresenter.attachView(this)
    }

    override fun initView() {
        operateIv = findViewById(R.id.right_iv)
        scrollView = findViewById(R.id.sv_topic_details_a)
        projectTv = findViewById(R.id.project_tv_topic_details_a)
        titleTv = findViewById(R.id.title_tv_topic_details_a)
        contentTv = findViewById(R.id.content_tv_topic_details_a)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        aboutPersonTv = findViewById(R.id.about_person_tv_topic_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_topic_details_a)
        showFileView = findViewById(R.id.show_file_lv_topic_details_a)
        commentTv = findViewById(R.id.comment_tv_topic_details_a)
        noticeTv = findViewById(R.id.notice_tv_details_a)
        commentLv = findViewById(R.id.comment_lv_topic_details_a)
    }

    override fun initListener() {
        // The activity itself is the listener; otherViewClick below dispatches right_iv to the
        // menu.
        operateIv.setOnClickListener(this)
        noticeTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("问题讨论详情", true)
        setToolBarBack(object : IToolBarBack {
            override fun onClick(v: View) {
                // 有变更时通知列表更新
                if (mPresenter.isChange) {
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.topic
                    EventBus.getDefault().post(event)
                }
                AppManager.appManager.finishActivity()
            }
        })
        operateIv.setImageResource(R.mipmap.common_more)
        // initOperate reads authority with !!, so it relies on this value being set here before
        // the presenter triggers it.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("1201")
        mPresenter.initData(intent)
    }

    override fun getAuthoritySuccess() {
    }

    override fun setData(obj: Any) {
        val topic = obj as Topic
        // A new item delegate and adapter are built on every setData call, replacing the previous
        // ones.
        commentItem = CommentItem()
        // refreshComment only calls notifyDataSetChanged, so the presenter must update this same
        // commentList instance for new comments to appear.
        adapter = MultiItemTypeAdapter(this, mPresenter.commentList)
        adapter!!.addItemViewDelegate(commentItem)
        commentLv.adapter = adapter

        // 填充topic数据
        projectTv.text = topic.projectName
        usernameTv.text = "发起人：" + topic.username
        createTimeTv.text = "发起时间：" + topic.createTime
        titleTv.text = topic.title
        contentTv.text = topic.content
        // Both views receive the same appendix list.
        showPhotoView.initView(this, topic.appendix!!)
        showFileView.initView(this, topic.appendix!!)
    }

    override fun initOperate() {
        // Cleared before refilling so repeated calls don't duplicate menu entries; an empty result
        // hides the more icon entirely.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        if (mPresenter.operateMenuList.isEmpty()) {
            operateIv.visibility = View.GONE
        } else {
            operateIv.visibility = View.VISIBLE
        }
    }

    override fun noticeShow(isShow: Boolean) {
        if (isShow) {
            noticeTv.visibility = View.VISIBLE
        } else {
            noticeTv.visibility = View.GONE
        }
    }

    override fun refreshComment() {
        adapter!!.notifyDataSetChanged()
        // The scroll view jumps to the top only on the first refresh; later refreshes leave the
        // user's position as it is.
        if (mPresenter.isFirst) {
            mPresenter.isFirst = false
            scrollView.scrollTo(0, 0)
        }
    }

    private fun operateTypeShow() {
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // The position indexes operateMenuList, the same list the pop window shows; a code
                // not matched here does nothing, but the window is still dismissed.
                when(mPresenter.operateMenuList[position].code) {
                    // 删除
                    "10002" ->{
                        deleteDialog()
                    }
                    // 新增评论
                    "10004" ->{
                        // Passes the topic id and its owner's userId; topic is forced with !!, so
                        // the topic must already be loaded.
                        var intent = Intent(this@TopicDetailsActivity, AddCommentActivity::class.java)
                        intent.putExtra("type", "topic")
                        intent.putExtra("id", mPresenter.topic!!.id)
                        intent.putExtra("userId", mPresenter.topic!!.userId)
                        startActivity(intent)
                    }
                }
                popWindow.dismiss()
            }
        }
        popWindow.showPopupWindow(findViewById(R.id.right_iv))
    }

    fun deleteDialog() {
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack{
            // 点击确定，提交删除请求
            override fun sure() {
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event is ModuleDetailsEvent) {
            // All three handled types do the same thing: re-fetch the topic and its comments, then
            // mark the screen as changed; other types are ignored.
            when(event.type) {
                // 编辑后
                "update" ->{
                    mPresenter.getTopicByIdRequest()
                    mPresenter.getCommentRequest()
                    mPresenter.isChange = true
                }
                // 新增评论
                "comment" ->{
                    mPresenter.getTopicByIdRequest()
                    mPresenter.getCommentRequest()
                    mPresenter.isChange = true
                }
                // 删除评论
                "deleteComment" ->{
                    mPresenter.getTopicByIdRequest()
                    mPresenter.getCommentRequest()
                    mPresenter.isChange = true
                }
            }
        }
    }

    // 安卓底部自带返回事件
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acting only on ACTION_DOWN makes one press finish once, and returning true consumes the
        // key so the default back handling does not also run.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 有变更时通知列表更新
            if (mPresenter.isChange) {
                val event = ModuleListEvent()
                event.type = "update"
                event.updateObject = mPresenter.topic
                EventBus.getDefault().post(event)
            }
            AppManager.appManager.finishActivity()
            return true
        }
        // Any other key, or the back key's ACTION_UP, takes the normal path.
        return super.dispatchKeyEvent(event)
    }

    override fun otherViewClick(view: View) {
        // Only the more icon is handled here; other clicks fall through with no action.
        when(view.id) {
            R.id.right_iv ->{
                operateTypeShow()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
