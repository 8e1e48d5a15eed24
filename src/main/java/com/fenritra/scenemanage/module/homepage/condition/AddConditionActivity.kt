/*
 * Form screen for creating or editing one site condition record. The radio groups, the switch and
 * the text fields write their choices straight into mPresenter.condition, and setData pushes a
 * loaded Condition back into the widgets. Publishing runs in two stages: update checks title and
 * content and then asks uploadFilePresenter to upload the picked images. The appendix string it
 * sends back into setAppendixList makes mPresenter.updateRequest send the record with the removed
 * images and the @-user ids kept by selectUserAboutPresenter. Leaving through the toolbar or Back
 * ends a draft at once; otherwise an edited form offers to save itself into a per-user draft list
 * in the presenter's cache.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.model.SceneLocation
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.position.PointSelectHelp
import com.fenritra.scenemanage.module.common.user.SelectUserAboutPresenter
import com.fenritra.scenemanage.module.common.user.SelectUserHelp
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.MyDialog

/**
 * Implements both view contracts, so the upload presenter can call back into setAppendixList once
 * the images are uploaded.
 */
class AddConditionActivity: BaseActivity() ,AddConditionContract.IAddConditionView, UploadFileContract.IUploadFileView {


    /**
     * Owns the Condition being edited, the chosen sceneLocation, the isDraft flag and the draft
     * cache; every widget listener below writes into this shared state.
     */
    private val mPresenter= AddConditionPresenter()

    private val uploadFilePresenter= UploadFilePresenter()

    /**
     * Keeps the @-selection (ids, names, user lists, groups) between picker openings, so a
     * reopened picker starts from the last choice.
     */
    private val selectUserAboutPresenter= SelectUserAboutPresenter()


    private lateinit var typeRg: RadioGroup    // 分类
    private lateinit var progressRb: RadioButton    // 进度
    private lateinit var qualityRb: RadioButton    // 质量
    private lateinit var safetyRb: RadioButton    // 安全
    private lateinit var civilizationRb: RadioButton    // 文明

    private lateinit var selectLocationTv: TextView    // 选择位置

    private lateinit var severityRg: RadioGroup // 工况等级
    private lateinit var noRb: RadioButton    // 无
    private lateinit var simpleRb: RadioButton    // 关注
    private lateinit var middleRb: RadioButton    // 中
    private lateinit var severityRb: RadioButton    // 高

    private lateinit var isProcessSc: Switch    // 是否整改

    private lateinit var finishDateSelectTv: TextView // 要求解决日期

    private lateinit var aboutTv: TextView    // @

    private lateinit var titleEt: EditText
    private lateinit var contentEt: EditText


    private lateinit var addImageView: AddImageView

    private lateinit var sendBt: Button






    /**
     * All three presenters get this activity as their view here and are detached together in
     * onDestroy, so their callbacks reach the activity only while it lives.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }




    /**
     * Every lateinit widget is assigned here; initListener and setData read them, so this must run
     * before either of them.
     */
    override fun initView() {
        typeRg= findViewById(R.id.type_rg_add_condition_a)
        progressRb= findViewById(R.id.progress_rb_add_condition_a)
        qualityRb= findViewById(R.id.quality_rb_add_condition_a)
        safetyRb= findViewById(R.id.safety_rb_add_condition_a)
        civilizationRb= findViewById(R.id.civilization_rb_add_condition_a)

        selectLocationTv= findViewById(R.id.select_location_tv_add_condition_a)

        severityRg= findViewById(R.id.severity_rg_add_condition_a)
        noRb= findViewById(R.id.no_rb_add_condition_a)
        simpleRb= findViewById(R.id.simple_rb_add_condition_a)
        middleRb= findViewById(R.id.middle_rb_add_condition_a)
        severityRb= findViewById(R.id.severity_rb_add_condition_a)

        finishDateSelectTv= findViewById(R.id.finish_date_tv_add_condition_a)

        isProcessSc= findViewById(R.id.is_process_sc_add_condition_a)

        aboutTv= findViewById(R.id.about_tv_add_condition_a)

        titleEt= findViewById(R.id.title_et_add_condition_a)
        contentEt= findViewById(R.id.content_et_add_condition_a)

        sendBt= findViewById(R.id.send_bt_add_condition_a)

        addImageView= findViewById(R.id.add_image_view_add_condition_a)
    }

    override fun initListener() {
        // This activity is registered as the click listener for these four views; their ids are
        // sorted out in otherViewClick.
        finishDateSelectTv.setOnClickListener(this)
        aboutTv.setOnClickListener(this)
        selectLocationTv.setOnClickListener(this)
        sendBt.setOnClickListener(this)
        // Maps the checked category button to the type code kept on the condition; an id outside
        // these four leaves type unchanged.
        typeRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.progress_rb_add_condition_a -> mPresenter.condition.type="JDN"
                R.id.quality_rb_add_condition_a -> mPresenter.condition.type="ZL"
                R.id.safety_rb_add_condition_a -> mPresenter.condition.type="AQ"
                R.id.civilization_rb_add_condition_a -> mPresenter.condition.type="WM"
            }
        }
        // Severity codes follow button order: none "0", watch "1", medium "2", high "3".
        severityRg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.no_rb_add_condition_a -> mPresenter.condition.severity="0"
                R.id.simple_rb_add_condition_a -> mPresenter.condition.severity="1"
                R.id.middle_rb_add_condition_a -> mPresenter.condition.severity="2"
                R.id.severity_rb_add_condition_a -> mPresenter.condition.severity="3"
            }
        }
        // On means a rectification is needed: the record opens as state "0" at the new-condition
        // step and the due-date row appears. Off closes it at once with state "1" and hides the
        // row, but an already chosen finishDate stays on the condition.
        isProcessSc.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {    // 是
                mPresenter.condition.isRectify= "Y"
                mPresenter.condition.state="0"
                mPresenter.condition.actStep= "新工况"
                finishDateSelectTv.visibility= View.VISIBLE
            }else {     // 否
                mPresenter.condition.isRectify= "N"
                mPresenter.condition.state="1"
                mPresenter.condition.actStep= "已关闭"
                finishDateSelectTv.visibility= View.GONE
            }
        }
    }

    override fun initData() {
        initToolBar("添加工况",true)
        setToolBarBack(object: IToolBarBack {
            override fun onClick(view: View) {
                // A record opened as a draft leaves without any prompt; otherwise isHaveEdit
                // decides whether to offer saving.
                if (mPresenter.isDraft) {
                    AppManager.getAppManager().finishActivity()
                }else {
                    isHaveEdit()
                }
            }
        })
        addImageView.isBrushes=true
        // The presenter reads its starting data from the launching intent; setData is the view
        // hook for showing a loaded Condition.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.finish_date_tv_add_condition_a -> finishDateDialog()
            R.id.about_tv_add_condition_a -> {
                // A new helper is made on each tap, but the earlier lists are passed to
                // selectUser, so previous picks stay selected.
                val help=SelectUserHelp()
                help.setSelectUserCallback(object : SelectUserHelp.ISelectUserCallback {
                    override fun onSelectSuccess(
                        userIdList: String,
                        userNameList: String,
                        usersList: List<MutableList<User>>,
                        groupList: MutableList<User>
                    ) {
                        selectUserAboutPresenter.userIdList=userIdList
                        selectUserAboutPresenter.userNameList=userNameList
                        // The casts turn the callback lists into the mutable types the presenter
                        // fields hold; the names string is also shown on the label.
                        selectUserAboutPresenter.usersList=usersList as MutableList<MutableList<User>>
                        selectUserAboutPresenter.groupList=groupList as MutableList<User>
                        aboutTv.text="提醒@："+selectUserAboutPresenter.userNameList
                    }

                })
                help.selectUser(selectUserAboutPresenter.usersList,selectUserAboutPresenter.groupList)
            }
            R.id.select_location_tv_add_condition_a -> {
                val help=PointSelectHelp()
                help.setPointSelectCallback(object : PointSelectHelp.IPointSelectCallback {
                    override fun onPointSelectSuccess(sceneLocation: SceneLocation) {
                        mPresenter.sceneLocation=sceneLocation
                        // isSelect marks a chosen location. onDeleteLocation below only clears
                        // this flag and keeps the last object, so pointSelect can reopen with it.
                        mPresenter.sceneLocation.isSelect=true
                        selectLocationTv.text="位置："+sceneLocation.buildName+"-"+sceneLocation.floorName
                    }

                    override fun onDeleteLocation() {
                        mPresenter.sceneLocation.isSelect=false
                        selectLocationTv.text="位置：未选择"
                    }

                })
                help.pointSelect(mPresenter.sceneLocation)
            }
            R.id.send_bt_add_condition_a -> update()
        }
    }

    /**
     * obj must be a Condition. In each group only the button matching the code is checked; an
     * unknown type or severity code leaves the buttons as they were.
     */
    override fun setData(obj: Any, isAdd: Boolean) {
        val condition=obj as Condition
        when (condition.type) {
            "JDN" -> {
                progressRb.isChecked=true
                qualityRb.isChecked=false
                safetyRb.isChecked=false
                civilizationRb.isChecked=false
            }
            "ZL" -> {
                progressRb.isChecked=false
                qualityRb.isChecked=true
                safetyRb.isChecked=false
                civilizationRb.isChecked=false
            }
            "AQ" -> {
                progressRb.isChecked=false
                qualityRb.isChecked=false
                safetyRb.isChecked=true
                civilizationRb.isChecked=false
            }
            "WM" -> {
                progressRb.isChecked=false
                qualityRb.isChecked=false
                safetyRb.isChecked=false
                civilizationRb.isChecked=true
            }
        }
        when (condition.severity) {
            "0" -> {
                noRb.isChecked=true
                simpleRb.isChecked=false
                middleRb.isChecked=false
                severityRb.isChecked=false
            }
            "1" -> {
                noRb.isChecked=false
                simpleRb.isChecked=true
                middleRb.isChecked=false
                severityRb.isChecked=false
            }
            "2" -> {
                noRb.isChecked=false
                simpleRb.isChecked=false
                middleRb.isChecked=true
                severityRb.isChecked=false
            }
            "3" -> {
                noRb.isChecked=false
                simpleRb.isChecked=false
                middleRb.isChecked=false
                severityRb.isChecked=true
            }
        }
        finishDateSelectTv.text="要求解决日期："+condition.finishDate
        titleEt.setText(condition.title)
        contentEt.setText(condition.content)
        // The button reads "publish" once data is loaded.
        sendBt.text="发布"
        // A record without photos still gets an empty list, so the image view always has a list to
        // show.
        if (condition.photoList==null) {
            addImageView.setImage(this,ArrayList<Photo>())
        }else {
            addImageView.setImage(this,condition.photoList!! as MutableList<Photo>)
        }
        // The label is reset to a bare prompt; earlier @-users are not shown again here.
        aboutTv.text="提醒@："
        // The location text is shown only when haveLocation is present and converts to true, and
        // then sceneLocation is expected to be non-null.
        if (condition.haveLocation!=null&&CommonUtils.stringToBoolean(condition.haveLocation)) {
            selectLocationTv.text="位置："+condition.sceneLocation!!.buildName+"-"+condition.sceneLocation!!.floorName
        }
    }




    /**
     * Title and content are trimmed before the check, so whitespace alone counts as empty and
     * blocks publishing. The upload reply comes back later through setAppendixList, not from this
     * call.
     */
    override fun update() {
        mPresenter.condition.title=titleEt.text.toString().trim()
        mPresenter.condition.content=contentEt.text.toString().trim()
        if (mPresenter.condition.title.isEmpty()) {
            toast("标题不能为空!")
            return
        }
        if (mPresenter.condition.content.isEmpty()) {
            toast("内容不能为空!")
            return
        }
        uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
    }

    /**
     * Runs after the upload step and finishes publishing: the appendix ids, the images removed in
     * the view and the @-user ids go to the presenter together.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.updateRequest(appendix,addImageView.getDeleteImage(),selectUserAboutPresenter.userIdList)
    }

    /**
     * Leaves quietly only when both trimmed fields are empty; any text in either field opens the
     * save-draft dialog. The trimmed text is also written into the condition.
     */
    override fun isHaveEdit() {
        mPresenter.condition.title=titleEt.text.toString().trim()
        mPresenter.condition.content=contentEt.text.toString().trim()
        if (mPresenter.condition.title.isEmpty()&&mPresenter.condition.content.isEmpty()) {
            AppManager.getAppManager().finishActivity()
            return
        }
        selectDraftDialog(true)
    }

    /**
     * isBack true comes from leaving the screen, so the left button exits. false follows a failed
     * publish, so the left button runs update again. The right button saves in both cases.
     */
    override fun selectDraftDialog(isBack: Boolean) {
        val content: String
        val leftName: String
        if (isBack) {
            content="是否保存到我的草稿？"
            leftName="退出"
        }else {
            content="发布失败，是否保存到我的草稿？"
            leftName="重试"
        }
        val myDialog= MyDialog(this)
        myDialog.title="提示"
        myDialog.content=content
        myDialog.rightButtonName="保存"
        myDialog.leftButtonName=leftName
        myDialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                // Drafts are kept under one key per user id, so each user has a separate draft
                // list.
                val key="draft_publish_"+ UserConstants.userId
                // A missing cache entry starts a new list. The condition is appended, so saving
                // twice adds two entries.
                var conditionList=mPresenter.getCache(key) as MutableList<Condition>?
                if (conditionList==null) {
                    conditionList= ArrayList()
                }
                mPresenter.condition.module= "现场工况"
                // The publisher name and project name come from shared preferences and default to
                // an empty string when absent.
                mPresenter.condition.username= SPUtils.get(this@AddConditionActivity, "name","") as String     //保存发布人姓名
                mPresenter.condition.userId=UserConstants.userId
                mPresenter.condition.projectId=UserConstants.projectId
                // 保存所属项目名字
                mPresenter.condition.projectName= SPUtils.get(this@AddConditionActivity,"projectSimpleName","") as String
                // Photos are taken from the image view only when the condition has no list yet; an
                // existing list is kept.
                if (mPresenter.condition.photoList==null) {
                    mPresenter.condition.photoList=addImageView.getPhotoList()
                }
                conditionList.add(mPresenter.condition)
                mPresenter.setCache(key,conditionList)
                toast("保存成功!")
                AppManager.getAppManager().finishActivity()
            }

            override fun cancel() {
                if (isBack) {
                    AppManager.getAppManager().finishActivity()
                }else {
                    update()
                }
            }

        })
        myDialog.show()
    }

    // 要求解决日期
    private fun finishDateDialog() {
        val dateDialog= DateDialog(this)
        dateDialog.date=mPresenter.condition.finishDate
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dateDialog: AlertDialog?) {
                // The three strings are joined and parsed as one number. Comparing it with
                // DateUtils.getDate() keeps date order only if month and day are zero-padded and
                // both values use the same year-month-day shape. The same day counts as allowed
                // because of >=.
                val selectCurrentDate=Integer.parseInt(year+month+day)  // 选择当前日期
                val currentDate=Integer.parseInt(DateUtils.getDate())   // 当前日期
                if (selectCurrentDate>=currentDate) {
                    val date=year+"-"+month+"-"+day
                    mPresenter.condition.finishDate=date
                    finishDateSelectTv.text="要求解决日期："+date
                    // The dialog closes only after a valid date; an earlier date keeps it open
                    // with a toast.
                    dateDialog!!.dismiss()
                }else{
                    toast("选择日期不能早于当天日期!")
                }
            }

        })
        dateDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the image-chooser result is handled. On RESULT_OK, data is assumed non-null and
        // handed to the image view.
        if (requestCode== MyImageUtils.REQUEST_CODE_CHOOSE) { // 处理添加图片
            if (Activity.RESULT_OK== resultCode) {
                addImageView.initPhotoList(data!!)
            }
        }
    }

    /**
     * Back is handled on key-down with the same draft or isHaveEdit choice as the toolbar arrow.
     * Returning true consumes the press so the activity is not closed past the dialog; all other
     * keys go to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action== KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK== event.keyCode) {
                if (mPresenter.isDraft) {
                    AppManager.getAppManager().finishActivity()
                }else {
                    isHaveEdit()
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenters are detached after super.onDestroy, so none of them keeps this activity
        // as its view afterward.
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }





    /**
     * This layout must contain every id looked up in initView.
     */
    override fun getLayoutId(): Int = R.layout.activity_add_condition



}
