/*
 * Form screen for creating or editing a project log of type SG, JL or YZ, where the same edit
 * fields map to different Log properties depending on the type. AddLogPresenter owns the Log being
 * edited, the mode string type and the isDraft flag; the screen fills itself in setData and writes
 * back through setUpdateData before every check or draft save. Sending validates the form, then
 * uploadFilePresenter uploads addImageView.appendixList, and its callback setAppendixList passes
 * the resulting appendix string to mPresenter.updateRequest. Leaving an unsent new log with the
 * back key can instead append the Log to a per-user draft list held in the presenter cache.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.MyDialog

/**
 * 添加日志
 */
class AddLogActivity : BaseActivity(), AddLogContract.IAddLogView, UploadFileContract.IUploadFileView {

    private val mPresenter = AddLogPresenter()                              //添加界面所需数据
    private val uploadFilePresenter = UploadFilePresenter()                 //上传文件转成oss
    private lateinit var sendBt: Button                                 //发送
    private lateinit var dateSelectTv: TextView                         //日期
    private lateinit var typeRg: RadioGroup                             //日志类型
    private lateinit var sgRb: RadioButton                              //施工日志
    private lateinit var jlRb: RadioButton                              //监理日志
    private lateinit var yzRb: RadioButton                              //业主日志
    private lateinit var productionRecordTv: TextView                   //生产情况记录
    /**
     * Shared by all types: setData and setUpdateData bind it to production for SG, progress for JL
     * and title for YZ, and update() treats it as required.
     */
    private lateinit var productionRecordEt: EditText
    private lateinit var safetyRecordTv: TextView                       //技术质量安全情况记录
    /**
     * Bound to safety for SG, work for JL and content for YZ; it is the second field update()
     * requires to be non-blank.
     */
    private lateinit var safetyRecordEt: EditText
    private lateinit var eventTv: TextView                              //突发事件
    private lateinit var eventEt: EditText
    private lateinit var weatherTv: TextView                            //气象
    private lateinit var weatherEt: EditText
    private lateinit var visitorTv: TextView                            //访问者
    private lateinit var visitorEt: EditText
    private lateinit var equipmentTv: TextView                          //机械设备使用情况
    /**
     * Holds jixieInfo for SG and safetySupervise for JL; YZ never reads it.
     */
    private lateinit var equipmentEt: EditText
    private lateinit var problemTv: TextView                            //存在问题
    /**
     * Only JL reads or writes problem; setData hides this row for SG and YZ.
     */
    private lateinit var problemEt: EditText
    private lateinit var addImageView: AddImageView                     //添加图片

    override fun getLayoutId(): Int = R.layout.activity_add_log

    override fun loadPresenter() {
        // Both presenters get this same activity as their view, so the callbacks of either one
        // arrive at this class.
        val view: IBaseView = this
        mPresenter.attachView(view)
        uploadFilePresenter.attachView(view)
    }

    override fun initView() {
        sendBt = findViewById(R.id.send_bt_add_log_a)
        dateSelectTv = findViewById(R.id.date_tv_add_log_a)
        typeRg = findViewById(R.id.type_rg_add_log_a)
        sgRb = findViewById(R.id.construction_rb_add_log_a)
        jlRb = findViewById(R.id.supervisor_rb_add_log_a)
        yzRb = findViewById(R.id.proprietor_rb_add_log_a)
        productionRecordTv = findViewById(R.id.production_record_tv_add_log_a)
        productionRecordEt = findViewById(R.id.production_record_et_add_log_a)
        safetyRecordTv = findViewById(R.id.safety_record_tv_add_log_a)
        safetyRecordEt = findViewById(R.id.safety_record_et_add_log_a)
        eventTv = findViewById(R.id.event_tv_add_log_a)
        eventEt = findViewById(R.id.event_et_add_log_a)
        weatherTv = findViewById(R.id.weather_tv_add_log_a)
        weatherEt = findViewById(R.id.weather_et_add_log_a)
        visitorTv = findViewById(R.id.visitor_tv_add_log_a)
        visitorEt = findViewById(R.id.visitor_et_add_log_a)
        equipmentTv = findViewById(R.id.equipment_tv_add_log_a)
        equipmentEt = findViewById(R.id.equipment_et_add_log_a)
        problemTv = findViewById(R.id.problem_tv_add_log_a)
        problemEt = findViewById(R.id.problem_et_add_log_a)
        addImageView = findViewById(R.id.add_image_view_add_log_a)
    }

    override fun initListener() {
        val listener: View.OnClickListener = this
        sendBt.setOnClickListener(listener)
        dateSelectTv.setOnClickListener(listener)
        // Switching type rewrites log.type, relabels the two top fields and shows or hides the
        // weather, visitor and equipment rows; text already typed stays in the edit fields and is
        // mapped to the new type's Log properties on the next setUpdateData. The problem and event
        // rows are left as setData set them.
        typeRg.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.construction_rb_add_log_a -> {
                    mPresenter.log?.type = "SG"
                    productionRecordTv.text = "生产情况记录(*)："
                    safetyRecordTv.text = "技术质量安全情况记录(*)："
                    weatherTv.visibility = View.VISIBLE
                    weatherEt.visibility = View.VISIBLE
                    visitorTv.visibility = View.VISIBLE
                    visitorEt.visibility = View.VISIBLE
                    equipmentTv.visibility = View.VISIBLE
                    equipmentEt.visibility = View.VISIBLE
                }
                R.id.supervisor_rb_add_log_a -> {
                    mPresenter.log?.type = "JL"
                    productionRecordTv.text = "主要工作简述(*)："
                    safetyRecordTv.text = "有关问题处理澄清情况简述："
                    weatherTv.visibility = View.GONE
                    weatherEt.visibility = View.GONE
                    visitorTv.visibility = View.GONE
                    visitorEt.visibility = View.GONE
                    equipmentTv.visibility = View.GONE
                    equipmentEt.visibility = View.GONE
                }
                R.id.proprietor_rb_add_log_a -> {
                    mPresenter.log?.type = "YZ"
                    productionRecordTv.text = "建设方日报标题："
                    safetyRecordTv.text = "建设方日报内容："
                    weatherTv.visibility = View.GONE
                    weatherEt.visibility = View.GONE
                    visitorTv.visibility = View.GONE
                    visitorEt.visibility = View.GONE
                    equipmentTv.visibility = View.GONE
                    equipmentEt.visibility = View.GONE
                }
            }
        }
    }

    override fun initData() {
        addImageView.isBrushes = true

        //得到数据
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        // Both views registered in initListener are matched by id: the date text opens the picker
        // and the send button runs the save flow.
        when (view.id) {
            R.id.date_tv_add_log_a -> dateDialog()
            R.id.send_bt_add_log_a -> update()
        }
    }

    override fun setData(obj: Any, isAdd: Boolean) {
        // Unchecked cast: any object other than a Log throws ClassCastException here.
        val log = obj as Log

        dateSelectTv.text = "日期：${log.date}"
        // A null type, or one other than SG, JL or YZ, leaves labels, texts and radio buttons
        // untouched. Each branch sets all three buttons explicitly, so only the matching one ends
        // up checked.
        log.type?.apply {
            when (this) {
                "SG" -> {
                    sgRb.isChecked = true
                    jlRb.isChecked = false
                    yzRb.isChecked = false

                    visitorTv.text = "访问者："
                    productionRecordTv.text = "生产情况记录(*)："
                    safetyRecordTv.text = "技术质量安全情况记录(*)："
                    equipmentTv.text = "机械设备使用情况："
                    eventTv.text = "突发事件："

                    weatherEt.setText(log.weather)
                    visitorEt.setText(log.fangwen)
                    productionRecordEt.setText(log.production)
                    safetyRecordEt.setText(log.safety)
                    equipmentEt.setText(log.jixieInfo)
                    eventEt.setText(log.event)

                    weatherTv.visibility = View.VISIBLE
                    weatherEt.visibility = View.VISIBLE
                    visitorTv.visibility = View.VISIBLE
                    visitorEt.visibility = View.VISIBLE
                    equipmentTv.visibility = View.VISIBLE
                    equipmentEt.visibility = View.VISIBLE
                    problemTv.visibility = View.GONE
                    problemEt.visibility = View.GONE
                    eventTv.visibility = View.VISIBLE
                    eventEt.visibility = View.VISIBLE
                }
                "JL" -> {
                    // JL reuses the weather and visitor fields under its own labels and also shows
                    // the problem row, which only this type fills.
                    sgRb.isChecked = false
                    jlRb.isChecked = true
                    yzRb.isChecked = false

                    visitorTv.text = "到场人员："
                    productionRecordTv.text = "施工进展情况(*)："
                    safetyRecordTv.text = "监理工作情况(*)："
                    equipmentTv.text = "施工安全监督情况："
                    eventTv.text = "其他事项："

                    weatherEt.setText(log.weather)
                    visitorEt.setText(log.fangwen)
                    productionRecordEt.setText(log.progress)
                    safetyRecordEt.setText(log.work)
                    equipmentEt.setText(log.safetySupervise)
                    problemEt.setText(log.problem)
                    eventEt.setText(log.event)

                    weatherTv.visibility = View.VISIBLE
                    weatherEt.visibility = View.VISIBLE
                    visitorTv.visibility = View.VISIBLE
                    visitorEt.visibility = View.VISIBLE
                    equipmentTv.visibility = View.VISIBLE
                    equipmentEt.visibility = View.VISIBLE
                    problemTv.visibility = View.VISIBLE
                    problemEt.visibility = View.VISIBLE
                    eventTv.visibility = View.VISIBLE
                    eventEt.visibility = View.VISIBLE
                }
                "YZ" -> {
                    // YZ shows just the title and content fields; weather, visitor, equipment,
                    // problem and event rows are all hidden, though eventEt is still filled here
                    // and saved again by setUpdateData.
                    sgRb.isChecked = false
                    jlRb.isChecked = false
                    yzRb.isChecked = true

                    productionRecordTv.text = "建设方日报标题(*)："
                    safetyRecordTv.text = "建设方日报内容(*)："

                    productionRecordEt.setText(log.title)
                    safetyRecordEt.setText(log.content)
                    eventEt.setText(log.event)

                    weatherTv.visibility = View.GONE
                    weatherEt.visibility = View.GONE
                    visitorTv.visibility = View.GONE
                    visitorEt.visibility = View.GONE
                    equipmentTv.visibility = View.GONE
                    equipmentEt.visibility = View.GONE
                    problemTv.visibility = View.GONE
                    problemEt.visibility = View.GONE
                    eventTv.visibility = View.GONE
                    eventEt.visibility = View.GONE
                }
            }

        }

        // Outside add mode the type is fixed: the radio buttons stop responding and a tap on the
        // group only shows a toast.
        if (mPresenter.type != "addType") {
            sgRb.isClickable = false
            jlRb.isClickable = false
            yzRb.isClickable = false

            typeRg.setOnClickListener { toast("日志类型不能修改!") }
        }

        //发送/更新
        if (isAdd) {
            sendBt.text = "发布"

            // A draft reopened for publishing brings its own photoList, while a fresh add starts
            // with no images; the !! and cast assume such a draft always carries a photo list.
            if (mPresenter.isDraft) {
                addImageView.setImage(this, log.photoList!! as MutableList<Photo>)
            } else {
                addImageView.setImage(this, ArrayList())
            }
        } else {
            sendBt.text = "修改"

            // In edit mode the images come from the stored appendix string, parsed by
            // MyImageUtils.getPhotoList; appendix must be non-null.
            addImageView.setImage(this, MyImageUtils.getPhotoList(log.appendix!!))
        }
    }

    /**
     * 数据保存
     */
    override fun update() {
        // The form is copied into the Log first, so the later upload callback submits the current
        // text.
        setUpdateData()

        // Only the two top fields are checked, whatever the type; every other field may stay
        // empty.
        if (productionRecordEt.text.toString().trim().isNotEmpty() &&
            safetyRecordEt.text.toString().trim().isNotEmpty()) {
            uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
        } else {
            toast("必填项不能为空!")
        }
    }

    /**
     * 附件上传完成后提交日志
     */
    override fun setAppendixList(appendix: String) {
        // Passes the images removed in addImageView along with the new appendix string.
        mPresenter.updateRequest(appendix, addImageView.getDeleteImage())
    }

    private fun setUpdateData() {
        val log = mPresenter.log
        val production = productionRecordEt.text.toString().trim()
        val safety = safetyRecordEt.text.toString().trim()
        val weather = weatherEt.text.toString().trim()
        val visitor = visitorEt.text.toString().trim()

        // Properties belonging to other types are not cleared, so the Log keeps whatever earlier
        // values it had for them.
        when (log.type) {
            "SG" -> {
                log.weather = weather
                log.fangwen = visitor
                log.production = production
                log.safety = safety
                log.jixieInfo = equipmentEt.text.toString().trim()
            }
            "JL" -> {
                log.weather = weather
                log.fangwen = visitor
                log.progress = production
                log.work = safety
                log.safetySupervise = equipmentEt.text.toString().trim()
                log.problem = problemEt.text.toString().trim()
            }
            "YZ" -> {
                log.title = production
                log.content = safety
            }
        }
        // event is written for every type, YZ included, even though YZ hides its field.
        log.event = eventEt.text.toString().trim()
    }

    /**
     * 日期选择
     */
    private fun dateDialog() {
        val dialog = DateDialog(this)
        // The picker opens on the Log's current date; a null date throws here.
        dialog.setDate(mPresenter.log?.date!!)
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog1: AlertDialog?) {
                // Year, month and day strings are joined into one integer and compared with
                // DateUtils.getDate() as an integer, so the order matches calendar order only when
                // both use the same fixed-width digit layout, such as a two-digit month. A future
                // date keeps the dialog open and only shows a toast.
                val select = year + month + day
                if (select.toInt() <= DateUtils.getDate().toInt()) {
                    val date = "$year-$month-$day"
                    dateSelectTv.text = "日期：$date"
                    mPresenter.log?.date = date
                    dialog1!!.dismiss()
                } else {
                    MyToast.showToast(this@AddLogActivity, "选择日期不能超过当天日期")
                }
            }
        })
        dialog.show()
    }

    override fun isHaveEdit() {
        // setUpdateData runs first so that, if the user chooses to save a draft, the Log already
        // holds the typed text.
        setUpdateData()

        //没有编辑过任何数据，点击返回不弹出
        if (productionRecordEt.text.toString().trim().isEmpty() && safetyRecordEt.text.toString().trim().isEmpty()) {
            // With both required fields blank the screen closes without asking, even if other
            // fields or images were changed.
            AppManager.appManager.finishActivity()
        } else {
            selectDraftDialog(true)
        }
    }

    /**
     * 保存草稿
     */
    override fun selectDraftDialog(isBack: Boolean) {
        val content: String
        val leftName: String
        // With isBack true the prompt appears on leaving and the left button exits; with false it
        // follows a failed publish and the left button retries update().
        if (isBack) {
            content = "是否保存到我的草稿？"
            leftName = "退出"
        } else {
            content = "发布失败，是否保存到我的草稿？"
            leftName = "重试"
        }

        val dialog = MyDialog(this)
        dialog.setTitle("提示")
        dialog.setContent(content)
        dialog.setRightButtonName("保存")
        dialog.setLeftButtonName(leftName)
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() { //保存

                //读取所有草稿集合
                val key = "draft_publish_" + UserConstants.userId
                // Drafts are stored as one list per user id, and module marks each entry as a
                // project log; a missing cache entry starts a new list.
                var list: MutableList<Log>? = mPresenter.getCache(key) as MutableList<Log>?
                if (list == null) {
                    list = ArrayList()
                }

                //保存
                mPresenter.log?.module = "项目日志"
                mPresenter.log?.username = SPUtils.get(this@AddLogActivity, "name", "") as String
                mPresenter.log?.userId = UserConstants.userId
                mPresenter.log?.projectId = UserConstants.projectId
                mPresenter.log?.projectName = SPUtils.get(this@AddLogActivity, "projectSimpleName", "") as String
                // A draft reopened from the cache keeps its own photoList; otherwise the images
                // currently in addImageView are captured.
                if (mPresenter.log?.photoList == null){
                    mPresenter.log?.photoList = addImageView.getPhotoList()
                }
                // Appends without looking for an existing copy, so saving the same Log twice
                // stores two entries.
                list.add(mPresenter.log!!)
                mPresenter.setCache(key, list)

                toast("保存成功!")
                AppManager.appManager.finishActivity()
            }

            override fun cancel() {
                if (isBack) {
                    AppManager.appManager.finishActivity()
                } else {
                    update()
                }
            }
        })
        dialog.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> { //请求打开文件（选择图片）
                // A cancelled picker returns without touching the images; on RESULT_OK, data is
                // assumed non-null.
                if (resultCode != Activity.RESULT_OK) return
                addImageView.initPhotoList(data!!) //初始化图片集合
            }
        }
    }

    /**
     * 监听返回键+保存草稿
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the key-down of Back is handled here, and returning true consumes it; every other
        // key event goes to the default handling.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            // Only a new log that did not come from drafts is offered a draft save; a draft being
            // published and an edit of an existing log close at once, dropping unsent changes.
            if (mPresenter.type == "addType") {
                if (mPresenter.isDraft) {
                    AppManager.appManager.finishActivity()
                } else {
                    isHaveEdit() //保存草稿
                }
            } else {
                AppManager.appManager.finishActivity()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters attached in loadPresenter are detached here.
        mPresenter.detachView()
        uploadFilePresenter.detachView()
    }
}
