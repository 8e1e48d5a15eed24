/*
 * Shows one change or visa record on a details screen. initData gives the launching intent to the
 * presenter, and the view callbacks setData and initOperate fill in the fields and the operation
 * menu. The top-right icon opens a popup that offers delete (after a confirm dialog) or edit
 * (opens AddChangeActivity). A ModuleDetailsEvent "update" refetches the record and sets
 * mPresenter.isChange. After that, leaving by toolbar back or the back key posts a ModuleListEvent
 * with the updated change. The presenter is attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Change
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
 * @Description: 变更详情页
 */
class ChangeDetailsActivity : BaseDetailsActivity(), ChangeDetailsContract.IChangeDetailsView {
    /**
     * Authority results need no handling on this screen.
     */
    override fun getAuthoritySuccess() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_details
    }

    /**
     * The presenter holds the state this screen reads: change, authority, operateMenuList and
     * isChange.
     */
    private var mPresenter = ChangeDetailsPresenter()
    private lateinit var typeTvLayout: LinearLayout
    private lateinit var typeTv: TextView
    private lateinit var majorTvLayout: LinearLayout
    private lateinit var majorTv: TextView
    private lateinit var unitTv: TextView
    private lateinit var reasonTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var locationTv: TextView
    private lateinit var amountTv: TextView
    private lateinit var dayTv: TextView
    private lateinit var operateIv: ImageView
    private lateinit var usernameTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        typeTvLayout = findViewById(R.id.type_tv_change_details_a_ll)
        typeTv = findViewById(R.id.type_tv_change_details_a)
        majorTvLayout = findViewById(R.id.major_tv_change_details_a_ll)
        majorTv = findViewById(R.id.major_tv_change_details_a)
        unitTv = findViewById(R.id.unit_tv_change_details_a)
        reasonTv = findViewById(R.id.reason_tv_change_details_a)
        contentTv = findViewById(R.id.content_tv_change_details_a)
        locationTv = findViewById(R.id.location_tv_change_details_a)
        amountTv = findViewById(R.id.amount_tv_change_details_a)
        dayTv = findViewById(R.id.day_tv_change_details_a)
        operateIv = findViewById(R.id.right_iv)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        showPhotoView = findViewById(R.id.show_photo_gv_change_details_a)
        showFileView = findViewById(R.id.show_file_lv_change_details_a)
    }

    override fun initListener() {
        operateIv.setOnClickListener(this)
    }

    override fun initData() {
        operateIv.setImageResource(R.mipmap.common_more)
        operateIv.visibility = View.VISIBLE
        // This must run before initOperate, which reads mPresenter.authority with !! and throws if
        // the cache returned null.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("1203")
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.right_iv->{
                operateTypeShow()
            }
        }
    }

    /**
     * The title depends on type: "BG" gives the change title, "QZ" the visa title, and any other
     * value the combined title. The back handler is registered again on each call.
     */
    override fun setData(any: Any) {
        val change = any as Change
        initToolBar(
            when (change.type) {
                "BG" -> "变更详情"
                "QZ" -> "签证详情"
                else -> "变更签证详情"
            }, true
        )
        setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                if(mPresenter.isChange){
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.change
                    EventBus.getDefault().post(event)
                }
                AppManager.getAppManager().finishActivity()
            }
        })
        usernameTv.text = "发起人：${change.username}"
        createTimeTv.text = "发起时间：${change.createTime}"
        // changeType is looked up in the parallel arrays. For example, "SJBG" is at index 1, so
        // names[1] is shown. If no code matches, typeTv keeps its earlier text.
        if (change.type == "BG") {
            val names = arrayOf("筹建处变更", "设计变更", "监理单位变更", "施工单位变更")
            val codes = arrayOf("CJBG", "SJBG", "JLDWBG", "SGDWBG")
            for (i in codes.indices) {
                if (change.changeType == codes[i]) {
                    typeTv.text = names[i]
                    break
                }
            }
            reasonTv.text = "变更理由：${change.reason}"
            contentTv.text = "变更内容：${change.content}"
            locationTv.text = "变更位置：${change.location}"
            amountTv.text = "变更金额(元)：${change.amount}"
            dayTv.text = "变更天数(天)：${change.day}"
            // Only "Y" shows yes. Any other value, including null, shows no.
            if(change.major=="Y"){
                majorTv.text = "是"
            }else{
                majorTv.text = "否"
            }
            majorTvLayout.visibility = View.VISIBLE
        } else {
            // This branch reads the presenter's change rather than the argument, so it throws if
            // the presenter's change is null. For types other than "QZ", nothing here changes the
            // fields, so they keep their layout state.
            val change1 = mPresenter.change!!
            if(change1.type=="QZ"){
                reasonTv.text = "签证理由：${change.reason}"
                amountTv.text = "签证金额(元)：${change.amount}"
                // A visa has no content, location, days, type or major rows, so they are hidden.
                contentTv.visibility = View.GONE
                locationTv.visibility = View.GONE
                dayTv.visibility = View.GONE
                typeTvLayout.visibility = View.GONE
                majorTvLayout.visibility = View.GONE
            }
        }
        unitTv.text = "发起单位：${change.unit}"
        // appendix must be non-null, because both attachment views dereference it with !!.
        showPhotoView.initView(this, change.appendix!!)
        showFileView.initView(this, change.appendix!!)
    }

    override fun initOperate() {
        // The list is cleared first so that repeated calls do not duplicate entries. The icon is
        // hidden when the user has no permitted operations.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        if(mPresenter.operateMenuList.isEmpty()){
            operateIv.visibility = View.GONE
        }else{
            operateIv.visibility = View.VISIBLE
        }
    }

    private fun operateTypeShow() {
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // "10002" deletes and "10001" edits. Any other code only dismisses the popup.
                val code = mPresenter.operateMenuList[position].code
                if (code == "10002") {
                    // 删除
                    deleteDialog()
                }else if (code == "10001") {
                    // 修改
                    val intent = Intent(this@ChangeDetailsActivity, AddChangeActivity::class.java)
                    // The edit screen receives the current change as a Serializable extra, with
                    // "updateType" marking it as an edit rather than a new entry.
                    intent.putExtra("type", "updateType")
                    intent.putExtra("change",mPresenter.change as Serializable?)
                    startActivity(intent)
                }
                popWindow.dismiss()
            }
        }
        val view = findViewById<View>(R.id.right_iv)
        popWindow.showPopupWindow(view)
    }

    fun deleteDialog() {
        val dialog = SureDialog(this)
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // 删除请求
                mPresenter.deleteRequest()
            }
        })
        dialog.show()
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event is ModuleDetailsEvent) {
            if (event.type == "update") {
                // 更新消息
                mPresenter.getChangeByIdRequest()
                mPresenter.isChange = true
            }
        }
    }

    override fun noticeShow(show: Boolean) {
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN of the back key is handled here, and this matches the toolbar back
        // handler. Returning true consumes it, while other key events fall through to super.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            if(mPresenter.isChange){
                val event1 = ModuleListEvent()
                event1.type = "update"
                event1.updateObject = mPresenter.change
                EventBus.getDefault().post(event1)
            }
            AppManager.getAppManager().finishActivity()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached after super.onDestroy so the presenter stops calling back into this
        // activity.
        mPresenter.detachView()
    }

}
