/*
 * Shows a paged topic list and keeps it in step with the detail screen. initData builds the
 * adapter over the presenter's topicList. Refresh resets the page number and load-more advances
 * it, and both then run the same request. Tapping a row records its position in the presenter and
 * opens TopicDetailsActivity with that topic. EventBus messages then change that row: delete
 * removes it, update replaces it, add refreshes the list, and query swaps the filter and
 * refreshes.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.TopicItem
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * 主题清单
 */

class TopicListFragment : BaseListFragment(), TopicListContract.ITopicListView {
    override fun getLayoutId() = R.layout.fragment_data_list

    private val mPresenter = TopicListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View):View {
        return super.initView(view)
    }

    override fun initData() {
        mPresenter.initData(activity!!.intent)
        // The adapter is given the presenter's topicList, and onMessageEvent edits that same list
        // before notifying the adapter.
        val multiTypeAdapter=MultiItemTypeAdapter(activity,mPresenter.topicList)
        multiTypeAdapter.addItemViewDelegate(TopicItem())
        mAdapter=RecyclerAdapterWithHF(multiTypeAdapter)

        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Kept so that later "delete" and "update" events are applied to this row.
                mPresenter.position=position
                val intent = Intent(activity, TopicDetailsActivity::class.java)
                intent.putExtra("type", "dataType")
                intent.putExtra("topic",mPresenter.topicList[position])
                startActivityForResult(intent,2)
            }
        })
        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(v: View) {
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getTopicRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getTopicRequest()
    }


    override fun initListener() {}

    /***
     * 处理通过post传过来的消息
     * @param messageEvent
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if(messageEvent is ModuleListEvent){
            when(messageEvent.type){
                "delete"->{
                    // Uses the position saved at the last row tap, and notifyItemRemovedHF is
                    // given the same index.
                    mPresenter.topicList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
                "update"->{
                    if(messageEvent.updateObject!=null){
                        mPresenter.topicList.removeAt(mPresenter.position)
                        // Removing and then inserting at the same index replaces the row in place
                        // with the updated Topic from the event.
                        mPresenter.topicList.add(mPresenter.position,messageEvent.updateObject as Topic)
                        refreshAdapter()
                    }
                }
                "add"->setRefresh()
                "query"->
                    if(messageEvent.moduleQuery!=null){
                        // The new query replaces the presenter's filter, and setRefresh reloads
                        // the list with it.
                        mPresenter.moduleQuery = messageEvent.moduleQuery as ModuleQuery
                        setRefresh()
                    }
            }
        }
    }

    /**
     * Both notice methods cast the host activity to ModuleListActivity, so this fragment must be
     * hosted there.
     */
    override fun noticeDismiss() {
        (activity as ModuleListActivity).noticeDismiss()
    }

    override fun noticeShow(info: String) {
        (activity as ModuleListActivity).noticeShow(info)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
