/*
 * Shows a paged list of matters under a toolbar, with two radio tabs that switch the presenter's
 * query between state "0" and state "1" and reload the list. The fragment owns the views and the
 * adapter, while MatterPresenter owns the query, the list and the page number; the fragment reads
 * and edits those presenter fields directly. Refresh and load-more reset or advance the page and
 * then ask the presenter to request, and the presenter answers through the MatterView methods.
 * initData must run after initView, because it sets up the toolbar views found there and builds
 * the adapter over the presenter's list.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MatterItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseInfoFragment
import com.fenritra.scenemanage.model.Matter
import com.fenritra.scenemanage.model.MatterQuery
import com.fenritra.scenemanage.utils.event.MatterListEvent
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.Serializable

/**
 * @describe 事项Fragment
 */
class MatterFragment : BaseInfoFragment(), MatterContract.MatterView {
    /**
     * Created with the fragment, attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = MatterPresenter()

    private lateinit var addIv: ImageView
    private lateinit var backIv: ImageView
    private lateinit var queryIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var typeRg: RadioGroup
    private lateinit var newRb: RadioButton
    private lateinit var finishRb: RadioButton
    private lateinit var leftLine: View
    private lateinit var rightLine: View

    override fun getLayoutId() = R.layout.fragment_matter

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        super.initView(view)
        addIv = view.findViewById(R.id.right_iv)
        backIv = view.findViewById(R.id.back_iv_toolbar)
        queryIv = view.findViewById(R.id.center_iv)
        titleTv = view.findViewById(R.id.title_tv_toolbar)

        typeRg = view.findViewById(R.id.type_rg_matter_f)
        newRb = view.findViewById(R.id.new_rb_matter_f)
        finishRb = view.findViewById(R.id.finish_rb_matter_f)
        leftLine = view.findViewById(R.id.left_line_matter_f)
        rightLine = view.findViewById(R.id.right_line_matter_f)
        return view
    }

    override fun initListener() {
        addIv.setOnClickListener(this)
        queryIv.setOnClickListener(this)

        // Each tab writes the query state before calling setRefresh, so the reload uses the new
        // filter; the colour and underline changes only mark which tab is checked.
        typeRg.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.new_rb_matter_f -> {
                    mPresenter.matterQuery.state = "0"
                    newRb.setTextColor(resources.getColor(R.color.text_black))
                    finishRb.setTextColor(resources.getColor(R.color.text_gray_dark))
                    leftLine.visibility = View.VISIBLE
                    rightLine.visibility = View.GONE
                    setRefresh()
                }
                R.id.finish_rb_matter_f -> {
                    mPresenter.matterQuery.state = "1"
                    newRb.setTextColor(resources.getColor(R.color.text_gray_dark))
                    finishRb.setTextColor(resources.getColor(R.color.text_black))
                    leftLine.visibility = View.GONE
                    rightLine.visibility = View.VISIBLE
                    setRefresh()
                }
            }
        }
    }

    override fun initData() {
        addIv.setImageResource(R.mipmap.scene_add)
        addIv.visibility = View.VISIBLE
        backIv.visibility = View.GONE
        queryIv.setImageResource(R.mipmap.toolbar_search)
        queryIv.visibility = View.VISIBLE
        titleTv.text = "事项"

        // The presenter builds its query and cached list here, before the adapter is made, because
        // the adapter wraps that same list object and shows the presenter's later edits after a
        // notify.
        mPresenter.initData(activity!!.intent)

        //设置Adapter
        val adapter = MultiItemTypeAdapter<Matter>(activity!!, mPresenter.matterList)
        adapter.addItemViewDelegate(MatterItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The tapped index is stored on the presenter so that a later "delete" event
                // removes this same row; the intent also reads the matter from that index.
                mPresenter.position = position
                val intent = Intent(activity, MatterDetailsActivity::class.java)
                intent.putExtra("Matter", mPresenter.matterList[position] as Serializable)
                startActivity(intent)
            }

        })

        // The first load starts only once the adapter exists.
        initRefresh()
        setRefresh()
    }

    /**
     * Receives clicks from the two toolbar icons registered in initListener: the add icon opens
     * AddMatterActivity in "addType" mode, and the search icon opens the filter screen.
     */
    override fun otherViewClick(view: View) {
        when(view.id) {
            R.id.right_iv -> {
                val intent = Intent(activity!!, AddMatterActivity::class.java)
                intent.putExtra("type", "addType")
                startActivity(intent)
            }
            R.id.center_iv -> {
                setSearching()
            }
        }
    }

    /**
     * Refresh resets paging, so the presenter clears the list when the reply arrives; load more
     * advances the page, and the presenter then asks for items after the id of the last loaded
     * row.
     */
    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getEventRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getEventRequest()
    }

    override fun adapterRemove(position: Int) {
        mAdapter.notifyItemRemovedHF(position)
    }

    override fun noticeDismiss() {
        hideLoadFailView()
    }

    override fun noticeShow(info: String) {
        showLoadFailView(info, null)
    }

    //设置筛选
    private fun setSearching() {
        // The callback is kept in MatterSearchingHelp's companion field, so it can still be
        // reached after this local helper is gone; on success a new MatterActivity opens in
        // "query" mode with the chosen query. The filter screen starts from the current query.
        val help = MatterSearchingHelp()
        help.setRelationFileCallback(object : MatterSearchingHelp.IMatterSearchingCallback {
            override fun onSuccess(matterQuery: MatterQuery) {
                val intent = Intent(activity!!, MatterActivity::class.java)
                intent.putExtra("type", "query")
                intent.putExtra("matterQuery", matterQuery as Serializable)
                startActivity(intent)
            }
        })
        help.queryMatter(mPresenter.matterQuery)
    }

    //显示进行中事项的数量
    override fun setMatterSize(size: Int) {
        // The count is the number of loaded rows, so after two full pages of 20 the tab reads
        // 进行中（40）.
        newRb.text = "进行中（$size）"
    }

    //事项列表变化事件
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        when(messageEvent) {
            is MatterListEvent -> {
                // "add" reloads from page one, while "delete" removes the row at the last tapped
                // position without a request, so the deleted matter must be the one opened from
                // this list.
                when(messageEvent.type) {
                    "add" -> setRefresh()
                    "delete" -> {
                        mPresenter.matterList.removeAt(mPresenter.position)
                        mAdapter.notifyItemRemovedHF(mPresenter.position)
                        // Only the in-progress tab shows a count, so the count is updated only
                        // while state is "0".
                        if (mPresenter.matterQuery.state == "0") {
                            setMatterSize(mPresenter.matterList.size)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {

        /**
         * Stores param in the arguments under the key "事项".
         */
        fun newInstance(param: String) =
                MatterFragment().apply {
                    arguments = Bundle().apply {
                        putString("事项", param)
                    }
                }
    }
}
