/*
 * Shows the system message screen: it inflates its layout and sets the toolbar title, with no
 * views, listeners or presenter wired up.
 */
package com.fenritra.scenemanage.module.message.notice

import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity

class SystemMessageActivity : BaseActivity() {
    override fun initView() {

    }

    override fun initData() {
        initToolBar("系统消息", true)
    }

    override fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_system_message
    }

    override fun otherViewClick(view: View) {

    }

    override fun loadPresenter() {

    }

    override fun onDestroy() {
        super.onDestroy()

    }

}
