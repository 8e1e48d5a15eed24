/*
 * Shows the details of one rectification order and its related scene entries, while the presenter
 * does the loading. The presenter is attached in loadPresenter and detached in onDestroy. initData
 * passes the launching intent to it, and the presenter calls back setData with the loaded order or
 * openFile with a file path. Tapping the order text asks the presenter to open the order, and for
 * condition-type orders, tapping a scene row opens that condition's details.
 */
package com.fenritra.scenemanage.module.homepage.reform

import android.content.Intent
import android.view.View
import android.widget.Adapter
import android.widget.ListAdapter
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Reform
import com.fenritra.scenemanage.model.SceneContent
import com.fenritra.scenemanage.module.homepage.condition.ConditionDetailsActivity
import com.fenritra.scenemanage.view.MyListView
import com.garlerix.libutils.common.FileUtils
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class ReformDetailsActivity : BaseActivity(), ReformDetailsContract.IReformDetailsView {
    private val mPresenter= ReformDetailsPresenter()
    private lateinit var usernameTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var numberTv: TextView
    private lateinit var startUnitTv: TextView
    private lateinit var receiverUnitTv: TextView
    private lateinit var receiverPersonTv: TextView
    private lateinit var finishDateTv: TextView
    private lateinit var aboutPersonTv: TextView
    private lateinit var reformTv: TextView
    private lateinit var sceneTv: TextView
    private lateinit var sceneLv: MyListView
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        usernameTv = findViewById<TextView>(R.id.username_tv_details_user_l)
        createTimeTv = findViewById<TextView>(R.id.create_time_tv_details_user_l)
        numberTv = findViewById<TextView>(R.id.number_tv_reform_details_a)
        startUnitTv = findViewById<TextView>(R.id.start_unit_tv_reform_details_a)
        receiverUnitTv = findViewById<TextView>(R.id.receiver_unit_tv_reform_details_a)
        receiverPersonTv = findViewById<TextView>(R.id.receiver_person_tv_reform_details_a)
        finishDateTv = findViewById<TextView>(R.id.finish_date_tv_reform_details_a)
        aboutPersonTv = findViewById<TextView>(R.id.about_person_tv_reform_details_a)
        reformTv = findViewById<TextView>(R.id.reform_tv_reform_details_a)
        sceneTv = findViewById<TextView>(R.id.scene_tv_reform_details_a)
        sceneLv = findViewById<MyListView>(R.id.scene_lv_reform_details_a)
    }

    override fun initListener() {
        // The activity itself is registered as the click listener for the order text.
        reformTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("整改单详情", true)
        mPresenter.initData(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reform_details
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.reform_tv_reform_details_a ->{
                mPresenter.openReform()
            }
        }
    }

    override fun setData(reform: Reform) {
        usernameTv.text = "发起人：" + reform.username
        createTimeTv.text = "发起时间：" +reform.createTime
        numberTv.text = "整改单编号：" +reform.number
        startUnitTv.text = "发起单位：" +reform.startUnit
        receiverUnitTv.text = "接收单位：" +reform.receiveUnit
        receiverPersonTv.text = "接收人：" +reform.receivePerson
        finishDateTv.text = "要求解决日期：" +reform.finishDate
        aboutPersonTv.text = "抄送@："+reform.aboutPersonName

        // Only orders of this type relabel the scene section and make its rows open a detail
        // screen; for other types the layout's label stays and taps do nothing.
        if (reform.reformType=="工况整改"){
            sceneTv.text = "相关工况："
        }
        // newAdapter returns the general Adapter type, so the result is cast for the list view.
        // Its rows come from the presenter's reform, not from the reform argument, so the
        // presenter must hold a reform with a non-null scene list before this runs.
        sceneLv.adapter=newAdapter() as ListAdapter
        sceneLv.setOnItemClickListener { _, _, position, _ ->
            if (reform.reformType=="工况整改"){
                startActivity(Intent(this, ConditionDetailsActivity::class.java).apply {
                    putExtra("type","getByIdType")
                    putExtra("projectId", reform.projectId)
                    // The row position indexes the presenter's scene list, which is the same list
                    // the adapter shows, so each tap maps to that row's own ID.
                    putExtra("id", mPresenter.reform!!.sceneContentList!![position].ID)
                })
            }
        }
    }

    override fun openFile(filePath: String) {
        // Starts the activity from the intent FileUtils builds for this path.
        startActivity(FileUtils.getOpenFileIntent(this,filePath))
    }

    /**
     * Binds each scene entry to one text row that shows its title.
     */
    private fun newAdapter() : Adapter {
        return  object :CommonAdapter<SceneContent>(this,R.layout.item_textview,mPresenter.reform!!.sceneContentList){
            override fun convert(holder: ViewHolder, sceneContent: SceneContent, position: Int) {
                holder.getView<TextView>(R.id.title_tv_item_text_view).apply {
                    text = sceneContent.title
                    // Visibility is set on every bind, so the title is shown whatever the item
                    // layout sets by default.
                    visibility = View.VISIBLE
                }

            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
