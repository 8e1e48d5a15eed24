/*
 * A screen for recording how a scene-check rectification was handled, where the user types a
 * description, toggles whether the work is complete and taps a button to submit. The completion
 * switch writes straight into the presenter's state field, and the presenter pulls the typed text
 * back through getContent when the button is tapped. initView must run before initListener and
 * initData, because both use the lateinit views it assigns. The presenter is attached in
 * loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.view.AddImageView

/**
 * 添加现场检查整改处理 页面
 */
class AddCheckProcessActivity : BaseActivity(), AddCheckProcessContract.IAddCheckProcessView {

    /**
     * Created with the activity, so it exists before loadPresenter attaches this view to it.
     */
    private val mPresenter = AddCheckProcessPresenter()

    private lateinit var finishSw: Switch           //是否完成 Switch
    private lateinit var contentEt: TextView         //内容 TextView
    private lateinit var addImageView: AddImageView      //添加图片
    private lateinit var sendBt: Button          //处理 按钮

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        finishSw = findViewById(R.id.finish_sw_add_process_a)
        contentEt = findViewById(R.id.content_et_add_process_a)
        addImageView = findViewById(R.id.add_image_view_add_process_a)
        sendBt = findViewById(R.id.send_bt_add_process_a)
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
        // Fires only on changes, so if the user never toggles the switch the presenter keeps its
        // initial state "0".
        finishSw.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mPresenter.state = "1"
            } else {
                mPresenter.state = "0"
            }
        }
    }

    override fun initData() {
        initToolBar("整改处理", true)
        // The image picker is set up but then hidden, and the submit request carries only the id,
        // state and content.
        addImageView.isBrushes = true
        addImageView.setImage(this, null)
        addImageView.visibility = View.GONE
        finishSw.text = "整改完成"
        contentEt.hint = "请输入整改情况..."
        sendBt.text = "处理"

        // Reads the scene check id from the launching intent; this must happen before any submit.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            // Only the send button registers this activity as its click listener, so it is the
            // only id handled here.
            R.id.send_bt_add_process_a -> {         //处理
                mPresenter.addProcessRequest()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_process
    }

    /**
     * Trimmed, so input of only spaces becomes empty and fails the presenter's empty check.
     */
    override fun getContent(): String = contentEt.text.toString().trim()

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy, so no later callback reaches a destroyed view.
        mPresenter.detachView()
    }

}
