/*
 * Lets the user narrow a module list by query scope, creation date range, module sub-type, title
 * and creator, starting from the ModuleQuery passed in the intent under "moduleQuery". initData
 * copies that query into fields and views, and the radio, date and select listeners then keep
 * those fields in step with the UI. dayType tells the one shared date callback which bound is
 * being edited. Start and end days are held as integers so that each new pick can be checked
 * against the other bound. Pressing query builds a fresh ModuleQuery, posts it on the default
 * EventBus inside a ModuleListEvent of type "query", and finishes the activity.
 */
package com.fenritra.scenemanage.module.common

import android.text.TextUtils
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
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.SelectDialog
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

class QueryModuleActivity : BaseActivity() {

    private lateinit var queryTypeRg: RadioGroup
    private lateinit var allTypeRb: RadioButton
    private lateinit var myTypeRb: RadioButton
    private lateinit var followTypeRb: RadioButton
    private lateinit var processTypeRb: RadioButton
    private lateinit var createDateQueryTv: TextView
    private lateinit var createDateStartTv: TextView
    private lateinit var createDateEndTv: TextView
    private lateinit var moduleTypeTv: TextView
    private lateinit var moduleTypeSelectTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var titleEt: EditText
    private lateinit var userTv: TextView
    private lateinit var userEt: EditText
    private lateinit var resetBt: Button
    private lateinit var queryBt: Button

    /**
     * Module key taken from the incoming query; it decides which controls are shown and which
     * sub-type list moduleTypeDialog offers, and no code here changes it after initData.
     */
    private var module = ""
    /**
     * Query scope code: "all", "my", "myFollow" or "myProcess" when set by the radio group,
     * otherwise whatever code the incoming query carried.
     */
    private var type = ""
    /**
     * Sub-type code sent back with the query; an empty string pairs with the "全部" label and means
     * no sub-type is chosen.
     */
    private var moduleType = ""
    /**
     * Dates are kept as digits only, so "2024-03-05" is stored as 20240305 and compared directly
     * with endDay.
     */
    private var startDay = 0 //开始日期
    private var endDay = 0 //结束日期
    /**
     * Written by otherViewClick just before a date dialog opens, so the shared callback in
     * dateDialog knows whether the pick updates the start or the end bound.
     */
    private var dayType = "start"

    override fun loadPresenter() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_query_module
    }

    /**
     * Every other method reads these lateinit views, so they throw
     * UninitializedPropertyAccessException if they run before this binding.
     */
    override fun initView() {
        queryTypeRg = findViewById(R.id.query_type_rg_query_module_a)
        allTypeRb = findViewById(R.id.all_type_rb_query_module_a)
        myTypeRb = findViewById(R.id.my_type_rb_query_module_a)
        followTypeRb = findViewById(R.id.follow_type_rb_query_module_a)
        processTypeRb = findViewById(R.id.process_type_rb_query_module_a)
        createDateQueryTv = findViewById(R.id.create_date_query_module_a)
        createDateStartTv = findViewById(R.id.create_date_start_query_module_a)
        createDateEndTv = findViewById(R.id.create_date_end_query_module_a)
        moduleTypeTv = findViewById(R.id.module_type_tv_query_module_a)
        moduleTypeSelectTv = findViewById(R.id.module_type_select_tv_query_module_a)
        titleTv = findViewById(R.id.title_tv_query_module_a)
        titleEt = findViewById(R.id.title_et_query_module_a)
        userTv = findViewById(R.id.user_tv_query_module_a)
        userEt = findViewById(R.id.user_et_query_module_a)
        resetBt = findViewById(R.id.reset_bt_query_module_a)
        queryBt = findViewById(R.id.query_bt_query_module_a)
    }

    /**
     * otherViewClick matches these same five view ids.
     */
    override fun initListener() {
        createDateStartTv.setOnClickListener(this)
        createDateEndTv.setOnClickListener(this)
        moduleTypeSelectTv.setOnClickListener(this)
        resetBt.setOnClickListener(this)
        queryBt.setOnClickListener(this)
        // A checked id outside the four cases leaves type unchanged; checking a button from
        // initData also fires this and writes the same code back.
        queryTypeRg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.all_type_rb_query_module_a -> type = "all"
                R.id.my_type_rb_query_module_a -> type = "my"
                R.id.follow_type_rb_query_module_a -> type = "myFollow"
                R.id.process_type_rb_query_module_a -> type = "myProcess"
            }
        }
    }

    override fun initData() {
        initToolBar("搜索", true)
        // The caller must supply this extra; a missing one makes the cast to the non-null
        // ModuleQuery throw.
        val moduleQuery = intent.getSerializableExtra("moduleQuery") as ModuleQuery
        module = moduleQuery.module
        moduleType = moduleQuery.moduleType
        type = moduleQuery.type
        // Must run after module and moduleType are assigned, because it maps that pair to the
        // label.
        initModuleType()
        // An empty start date falls back to DateUtils.getLastYear, and its dashes are stripped
        // before the value is parsed to an integer.
        if (moduleQuery.createStartDate == "") {
            val calendar = Calendar.getInstance()
            val lastYearDate = DateUtils.getLastYear(calendar)
            startDay = lastYearDate.replace("-", "").toInt()
            createDateStartTv.text = lastYearDate
        }else{
            startDay = moduleQuery.createStartDate.replace("-","").toInt()
            createDateStartTv.text = moduleQuery.createStartDate
        }
        // The integer bound comes from DateUtils.getDate() parsed as is, while the shown text
        // comes from getStringDate.
        if (moduleQuery.createEndDate == "") {
            endDay = DateUtils.getDate().toInt()
            createDateEndTv.text = DateUtils.getStringDate()
        }else{
            endDay = moduleQuery.createEndDate.replace("-","").toInt()
            createDateEndTv.text = moduleQuery.createEndDate
        }
        // The sub-type row appears only for the three modules that have their own list in
        // moduleTypeDialog.
        if (module == "condition" || module == "SceneCheck" || module == "acceptance") {
            moduleTypeTv.visibility = View.VISIBLE
            moduleTypeSelectTv.visibility = View.VISIBLE
        }
        // The follow scope is offered for "condition" and "topic"; the process scope is offered
        // for "condition" alone.
        if (module == "condition" || module == "topic") {
            followTypeRb.visibility = View.VISIBLE
        }
        if (module == "condition") {
            processTypeRb.visibility = View.VISIBLE
        }
        if (module == "acceptance") {
            createDateQueryTv.text = "验收日期："
            titleTv.text = "关键词"
        }
        // Restores the scope radio; an unrecognised code leaves no button checked while the type
        // field still holds it.
        when (moduleQuery.type) {
            "all" -> allTypeRb.isChecked = true
            "my" -> myTypeRb.isChecked = true
            "myFollow" -> followTypeRb.isChecked = true
            "myProcess" -> processTypeRb.isChecked = true
        }
        // Empty title or creator values leave the edit texts as laid out.
        if (!TextUtils.isEmpty(moduleQuery.title)) {
            titleEt.setText(moduleQuery.title)
        }
        if (!TextUtils.isEmpty(moduleQuery.createUser)) {
            userEt.setText(moduleQuery.createUser)
        }
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.create_date_start_query_module_a -> {
                dayType = "start"
                // The shown date is passed so the dialog opens on it; the trim drops spaces and
                // control characters, since all of them are <= ' '.
                dateDialog(createDateStartTv.text.toString().trim { it <= ' ' })
            }
            R.id.create_date_end_query_module_a -> {
                dayType = "end"
                dateDialog(createDateEndTv.text.toString().trim { it <= ' ' })
            }
            R.id.module_type_select_tv_query_module_a -> moduleTypeDialog()
            // Resets the dates to the same defaults initData uses and clears the sub-type only
            // where its row is shown; the scope radio and type are left as they are.
            R.id.reset_bt_query_module_a -> {
                val calendar = Calendar.getInstance()
                val lastYearDate = DateUtils.getLastYear(calendar)
                startDay = lastYearDate.replace("-", "").toInt()
                createDateStartTv.text = lastYearDate
                endDay = DateUtils.getDate().toInt()
                createDateEndTv.text = DateUtils.getStringDate()
                if (module == "condition" || module == "SceneCheck" || module == "acceptance") {
                    moduleType = ""
                    moduleTypeSelectTv.text = "全部"
                }
                titleEt.setText("")
                userEt.setText("")
            }
            R.id.query_bt_query_module_a -> queryBack()
        }
    }

    /**
     * The dates are read from the text views in their dashed form, not from startDay or endDay,
     * and an empty title or creator is sent as an empty string.
     */
    private fun queryBack() {
        val moduleQuery = ModuleQuery()
        moduleQuery.type = type
        moduleQuery.module = module
        moduleQuery.moduleType = moduleType
        moduleQuery.createStartDate = createDateStartTv.text.toString().trim()
        moduleQuery.createEndDate = createDateEndTv.text.toString().trim()
        moduleQuery.title = titleEt.text.toString().trim()
        moduleQuery.createUser = userEt.text.toString().trim()
        val event = ModuleListEvent()
        event.type = "query"
        event.moduleQuery = moduleQuery
        EventBus.getDefault().post(event)
        // Runs only after the event is posted, so the list screen receives the new query as this
        // screen closes.
        AppManager.appManager.finishActivity()
    }

    private fun moduleTypeDialog() {
        // Array order must match the position cases below; for example, in "condition" position 3
        // is "文明" and maps to "WM".
        val arrays: Array<String> = when (module) {
            "acceptance" -> arrayOf("全部", "分布工程验收", "专项工程验收", "隐蔽工程验收", "竣工总验收")
            "condition" -> arrayOf("全部", "质量", "安全", "文明", "进度")
            "SceneCheck" -> arrayOf("全部", "定点检查", "其他检查")
            else -> arrayOf("全部")
        }
        val selectDialog = SelectDialog(this)
        selectDialog.setStrings(arrays, 0)
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // This default label covers position 0, which clears moduleType to mean all
                // sub-types.
                var text = "全部"
                when (module) {
                    "acceptance" -> {
                        // A position beyond the list blanks the label and keeps the previous
                        // moduleType.
                        when (position) {
                            0 -> moduleType = ""
                            1 -> {
                                moduleType = "FB"
                                text = "分布工程验收"
                            }
                            2 -> {
                                moduleType = "ZX"
                                text = "专项工程验收"
                            }
                            3 -> {
                                moduleType = "YB"
                                text = "隐蔽工程验收"
                            }
                            4 -> {
                                moduleType = "JG"
                                text = "竣工总验收"
                            }
                            else -> text = ""
                        }
                    }
                    "condition" -> {
                        when (position) {
                            0 -> moduleType = ""
                            1 -> {
                                moduleType = "ZL"
                                text = "质量"
                            }
                            2 -> {
                                moduleType = "AQ"
                                text = "安全"
                            }
                            3 -> {
                                moduleType = "WM"
                                text = "文明"
                            }
                            4 -> {
                                moduleType = "JDN"
                                text = "进度"
                            }
                            else -> text = ""
                        }
                    }
                    "SceneCheck" -> {
                        when (position) {
                            0 -> moduleType = ""
                            1 -> {
                                moduleType = "DD"
                                text = "定点检查"
                            }
                            2 -> {
                                moduleType = "QT"
                                text = "其他检查"
                            }
                            else -> text = ""
                        }
                    }
                    else -> {
                        // For any other module the label is blanked and moduleType is left
                        // untouched.
                        text = ""
                    }
                }
                moduleTypeSelectTv.text = text
            }
        })
        selectDialog.show()
    }

    private fun dateDialog(date: String) {
        val dateDialog = DateDialog(this)
        dateDialog.setDate(date)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // Digits are joined into one number, so "2024", "03" and "05" become 20240305;
                // numeric order matches date order only while month and day arrive as two digits.
                val iDate = (year + month + day).toInt()
                if (dayType == "start") {
                    // Start may equal end; a rejected pick shows a toast and keeps the dialog open
                    // so the user can choose again.
                    if (iDate <= endDay) {
                        startDay = iDate
                        createDateStartTv.text = "$year-$month-$day"
                        dialog!!.dismiss()
                    } else {
                        toast("开始日期不能超过结束日期")
                    }
                } else if (dayType == "end") {
                    // The end bound is checked against startDay, which is the mirror of the start
                    // check above.
                    if (iDate >= startDay) {
                        endDay = iDate
                        createDateEndTv.text = "$year-$month-$day"
                        dialog!!.dismiss()
                    } else {
                        toast("结束日期不能早于开始日期")
                    }
                }
            }
        })
        dateDialog.show()
    }

    /**
     * Maps the stored code back to its label; an empty or unknown code shows "全部", though
     * moduleType still holds that code and sends it with the query.
     */
    private fun initModuleType() {
        var text = "全部"
        when (module) {
            "acceptance" -> {
                when (moduleType) {
                    "FB" -> text = "分布工程验收"
                    "ZX" -> text = "专项工程验收"
                    "YB" -> text = "隐蔽工程验收"
                    "JG" -> text = "竣工总验收"
                }
            }
            "condition" -> {
                when (moduleType) {
                    "ZL" -> text = "质量"
                    "AQ" -> text = "安全"
                    "WM" -> text = "文明"
                    "JDN" -> text = "进度"
                }
            }
            "SceneCheck" -> {
                when (moduleType) {
                    "DD" -> text = "定点检查"
                    "QT" -> text = "其他检查"
                }
            }
        }
        moduleTypeSelectTv.text = text
    }
}
