/*
 * Lists the comments of one panorama in a refreshable list that is backed directly by the
 * presenter's commentList. The presenter reads the launching intent first, and only then is the
 * adapter built over its list. Tapping an item stores its position in the presenter and opens the
 * details screen. A later "delete" ModuleListEvent removes the item at that stored position, while
 * "update" and "add" trigger a full refresh. Refresh resets the presenter's page number before
 * requesting, and load more advances it before requesting.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.PanoramaCommentItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

/**
 * Description 注释
 */

class PanoramaCommentActivity : BaseListActivity(),
    PanoramaCommentContract.IPanoramaCommentView {

    private val mPresenter = PanoramaCommentPresenter()
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    private lateinit var addIv: ImageView
    override fun getLayoutId(): Int = R.layout.activity_data_list

    override fun initView() {
        super.initView()
        addIv = findViewById(R.id.right_iv)
    }

    override fun initListener() {
        addIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("评论", true)
        addIv.setImageResource(R.mipmap.scene_add)
        addIv.visibility = View.VISIBLE
        val intent = intent
        // This must run before the adapter is built, since the adapter reads commentList and the
        // add button reads panorama from the presenter.
        mPresenter.initData(intent)
        // The adapter wraps the presenter's list itself, so list edits only show after a notify
        // call on mAdapter.
        val adapter = MultiItemTypeAdapter(this, mPresenter.commentList)
        adapter.addItemViewDelegate(PanoramaCommentItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerAdapterWithHF,
                vh: RecyclerView.ViewHolder,
                position: Int
            ) {
                // The stored position is what the "delete" event later removes from the list and
                // the adapter.
                mPresenter.position = position
                val intent = Intent(this@PanoramaCommentActivity, PanoramaDetailsActivity::class.java)
                intent.putExtra("type", "dataType")
                intent.putExtra("comment", mPresenter.commentList[position] as Serializable)
                startActivity(intent)
            }
        })
        initRefresh()
        setRefresh()
        // With load more disabled, only refresh fetches comments here, each time starting from the
        // reset page number.
        setLoadMoreEnable(false)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                val intent = Intent(this, AddPanoramaCommentActivity::class.java)
                // The new comment screen receives only the panorama id.
                intent.putExtra("id", mPresenter.panorama.panoramaId)
                startActivity(intent)
            }
        }
    }

    override fun adapterRemove(position: Int) {
        mAdapter.notifyItemRemovedHF(position)
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getCommentRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getCommentRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            // A "delete" event relies on position having been set by an earlier item tap; "update"
            // and "add" reload the whole list instead.
            when (messageEvent.type) {
                "delete" -> {
                    mPresenter.commentList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
                "update" -> setRefresh()
                "add" -> setRefresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
