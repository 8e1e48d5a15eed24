/*
 * Search screen where the user picks one of seven production states and a keyword and sends them
 * back to the caller. initData reads a state index and a key from the launching intent and shows
 * the matching state label. Tapping the state opens a SelectDialog. Reset goes back to index 0
 * with an empty key. Query writes both values into the same intent and finishes with RESULT_OK.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.garlerix.libview.dialog.SelectDialog

class ComponentSearchActivity : BaseActivity() {
    private lateinit var stateTv: TextView
    private lateinit var titleEt: EditText
    private lateinit var resetBt: Button
    private lateinit var queryBt: Button

    /**
     * Index into the seven state labels, from 0 to 6; it is sent back as a string extra.
     */
    private var state = 0
    private var key = ""

    override fun initView() {
        stateTv = findViewById(R.id.state_value_tv)
        titleEt = findViewById(R.id.title_et)
        resetBt = findViewById(R.id.reset_bt)
        queryBt = findViewById(R.id.query_bt)
    }

    override fun initListener() {
        stateTv.setOnClickListener(this)
        resetBt.setOnClickListener(this)
        queryBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("构件搜索", true)
        // Throws if "state" is missing or not a number. A value outside 0..6 makes the lookup in
        // stateArray throw.
        state = (intent.getStringExtra("state") as String).toInt()
        key = intent.getStringExtra("key") as String
        val stateArray = arrayOf("未生产", "已生产", "已入库", "运输中", "已到场", "已安装", "已完成")
        stateTv.text = stateArray[state]
        titleEt.setText(key)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.state_value_tv -> stateDialog()
            R.id.reset_bt -> {
                // Index 0 matches the first label, which is set just below.
                state = 0
                stateTv.text = "未生产"
                key = ""
                titleEt.setText(key)
            }
            R.id.query_bt -> {
                key = titleEt.text.toString()
                // The launching intent is reused, so any other extras it holds go back too. The
                // state goes back as text; for example, index 2 becomes "2".
                intent.putExtra("state", state.toString())
                intent.putExtra("key", key)
                setResult(Activity.RESULT_OK, intent)
                AppManager.getAppManager().finishActivity()
            }
        }
    }

    private fun stateDialog() {
        val typeNameList = arrayOf("未生产", "已生产", "已入库", "运输中", "已到场", "已安装", "已完成")
        val dialog = SelectDialog(this)
        // The current index is passed so the dialog opens with that entry already selected.
        dialog.setStrings(typeNameList, state)
        dialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // The position the dialog returns is used as the index into typeNameList, so both
                // the state and its label change together.
                state = position
                stateTv.text = typeNameList[position]
            }
        })
        dialog.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_component_search
    }

    /**
     * This screen has no presenter; its values go back only through the result intent.
     */
    override fun loadPresenter() {
    }
}
