package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libview.dialog.SureDialog
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

/**
 * description:日志详情界面
 */
class LogDetailsActivity : BaseDetailsActivity(), LogDetailsContract.ILogDetailView{


    /**
     * Toolbar right icon that opens the operation popup; initOperate hides it whenever the
     * permitted menu list is empty.
     */
    private lateinit var operateIv: ImageView

    private lateinit var usernameTv: TextView
    private lateinit var weatherTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var logDateTv: TextView
    private lateinit var projectTv: TextView
    /**
     * The visitor text and icon are shown for types SG and JL and hidden for YZ; setData sets
     * their label text per type.
     */
    private lateinit var visitorTv: TextView
    private lateinit var visitorIv: ImageView
    /**
     * Each record/context pair is a fixed label and value slot reused by every log type; setData
     * rewrites both label and value per type, so one TextView can hold production, progress or
     * title text.
     */
    private lateinit var productionRecordTv: TextView
    private lateinit var productionContextTv: TextView
    private lateinit var safetyRecordTv: TextView
    private lateinit var safetyContextTv: TextView
    private lateinit var eventTv: TextView
    private lateinit var eventContextTv: TextView
    private lateinit var equipmentTv: TextView
    private lateinit var equipmentContextTv: TextView
    private lateinit var problemTv: TextView
    private lateinit var problemContextTv: TextView

    /**
     * Stays in its layout state until setSeePerson receives a non-empty reader list.
     */
    private lateinit var seeUserTv: TextView
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    /**
     * 功能:presenter实例
     */
    private val mPresenter: LogDetailsPresenter = LogDetailsPresenter()

    /**
     * The presenter is attached after the base setup runs and detached again in onDestroy, so
     * calls made through it in between can reach this view.
     */
    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    /**
     * Every lateinit view field is assigned here; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        operateIv = findViewById(R.id.right_iv)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        weatherTv = findViewById(R.id.type_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        logDateTv = findViewById(R.id.date_tv_details_user_l)
        projectTv = findViewById(R.id.project_tv_log_details_a)
        visitorTv = findViewById(R.id.visitor_tv_log_details_a)
        visitorIv = findViewById(R.id.visitor_iv_log_details_a)
        productionRecordTv = findViewById(R.id.production_record_tv_log_details_a)
        productionContextTv = findViewById(R.id.production_context_tv_log_details_a)
        safetyRecordTv = findViewById(R.id.safety_record_tv_log_details_a)
        safetyContextTv = findViewById(R.id.safety_context_tv_log_details_a)
        eventTv = findViewById(R.id.event_tv_log_details_a)
        eventContextTv = findViewById(R.id.event_context_tv_log_details_a)
        equipmentTv = findViewById(R.id.equipment_tv_log_details_a)
        equipmentContextTv = findViewById(R.id.equipment_context_tv_log_details_a)
        problemTv = findViewById(R.id.problem_tv_log_details_a)
        problemContextTv = findViewById(R.id.problem_context_tv_log_details_a)

        seeUserTv = findViewById(R.id.see_user_tv_log_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_log_details_a)
        showFileView = findViewById(R.id.show_file_lv_log_details_a)
    }

    override fun getAuthoritySuccess() {

    }

    override fun noticeShow(isShow: Boolean) {

    }

    override fun initListener() {
        // The activity itself is the listener; otherViewClick matches the same R.id.right_iv to
        // open the menu.
        operateIv.setOnClickListener(this)
    }

    override fun initData() {
        // Generic title shown until setData receives a Log and retitles the toolbar by log type.
        initToolBar("日志详情",true)
        operateIv.setImageResource(com.fenritra.scenemanage.R.mipmap.common_more)

        // The presenter reads the launching Intent; the log content arrives later through setData.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv->{
                operateTypeShow()
            }
        }
    }

    override fun setData(obj: Any) {
        // The cast throws ClassCastException for anything but a Log. The title maps SG and JL
        // explicitly and gives every other type the builder daily-report title, e.g. type "YZ"
        // ends up with 建设方日报详情.
        val log = obj as Log
        this@LogDetailsActivity.initToolBar(
            when (log.type) {
                "SG" -> "施工日志详情"
                "JL" -> "监理日志详情"
                else -> "建设方日报详情"
            },
            true
        )
        // Toolbar back posts a ModuleListEvent carrying the presenter's current log only when
        // isChange is set, so the list screen can replace its stale item, then finishes through
        // AppManager.
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                //如果已经编辑了此数据就需要返回到列表界面，去刷新数据
                if (mPresenter.isChange) {
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.log
                    EventBus.getDefault().post(event)
                }
                AppManager.getAppManager().finishActivity()
            }

        })
        // The when has no else branch, so a type other than SG, JL or YZ leaves authority, labels
        // and row visibility untouched.
        when (log.type) {
            "SG" -> {
                // Each branch stores a type-specific authority from the cache; initOperate later
                // dereferences it with !! to build the menu.
                mPresenter.authority = authorityPresenter.getTypeAuthorityCache("120601")
                weatherTv.text = "天气：" + log.weather
                visitorTv.text = "访问者：" + log.fangwen

                productionRecordTv.text = "生产情况记录："
                safetyRecordTv.text = "技术质量安全情况记录："
                equipmentTv.text = "机械设备使用情况："
                eventTv.text = "突发事件："

                productionContextTv.text = log.production
                safetyContextTv.text = log.safety
                equipmentContextTv.text = log.jixieInfo

                // SG shows every optional row except the problem row.
                weatherTv.visibility = View.VISIBLE
                visitorTv.visibility = View.VISIBLE
                visitorIv.visibility = View.VISIBLE
                equipmentContextTv.visibility = View.VISIBLE
                equipmentTv.visibility = View.VISIBLE
                problemContextTv.visibility = View.GONE
                problemTv.visibility = View.GONE
                eventContextTv.visibility = View.VISIBLE
                eventTv.visibility = View.VISIBLE
            }
            "JL" -> {
                // JL relabels the same slots (progress, work, safety supervision, other matters)
                // and is the only type that shows the problem row.
                mPresenter.authority= authorityPresenter.getTypeAuthorityCache("120602")
                weatherTv.text = "天气：" + log.weather
                visitorTv.text = "到场人员：" + log.fangwen

                productionRecordTv.text = "施工进展情况："
                safetyRecordTv.text = "监理工作情况："
                equipmentTv.text = "施工安全监督情况："
                eventTv.text = "其他事项："

                productionContextTv.text = log.progress
                safetyContextTv.text = log.work
                equipmentContextTv.text = log.safetySupervise
                problemContextTv.text=log.problem

                weatherTv.visibility = View.VISIBLE
                visitorTv.visibility = View.VISIBLE
                visitorIv.visibility = View.VISIBLE
                equipmentContextTv.visibility = View.VISIBLE
                equipmentTv.visibility = View.VISIBLE
                problemContextTv.visibility = View.VISIBLE
                problemTv.visibility = View.VISIBLE
                eventContextTv.visibility = View.VISIBLE
                eventTv.visibility = View.VISIBLE
            }
            "YZ" -> {
                // YZ uses only the title and content slots; weather, visitor, equipment, problem
                // and event rows are all hidden.
                mPresenter.authority = authorityPresenter.getTypeAuthorityCache("120603")
                productionRecordTv.text = "建设方日报标题："
                safetyRecordTv.text = "建设方日报内容："
                eventTv.text = "突发事件："
                productionContextTv.text = log.title
                safetyContextTv.text = log.content

                weatherTv.visibility = View.GONE
                visitorTv.visibility = View.GONE
                visitorIv.visibility = View.GONE
                equipmentContextTv.visibility = View.GONE
                equipmentTv.visibility = View.GONE
                problemContextTv.visibility = View.GONE
                problemTv.visibility = View.GONE
                eventContextTv.visibility = View.GONE
                eventTv.visibility = View.GONE
            }
        }
        // These header fields are filled the same way for every log type.
        projectTv.text = log.projectName
        usernameTv.text = "发起人：" + log.username
        createTimeTv.text = "发起时间：" + log.createTime
        logDateTv.text = "日期：" + log.date

        logDateTv.visibility = View.VISIBLE

        // An empty event string is displayed as 无 instead of leaving the row blank.
        if (log.event.isNotEmpty()) {
            eventContextTv.text = log.event
        } else {
            eventContextTv.text = "无"
        }

        // The !! makes a null appendix throw NullPointerException; the photo and file views both
        // receive the same appendix object.
        showPhotoView.initView(this, log.appendix!!)
        showFileView.initView(this, log.appendix!!)

        //建设方日志界面要确认是否已读和获取已读人员
        if (log.type == "YZ") {
            // Only YZ logs track readers: the mark-as-read request is sent only when see equals
            // "0", while the reader list is fetched every time.
            if (log.see == "0") {
                mPresenter.setLogSeeRequest()
            }
            mPresenter.getLogSeeUserRequest()
        }
    }

    override fun initOperate() {
        // The list is cleared and refilled from the authority so repeated calls do not duplicate
        // entries; the !! requires setData to have stored an authority first.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        if (mPresenter.operateMenuList.isEmpty()){
            operateIv.visibility= View.GONE
        }else{
            operateIv.visibility= View.VISIBLE
        }
    }

    private fun operateTypeShow() {
        // The popup shows operateMenuList and is anchored to the right icon. Code "10002" opens
        // the delete confirmation, "10001" opens AddLogActivity in update mode with the log, and
        // the popup is dismissed after any item click.
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                when (mPresenter.operateMenuList[position].code) {
                    "10002" -> deleteDialog()
                    "10001"->{
                        val intent = Intent(this@LogDetailsActivity, AddLogActivity::class.java)
                        intent.putExtra("type", "updateType")
                        // The log is passed as Serializable; the cast throws if the presenter's
                        // log object is not Serializable.
                        intent.putExtra("log",mPresenter.log as Serializable)
                        startActivity(intent)
                    }
                }
                popWindow.dismiss()
            }
        }
        val rightView = findViewById<View>(R.id.right_iv)
        popWindow.showPopupWindow(rightView)
    }

     /*删除的弹框**/
    fun deleteDialog() {
        // The delete request is sent only from the confirm callback; no action is registered for
        // cancelling.
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // An update event re-fetches this log and sets isChange, so leaving the screen later tells
        // the list to refresh.
        if (messageEvent is ModuleDetailsEvent) {
            if (messageEvent.type == "update") {
                //更新详情数据
                mPresenter.getLogByIdRequest()
                mPresenter.isChange = true
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Handled only on ACTION_DOWN of the back key, which mirrors the toolbar back logic;
        // returning true consumes the event, and other keys and actions fall through to super. The
        // local event variable shadows the KeyEvent parameter inside the if block.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            //如果已经编辑了此数据就需要返回到列表界面，去刷新数据
            if (mPresenter.isChange) {
                val event = ModuleListEvent()
                event.type = "update"
                event.updateObject = mPresenter.log
                EventBus.getDefault().post(event)
            }
            AppManager.getAppManager().finishActivity()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /*在销毁时取消P*/
    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy stops the presenter from holding this destroyed view.
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_log_details
    }

    override fun setSeePerson(users: UserModel.Users) {
        // A null userList throws at the !!, and an empty list leaves seeUserTv unchanged. For
        // readers A and B the text becomes "2人已读：A  B  ", with two trailing spaces after every
        // name including the last.
        if (users.userList!!.isNotEmpty()) {
            val names = StringBuilder(users.userList!!.size.toString() + "人已读：")
            for (user in users.userList!!) {
                names.append(user.username).append("  ")
            }
            seeUserTv.text = names
            seeUserTv.visibility = View.VISIBLE
        }
    }
}
