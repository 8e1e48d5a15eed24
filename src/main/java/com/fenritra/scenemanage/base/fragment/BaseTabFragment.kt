/*
 * Defers a tab fragment's first initData call until its view hierarchy exists and the fragment is
 * visible to the user. onActivityCreated sets isPrepared and setUserVisibleHint sets isShow, and
 * each then tries lazyLoad, so whichever of the two happens second triggers the load.
 */
package com.fenritra.scenemanage.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenritra.scenemanage.base.interfaces.IBaseView

/**
 * 懒加载：视图已创建且页面可见时才首次加载数据
 */
abstract class BaseTabFragment : BaseFragment(), IBaseView {
    private var isPrepared: Boolean = false
    private var isShow: Boolean = false
    /**
     * Cleared on the first load, so later visibility changes never reach initData again.
     */
    private var isFirst: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mContext = this.activity
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reusing the cached mView keeps loadPresenter, initView and initListener to a single run
        // when onCreateView is called again.
        if (mView == null) {
            mView = inflater.inflate(this.layoutId, container, false)
            this.loadPresenter()
            this.initView(mView!!)
            this.initListener()
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isPrepared = true
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            isShow = true
            lazyLoad()
        } else {
            isShow = false
            onInvisible()
        }
    }

    private fun lazyLoad() {
        if (isPrepared && isShow && isFirst) {
            isFirst = false
            this.initData()
        }
    }

    private fun onInvisible() {

    }
}
