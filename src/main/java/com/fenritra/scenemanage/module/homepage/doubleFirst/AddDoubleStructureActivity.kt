/*
 * Screen for adding or editing one member of the organisation structure. initView binds text
 * fields for name, phone, work unit, post and remarks, plus image and file attachment views.
 * initListener then registers the activity itself as the click listener for the matter-type field
 * and the send button. The data and edit callbacks come from IAddDoubleStructureView.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.view.AddFileView
import com.fenritra.scenemanage.view.AddImageView

/**
 * 创“双优”组织结构编辑or添加
 */
class AddDoubleStructureActivity : BaseActivity(), AddDoubleStructureContract.IAddDoubleStructureView {

    /**
     * Tappable field for choosing the matter type; unlike the other fields, it is a TextView, not
     * an EditText.
     */
    private lateinit var matterTypeTv: TextView
    private lateinit var nameEt: EditText//姓名
    private lateinit var phoneEt: EditText//电话号码
    private lateinit var workUnitEt: EditText//工作单位
    private lateinit var postEt: EditText//职务
    private lateinit var descriptionEt: EditText//备注描述

    private lateinit var addImageView: AddImageView//添加图片
    private lateinit var addFileView: AddFileView//添加文件附件
    private lateinit var sendBt: Button//发送按钮

    override fun loadPresenter() {

    }

    override fun getLayoutId(): Int = R.layout.activity_add_double_structure

    override fun initView() {
        matterTypeTv = findViewById(R.id.matter_type_tv)//选择事项类型
        nameEt = findViewById(R.id.name_et)//姓名
        phoneEt = findViewById(R.id.phone_et)//电话号码
        workUnitEt = findViewById(R.id.work_unit_et)//工作单位
        postEt = findViewById(R.id.post_et)//职务
        descriptionEt = findViewById(R.id.description_et)//备注描述
        addImageView = findViewById(R.id.add_image_view)//添加图片
        addFileView = findViewById(R.id.add_file_view)//添加文件附件
        // The send button is bound from the send_tv id.
        sendBt = findViewById(R.id.send_tv)
    }

    /**
     * Must run after initView, because these lateinit fields throw
     * UninitializedPropertyAccessException if they are read before being assigned.
     */
    override fun initListener() {
        matterTypeTv.setOnClickListener(this)
        sendBt.setOnClickListener(this)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {

        }
    }

    override fun initData() {

    }

    override fun isHaveEdit() {
    }

    /**
     * 设置数据
     * @param isAdd 是否为添加
     */
    override fun setData(obj: Any, isAdd: Boolean) {

    }

    override fun update() {

    }
}
