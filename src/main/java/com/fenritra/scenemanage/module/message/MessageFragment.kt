package com.fenritra.scenemanage.module.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DynamicItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseFragment
import com.fenritra.scenemanage.model.Dynamic
import com.fenritra.scenemanage.module.homepage.browse.BrowseDetailsActivity
import com.fenritra.scenemanage.module.homepage.condition.ConditionDetailsActivity
import com.fenritra.scenemanage.module.homepage.topic.TopicDetailsActivity
import com.fenritra.scenemanage.module.message.notice.DynamicActivity
import com.fenritra.scenemanage.module.message.notice.NoticeDetailsActivity
import com.fenritra.scenemanage.module.message.notice.NoticeListActivity
import com.fenritra.scenemanage.module.message.notice.SystemMessageActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.NoticeListEvent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class MessageFragment : BaseFragment(), MessageContract.IMessageView {

    companion object {
        fun newInstance(param: String): MessageFragment {
            return MessageFragment().also {
                val bundle = Bundle()
                bundle.putString("消息", param)
                it.arguments = bundle
            }
        }
    }

    private val mPresenter = MessagePresenter()

    private lateinit var mAdapter: RecyclerAdapterWithHF

    private lateinit var noticeLy: RelativeLayout
    private lateinit var noticeNewTv: TextView
    private lateinit var announceLy: RelativeLayout
    private lateinit var announceNewTv: TextView
    private lateinit var dynamicLy: RelativeLayout
    private lateinit var dynamicNewTv: TextView
    private lateinit var noticeTv: TextView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView


    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initView(view: View): View {
        noticeLy = view.findViewById(R.id.notice_rl_message_f)
        noticeNewTv = view.findViewById(R.id.notice_new_message_f)
        announceLy = view.findViewById(R.id.announce_rl_message_f)
        announceNewTv = view.findViewById(R.id.announce_new_message_f)
        dynamicLy = view.findViewById(R.id.dynamic_rl_message_f)
        dynamicNewTv = view.findViewById(R.id.dynamic_new_message_f)
        refreshLayout = view.findViewById(R.id.refresh_message_f)
        dataRv = view.findViewById(R.id.data_rv_message_f)
        noticeTv = view.findViewById(R.id.notice_tv_message_f)

        initToolBar(view)
        return view
    }

    override fun initListener() {
        noticeLy.setOnClickListener(this)
        announceLy.setOnClickListener(this)
        dynamicLy.setOnClickListener(this)
    }

    override fun initData() {
        // Needs the fragment attached to an activity, or the !! throws. The presenter reads the
        // host intent before its list is handed to the adapter.
        mPresenter.initData(activity!!.intent)

        val adapter = MultiItemTypeAdapter<Dynamic>(activity, mPresenter.dynamicList)
        adapter.addItemViewDelegate(DynamicItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerAdapterWithHF,
                vh: RecyclerView.ViewHolder,
                position: Int
            ) {
                // Position is used directly as an index into the presenter's list, the same list
                // the inner adapter was built on.
                val dynamic = mPresenter.dynamicList[position]
                // GG, TZ and HY all open the notice details screen, told apart only by the
                // one-letter noticeType. WT and GK first mark the item seen through the presenter.
                // Unknown sources show a toast and return before any extras, navigation or
                // refresh.
                val intent = when (dynamic.messageSource) {
                    "GG" -> Intent(activity, NoticeDetailsActivity::class.java).also {
                        it.putExtra("noticeType", "G")
                    }
                    "TZ" -> Intent(activity, NoticeDetailsActivity::class.java).also {
                        it.putExtra("noticeType", "T")
                    }
                    "HY" -> Intent(activity, NoticeDetailsActivity::class.java).also {
                        it.putExtra("noticeType", "H")
                    }
                    "WT" -> Intent(activity, TopicDetailsActivity::class.java).also { intent ->
                        mPresenter.setDynamicSee(dynamic.messageId)
                    }
                    "GK" -> Intent(activity, ConditionDetailsActivity::class.java).also { intent ->
                        mPresenter.setDynamicSee(dynamic.messageId)
                    }
                    "MXPL" -> Intent(activity, BrowseDetailsActivity::class.java)
                    else -> {
                        toast("不支持查看的类型...")
                        return
                    }
                }
                // These extras are added to whichever intent the branch above produced.
                intent.putExtra("projectId", dynamic.projectId)
                intent.putExtra("type", "getByIdType")
                intent.putExtra("id", dynamic.messageSourceId)
                startActivity(intent)

                // Redraw the list and badges after navigating, so a seen mark or count change made
                // above shows on return.
                refreshAdapter()
                initNoticeNew()
            }
        })

        // Must follow the mAdapter assignment, because initRefresh attaches mAdapter to the
        // RecyclerView and reading an unset lateinit throws.
        initRefresh()

        // autoRefresh fires the refresh listener, which makes the first page request.
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.notice_rl_message_f -> {
                val intent = Intent(activity, SystemMessageActivity::class.java)
                intent.putExtra("type", "all")
                startActivity(intent)
            }
            R.id.announce_rl_message_f -> {
                val intent = Intent(activity, NoticeListActivity::class.java)
                intent.putExtra("type", "all")
                startActivity(intent)
            }
            R.id.dynamic_rl_message_f -> {
                val intent = Intent(activity, DynamicActivity::class.java)
                intent.putExtra("type", "all")
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached only when the fragment is destroyed, not when its view is.
        mPresenter.detachView()
    }

    fun initToolBar(view: View) {
        view.findViewById<TextView>(R.id.title_tv_toolbar).text = "消息"
    }

    fun initRefresh() {
        dataRv.layoutManager = LinearLayoutManager(activity)
        dataRv.itemAnimator = DefaultItemAnimator()
        dataRv.adapter = mAdapter

        refreshLayout.setEnableAutoLoadMore(true)
        // Both gestures wait 1000 ms before requesting. Refresh resets the page number and
        // load-more advances it, then both use the same request.
        refreshLayout.setOnRefreshListener { refreshLayout.layout.postDelayed({
            mPresenter.resetPageNum()
            mPresenter.getDynamicRequest()
        }, 1000) }
        refreshLayout.setOnLoadMoreListener { refreshLayout.layout.postDelayed({
            mPresenter.addPageNum()
            mPresenter.getDynamicRequest()
        }, 1000) }
    }

    override fun initNoticeNew() {
        // A count of zero hides the badge. Any other value is shown as its number, e.g. 3 shows
        // "3".
        if (mPresenter.noticeNumber == 0) {
            announceNewTv.visibility = View.GONE
        } else {
            announceNewTv.text = mPresenter.noticeNumber.toString()
            announceNewTv.visibility = View.VISIBLE
        }

        if (mPresenter.dynamicNumber == 0) {
            dynamicNewTv.visibility = View.GONE
        } else {
            dynamicNewTv.text = mPresenter.dynamicNumber.toString()
            dynamicNewTv.visibility = View.VISIBLE
        }
    }

    override fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    /**
     * Both are finished because refresh and load-more share one request path, and either one may
     * be in progress.
     */
    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /**
     * The presenter decides whether further pages can be loaded.
     */
    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)

        if (messageEvent is NoticeListEvent) {
            // Updates, deletions and additions all trigger a full reload from the first page.
            when (messageEvent.type) {
                "update" -> setRefresh()
                "delete" -> setRefresh()
                "add" -> setRefresh()
            }
        }
    }

}
