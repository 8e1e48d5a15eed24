/*
 * Shows one transport record's header fields and its component list, and lets the user move the
 * transport to its next state. The presenter owns all the data. It seeds the record from the
 * launching intent, fetches the full record and components from the server, and calls back into
 * setData and refreshAdapter. The list adapter wraps the presenter's componentList instance
 * directly, so the presenter edits that list in place and this activity only notifies the adapter.
 * The confirm button asks the presenter to submit the next state together with the checked
 * components.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ComponentSelectAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.view.MyListView
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

class TransportListActivity : BaseActivity(), TransportListContract.ITransportListView {

    /**
     * Attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = TransportListPresenter()

    private lateinit var numberTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var noteTv: TextView
    private lateinit var nowStateTv: TextView
    private lateinit var componentListLv: MyListView
    private lateinit var sureBt: Button
    private var adapter: MultiItemTypeAdapter<Component>? = null

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        numberTv = findViewById(R.id.number_value_tv) as TextView
        dateTv = findViewById(R.id.date_value_tv) as TextView
        noteTv = findViewById(R.id.note_value_tv) as TextView
        nowStateTv = findViewById(R.id.now_state_value_tv) as TextView
        componentListLv = findViewById(R.id.component_lv) as MyListView
        sureBt = findViewById(R.id.sure_bt) as Button
    }

    override fun initListener() {
        sureBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("装配式管理", true)
        // Must run after initView, because the presenter's initData immediately calls setData,
        // which writes into the text views.
        mPresenter.initData(intent)
        adapter = MultiItemTypeAdapter(this, mPresenter.componentList)
        adapter!!.addItemViewDelegate(ComponentSelectAdapter())
        componentListLv.adapter = adapter
        mPresenter.getTransportRequest()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_transport_list
    }



    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.sure_bt -> {
                mPresenter.setTransportStateRequest()
            }
        }
    }



    override fun setData() {
        numberTv.text = mPresenter.transport.number
        dateTv.text = mPresenter.transport.date
        noteTv.text = mPresenter.transport.note
        nowStateTv.text = mPresenter.transport.stateName
        // The button label follows the current state, and state "2" hides the button so no further
        // change can be sent. Any other state value leaves the button as it was.
        when (mPresenter.transport.state) {
            "0" -> {
                sureBt.text = "运输中"
                sureBt.visibility = View.VISIBLE
            }
            "1" -> {
                sureBt.text = "已到场"
                sureBt.visibility = View.VISIBLE
            }
            "2" -> {
                sureBt.visibility = View.GONE
            }
        }

    }

    override fun refreshAdapter() {
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
