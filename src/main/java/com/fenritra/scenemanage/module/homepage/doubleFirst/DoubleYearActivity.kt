/*
 * Lists DoubleYear rows of the kind named by the launching intent's "type" extra, plan or summary,
 * with pull-to-refresh and load-more. The work goes through DoubleYearPresenter, which is attached
 * in loadPresenter and detached in onDestroy. The adapter wraps the presenter's own dataList, so
 * the presenter changes that list and the screen only needs refreshAdapter to show it. Tapping a
 * row opens DoubleYearDetailsActivity and passes the same type plus the tapped row.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DoubleYearItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.model.DoubleYear
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.Serializable

class DoubleYearActivity : BaseListActivity(), DoubleYearContract.IDoubleYearView {

    private val mPresenter = DoubleYearPresenter()

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_double_year_plan
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun dataRefresh() {
        // The page number is reset before the request, so the presenter takes its page-1 branch
        // and clears the old rows before adding new ones.
        mPresenter.resetPageNum()
        mPresenter.getDoubleYearRequest()
    }

    override fun dataLoadMore() {
        // The page number is raised first, so the presenter skips its clearing branch and appends
        // to the rows already shown.
        mPresenter.addPageNum()
        mPresenter.getDoubleYearRequest()
    }

    override fun initData() {
        mPresenter.initData(intent)
        mAdapter = RecyclerAdapterWithHF(
            MultiItemTypeAdapter<DoubleYear>(this, mPresenter.dataList).apply {
                addItemViewDelegate(DoubleYearItem())
            })
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerAdapterWithHF,
                vh: RecyclerView.ViewHolder,
                position: Int
            ) {
                mPresenter.position = position
                val intent =
                    Intent(this@DoubleYearActivity, DoubleYearDetailsActivity::class.java)
                // The type is forwarded so the details screen can choose the matching title.
                intent.putExtra("type", mPresenter.type)
                // The cast needs DoubleYear to be Serializable, or the tap throws
                // ClassCastException; the details screen casts the extra back to DoubleYear.
                intent.putExtra("details", mPresenter.dataList[position] as Serializable)
                startActivity(intent)
            }
        })
        initRefresh()
        setRefresh()
    }

    override fun initListener() {
    }

    override fun otherViewClick(view: View) {
    }
}
