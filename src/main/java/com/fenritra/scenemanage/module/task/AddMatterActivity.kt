/*
 * Runs a form for creating a matter. The user picks a project, a type, receivers, a severity and a
 * due date, types a title and content, and attaches images and project files. AddMatterPresenter
 * holds the matter being built, its project, the type list and the related-file list.
 * SelectUserAboutPresenter keeps the current receiver selection, and UploadFilePresenter turns the
 * attached images into an appendix string. Submitting runs update, which checks the form and
 * starts the upload; setAppendixList then receives the appendix string and sends the matter.
 * Choosing a project clears the receivers and related files, and both of those can be picked only
 * once a project is set.
 */
package com.fenritra.scenemanage.module.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MatterRelationFileAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Matter
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.file.RelationFileHelp
import com.fenritra.scenemanage.module.common.project.RelationProjectHelp
import com.fenritra.scenemanage.module.common.user.SelectUserAboutPresenter
import com.fenritra.scenemanage.module.common.user.SelectUserHelp
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddImageView
import com.fenritra.scenemanage.view.MyListView
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.DateDialog
import com.garlerix.libview.dialog.SelectDialog
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class AddMatterActivity : BaseActivity(),AddMatterContract.IAddMatterView,UploadFileContract.IUploadFileView {

    /**
     * Every form value is written into this presenter's matter, and its project is checked before
     * receivers or files can be picked.
     */
    private val mPresenter = AddMatterPresenter()
    private val uploadFilePresenter = UploadFilePresenter()
    private val selectUserAboutPresenter = SelectUserAboutPresenter()

    override fun getLayoutId(): Int = R.layout.activity_add_matter

    /**
     * All three presenters get this activity as their view, and onDestroy detaches the same three.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
    }

    override fun initView() {
        projectTv = findViewById(R.id.project_tv_add_matter_a)
        matterTypeTv = findViewById(R.id.matter_type_tv_add_matter_a)
        receiverTv = findViewById(R.id.receiver_tv_add_matter_a)
        typeRg = findViewById(R.id.type_rg_add_matter_a)
        ordinaryRb = findViewById(R.id.ordinary_rb_add_matter_a)
        urgencyRb = findViewById(R.id.urgency_rb_add_matter_a)
        dateTv = findViewById(R.id.date_tv_add_matter_a)
        titleEt = findViewById(R.id.title_et_add_matter_a)
        contentEt = findViewById(R.id.content_et_add_matter_a)
        sendTv = findViewById(R.id.send_tv_add_matter_a)
        addImageView = findViewById(R.id.add_image_view_add_matter_a)
        relationFileRl = findViewById(R.id.relation_file_rl_add_matter_a)
        relationFileLv = findViewById(R.id.lv_relation_file_add_matter_a)

        initToolBar("添加事项",true)
        // Called only after every view is bound, so any call the presenter makes back into the
        // view finds the fields ready.
        mPresenter.initData(intent)
    }

    override fun initListener() {

        projectTv.setOnClickListener(this)
        matterTypeTv.setOnClickListener(this)
        sendTv.setOnClickListener(this)
        dateTv.setOnClickListener(this)
        relationFileRl.setOnClickListener(this)
        receiverTv.setOnClickListener(this)

        // Maps the checked button to the severity code: ordinary is "1" and urgent is "2". Any
        // other id leaves the severity unchanged.
        typeRg.setOnCheckedChangeListener { _, i -> when (i) {
            R.id.ordinary_rb_add_matter_a -> mPresenter.matter.severity = "1"
            R.id.urgency_rb_add_matter_a -> mPresenter.matter.severity = "2"
        } }
        // Set after the listener is attached, so a change of check state here goes through the
        // listener and sets the severity to "1".
        ordinaryRb.isChecked = true
    }

    override fun initData() {
        addImageView.isBrushes = true
        // Shows whatever finishDate the matter already holds; dateDialog replaces it when a valid
        // date is picked.
        dateTv.text = "截止日期：" + mPresenter.matter.finishDate
        // The list adapter wraps the presenter's own file list, so code that edits
        // getFileDataList() only needs notifyDataSetChanged to refresh the list.
        adapter = MultiItemTypeAdapter(this, mPresenter.getFileDataList())
        // This local name shadows the field. It is the row delegate, while this.adapter below is
        // the list adapter stored in the field.
        val adapter = MatterRelationFileAdapter()
        adapter.showDeleteImg("1")
        // A delete tap on a row only opens the confirmation; the row is removed in deleteDialog
        // when the user confirms.
        adapter.deleteClickCallBack(object : MatterRelationFileAdapter.IDeleteClickCallBack {
            override fun deletePosition(position: Int) {
                deleteDialog(position)
            }
        })
        this.adapter!!.addItemViewDelegate(adapter)
        relationFileLv.adapter = this.adapter
    }

    override fun otherViewClick(view: View) {
        when (view.id) {

            R.id.date_tv_add_matter_a -> dateDialog()
            R.id.matter_type_tv_add_matter_a -> mPresenter.getTypeRequest()
            R.id.project_tv_add_matter_a -> relationProject()

            R.id.receiver_tv_add_matter_a -> {
                // Receivers are chosen per project, so picking them is blocked until a project is
                // set.
                if (mPresenter.project == null) {
                    MyToast.showToast(this, "请先选择项目！")
                } else {
                    val help = SelectUserHelp()
                    help.setProject(mPresenter.project!!)
                    help.setSelectUserCallback(object : SelectUserHelp.ISelectUserCallback {
                        override fun onSelectSuccess(
                            userIdList: String,
                            userNameList: String,
                            usersList: List<MutableList<User>>,
                            groupList: MutableList<User>
                        ) {
                            // The picker's result replaces the kept selection, and the next
                            // selectUser call passes these lists back so the picker opens with
                            // them.
                            selectUserAboutPresenter.userIdList = userIdList
                            selectUserAboutPresenter.userNameList = userNameList
                            selectUserAboutPresenter.usersList = usersList as MutableList<MutableList<User>>
                            selectUserAboutPresenter.groupList = groupList as MutableList<User>
                            // aboutPerson is set right away, but update copies userIdList into it
                            // again before checking it.
                            mPresenter.matter.aboutPerson = userIdList
                            receiverTv.text = "接收人(*)：" + selectUserAboutPresenter.userNameList
                        }
                    })
                    help.selectUser(
                        selectUserAboutPresenter.usersList,
                        selectUserAboutPresenter.groupList
                    )
                }
            }
            R.id.relation_file_rl_add_matter_a -> {
                // Related files are looked up within the chosen project, so a project must be set
                // first.
                if (mPresenter.project == null) {
                    MyToast.showToast(this, "请先选择项目！")
                } else {
                    relationFile()
                }
            }

            R.id.send_tv_add_matter_a -> update()
                    }
    }

    /**
     * Fills the form from a Matter passed as Any; the cast throws for any other type. In add mode
     * it also sets the send label, starts an empty image list and shows the project name, which
     * needs the presenter's project to be set already, or the !! throws.
     */
    override fun setData(`object`: Any, isAdd: Boolean) {
        val matter = `object` as Matter
        titleEt.setText(matter.title)
        contentEt.setText(matter.content)
        if (isAdd) {
            sendTv.text = "发布"
            addImageView.setImage(this@AddMatterActivity, ArrayList())
            projectTv.text = "项目："+mPresenter.project!!.projectName

        }
    }

    override fun update() {

        // Text is trimmed first, so input made only of spaces counts as empty in the checks below.
        mPresenter.matter.content = contentEt.text.toString().trim()
        mPresenter.matter.title = titleEt.text.toString().trim()
        mPresenter.matter.aboutPerson = selectUserAboutPresenter.userIdList
        // Checks run in this order: project, receivers, title, content. Only the first failure is
        // shown, and nothing is sent.
        if (mPresenter.project == null) {
            toast("项目不能为空!")
            return
        }
        if (mPresenter.matter.aboutPerson.isEmpty()) {
            toast("接收人不能为空!")
            return
        }
        if (mPresenter.matter.title.isEmpty()) {
            toast("标题不能为空!")
            return
        }
        if (mPresenter.matter.content.isEmpty()) {
            toast("内容不能为空!")
            return
        }

        // The upload presenter gets its own copy of the image list and reports the result back
        // through setAppendixList.
        val list = ArrayList<Appendix>()
        list.addAll(addImageView.appendixList)
        uploadFilePresenter.getOssIdRequest(list)
    }

    /**
     * Second half of a submit: it sends the uploaded appendix string, the images removed in the
     * image view and the receiver ids.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.updateRequest(
            appendix, addImageView.getDeleteImage(),
            selectUserAboutPresenter.userIdList
        )
    }

    /**
     * 关联项目
     */
    private fun relationProject() {
        // Single selection, so only the first project in the returned list is used.
        val help = RelationProjectHelp()
        help.setSingleSelection(true)
        help.setRelationProjectCallback(object : RelationProjectHelp.IRelationProjectCallback {
            override fun onRelationSuccess(selectProjectList: List<Project>) {
                // An empty result, such as a cancelled pick, leaves the current project, receivers
                // and files unchanged.
                if (selectProjectList.isNotEmpty()) {
                    mPresenter.project = selectProjectList[0]
                    projectTv.text = "项目：" + mPresenter.project!!.projectSimpleName
                    // The receivers were picked within the previous project, so the whole
                    // selection is cleared, both here and in the matter's aboutPerson.
                    selectUserAboutPresenter.userIdList = ""
                    selectUserAboutPresenter.userNameList = ""
                    selectUserAboutPresenter.usersList.clear()
                    selectUserAboutPresenter.groupList.clear()
                    mPresenter.matter.aboutPerson = selectUserAboutPresenter.userIdList
                    receiverTv.text = "接收人(*)："

                    // Related files also belong to the previous project and are dropped from the
                    // shown list.
                    mPresenter.getFileDataList().clear()
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
        // Opens the picker with nothing preselected.
        help.relationProject(ArrayList())
    }

    /**
     * 关联文件
     */
    private fun relationFile() {
        val help = RelationFileHelp()
        // Reached only after otherViewClick has confirmed that a project is set.
        help.setProject(mPresenter.project!!)
        help.setRelationFileCallback(object : RelationFileHelp.IRelationFileCallback {
            override fun onRelationSuccess(selectDataList: List<Data>) {
                if (selectDataList.isNotEmpty()) {
                    // New picks are added after the files already in the list.
                    mPresenter.getFileDataList().addAll(selectDataList)
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
        help.relationFile(ArrayList())
    }

    private fun deleteDialog(position: Int) {
        val dialog = SureDialog(this)
        dialog.setContent("是否删除该文件？")
        dialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // The position indexes the same list the adapter shows, so the row removed is the
                // row that was tapped.
                mPresenter.getFileDataList().removeAt(position)
                adapter!!.notifyDataSetChanged()
            }

        })
        dialog.show()
    }

    /**
     * Reads the presenter's type list when it opens and again when a position comes back, storing
     * the chosen string itself as matterType.
     */
    override fun typeDialog() {
        val dialog = SelectDialog(this)
        dialog.setStrings(mPresenter.getTypeList().toTypedArray(), 0)
        dialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                mPresenter.matter.matterType = mPresenter.getTypeList()[position]
                matterTypeTv.text = "类型：" + mPresenter.matter.matterType
            }

        })
        dialog.show()
    }

    /**
     * 截止日期
     */
    private fun dateDialog() {
        val dialog = DateDialog(this)
        dialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String,month: String,day: String,dialog: AlertDialog?) {
                // Joins the three parts into one integer and compares it with today's value from
                // DateUtils. This gives date order only when both use the same fixed-width digit
                // layout. An earlier date shows a toast and keeps the dialog open.
                if ((year+month+day).toInt() < DateUtils.getDate().toInt()){
                    MyToast.showToast(this@AddMatterActivity, "选择日期不能小于当天日期")
                }else{
                    // The stored finishDate uses dashes, unlike the joined digits used for the
                    // comparison above.
                    mPresenter.matter.finishDate = year+"-"+month+"-"+day
                    dateTv.text = "截止日期："+mPresenter.matter.finishDate
                    // The dialog closes only when an accepted date has been stored.
                    dialog!!.dismiss()
                }
            }
        })
        dialog.show()
    }

    override fun selectDraftDialog(isBack: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the image picker is passed to the image view. For any
        // other request code, only the base class handles the result.
        if (requestCode == MyImageUtils.REQUEST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {
                addImageView.initPhotoList(data!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
        selectUserAboutPresenter.detachView()
    }

    /**
     * Bound in initView. Reading any of these before it runs throws.
     */
    private lateinit var projectTv: TextView
    private lateinit var matterTypeTv: TextView
    private lateinit var receiverTv: TextView
    private lateinit var typeRg: RadioGroup
    private lateinit var ordinaryRb: RadioButton
    private lateinit var urgencyRb: RadioButton
    private lateinit var dateTv: TextView
    private lateinit var titleEt: EditText
    private lateinit var contentEt: EditText
    private lateinit var addImageView: AddImageView
    private lateinit var relationFileRl: RelativeLayout
    private lateinit var relationFileLv: MyListView
    /**
     * Set in initData. Later uses assume it is set and unwrap it with !!.
     */
    private var adapter: MultiItemTypeAdapter<Data>? = null
    private lateinit var sendTv:TextView
}
