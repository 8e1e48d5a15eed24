/*
 * Shows a paged, refreshable list of components and opens a detail screen when a row is tapped.
 * The presenter owns the list, page number, state filter and search key; this screen only decides
 * which request to run. A state of "-1" hides the search button and sends both refresh and
 * load-more to the delayed-component request, while other states use the normal request. Results
 * from the search screen replace state and key and start a new load.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ComponentItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class ComponentListActivity : BaseListActivity(), ComponentListContract.IComponentListView {

    /**
     * Created with the activity. loadPresenter attaches this view and onDestroy detaches it.
     */
    private val mPresenter = ComponentListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    private lateinit var searchIv: ImageView

    override fun initView() {
        super.initView()
        searchIv = findViewById(R.id.right_iv)
    }

    override fun initListener() {
        searchIv.setOnClickListener(this)
    }

    override fun initData() {
        mPresenter.initData(intent)
        searchIv.setImageResource(R.mipmap.toolbar_search)
        // Read right after initData, so the state passed in the intent decides whether search is
        // offered.
        if (mPresenter.state == "-1") {
            searchIv.visibility = View.GONE
        } else {
            searchIv.visibility = View.VISIBLE
        }

        // The adapter wraps the presenter's list directly, so rows appear as soon as the presenter
        // fills that list.
        val adapter = MultiItemTypeAdapter(this, mPresenter.componentList)
        adapter.addItemViewDelegate(ComponentItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int
            ) {
                mPresenter.position = position
                // Only positions above zero open the detail screen; tapping position 0 just
                // records it. Because "getByIdType" is not "dataType", the detail screen shows its
                // detail title.
                if (position > 0) {
                    val intent =
                        Intent(this@ComponentListActivity, ComponentInfoActivity::class.java)
                    intent.putExtra("type", "getByIdType")
                    intent.putExtra("component", mPresenter.componentList[position])
                    startActivity(intent)
                }
            }
        })

        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                val intent = Intent(this, ComponentSearchActivity::class.java)
                intent.putExtra("state", mPresenter.state)
                intent.putExtra("key", mPresenter.key)
                // Request code 1 is matched in onActivityResult. The current state and key are
                // passed so the search screen can start from them.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun dataRefresh() {
        // The page is reset first, so the refresh loads from the first page again.
        mPresenter.resetPageNum()
        if (mPresenter.state == "-1") {
            mPresenter.getDelayComponentRequest()
        } else {
            mPresenter.getComponentRequest()
        }

    }

    override fun dataLoadMore() {
        // The page number is advanced before the request, so the request fetches the next page.
        mPresenter.addPageNum()
        if (mPresenter.state == "-1") {
            mPresenter.getDelayComponentRequest()
        } else {
            mPresenter.getComponentRequest()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (resultCode == RESULT_OK) {
                // On RESULT_OK both extras are required, and a missing one throws. Any other
                // result code leaves the current state and key unchanged.
                mPresenter.state = data!!.getStringExtra("state")!!
                mPresenter.key = data.getStringExtra("key")!!
                setRefresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }
}
