/*
 * Shows a paged list of document activity records that FileDynamicPresenter fetches. The adapter
 * is built over the presenter's fileDynamicList, and the presenter calls refreshAdapter after
 * changing that list. Pull-to-refresh goes back to page one and load-more moves to the next page.
 * The toolbar search icon opens a type filter that refetches from page one. Tapping a record opens
 * FilesActivity for most types, and deleted records only show a toast.
 */
package com.fenritra.scenemanage.module.document

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.FileDynamicItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.model.FileDynamic
import com.garlerix.libview.dialog.SelectDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class FileDynamicActivity : BaseListActivity(), FileDynamicContract.IFileDynamicView {

    private var mPresenter: FileDynamicPresenter = FileDynamicPresenter()

    private lateinit var queryIv: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
        queryIv = findViewById(R.id.right_iv)
    }

    override fun initListener() {
        queryIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("文档动态", true)
        queryIv.setImageResource(R.mipmap.toolbar_search)
        queryIv.visibility = View.VISIBLE
        mPresenter.initData(intent)
        //设置adapter
        val multipleAdapter = MultiItemTypeAdapter(this, mPresenter.fileDynamicList)
        multipleAdapter.addItemViewDelegate(FileDynamicItem())

        mAdapter = RecyclerAdapterWithHF(multipleAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The click position is used directly as the index into the presenter's list.
                val bean: FileDynamic = mPresenter.fileDynamicList[position]
                // The checks run in this order, so a type containing any of these letters opens
                // its folder even if it also contains D. A type with none of them and no D does
                // nothing.
                if (bean.type.contains("I") || bean.type.contains("U")
                        || bean.type.contains("M") || bean.type.contains("UP")
                        || bean.type.contains("C")) {
                    val intent = Intent(this@FileDynamicActivity, FilesActivity::class.java)
                    intent.putExtra("parentId", bean.parentId)
                    intent.putExtra("higher", bean.higher)
                    intent.putExtra("dataId", bean.higher)
                    startActivity(intent)
                } else if (bean.type.contains("D")) {
                    toast("已删除无法查看...")
                }
            }
        })

        initRefresh()

        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                selectTypeDialog()
            }
        }
    }

    private fun selectTypeDialog() {
        val dialog = SelectDialog(this)
        // Label positions 0 to 6 are the operateType values the presenter turns into request
        // types, so reordering the labels changes the filter that is sent.
        dialog.setStrings(
                arrayOf("全部", "新建文件夹", "上传文件", "复制", "重命名", "移动", "删除"),
                mPresenter.operateType)
        dialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // A new filter restarts at page one, so the presenter clears the old results
                // before adding the filtered ones.
                mPresenter.operateType = position
                mPresenter.resetPageNum()
                mPresenter.getFileDynamicRequest()
            }

        })
        dialog.show()
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getFileDynamicRequest()
    }

    /**
     * Later pages use the last loaded record's dataId as the cursor, so load-more needs at least
     * one loaded record.
     */
    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getFileDynamicRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
