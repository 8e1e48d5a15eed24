/*
 * Shows one on-site check record and lets the user act on it by permission. initView binds the
 * views, initListener routes the location and menu clicks to otherViewClick, and initData sets up
 * the toolbar, stores the cached authority for "1211" in the presenter and hands it the launching
 * intent. setData fills the screen from a SceneCheck, and initOperate builds the popup menu from
 * that authority. The presenter holds the shared state: the loaded record, the menu list, the
 * authority and an isChange flag. A refresh sets isChange, and leaving by toolbar or back key then
 * posts a ModuleListEvent "update" with the record.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.module.common.WebViewActivity
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libview.dialog.SureDialog

import org.greenrobot.eventbus.EventBus

class SceneCheckDetailsActivity : BaseDetailsActivity(), SceneCheckDetailsContract.ISceneCheckDetailsView {

    /**
     * Created with the activity; attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter: SceneCheckDetailsPresenter = SceneCheckDetailsPresenter()

    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    /**
     * Toolbar right icon; initOperate hides it when the permitted menu is empty.
     */
    private lateinit var operateIv: ImageView // 右侧操作
    private lateinit var projectTv: TextView // 现场检查-项目名称
    private lateinit var usernameTv: TextView // 现场检查-发起人
    private lateinit var createTimeTv: TextView // 现场检查-发起时间
    private lateinit var checkLocationTv: TextView // 现场检查-检查位置
    /**
     * Shown and hidden together with checkLocationTv, by the record's type.
     */
    private lateinit var checkLocationIv: ImageView
    private lateinit var checkDateTv: TextView // 现场检查-检查时间
    private lateinit var checkPersonTv: TextView // 现场检查-参检人员
    private lateinit var checkContentTv: TextView // 现场检查-检查内容
    private lateinit var checkResultTv: TextView // 现场检查-检查结果
    private lateinit var showPhotoView: ShowPhotoView // 现场检查-检查结果-照片附件
    /**
     * Display only: no listener is set; its checked state picks which reform sections are visible.
     */
    private lateinit var reformSw: Switch // 现场检查-检查结果-是否要求整改
    private lateinit var reformLy: LinearLayout // 现场检查-检查结果-有无整改布局
    private lateinit var suggestionTv: TextView // 现场检查-检查结果-建议
    private lateinit var finishDateTv: TextView // 现场检查-检查结果-要求解决日期
    private lateinit var aboutTv: TextView // 现场检查-检查结果-提醒人
    /**
     * Visible only when reform is required and a reply has content.
     */
    private lateinit var reformRl: RelativeLayout // 现场检查-回复整改
    private lateinit var reformNameTv: TextView // 现场检查-回复整改-回复人
    private lateinit var reformTimeTv: TextView // 现场检查-回复整改-回复时间
    private lateinit var reformContentTv: TextView // 现场检查-回复整改-回复内容
    private lateinit var showFileView: ShowFileView // 现场检查-检查结果-文件附件

    override fun getLayoutId(): Int = R.layout.activity_scene_check_details

    override fun initView() {
        operateIv = findViewById(R.id.right_iv)
        projectTv = findViewById(R.id.project_tv_scene_check_details_a)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        checkLocationTv = findViewById(R.id.check_location_tv_scene_check_details_a)
        checkLocationIv = findViewById(R.id.check_location_iv_scene_check_details_a)
        checkDateTv = findViewById(R.id.check_date_tv_scene_check_details_a)
        checkPersonTv = findViewById(R.id.check_person_tv_scene_check_details_a)
        checkContentTv = findViewById(R.id.check_content_value_tv_scene_check_details_a)
        checkResultTv = findViewById(R.id.check_result_value_tv_scene_check_details_a)
        reformSw = findViewById(R.id.reform_sw_scene_check_details_a)
        reformLy = findViewById(R.id.reform_ly_scene_check_details_a)
        suggestionTv = findViewById(R.id.suggestion_value_tv_scene_check_details_a)
        finishDateTv = findViewById(R.id.finish_date_tv_scene_check_details_a)
        aboutTv = findViewById(R.id.about_tv_scene_check_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_scene_check_details_a)
        reformRl = findViewById(R.id.process_rl_scene_check_details_a)
        reformNameTv = findViewById(R.id.name_tv_scene_check_details_a)
        reformTimeTv = findViewById(R.id.time_tv_scene_check_details_a)
        reformContentTv = findViewById(R.id.content_tv_scene_check_details_a)
        showFileView = findViewById(R.id.show_file_lv_scene_check_details_a)
    }

    override fun initListener() {
        // Both views pass this activity as listener; their ids are handled in otherViewClick.
        operateIv.setOnClickListener(this)
        checkLocationTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("现场检查详情", true)
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                // isChange is set only after a successful reply or an update event, so list
                // screens are told only when the record was reloaded.
                if (mPresenter.isChange) {
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.sceneCheck
                    EventBus.getDefault().post(event)
                }
                AppManager.appManager.finishActivity()
            }
        })

        operateIv.setImageResource(R.mipmap.common_more)
        operateIv.visibility = View.VISIBLE

        // initOperate dereferences this authority with !!, so it must be non-null by the time the
        // menu is built.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("1211")

        val intent = intent
        // The intent goes to the presenter as is; this activity reads none of its extras.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.check_location_tv_scene_check_details_a -> {
                val intent = Intent(this, WebViewActivity::class.java)
                // The viewer URL is the server base plus the viewer path, with locationId as the
                // jcid query; sceneCheck must already be loaded, since it is dereferenced with !!.
                intent.putExtra("url", DownloadConstants.API_SERVER_URL
                        + "xcjc/viewer.html?jcid=" + mPresenter.sceneCheck!!.locationId)
                intent.putExtra("orientation", true)
                startActivity(intent)
            }
            R.id.right_iv -> operateTypeShow()
        }
    }

    override fun noticeShow(isShow: Boolean) {
    }

    override fun setData(obj: Any) {
        // Throws ClassCastException if anything other than a SceneCheck is passed.
        val sceneCheck = obj as SceneCheck
        projectTv.text = sceneCheck.projectName
        usernameTv.text = "发起人：" + sceneCheck.username
        createTimeTv.text = "发起时间：" + sceneCheck.createTime

        // Only type "DD" shows the location row; every other type, including an empty one, hides
        // both the text and its icon.
        if (sceneCheck.type == "DD") {
            checkLocationIv.visibility = View.VISIBLE
            checkLocationTv.visibility = View.VISIBLE
            checkLocationTv.text = "检查位置：" + sceneCheck.location
        } else {
            checkLocationIv.visibility = View.GONE
            checkLocationTv.visibility = View.GONE
        }

        checkDateTv.text = "检查时间：" + sceneCheck.checkDate
        checkPersonTv.text = "参检人：" + sceneCheck.checkPerson
        checkContentTv.text = sceneCheck.checkContent
        // An empty result shows the placeholder text instead of a blank row.
        if (sceneCheck.checkResult.isNotEmpty()) {
            checkResultTv.text = sceneCheck.checkResult
        } else {
            checkResultTv.text = "无"
        }

        // The same appendix list feeds both the photo grid and the file list; a null appendix
        // throws here.
        showPhotoView.initView(this, sceneCheck.appendix!!)
        showFileView.initView(this, sceneCheck.appendix!!)

        // Example: isReform true with empty reformContent shows the switch and reform layout but
        // hides the reply block; isReform false hides all three.
        reformSw.isChecked = CommonUtils.stringToBoolean(sceneCheck.isReform)
        suggestionTv.text = sceneCheck.suggestion
        // Suggestion and finish date are filled even when the reform layout ends up hidden.
        finishDateTv.text = "要求解决日期：" + sceneCheck.finishDate
        if (reformSw.isChecked) {
            reformSw.visibility = View.VISIBLE
            reformLy.visibility = View.VISIBLE
            if (sceneCheck.reformContent.isNotEmpty()) {
                reformRl.visibility = View.VISIBLE
                reformNameTv.text = sceneCheck.reformUsername
                reformTimeTv.text = sceneCheck.reformTime
                reformContentTv.text = sceneCheck.reformContent
            } else {
                reformRl.visibility = View.GONE
            }
        } else {
            reformSw.visibility = View.GONE
            reformLy.visibility = View.GONE
            reformRl.visibility = View.GONE
        }
        aboutTv.text = "提醒@：" + sceneCheck.aboutPersonName
    }

    override fun initOperate() {
        // Cleared first so repeated calls do not duplicate menu entries.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        // Hiding the icon on an empty list keeps the popup from opening with no items.
        if (mPresenter.operateMenuList.isEmpty()) {
            operateIv.visibility = View.GONE
        } else {
            operateIv.visibility = View.VISIBLE
        }
    }

    override fun getAuthoritySuccess() {
    }

    private fun operateTypeShow() {
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // "10001" does nothing, "10002" asks to confirm deletion, "10003" opens the reply
                // screen with request code 1, matched in onActivityResult; the popup closes after
                // any choice.
                when (mPresenter.operateMenuList[position].code) {
                    "10001" -> {
                    }
                    "10002" -> deleteDialog()
                    "10003" -> {
                        val intent = Intent(this@SceneCheckDetailsActivity, AddCheckProcessActivity::class.java)
                        intent.putExtra("id", mPresenter.sceneCheck!!.id)
                        startActivityForResult(intent, 1)
                    }
                }
                popWindow.dismiss()
            }
        }
        // The popup is anchored under the same right icon that opened it.
        val view = this.findViewById<View>(R.id.right_iv)
        popWindow.showPopupWindow(view)
    }

    fun deleteDialog() {
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // The delete request is sent only when the user confirms; its outcome is handled
                // by the presenter.
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 returning RESULT_OK reloads the record; a cancelled reply leaves
        // isChange as it was.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.getSceneCheckByIdRequest()
                mPresenter.isChange = true
            }
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when (messageEvent) {
            is ModuleDetailsEvent -> {
                // Only "update" events reload the record and mark it changed.
                if (messageEvent.type == "update") {
                    mPresenter.getSceneCheckByIdRequest()
                    mPresenter.isChange = true
                }
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the back key's ACTION_DOWN is intercepted; returning true stops default back
        // handling, and the steps match the toolbar back listener.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                if (mPresenter.isChange) {
                    val messageEvent = ModuleListEvent()
                    messageEvent.type = "update"
                    messageEvent.updateObject = mPresenter.sceneCheck
                    EventBus.getDefault().post(messageEvent)
                }
                AppManager.appManager.finishActivity()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy.
        mPresenter.detachView()
    }
}
