/*
 * Collects a feedback text and hands the sending to FeedbackPresenter, which reads the text back
 * through getSuggest. The presenter is attached in loadPresenter and detached in onDestroy, so its
 * callbacks reach this view only while it is alive.
 */
package com.fenritra.scenemanage.module.mine

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity

class FeedbackActivity : BaseActivity(), FeedbackContract.IFeedBackView {

    private var mPresenter = FeedbackPresenter()
    private lateinit var suggestEt: EditText
    private lateinit var sendBt: Button

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        suggestEt = findViewById(R.id.suggest_et_feedback_a)
        sendBt = findViewById(R.id.send_bt_feedback_a)
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("意见反馈", true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun getSuggest(): String {
        // Trimmed, so input made only of spaces counts as empty in the presenter's check.
        return suggestEt.text.toString().trim()
    }

    override fun otherViewClick(view: View) {
        if (view.id == R.id.send_bt_feedback_a) {
            // The presenter validates the text, shows loading and closes the screen on success.
            mPresenter.feedBackRequest()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
