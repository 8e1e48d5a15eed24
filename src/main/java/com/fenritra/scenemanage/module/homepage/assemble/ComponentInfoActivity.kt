/*
 * Shows one component's details and its list of dates. In "dataType" mode it also lets the user
 * pick a target state and submit it. After the presenter is attached, initView binds the widgets
 * and initData hands the intent to the presenter. It then chooses which controls to show from the
 * presenter's type, binds the list adapter, and only then starts the request. The presenter calls
 * back setData and refreshAdapter to fill the screen. Clicks on the target-state text and the
 * confirm button reach otherViewClick because this activity is their listener. The presenter is
 * detached when the activity is destroyed.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ComponentDateAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.ComponentDate
import com.fenritra.scenemanage.view.MyListView
import com.garlerix.libview.dialog.SelectDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class ComponentInfoActivity: BaseActivity(), ComponentInfoContract.IComponentInfoView {

    private val mPresenter = ComponentInfoPresenter()

    private lateinit var numberTv: TextView
    private lateinit var nameTv: TextView
    private lateinit var typeTv: TextView
    private lateinit var volumeTv: TextView
    private lateinit var weightTv: TextView
    private lateinit var nowStateTv: TextView
    private lateinit var targetStateTv: TextView
    private lateinit var dateListLv: MyListView

    private lateinit var targetStateCl: ConstraintLayout
    private lateinit var sureBt: Button

    private var adapter: MultiItemTypeAdapter<ComponentDate>? = null

    override fun getLayoutId() = R.layout.activity_component_info

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        numberTv = findViewById(R.id.number_value_tv)
        nameTv = findViewById(R.id.name_value_tv)
        typeTv = findViewById(R.id.type_value_tv)
        volumeTv = findViewById(R.id.volume_value_tv)
        weightTv = findViewById(R.id.weight_value_tv)
        nowStateTv = findViewById(R.id.now_state_value_tv)
        targetStateTv = findViewById(R.id.target_state_value_tv)
        targetStateCl = findViewById(R.id.target_state_cl)
        dateListLv = findViewById(R.id.date_list_lv)
        sureBt = findViewById(R.id.sure_bt)
    }

    override fun initListener() {
        targetStateTv.setOnClickListener(this)
        sureBt.setOnClickListener(this)
    }

    override fun initData() {
        val intent = intent
        mPresenter.initData(intent)
        // The type is read only after mPresenter.initData has processed the intent. Checked
        // earlier, it would not yet reflect the intent, and the wrong controls could be shown.
        if (mPresenter.type == "dataType") {
            sureBt.visibility = View.VISIBLE
            targetStateCl.visibility = View.VISIBLE
        } else {
            sureBt.visibility = View.GONE
            targetStateCl.visibility = View.GONE
        }

        // The adapter is built on the presenter's componentDateList, so refreshAdapter only needs
        // to notify it. No new data is passed in.
        adapter = MultiItemTypeAdapter(this, mPresenter.componentDateList)
        adapter!!.addItemViewDelegate(ComponentDateAdapter())
        dateListLv.adapter = adapter
        dateListLv.setOnItemClickListener { _, _, _, _ ->

        }

        // The request is started last because its callbacks use the adapter through adapter!!.
        // That adapter must already exist when they run.
        mPresenter.getComponentRequest()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.target_state_value_tv -> {
                stateDialog()
            }
            R.id.sure_bt -> {
                mPresenter.setComponentStateRequest()
            }
        }
    }

    override fun setData() {
        numberTv.text = mPresenter.component.number
        nameTv.text = mPresenter.component.name
        typeTv.text = mPresenter.component.componentType
        volumeTv.text = mPresenter.component.volume
        weightTv.text = mPresenter.component.weight
        nowStateTv.text = mPresenter.component.stateName
        // The target state starts out showing the current state name, until the user picks another
        // in stateDialog.
        targetStateTv.text = mPresenter.component.stateName
    }

    private fun stateDialog() {
        // The position picked here is stored as targetState. This order matches the state order of
        // the ring lists in AssembleHomePresenter, from 未生产 at index 0 to 已完成 at 6.
        val typeNameList = arrayOf("未生产", "已生产", "已入库", "运输中", "已到场", "已安装", "已完成")
        val dialog = SelectDialog(this)
        // The dialog opens with the presenter's current targetState selected.
        dialog.setStrings(typeNameList, mPresenter.targetState)
        dialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // The pick is stored in the presenter, so setComponentStateRequest, run from the
                // confirm button, reads the chosen index.
                mPresenter.targetState = position
                targetStateTv.text = typeNameList[position]
            }
        })
        dialog.show()
    }

    override fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching releases the presenter's link to this activity once the screen is gone.
        mPresenter.detachView()
    }
}
