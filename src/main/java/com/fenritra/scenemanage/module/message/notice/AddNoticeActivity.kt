/*
 * Screen for composing and publishing a notice of one of three kinds, coded "H" (meeting), "G"
 * (top-able announcement) and "T" (plain notice), with a related project, reminder users, images
 * and files. Listeners and dialogs write straight into mPresenter.notice and toggle which rows are
 * visible for the chosen kind. Pressing send runs add(), which copies the text fields into the
 * notice and hands the image and file appendixes to uploadFilePresenter. The notice request itself
 * goes out from setAppendixList, the view callback that receives the appendix string. All three
 * presenters are attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.message.notice

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.ISelectBack
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.file.SelectFileHelp
import com.fenritra.scenemanage.module.common.project.RelationProjectHelp
import com.fenritra.scenemanage.module.common.user.SelectUserAboutPresenter
import com.fenritra.scenemanage.module.common.user.SelectUserHelp
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddFileView
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libview.dialog.DateDialog
import java.io.File

/**
 * @describe 添加通知
 */
class AddNoticeActivity : BaseActivity(),
    AddNoticeContract.IAddNoticeView, UploadFileContract.IUploadFileView {

    /**
     * add() hands this presenter the combined appendix list; the notice is only sent later, from
     * setAppendixList.
     */
    private val uploadFilePresenter = UploadFilePresenter()
    /**
     * Keeps the chosen reminder users (ids, names, per-group lists) so that reopening the picker
     * starts from the previous choice; relationProject clears it when the project changes.
     */
    private val selectUserAboutPresenter = SelectUserAboutPresenter()

    /**
     * Owns the notice being built, the related project and selectFileList, which the listeners and
     * callbacks below mutate directly.
     */
    private val mPresenter = AddNoticePresenter()

    //项目
    private lateinit var projectTv: TextView
    //类型
    private lateinit var typeRg: RadioGroup
    //会议类型
    private lateinit var meetingTypeTv: TextView
    //会议类型
    private lateinit var meetingTypeRg: RadioGroup
    //是否重要
    private lateinit var importantSw: Switch
    //日期或时间
    private lateinit var dateOrTimeTv: TextView
    //标题
    private lateinit var titleEt: EditText
    //内容
    private lateinit var contentEt: EditText
    //会议地点
    private lateinit var positionEt: EditText
    //提醒人
    private lateinit var aboutPersonTv: TextView
    //添加图片View
    private lateinit var addImageView: AddImageView
    //添加文件View
    private lateinit var addFileView : AddFileView



    //发送按钮
    private lateinit var sendBt : Button


    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }

    override fun initView() {
        projectTv = findViewById(R.id.project_tv_add_notice_a)
        typeRg = findViewById(R.id.type_rg_add_notice_a)
        meetingTypeTv = findViewById(R.id.meeting_type_tv_add_notice_a)
        meetingTypeRg = findViewById(R.id.meeting_type_rg_add_notice_a)
        importantSw = findViewById(R.id.important_sw_add_notice_a)
        dateOrTimeTv = findViewById(R.id.date_or_time_tv_add_notice_a)
        titleEt = findViewById(R.id.title_et_add_notice_a)
        contentEt = findViewById(R.id.content_et_add_notice_a)
        positionEt = findViewById(R.id.position_et_add_notice_a)
        aboutPersonTv = findViewById(R.id.about_person_tv_add_notice_a)
        addImageView = findViewById(R.id.add_image_view_add_notice_a)
        addFileView = findViewById(R.id.add_file_view_add_notice_a)
        sendBt = findViewById(R.id.send_bt_add_notice_a)
    }

    /**
     * Send, project, date row and reminder clicks all go to otherViewClick through the activity's
     * own listener.
     */
    override fun initListener() {
        projectTv.setOnClickListener(this)
        sendBt.setOnClickListener(this)
        dateOrTimeTv.setOnClickListener(this)
        aboutPersonTv.setOnClickListener(this)
        // Every type switch first unchecks the switch and hides the date row, so a top or
        // important flag never carries over from the previous kind; only the meeting branch shows
        // the row again.
        typeRg.setOnCheckedChangeListener { radioGroup, i ->
            importantSw.isChecked = false
            dateOrTimeTv.visibility = View.GONE
            when(i){
                R.id.meeting_rb_add_notice_a ->{
                    mPresenter.notice.type = "H"
                    importantSw.text = "重要"
                    // Display default only: notice.meetTime is set just when the time picker
                    // confirms.
                    dateOrTimeTv.text = "会议时间：${DateUtils.getStringDate()} ${DateUtils.getDateOfTime()}"
                    //显示对应的会议时间等
                    meetingTypeTv.visibility = View.VISIBLE
                    meetingTypeRg.visibility = View.VISIBLE
                    dateOrTimeTv.visibility = View.VISIBLE
                    positionEt.visibility = View.VISIBLE
                }
                // For "G" the date row stays hidden until the switch is turned on, and its text is
                // reset to today's top date.
                R.id.announce_rb_add_notice_a ->{
                    mPresenter.notice.type = "G"
                    importantSw.text = "置顶"
                    dateOrTimeTv.text = "置顶日期：${DateUtils.getStringDate()}"
                    meetingTypeTv.visibility = View.GONE
                    meetingTypeRg.visibility = View.GONE
                    positionEt.visibility = View.GONE
                }
                // The "T" branch leaves the date row text untouched; the row stays hidden because
                // of the reset above.
                R.id.notice_rb_add_notice_a ->{
                    mPresenter.notice.type = "T"
                    importantSw.text = "重要"
                    meetingTypeTv.visibility = View.GONE
                    meetingTypeRg.visibility = View.GONE
                    positionEt.visibility = View.GONE
                }
            }
        }

        // meetType becomes "DQ" or "BD" only when the checked id matches one of these two ids; any
        // other checked id leaves meetType unchanged.
        meetingTypeRg.setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.notice_rb_add_notice_a ->{
                    mPresenter.notice.meetType = "DQ"
                }
                R.id.announce_rb_add_notice_a ->{
                    mPresenter.notice.meetType = "BD"
                }
            }
        }

        // Only for "G" does the switch control the date row; for "H" and "T" its checked state is
        // just read later by add().
        importantSw.setOnClickListener {
            if (mPresenter.notice.type == "G"){
                if (importantSw.isChecked){
                    dateOrTimeTv.visibility = View.VISIBLE
                }else{
                    dateOrTimeTv.visibility = View.GONE
                }
            }
        }
    }

    override fun initData() {
        initToolBar("添加通知公告",true)
        addImageView.isBrushes = true
        // The file view and this presenter share selectFileList, so refreshAdapter after changing
        // it is enough to redraw.
        addFileView.initView(mPresenter.selectFileList)
        addFileView.setISelectBack(object : ISelectBack{
            override fun getPosition(position: Int) {
                val selectFileHelp = SelectFileHelp()
                selectFileHelp.setSelectFileCallback(object : SelectFileHelp.ISelectFileCallback{
                    override fun onSelectSuccess(fileList: List<File>) {
                        mPresenter.selectFileList.clear()
                        mPresenter.selectFileList.addAll(fileList)
                        addFileView.refreshAdapter()
                    }
                })
                selectFileHelp.selectFile(mPresenter.selectFileList)
            }
        })
        // Label default only; notice.topDate stays unset until a date is picked in topDateDialog.
        dateOrTimeTv.text = "置顶日期：${DateUtils.getStringDate()}"
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.project_tv_add_notice_a ->{
                relationProject()
            }
            R.id.send_bt_add_notice_a ->{
                add()
            }
            R.id.date_or_time_tv_add_notice_a ->{
                topDateDialog()
            }
            R.id.about_person_tv_add_notice_a -> {
                SelectUserHelp().apply {
                    setProject(mPresenter.project)
                    setSelectUserCallback(object : SelectUserHelp.ISelectUserCallback{
                        override fun onSelectSuccess(
                            userIdList: String,
                            userNameList: String,
                            usersList: List<MutableList<User>>,
                            groupList: MutableList<User>
                        ) {
                            selectUserAboutPresenter.userIdList = userIdList
                            selectUserAboutPresenter.userNameList = userNameList
                            selectUserAboutPresenter.usersList = usersList as MutableList<MutableList<User>>
                            selectUserAboutPresenter.groupList = groupList as MutableList<User>
                            // The same id string is also passed to addRequest separately in
                            // setAppendixList.
                            mPresenter.notice.aboutPerson = userIdList
                            aboutPersonTv.text = "提醒人：${selectUserAboutPresenter.userNameList}"

                        }
                    })
                    selectUser(selectUserAboutPresenter.usersList,selectUserAboutPresenter.groupList)
                }
            }
        }

    }

    /**
     * 关联项目
     */
    private fun relationProject() {
        val relationProjectHelp = RelationProjectHelp()
        // Single selection; a non-empty result takes the first project and wipes every reminder
        // selection, because the user picker is scoped to the project.
        relationProjectHelp.setSingleSelection(true)
        relationProjectHelp.setRelationProjectCallback(object : RelationProjectHelp.IRelationProjectCallback{
            override fun onRelationSuccess(selectProjectList: List<Project>) {
                if (selectProjectList.isNotEmpty()){
                    mPresenter.project = selectProjectList[0]
                    projectTv.text = "项目：${mPresenter.project.projectSimpleName}"
                    selectUserAboutPresenter.userIdList = ""
                    selectUserAboutPresenter.userNameList = ""
                    selectUserAboutPresenter.usersList.clear()
                    selectUserAboutPresenter.groupList.clear()
                    mPresenter.notice.aboutPerson = ""
                    aboutPersonTv.text = "提醒人："
                }
            }

        })
        // Passed empty, so no project is given as already associated.
        val beAssociatedProjectList = arrayListOf<Project>()
        relationProjectHelp.relationProject(beAssociatedProjectList)
    }

    override fun setData() {
        sendBt.text = "发布"
        // The initial label uses projectName, while a later pick shows projectSimpleName.
        projectTv.text = "项目：${mPresenter.project.projectName}"
        addImageView.setImage(this, arrayListOf())
    }

    /**
     * For "G" the switch is stored in top, otherwise in important, as "1" or "0"; the other field
     * is not written. Example: type "T" with the switch on gives important = "1" and leaves top as
     * it was.
     */
    override fun add() {
        mPresenter.notice.apply {
            title = titleEt.text.toString().trim()
            content = contentEt.text.toString().trim()
            position = positionEt.text.toString().trim()
            if (type == "G") {
                top = if (importantSw.isChecked) {
                    "1"
                } else {
                    "0"
                }
            } else {
                important = if (importantSw.isChecked) {
                    "1"
                } else {
                    "0"
                }
            }
        }

        // Images come first, then the selected files converted by FileUtil; the merged list goes
        // to the upload presenter.
        val appendixList = mutableListOf<Appendix>()
        appendixList.addAll(addImageView.appendixList)
        appendixList.addAll(FileUtil.fileToAppendixList(mPresenter.selectFileList))
        uploadFilePresenter.getOssIdRequest(appendixList)
    }

    override fun setAppendixList(appendix: String) {
        // Sends the notice with the appendix string, the images removed in the image view and the
        // reminder user ids.
        mPresenter.addRequest(appendix,addImageView.getDeleteImage(), selectUserAboutPresenter.userIdList)
    }

    /**
     * 日期选择器对话框
     */
    private fun topDateDialog(){
        val dateDialog = DateDialog(this)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack{
            override fun getDate(year: String, month: String, day: String, dateDialog: AlertDialog?) {
                // Year, month and day are joined into one number and compared with
                // DateUtils.getDate(); the same day is accepted, and an earlier one only shows a
                // toast and keeps the dialog open.
                val currentDateStr = "${year}${month}${day}"
                if (currentDateStr.toInt() >= DateUtils.getDate().toInt()){
                    val dateDayStr = "$year-$month-$day"
                    dateOrTimeTv.text = "置顶日期：$dateDayStr"
                    // topDate is stored for every type; for a meeting it becomes the date part of
                    // meetTime.
                    mPresenter.notice.topDate = dateDayStr
                    dateDialog!!.dismiss()

                    // A meeting needs a time too, so the label is reset to the bare date and the
                    // time picker opens right after the date dialog closes.
                    if (mPresenter.notice.type == "H"){
                        dateOrTimeTv.text = "会议时间：${mPresenter.notice.topDate}"
                        //选时间
                        timeSelectDialog()
                    }

                }else{
                    toast("选择日期不能早于当天日期!")
                }
            }
        })
        dateDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the image chooser's result is handled here; a cancelled or failed pick returns
        // without touching the image view.
        if (requestCode == MyImageUtils.REQUEST_CODE_CHOOSE) {
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            addImageView.initPhotoList(data!!)
        }
    }

    /**
     * 时间选择器
     */
    private fun timeSelectDialog(){
        // 创建一个TimePickerDialog实例，并把它显示出来
        TimePickerDialog(
            this,3,{ _, hour, minute ->
                mPresenter.notice.apply {
                    // Built from topDate, so a meeting time always carries the date picked just
                    // before in topDateDialog; the picker opens at 0:00 in 24-hour mode.
                    meetTime = "${topDate} ${DateUtils.getNumber(hour)}:${DateUtils.getNumber(minute)}"
                    dateOrTimeTv.text = "会议时间：$meetTime"
                }
            },
            0,
            0,
            true
        ).show()
    }

    /**
     * Intentionally empty: this screen offers no draft choice.
     */
    override fun selectDraftDialog(isBack: Boolean) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy matches the attach calls in loadPresenter, one for each
        // presenter.
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_notice
    }


}
