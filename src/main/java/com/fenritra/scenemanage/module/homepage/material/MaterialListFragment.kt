/*
 * Shows a paged, refreshable list of materials and opens the details screen for a tapped item. The
 * presenter owns the list the adapter renders. It is attached in loadPresenter and reads the host
 * activity's intent before the adapter is built around its materialList. Refresh resets and
 * load-more advances the presenter's page before each request. Module list events from the bus
 * then edit that shared list in place at the position remembered from the last tap: delete,
 * update, reload after add, or reload with a new query.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MaterialItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

class MaterialListFragment: BaseListFragment(), MaterialListContract.IMaterialListView {

    /**
     * Created with the fragment and detached in onDestroy.
     */
    private val mPresenter = MaterialListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_data_list

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initData() {
        mPresenter.initData(activity!!.intent)
        // The adapter wraps the presenter's own list, so changes to materialList appear once the
        // adapter is notified.
        val multiItemTypeAdapter = MultiItemTypeAdapter(activity, mPresenter.materialList)
        multiItemTypeAdapter.addItemViewDelegate(MaterialItem())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Remembered so that delete and update events coming back from the details screen
                // know which row to change.
                mPresenter.position = position
                val intent = Intent(activity, MaterialDetailsActivity::class.java)
                // "dataType" makes the details presenter show the passed object instead of
                // fetching it by id.
                intent.putExtra("type", "dataType")
                intent.putExtra("material", mPresenter.materialList[position] as Serializable)
                startActivityForResult(intent, 2)
            }
        })
        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(view: View) {

    }

    override fun initListener() {

    }

    override fun dataRefresh() {
        // Page is reset to 1; the presenter clears the old rows only when that first page
        // succeeds.
        mPresenter.resetPageNum()
        mPresenter.getMaterialRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getMaterialRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            when (messageEvent.type) {
                "delete" -> {
                    // Removes the row at the last tapped index from both the list and the adapter.
                    // For example, tapping row 3 and deleting it removes index 3.
                    mPresenter.materialList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
                "update" -> {
                    // The updated object replaces the entry at the same index, so the list order
                    // is kept.
                    if (messageEvent.updateObject != null) {
                        mPresenter.materialList.removeAt(mPresenter.position)
                        mPresenter.materialList.add(mPresenter.position, messageEvent.updateObject as Material)
                        refreshAdapter()
                    }
                }
                "add" -> {
                    setRefresh()
                }
                "query" -> {
                    if (messageEvent.moduleQuery!=null){
                        // The whole query is replaced, so the type, module and moduleType read
                        // from the intent give way to whatever the event carries.
                        mPresenter.moduleQuery = messageEvent.moduleQuery as ModuleQuery
                        setRefresh()
                    }
                }
            }
        }
    }

    override fun noticeDismiss() {
        (activity as ModuleListActivity).noticeDismiss()
    }

    override fun noticeShow(info:String) {
        (activity as ModuleListActivity).noticeShow(info)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
