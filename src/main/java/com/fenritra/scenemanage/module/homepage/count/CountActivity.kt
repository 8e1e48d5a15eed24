/*
 * Hosts the statistics screen: it sets a titled toolbar with a back option and puts a
 * CountFragment built with the "工况" argument into main_fl_count_a.
 */
package com.fenritra.scenemanage.module.homepage.count

import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity

class CountActivity : BaseActivity() {

    override fun loadPresenter() {

    }

    override fun getLayoutId(): Int = R.layout.activity_count

    override fun initView() {
        initToolBar("工况统计", true)
        val ft = supportFragmentManager.beginTransaction()
        // replace clears any fragment already in the container, so it holds only this one.
        ft.replace(R.id.main_fl_count_a, CountFragment.newInstance("工况"))
        ft.commit()
    }

    override fun initListener() {
    }

    override fun otherViewClick(view: View) {

    }

    override fun initData() {
    }
}
