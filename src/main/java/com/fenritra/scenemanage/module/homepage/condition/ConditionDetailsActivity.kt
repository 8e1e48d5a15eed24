/*
 * Shows one site condition record. The presenter reads the launch intent and calls back setData,
 * refreshProcess, commentShow, noticeShow and initOperate to fill the screen. This activity turns
 * clicks into presenter requests or into launches of other screens. The presenter is attached in
 * loadPresenter and detached in onDestroy, and it holds the shared state: the condition, its
 * process and comment lists, the operate menu, the authority, and the isChange and isFirst flags.
 * Bus events for processes and comments trigger refetches and set isChange, so leaving by toolbar
 * or back key posts a ModuleListEvent carrying the current condition.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ConditionProcessItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.Process
import com.fenritra.scenemanage.module.comment.AddCommentActivity
import com.fenritra.scenemanage.module.comment.CommentListActivity
import com.fenritra.scenemanage.module.common.WebViewActivity
import com.fenritra.scenemanage.utils.constants.DownloadConstants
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
import java.io.Serializable

// 现场工况详情
class ConditionDetailsActivity : BaseDetailsActivity(), ConditionDetailsContract.IConditionDetailsView {

    /**
     * Created with the activity but usable only after loadPresenter attaches this view; all screen
     * state is read from and written to the presenter.
     */
    private val mPresenter = ConditionDetailsPresenter()

    private lateinit var projectTv: TextView// 项目
    private lateinit var titleTv: TextView// title
    private lateinit var contentTv: TextView// 相关描述
    private lateinit var usernameTv: TextView// 发起人
    private lateinit var typeTv: TextView// 类别
    private lateinit var severityTv: TextView// 严重性
    private lateinit var createTimeTv: TextView // 发起时间
    private lateinit var finishDateTv: TextView //完成时间
    private lateinit var aboutPersonTv: TextView// 提醒
    private lateinit var aboutPersonIv: ImageView
    private lateinit var sceneLocationTv: TextView// 位置
    private lateinit var sceneLocationIv: ImageView
    private lateinit var commentTv: TextView//查看评论

    private lateinit var showPhotoView: ShowPhotoView// 附件
    private lateinit var showFileView: ShowFileView// 附件
    private lateinit var scrollView: ScrollView
    private lateinit var noticeTv: TextView

    /**
     * Null until setData builds it; refreshProcess dereferences it with !!, so a process refresh
     * must come after the first setData.
     */
    private var adapter: MultiItemTypeAdapter<Process>? = null
    /**
     * Item delegate that receives the current process count through setList; setData and
     * refreshProcess both update it before the adapter redraws.
     */
    private lateinit var conditionProcessItem: ConditionProcessItem
    private lateinit var processLv: MyListView
    private lateinit var processTv: TextView
    private lateinit var operateIv: ImageView

    override fun getAuthoritySuccess() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_condition_details
    }

    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        operateIv = findViewById(R.id.right_iv)
        scrollView = findViewById(R.id.sv_condition_details_a)
        projectTv = findViewById(R.id.project_tv_condition_details_a)
        titleTv = findViewById(R.id.title_tv_condition_details_a)
        contentTv = findViewById(R.id.content_tv_condition_details_a)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        typeTv = findViewById(R.id.type_tv_details_user_l)
        severityTv = findViewById(R.id.other_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        finishDateTv = findViewById(R.id.date_tv_details_user_l)
        aboutPersonTv = findViewById(R.id.about_person_tv_condition_details_a)
        aboutPersonIv = findViewById(R.id.about_person_iv_condition_details_a)
        sceneLocationTv = findViewById(R.id.scene_location_tv_condition_details_a)
        sceneLocationIv = findViewById(R.id.scene_location_iv_condition_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_condition_details_a)
        showFileView = findViewById(R.id.show_file_lv_condition_details_a)
        commentTv = findViewById(R.id.comment_tv_condition_details_a)
        processTv = findViewById(R.id.process_tv_condition_details_a)
        noticeTv = findViewById(R.id.notice_tv_details_a)
        processLv = findViewById(R.id.process_lv_condition_details_a)
    }

    override fun initListener() {
        // The comment text view is not registered here; commentShow attaches its listener, so it
        // cannot be clicked until commentShow has run once.
        operateIv.setOnClickListener(this)
        sceneLocationTv.setOnClickListener(this)
        noticeTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("现场工况详情", true)
        // Toolbar back and the hardware back key in dispatchKeyEvent run the same steps, so a
        // change to one must be made to the other as well.
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                // Listeners are notified only when onMessageEvent has marked the record as
                // changed; otherwise the activity simply closes.
                if (mPresenter.isChange) {
                    var e = ModuleListEvent()
                    e.type = "update"
                    e.updateObject = mPresenter.condition
                    EventBus.getDefault().post(e)
                }
                AppManager.getAppManager().finishActivity()
            }
        })
        operateIv.setImageResource(R.mipmap.common_more)
        operateIv.visibility = View.VISIBLE

        typeTv.visibility = View.VISIBLE
        severityTv.visibility = View.VISIBLE
        finishDateTv.visibility = View.VISIBLE
        // The authority must be assigned before initOperate runs, because initOperate dereferences
        // it with !!; that is why it is set before the presenter starts loading.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("120202")
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                operateTypeShow()
            }
            R.id.comment_tv_condition_details_a -> {
                val intent = Intent(this, CommentListActivity::class.java)
                // The comment list is serialized into the intent, so the opened screen gets a
                // snapshot and does not see later changes made here.
                intent.putExtra("commentList", mPresenter.commentList as Serializable)
                startActivity(intent)
            }
            R.id.scene_location_tv_condition_details_a -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("title", "位置详情")
                // This path asserts that the condition and its sceneLocation are non-null. It is
                // reachable only through the location text, which setData shows only when
                // haveLocation is "1" and sceneLocation has already been dereferenced.
                intent.putExtra("url", DownloadConstants.API_SERVER_URL + "pmdw/viewer.html?id=" + mPresenter.condition!!.sceneLocation!!.buildCode + "&&gkid=" + mPresenter.condition!!.id)
                startActivity(intent)
            }
        }
    }

    override fun setData(`object`: Any) {
        // Throws ClassCastException if the presenter passes anything other than a Condition.
        var condition = `object` as Condition
        // 过程类别
        conditionProcessItem = ConditionProcessItem()
        conditionProcessItem.setList(mPresenter.processList.size)
        adapter = MultiItemTypeAdapter(this, mPresenter.processList)
        adapter!!.addItemViewDelegate(conditionProcessItem)
        processLv.adapter = adapter

        // 详情
        if (condition.see == "0") {
            // Runs only when see is exactly "0"; any other value, including null, skips the
            // request.
            mPresenter.setConditionSeeRequest()
        }
        projectTv.text = condition.projectName
        usernameTv.text = "发起人：" + condition.username
        createTimeTv.text = "发起时间：" + condition.createTime
        titleTv.text = condition.title
        contentTv.text = condition.content

        // Any code other than the three listed, including null, is shown as 质量; for example, "ZL"
        // or "" both display 类型：质量.
        val type = when (condition.type) {
            "AQ" -> "安全"
            "WM" -> "文明"
            "JDN" -> "进度"
            else -> "质量"
        }
        typeTv.text = "类型：" + type
        // An unknown severity leaves the label with nothing after it; for example, "5" gives 严重性：.
        val severity = when (condition.severity) {
            "1" -> "一般"
            "2" -> "较严重"
            "3" -> "严重"
            "0" -> "无"
            else -> ""
        }
        severityTv.text = "严重性：" + severity
        // initData made finishDateTv visible; here it is hidden again unless isRectify is exactly
        // "Y".
        if (condition.isRectify == "Y") {
            finishDateTv.text = "要求解决日期：" + condition.finishDate
            finishDateTv.visibility = View.VISIBLE
        } else {
            finishDateTv.visibility = View.GONE
        }
        // 相关人信息
        if (condition.aboutPersonName.isNotEmpty()) {
            aboutPersonTv.text = "提醒：" + condition.aboutPersonName
            aboutPersonTv.visibility = View.VISIBLE
            aboutPersonIv.visibility = View.VISIBLE
        } else {
            aboutPersonTv.visibility = View.GONE
            aboutPersonIv.visibility = View.GONE
        }
        // The location is shown only when haveLocation equals "1", and then sceneLocation must be
        // non-null or the !! throws. The label joins the building and floor names, so building B1
        // and floor F2 give 位置：B1-F2.
        if (condition.haveLocation != null && condition.haveLocation == "1") {
            sceneLocationTv.text = "位置：" + condition.sceneLocation!!.buildName + "-" + condition.sceneLocation!!.floorName
            sceneLocationTv.visibility = View.VISIBLE
            sceneLocationIv.visibility = View.VISIBLE
        } else {
            sceneLocationTv.visibility = View.GONE
            sceneLocationIv.visibility = View.GONE
        }
        // 附件
        showPhotoView.initView(this, condition.appendix!!)
        showFileView.initView(this, condition.appendix!!)
        // 评论
        commentShow()
    }

    override fun initOperate() {
        // The list is cleared before refilling, so repeated calls never duplicate entries. An
        // empty result hides the more icon, so an empty popup cannot be opened.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        if (mPresenter.operateMenuList.isEmpty()) {
            operateIv.visibility = View.GONE
        } else {
            operateIv.visibility = View.VISIBLE

        }
    }

    override fun commentShow() {
        commentTv.visibility = View.VISIBLE
        // For example, three comments give 查看评论(3条); with zero comments it still shows 查看评论(0条)
        // and stays clickable.
        commentTv.text = "查看评论(" + mPresenter.commentList.size + "条)"
        commentTv.setOnClickListener(this)
    }

    override fun noticeShow(isShow: Boolean) {
        if (isShow) {
            noticeTv.visibility = View.VISIBLE
        } else {
            noticeTv.visibility = View.GONE
        }
    }

    override fun refreshProcess() {
        // Must run after setData, because conditionProcessItem is lateinit and adapter is asserted
        // non-null. The count is updated before notifyDataSetChanged so the delegate and the list
        // agree.
        conditionProcessItem.setList(mPresenter.processList.size)
        adapter!!.notifyDataSetChanged()
        // Only the first refresh resets the scroll to the top; clearing isFirst keeps later
        // refreshes from jumping back up.
        if (mPresenter.isFirst) {
            mPresenter.isFirst = false
            scrollView.scrollTo(0, 0)
        }
    }

    private fun operateTypeShow() {
        // The popup shows the same operateMenuList that onItemClick indexes by position, so the
        // list must not change while the popup is open.
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // Dispatches on the item code: 10002 asks for delete confirmation, 10003 opens the
                // process form with the condition and the status list, and 10004 opens the comment
                // form. Any other code does nothing, but the popup still closes.
                when (mPresenter.operateMenuList[position].code) {
                    "10002" -> {
                        deleteDialog()
                    }
                    "10003" -> {// 办理
                        val intent = Intent(this@ConditionDetailsActivity, AddConditionProcessActivity::class.java)
                        intent.putExtra("condition", mPresenter.condition as Serializable?)
                        intent.putExtra("statuses", mPresenter.statuses as Serializable)
                        startActivity(intent)
                    }
                    "10004" -> {// 评论
                        val intent = Intent(this@ConditionDetailsActivity, AddCommentActivity::class.java)
                        intent.putExtra("type", "condition")
                        intent.putExtra("id", mPresenter.condition!!.id)
                        intent.putExtra("userId", mPresenter.condition!!.userId)
                        startActivity(intent)
                    }
                }
                popWindow.dismiss()
            }
        }
        popWindow.showPopupWindow(findViewById<View>(R.id.right_iv))
    }

    fun deleteDialog() {
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // The delete request is sent only from the dialog's sure callback, never directly
                // from the menu.
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleDetailsEvent) {
            // Process events refetch the condition and its process list, and comment events
            // refetch the condition and its comments. Every handled type sets isChange, so leaving
            // the screen posts a list update; unlisted types are ignored.
            when (messageEvent.type) {
                "update" -> {
                    mPresenter.getConditionByIdRequest()
                    mPresenter.getProcessRequest()
                    mPresenter.isChange = true
                }
                "deleteProcess" -> {
                    mPresenter.getConditionByIdRequest()
                    mPresenter.getProcessRequest()
                    mPresenter.isChange = true
                }
                "process" -> {
                    mPresenter.getConditionByIdRequest()
                    mPresenter.getProcessRequest()
                    mPresenter.isChange = true
                }
                "deleteComment" -> {
                    mPresenter.getConditionByIdRequest()
                    mPresenter.getCommentRequest()
                    mPresenter.isChange = true
                }
                "comment" -> {
                    mPresenter.getConditionByIdRequest()
                    mPresenter.getCommentRequest()
                    mPresenter.isChange = true
                }
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is handled on key down only and returns true, so the superclass does not also
        // handle that event. Other keys and actions go to the superclass.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                if (mPresenter.isChange) {
                    var e = ModuleListEvent()
                    e.type = "update"
                    e.updateObject = mPresenter.condition
                    EventBus.getDefault().post(e)
                }
                AppManager.getAppManager().finishActivity()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter's link to this view once the activity is destroyed.
        mPresenter.detachView()
    }
}
