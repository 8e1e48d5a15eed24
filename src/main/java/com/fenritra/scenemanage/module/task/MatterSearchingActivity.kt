/*
 * Edits a MatterQuery received as the "matterQuery" intent extra and hands it back through
 * MatterSearchingHelp.callback, then finishes. The type, state and severity codes in the query are
 * mirrored into three radio groups, and each group's listener writes its code back into the same
 * object. Project, module type, creation dates and title are chosen through dialogs and text
 * fields. The dates are also kept as yyyyMMdd integers so the two date pickers can keep start no
 * later than end. initView must fill every lateinit view before initData, initListener or onClick
 * use them.
 */
package com.fenritra.scenemanage.module.task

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
import com.fenritra.scenemanage.model.MatterQuery
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.common.project.RelationProjectHelp
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.SelectDialog
import java.util.ArrayList
import java.util.Calendar

/**
 * 事项检索
 */
class MatterSearchingActivity : BaseActivity() ,MatterSearchingContract.IMatterSearchingView{
    /**
     * Attached in loadPresenter and detached in onDestroy; typeDialog reads its typeList.
     */
    private val mPresenter = MatterSearchingPresenter()
    /**
     * Both bounds are yyyyMMdd integers, so comparing them as numbers gives date order only while
     * month and day are zero-padded, e.g. 20230507 < 20231105.
     */
    private var startDay = 0 //开始日期
    private var endDay = 0   //结束日期
    private lateinit var projectTv: TextView
    private lateinit var typeRg: RadioGroup
    private lateinit var matterTypeTv: TextView
    private lateinit var allTypeRb: RadioButton
    private lateinit var relatedMeRb: RadioButton
    private lateinit var myPublishRb: RadioButton
    private lateinit var stateRg: RadioGroup
    private lateinit var allStateRb: RadioButton
    private lateinit var dealingRb: RadioButton
    private lateinit var closeRb: RadioButton
    private lateinit var severityRg: RadioGroup
    private lateinit var allSeverityRb: RadioButton
    private lateinit var ordinaryRb: RadioButton
    private lateinit var urgencyRb: RadioButton
    private lateinit var dateStartTv: TextView   // 创建日期开始
    private lateinit var dateEndTv: TextView     // 创建日期结束
    private lateinit var titleEt: EditText
    private lateinit var resetBt: Button     // 重置
    private lateinit var queryBt: Button     // 检索
    /**
     * Tells the one shared date callback which bound to update; onClick sets it just before
     * opening the dialog.
     */
    private var dayType = "start"
    /**
     * Mutated in place and passed back whole in queryBack; the radio listeners and dialogs write
     * straight into it.
     */
    private lateinit var matterQuery: MatterQuery

    override fun getLayoutId(): Int {
        return R.layout.activity_matter_searching
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        projectTv = findViewById(R.id.project_tv_matter_searching_a) // 项目
        typeRg = findViewById(R.id.type_rg_matter_searching_a)
        matterTypeTv = findViewById(R.id.matter_type_tv_matter_searching_a) // 事项类型
        allTypeRb = findViewById(R.id.all_type_rb_matter_searching_a)   // 全部
        relatedMeRb = findViewById(R.id.related_me_rb_matter_searching_a) // 与你相关
        myPublishRb = findViewById(R.id.my_publish_rb_matter_searching_a) // 我发布的
        stateRg = findViewById(R.id.state_rg_matter_searching_a)        // 状态
        allStateRb = findViewById(R.id.all_state_rb_matter_searching_a)   // 全部
        dealingRb = findViewById(R.id.dealing_rb_matter_searching_a)    // 处理中
        closeRb = findViewById(R.id.close_rb_matter_searching_a)        // 关闭
        severityRg = findViewById(R.id.severity_rg_matter_searching_a)    // 紧急类型
        allSeverityRb = findViewById(R.id.all_severity_rb_matter_searching_a) // 全部类型
        ordinaryRb = findViewById(R.id.ordinary_rb_matter_searching_a)  // 普通
        urgencyRb = findViewById(R.id.urgency_rb_matter_searching_a)   // 紧急
        dateStartTv = findViewById(R.id.create_date_start_matter_searching_a)  // 创建日期开始
        dateEndTv = findViewById(R.id.create_date_end_matter_searching_a)    // 创建日期结束
        titleEt = findViewById(R.id.title_et_matter_searching_a)         // 检索内容
        resetBt = findViewById(R.id.reset_bt_matter_searching_a)        // 重置
        queryBt = findViewById(R.id.query_bt_matter_searching_a)        // 检索
    }

    override fun initListener() {
        dateStartTv.setOnClickListener(this) // 创建日期开始
        dateEndTv.setOnClickListener(this)   // 创建日期结束
        resetBt.setOnClickListener(this)     // 重置
        queryBt.setOnClickListener(this)     // 检索
        projectTv.setOnClickListener(this)   // 项目
        matterTypeTv.setOnClickListener(this) // 事项类型
    }

    override fun initData() {
        initToolBar("事项检索",true)
        // A missing extra, or one that is not a MatterQuery, makes this non-null cast throw.
        matterQuery = intent.getSerializableExtra("matterQuery") as MatterQuery
        val calendar = Calendar.getInstance()
        val startStr = DateUtils.getLastYear(calendar)
        // startDay is the numeric bound that dateDialog() compares picks against: the shown date
        // as yyyyMMdd, like the picks; e.g. 2023-05-07 gives 20230507.
        startDay = startStr.replace("-", "").toInt()
        dateStartTv.text = startStr

        // toInt() throws unless getDate() returns digits only.
        endDay = DateUtils.getDate().toInt()
        dateEndTv.text = DateUtils.getStringDate()

        // Incoming project ids are always dropped, so a search starts with no project even if the
        // caller set one.
        matterQuery.projectId = ""

        // The radios are checked before the listeners are attached, so this initial sync does not
        // write back into matterQuery; a code outside the listed ones leaves the group unchecked.
        when(matterQuery.type) {
            "" -> allTypeRb.isChecked = true
            "0" -> relatedMeRb.isChecked = true
            "1" -> myPublishRb.isChecked = true
        }
        // The mapping must stay the reverse of the when block above, or reopening the screen would
        // show a different choice than the one saved.
        typeRg.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.all_type_rb_matter_searching_a -> matterQuery.type = ""
                R.id.related_me_rb_matter_searching_a -> matterQuery.type = "0"
                R.id.my_publish_rb_matter_searching_a -> matterQuery.type = "1"
            }
        }
        when(matterQuery.state) {
            "" -> allStateRb.isChecked = true
            "0" -> dealingRb.isChecked = true
            "1" -> closeRb.isChecked = true
        }
        stateRg.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.all_state_rb_matter_searching_a -> matterQuery.state = ""
                R.id.dealing_rb_matter_searching_a -> matterQuery.state = "0"
                R.id.close_rb_matter_searching_a -> matterQuery.state = "1"
            }
        }
        // Severity uses "1" and "2" for its choices, unlike type and state, which use "0" and "1".
        when(matterQuery.severity) {
            "" -> allSeverityRb.isChecked = true
            "1" -> ordinaryRb.isChecked = true
            "2" -> urgencyRb.isChecked = true
        }
        severityRg.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.all_severity_rb_matter_searching_a -> matterQuery.severity = ""
                R.id.ordinary_rb_matter_searching_a -> matterQuery.severity = "1"
                R.id.urgency_rb_matter_searching_a -> matterQuery.severity = "2"
            }
        }
    }

    /**
     * Every click handled here goes through onClick instead.
     */
    override fun otherViewClick(v: View) {

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.create_date_start_matter_searching_a -> { //创建日期开始
                dayType = "start"
                dateDialog(dateStartTv.text.toString().trim())
            }
            R.id.create_date_end_matter_searching_a -> {  //创建日期结束
                dayType = "end"
                dateDialog(dateEndTv.text.toString().trim())
            }
            // Reset does not restore "all" for type and state; it checks "related to me" and
            // "dealing". Their listeners then set type and state to "0". The title field is
            // cleared, but matterQuery.title only changes when queryBack runs.
            R.id.reset_bt_matter_searching_a -> {  //重置
                matterQuery.projectId = ""
                projectTv.text = "项目："
                matterQuery.moduleType = ""
                matterTypeTv.text = "事项类型：全部"
                matterQuery.severity = "" // 事项严重程度（1：普通；2：紧急）
                // A listener fires only when the checked button changes. If this button is already
                // checked, type keeps the value an earlier listener call wrote.
                relatedMeRb.isChecked = true
                dealingRb.isChecked = true
                allSeverityRb.isChecked = true
                titleEt.setText("")
                // Repeats the date defaults from initData: start one year back, end today, with
                // both integer bounds updated to match the text.
                val calendar = Calendar.getInstance()
                val startStr = DateUtils.getLastYear(calendar)
                startDay = startStr.replace("-", "").toInt()
                dateStartTv.text = startStr

                endDay = DateUtils.getDate().toInt()
                dateEndTv.text = DateUtils.getStringDate()
            }
            R.id.query_bt_matter_searching_a -> { //检索
                queryBack()
            }
            // A project selection that comes back empty leaves the current project and label
            // unchanged.
            R.id.project_tv_matter_searching_a -> {  // 关联项目
                relationProject()
            }
            R.id.matter_type_tv_matter_searching_a -> { // 事项类型
                mPresenter.getTypeRequest()
            }
        }
    }

    /*-----------------------------关联项目---------------------------*/
    private fun relationProject() {
        // The callback joins the selected ids and short names with commas in list order. For
        // example, ids 11 and 12 with names A and B give projectId "11,12" and the label "项目：A,B".
        val help = RelationProjectHelp()
        help.setRelationProjectCallback(object : RelationProjectHelp.IRelationProjectCallback{
            override fun onRelationSuccess(selectProjectList: List<Project>) {
                var projectId = ""
                var projectSimpleName = ""
                if (selectProjectList.isNotEmpty()) {
                    for (i in selectProjectList.indices) {
                        if (projectId == "") {
                            projectId = selectProjectList[i].projectId
                        } else {
                            projectId += "," + selectProjectList[i].projectId
                        }
                        if (projectSimpleName == "") {
                            projectSimpleName = selectProjectList[i].projectSimpleName
                        } else {
                            projectSimpleName += "," + selectProjectList[i].projectSimpleName
                        }
                        // Written on every pass, so after the loop it holds the full joined list.
                        matterQuery.projectId = projectId
                        projectTv.text = "项目：" + projectSimpleName

                    }
                }
            }

        })
        help.relationProject(ArrayList<Project>())
    }

    private fun queryBack() {
        // Title and dates reach the query only here. The dates are copied as the displayed
        // yyyy-MM-dd text, not the integer bounds.
        matterQuery.title = titleEt.text.toString().trim()
        matterQuery.createStartDate = dateStartTv.text.toString().trim()
        matterQuery.createEndDate = dateEndTv.text.toString().trim()
        // If no callback is registered, the edited query is dropped but the screen still finishes.
        MatterSearchingHelp.callback?.onSuccess(matterQuery)
        AppManager.getAppManager().finishActivity()
    }



    /**
     * 日期选择采用自定义dialog
     */
    private fun dateDialog(date: String) {
        // A new dialog is built on each click and opens at the date currently shown in the field.
        val dateDialog = DateDialog(this)
        dateDialog.setDate(date)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack{
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                var dayStr = ""
                // The parts are joined as digits, e.g. "2023", "05" and "07" give 20230507, which
                // toInt() turns into the comparable integer.
                dayStr += year + month + day
                val day1 :Int = dayStr.toInt()
                if (dayType == "start") {
                    // An equal start and end is allowed. A pick is accepted only if it does not
                    // pass the opposite bound.
                    if (day1 <= endDay) {
                        startDay = day1
                        dayStr = "$year-$month-$day"
                        dateStartTv.text = dayStr
                        // The dialog closes only after a valid pick. An invalid one shows a toast
                        // and leaves the dialog open so the user can choose again.
                        dialog!!.dismiss()
                    } else {
                        MyToast.showToast(this@MatterSearchingActivity, "开始日期不能超过结束日期")
                    }
                } else if (dayType == "end") {
                    // Compared against the current startDay, which may have changed through an
                    // earlier start pick.
                    if (day1 >= startDay) {
                        endDay = day1
                        dayStr = "$year-$month-$day"
                        dateEndTv.text = dayStr
                        dialog!!.dismiss()
                    } else {
                        MyToast.showToast(this@MatterSearchingActivity, "结束日期不能早于开始日期")
                    }
                }
            }
        })
        dateDialog.show()
    }

    /**
     * Builds the picker from mPresenter.typeList and preselects index 0 each time. Index 0 means
     * "all" and stores an empty moduleType. Any other index stores that list entry's text as the
     * module type.
     */
    override fun typeDialog() {
        val selectDialog = SelectDialog(this)
        // The array is a snapshot; the lookup at pick time reads the presenter's list again by the
        // same position.
        val s = mPresenter.typeList.toTypedArray()
        selectDialog.setStrings(s, 0)
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack{
            override fun getPosition(position: Int) {
                if (position == 0) {
                    matterQuery.moduleType = ""
                    matterTypeTv.text = "事项类型：全部"
                } else {
                    matterQuery.moduleType = mPresenter.typeList[position]
                    matterTypeTv.text = "事项类型：${matterQuery.moduleType}"
                }
            }
        })
        selectDialog.show()
    }

    /**
     * Detaching the presenter stops it from calling back into this view after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
