/*
 * Shows one Material record in read-only lists and offers edit and delete actions drawn from the
 * user's permissions. initData sets up the toolbar, loads the permission cache into the presenter
 * and passes it the launching intent; setData then fills the labels and lists from the record it
 * receives. The presenter's isChange flag is shared state: onMessageEvent sets it when an update
 * arrives, and both the toolbar back button and the hardware back key read it. When it is set,
 * they post a ModuleListEvent carrying the current material before the screen closes.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MaterialDetailsAdapter
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.MyListView
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libview.dialog.SureDialog
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class MaterialDetailsActivity : BaseDetailsActivity(), MaterialDetailsContract.IMaterialDetailsView {

    /**
     * Created with the activity, attached in loadPresenter and detached in onDestroy. The activity
     * reads and writes its material, authority, isChange and operateMenuList.
     */
    private val mPresenter: MaterialDetailsPresenter = MaterialDetailsPresenter()

    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    private lateinit var operateIv: ImageView
    private lateinit var constructTv: TextView
    private lateinit var supervisionTv: TextView
    private lateinit var noteTv: TextView
    private lateinit var infoLv: MyListView
    private lateinit var checkLv: MyListView
    private lateinit var constructLv: MyListView
    private lateinit var supervisionLv: MyListView
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    /**
     * Must run before initListener, initData and setData, because they read these lateinit fields,
     * and reading one before it is assigned throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        operateIv = findViewById(R.id.right_iv)
        constructTv = findViewById(R.id.construct_tv_material_details_a)
        supervisionTv = findViewById(R.id.supervision_tv_material_details_a)
        noteTv = findViewById(R.id.note_tv_material_details_a)
        infoLv = findViewById(R.id.info_lv_material_details_a)
        checkLv = findViewById(R.id.check_lv_material_details_a)
        constructLv = findViewById(R.id.construct_lv_material_details_a)
        supervisionLv = findViewById(R.id.supervision_lv_material_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_material_details_a)
        showFileView = findViewById(R.id.show_file_lv_material_details_a)
    }

    override fun initListener() {
        // The tap is handled by the right_iv branch of otherViewClick.
        operateIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("设备材料详情", true)
        // Mirrors the KEYCODE_BACK path in dispatchKeyEvent, so both ways of leaving report an
        // edited record in the same way.
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                if (mPresenter.isChange) {
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "update"
                    moduleListEvent.updateObject = mPresenter.material
                    EventBus.getDefault().post(moduleListEvent)
                }
                AppManager.getAppManager().finishActivity()
            }
        })
        operateIv.setImageResource(R.mipmap.common_more)
        // Visible by default; initOperate hides it again if the permission check leaves no menu
        // entries.
        operateIv.visibility = View.VISIBLE

        // authority must be set before initOperate runs, because that method dereferences it with
        // !! and throws if it is null.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("1207")
        mPresenter.initData(intent)
    }

    override fun otherViewClick(v: View) {
        when(v.id) {
            R.id.right_iv ->
                operateTypeShow()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_material_details
    }

    override fun noticeShow(isShow: Boolean) {

    }

    /**
     * The cast throws ClassCastException for anything other than a Material. Each check flag picks
     * both the label and the list's visibility: a false constructCheck gives the "不需送检" label and
     * hides constructLv, though that list's adapter is still filled below.
     */
    override fun setData(data: Any) {
        val material = data as Material
        if (CommonUtils.stringToBoolean(material.constructCheck))  {
            constructTv.text = "施工单位试验（需送检）"
            constructLv.visibility = View.VISIBLE
        } else {
            constructTv.text = "施工单位试验（不需送检）"
            constructLv.visibility = View.GONE
        }

        if (CommonUtils.stringToBoolean(material.supervisionCheck)) {
            supervisionTv.text = "监理单位抽检试验（需平行检验）"
            supervisionLv.visibility = View.VISIBLE
        } else {
            supervisionTv.text = "监理单位抽检试验（不需平行检验）"
            supervisionLv.visibility = View.GONE
        }

        // Each row is "label：value". If a field is null, the string template prints the text null.
        val infoList = ArrayList<String>()
        infoList.add("名称：${material.materialname}")
        infoList.add("品牌：${material.brand}")
        infoList.add("规格型号：${material.model}")
        infoList.add("生产商：${material.producer}")
        infoList.add("供应商：${material.supplier}")
        infoList.add("进货日期：${material.stockDate}")
        infoList.add("报审签认日期：${material.signDate}")
        infoList.add("使用部位：${material.usePart}")
        infoLv.adapter = MaterialDetailsAdapter(this,infoList)

        val checkList = ArrayList<String>()
        checkList.add("送货单编号：${material.stockCode}")
        checkList.add("验收数量：${material.number}")
        checkList.add("单位：${material.unit}")
        checkList.add("许可/备案证编号：${material.permissionCode}")
        checkList.add("质保书编号：${material.warrantyCode}")
        checkList.add("交易证书编号：${material.transactionCode}")
        checkList.add("产品标志标识：${material.productLogo}")
        checkList.add("外观质量状况：${material.presentationQuality}")
        checkList.add("验收人：${material.acceptor}")
        checkLv.adapter = MaterialDetailsAdapter(this,checkList)

        val constructList = ArrayList<String>()
        constructList.add("委托日期：${material.constructDate}")
        constructList.add("委托单编号：${material.constructCode}")
        constructList.add("委托数量：${material.constructNumber}")
        constructList.add("委托人：${material.constructPerson}")
        constructList.add("试验时期：${material.constructTestDate}")
        constructList.add("报告编号：${material.constructReportCode}")
        // Result has three outcomes: null or "" leaves the value blank; otherwise stringToBoolean
        // picks 合格 when true and 不合格 when false.
        if (TextUtils.isEmpty(material.constructResult)) {
            constructList.add("试验结果：")
        } else {
            if (CommonUtils.stringToBoolean(material.constructResult)) {
                constructList.add("试验结果：合格")
            } else {
                constructList.add("试验结果：不合格")
            }
        }
        constructLv.adapter = MaterialDetailsAdapter(this,constructList)

        val supervisionList = ArrayList<String>()
        supervisionList.add("委托日期：${material.supervisionDate}")
        supervisionList.add("委托单编号：${material.supervisionCode}")
        supervisionList.add("委托数量：${material.supervisionNumber}")
        supervisionList.add("委托人：${material.supervisionPerson}")
        supervisionList.add("试验时期：${material.supervisionTestDate}")
        supervisionList.add("报告编号：${material.supervisionReportCode}")
        // Same three-way rule as constructResult above.
        if (TextUtils.isEmpty(material.supervisionResult)) {
            supervisionList.add("试验结果：")
        } else {
            if (CommonUtils.stringToBoolean(material.supervisionResult)) {
                supervisionList.add("试验结果：合格")
            } else {
                supervisionList.add("试验结果：不合格")
            }
        }
        supervisionLv.adapter = MaterialDetailsAdapter(this,supervisionList)

        noteTv.text = "备注：${material.note}"

        // Both views require a non-null appendix, so they are set up only when one is present.
        material.appendix?.let {
            showPhotoView.initView(this,it)
            showFileView.initView(this,it)
        }

    }

    /**
     * The list is cleared before it is refilled, so repeated calls replace the entries rather than
     * appending duplicates.
     */
    override fun initOperate() {
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))

        // With no permitted operation, the more icon is hidden, so operateTypeShow cannot open an
        // empty popup.
        if (mPresenter.operateMenuList.isEmpty()) {
            operateIv.visibility = View.GONE
        } else {
            operateIv.visibility = View.VISIBLE
        }
    }

    override fun getAuthoritySuccess() {

    }

    /**
     * The popup and the click handler share operateMenuList, so position indexes the same entries
     * that were shown. If initOperate rebuilt the list while the popup was open, the index could
     * point at a different entry. Unmatched codes only dismiss the popup.
     */
    private fun operateTypeShow() {
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                when(mPresenter.operateMenuList[position].code) {
                    "10001" -> {
                        val intent = Intent(this@MaterialDetailsActivity,AddMaterialActivity::class.java)
                        intent.putExtra("type","updateType")
                        // The cast throws at runtime if the presenter's material is null or not
                        // Serializable.
                        intent.putExtra("material",mPresenter.material as Serializable)
                        startActivity(intent)
                    }
                    "10002" -> deleteDialog()
                }
                popWindow.dismiss()
            }
        }
        popWindow.showPopupWindow(findViewById(R.id.right_iv))
    }

    /**
     * The delete request is sent only from the sure callback, so dismissing the dialog leaves the
     * record untouched.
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

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only ModuleDetailsEvent with type "update" triggers a reload. Setting isChange makes a
        // later back action pass the reloaded material on through ModuleListEvent.
        if (messageEvent is ModuleDetailsEvent) {
            if (messageEvent.type == "update") {
                mPresenter.getMaterialByIdRequest()
                mPresenter.isChange = true
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the ACTION_DOWN of back is consumed. Returning true stops the default back handling
        // from also finishing the activity, and the matching ACTION_UP falls through to super.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                if (mPresenter.isChange) {
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "update"
                    moduleListEvent.updateObject = mPresenter.material
                    EventBus.getDefault().post(moduleListEvent)
                }
                AppManager.getAppManager().finishActivity()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching releases the presenter's link to this view.
        mPresenter.detachView()
    }
}
