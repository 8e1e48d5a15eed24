/*
 * Shows one acceptance record read-only and offers edit and delete through a top-right menu.
 * Loading, deleting, permission and change state live in a presenter that is attached in
 * loadPresenter and detached in onDestroy. setData fills the labels from an Acceptance, and
 * initOperate builds the menu from the presenter's cached authority. When a ModuleDetailsEvent of
 * type "update" arrives, the record is fetched again and isChange is set. Leaving by the toolbar
 * back or the hardware back then posts a ModuleListEvent carrying the current record.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libview.dialog.SureDialog
import org.greenrobot.eventbus.EventBus

/**
 * 工程验收详情
 */
class AcceptanceDetailsActivity : BaseDetailsActivity(), AcceptanceDetailsContract.IAcceptanceDetailsView {

    private lateinit var operateIv:ImageView
    private lateinit var projectTv:TextView//项目名称
    private lateinit var typeTv:TextView//验收类型
    private lateinit var dateTv:TextView//验收日期
    private lateinit var unitProjectTv:TextView//单位工程
    private lateinit var contentTv:TextView//验收内容
    private lateinit var constructionUnitTv:TextView//施工单位
    private lateinit var constructionUnitPersonTv:TextView//施工单位负责人
    private lateinit var subpackageUnitTv:TextView//分包单位
    private lateinit var subpackageUnitPersonTv:TextView//分包单位负责人
    private lateinit var situationTv:TextView//验收情况
    private lateinit var showPhotoGv:ShowPhotoView//图片

    /**
     * The presenter holds authority, operateMenuList, acceptance and isChange, and this activity
     * reads and writes all of them directly.
     */
    private val mPresenter  = AcceptanceDetailsPresenter()

    override fun getLayoutId(): Int = R.layout.activity_acceptance_details

    override fun loadPresenter() {
        super.loadPresenter()
        // Links the presenter to this view; the matching detachView call is in onDestroy.
        mPresenter.attachView(this)
    }

    override fun initView() {
        operateIv = findViewById(R.id.right_iv)
        projectTv = findViewById(R.id.project_tv_acceptance_details_a)
        typeTv = findViewById(R.id.type_tv_acceptance_details_a)
        dateTv = findViewById(R.id.date_tv_acceptance_details_a)
        unitProjectTv = findViewById(R.id.unit_project_tv_acceptance_details_a)
        contentTv = findViewById(R.id.content_tv_acceptance_details_a)
        constructionUnitTv = findViewById(R.id.construction_unit_tv_acceptance_details_a)
        constructionUnitPersonTv = findViewById(R.id.construction_unit_person_tv_acceptance_details_a)
        subpackageUnitTv = findViewById(R.id.subpackage_unit_tv_acceptance_details_a)
        subpackageUnitPersonTv = findViewById(R.id.subpackage_unit_person_tv_acceptance_details_a)
        situationTv = findViewById(R.id.situation_tv_acceptance_details_a)
        showPhotoGv = findViewById(R.id.show_photo_gv_acceptance_details_a)
    }

    override fun initListener() {
        operateIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("工程验收详情", true)
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                // isChange is only set by an incoming update event, so the list is notified only
                // when the record changed while this screen was open.
                if(mPresenter.isChange){
                    val listEvent = ModuleListEvent()
                    listEvent.type = "update"
                    listEvent.updateObject = mPresenter.acceptance
                    EventBus.getDefault().post(listEvent)
                }
                AppManager.getAppManager().finishActivity()
            }
        })
        operateIv.setImageResource(R.mipmap.common_more)
        operateIv.visibility = View.VISIBLE
        // initOperate reads this value with !!, so it must be non-null by the time the menu is
        // built.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("1209")
        mPresenter.initData(intent)
    }

    override fun getAuthoritySuccess() {}

    override fun otherViewClick(view: View) {
        if(view.id == R.id.right_iv){
            operateTypeShow()
        }
    }

    override fun noticeShow(isShow: Boolean) {

    }

    override fun setData(obj: Any) {
        // The cast throws if the object is not an Acceptance, and appendix must be non-null for
        // the photo grid.
        val data = obj as Acceptance
        showPhotoGv.initView(this,data.appendix!!)
        projectTv.text = data.projectName
        typeTv.text = "验收类型：${data.typeName}"
        dateTv.text = "验收日期：${data.date}"
        unitProjectTv.text = "单位工程：${data.unitProject}"
        contentTv.text = "验收内容：${data.content}"
        constructionUnitTv.text = "施工单位：${data.constructionUnit}"
        constructionUnitPersonTv.text = "施工单位负责人：${data.constructionUnitPerson}"
        subpackageUnitTv.text = "分包单位：${data.subpackageUnit}"
        subpackageUnitPersonTv.text = "分包单位负责人：${data.subpackageUnitPerson}"
        situationTv.text = "验收情况：${data.situation}"
    }

    override fun initOperate() {
        // Clearing first keeps repeated calls from adding the same menu entries twice.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        // Hides the more button when the user's authority allows no operations, so an empty popup
        // is never offered.
        if(mPresenter.operateMenuList.isEmpty()){
            operateIv.visibility = View.GONE
        }else{
            operateIv.visibility = View.VISIBLE
        }
    }

    /**
     * 操作
     * 编辑/删除
     */
    private fun operateTypeShow() {
        val popWindow = RightTopPopWindow(this,mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // position indexes the same operateMenuList that was handed to the popup. Any code
                // other than the two handled here only dismisses the popup.
                val code = mPresenter.operateMenuList[position].code
                if(code == "10002"){
                    //删除
                    deleteDialog()
                }else if(code == "10001"){
                    //修改
                    val intent = Intent(this@AcceptanceDetailsActivity, AddAcceptanceActivity::class.java)
                    intent.putExtra("type", "updateType")
                    // Opens the add screen in "updateType" mode, preloaded with the record
                    // currently held by the presenter.
                    intent.putExtra("acceptance",mPresenter.acceptance)
                    startActivity(intent)
                }
                popWindow.dismiss()
            }
        }
        // Anchors the popup to the same right_iv button that was assigned to operateIv.
        val rightIv = findViewById<View>(R.id.right_iv)
        popWindow.showPopupWindow(rightIv)
    }

    fun deleteDialog() {
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // The delete request is sent only after the user confirms in the dialog.
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if(event is ModuleDetailsEvent){
            if(event.type == "update"){
                // The refetch refreshes the display, and setting isChange makes the next back
                // action tell the list about the change.
                mPresenter.getAcceptanceByIdRequest()
                mPresenter.isChange = true
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Handles only ACTION_DOWN so the key-up does not trigger a second post. Returning true
        // consumes the event, so default back handling does not also run; this mirrors the toolbar
        // back.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            if(mPresenter.isChange){
                val listEvent = ModuleListEvent()
                listEvent.type = "update"
                listEvent.updateObject = mPresenter.acceptance
                EventBus.getDefault().post(listEvent)
            }
            AppManager.getAppManager().finishActivity();
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy drops the presenter's reference to this finished
        // activity.
        mPresenter.detachView()
    }
}
