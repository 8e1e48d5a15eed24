/*
 * Shows the about screen with the app's version name, read at runtime through VersionUtils and
 * written into a text view.
 */
package com.fenritra.scenemanage.module.mine

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.garlerix.libutils.common.VersionUtils

class AboutAppActivity : BaseActivity() {

    private lateinit var  versionTv: TextView


    override fun initView() {
        // Must run before initData, since versionTv is lateinit and initData writes to it.
        versionTv =findViewById(R.id.version_tv_about_a)
    }

    override fun initData() {
        initToolBar("关于",true)
        val version = VersionUtils.getVersionName(this)
        versionTv.text = "版本："+version

    }

    override fun initListener() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_app
    }

    override fun otherViewClick(view: View) {
    }

    override fun loadPresenter() {

    }

}
