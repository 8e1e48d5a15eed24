/*
 * Android screen for creating or editing a material record: it shows four editable field lists, a
 * note field, an image picker, and two switches that show or hide the construct and supervision
 * lists, each of which has a footer with a qualified/unqualified checkbox pair. The launching
 * intent goes to AddMaterialPresenter, and the presenter's setData call builds the adapters over
 * its lists and restores switch, checkbox, note and image state from the Material. The switch and
 * checkbox listeners write straight into mPresenter.material, which is the state shared with the
 * presenter. Sending first copies typed text back into the presenter lists, then hands the images
 * to UploadFilePresenter; its answer in setAppendixList triggers the final update request.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.EditTypeAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.view.AddImageView
import com.fenritra.scenemanage.view.MyListView
import com.garlerix.libutils.common.CommonUtils

/**
 * Implements both view contracts so that each presenter can call back into this screen.
 */
class AddMaterialActivity : BaseActivity(), AddMaterialContract.IAddMaterialView, UploadFileContract.IUploadFileView {
    private val mPresenter = AddMaterialPresenter()
    private val uploadFilePresenter = UploadFilePresenter()
    private lateinit var sendBt: Button
    private lateinit var noteEt: EditText
    private lateinit var infoLv: MyListView
    private lateinit var checkLv: MyListView
    private lateinit var constructSw: Switch
    private lateinit var constructLv: MyListView
    private lateinit var supervisionSw: Switch
    private lateinit var supervisionLv: MyListView
    private lateinit var addImageView: AddImageView
    private lateinit var infoAdapter: EditTypeAdapter
    private lateinit var checkAdapter: EditTypeAdapter
    private lateinit var constructAdapter: EditTypeAdapter
    private lateinit var supervisionAdapter: EditTypeAdapter
    private lateinit var constructRb: CheckBox
    private lateinit var constructNoRb: CheckBox
    private lateinit var supervisionRb: CheckBox
    private lateinit var supervisionNoRb: CheckBox
    /**
     * Both presenters are attached here and detached again in onDestroy.
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
    }

    override fun initView() {
        sendBt = findViewById(R.id.send_bt_add_material_a)
        noteEt = findViewById(R.id.note_et_add_material_a)

        infoLv = findViewById(R.id.info_lv_add_material_a)
        checkLv = findViewById(R.id.check_lv_add_material_a)
        constructSw = findViewById(R.id.construct_sw_add_material_a)
        constructLv = findViewById(R.id.construct_lv_add_material_a)
        supervisionSw = findViewById(R.id.supervision_sw_add_material_a)
        supervisionLv = findViewById(R.id.supervision_lv_add_material_a)

        addImageView = findViewById(R.id.add_image_view_add_material_a)

        // The same footer layout is inflated twice because one view can have only one parent, so
        // each list gets its own copy with its own pair of checkboxes under the same ids.
        val v1 = LayoutInflater.from(this).inflate(R.layout.layout_add_material,null)
        val v2 = LayoutInflater.from(this).inflate(R.layout.layout_add_material,null)

        constructRb = v1.findViewById(R.id.qualified_rb_add_material_l)
        constructNoRb = v1.findViewById(R.id.unqualified_rb_add_material_l)
        supervisionRb = v2.findViewById(R.id.qualified_rb_add_material_l)
        supervisionNoRb = v2.findViewById(R.id.unqualified_rb_add_material_l)

        // The footer becomes a child row of the list, which is why updateList null-checks the
        // EditText only for these two lists.
        constructLv.addFooterView(v1)
        supervisionLv.addFooterView(v2)
    }

    override fun initListener() {
        sendBt.setOnClickListener(this)
        // Stores "1" or "0" in constructCheck and shows or hides the list; the listener also fires
        // when setData sets isChecked and the state actually changes.
        constructSw.setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
            if (b) {
                mPresenter.material.constructCheck = "1"
                constructLv.visibility = View.VISIBLE
            } else {
                mPresenter.material.constructCheck = "0"
                constructLv.visibility = View.GONE
            }
        }

        supervisionSw.setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
            if (b) {
                mPresenter.material.supervisionCheck = "1"
                supervisionLv.visibility = View.VISIBLE
            } else {
                mPresenter.material.supervisionCheck = "0"
                supervisionLv.visibility = View.GONE
            }
        }

        // The two checkboxes behave like a radio pair: checking one unchecks the other, and
        // unchecking the only checked box leaves the result "". Setting isChecked in code does not
        // run the other box's click listener, so the result it just wrote is kept. For example,
        // with qualified checked, tapping unqualified sets constructResult to "0" and clears the
        // qualified box.
        constructRb.setOnClickListener {
            if (constructRb.isChecked) {
                mPresenter.material.constructResult = "1"
                if (constructNoRb.isChecked) {
                    constructNoRb.isChecked = false
                }
            } else {
                mPresenter.material.constructResult = ""
            }
        }

        constructNoRb.setOnClickListener {
            if (constructNoRb.isChecked) {
                mPresenter.material.constructResult = "0"
                if (constructRb.isChecked) {
                    constructRb.isChecked = false
                }
            } else {
                mPresenter.material.constructResult = ""
            }
        }

        supervisionRb.setOnClickListener {
            if (supervisionRb.isChecked) {
                mPresenter.material.supervisionResult = "1"
                if (supervisionNoRb.isChecked) {
                    supervisionNoRb.isChecked = false
                }
            } else {
                mPresenter.material.supervisionResult = ""
            }
        }

        supervisionNoRb.setOnClickListener {
            if (supervisionNoRb.isChecked) {
                mPresenter.material.supervisionResult = "0"
                if (supervisionRb.isChecked) {
                    supervisionRb.isChecked = false
                }
            } else {
                mPresenter.material.supervisionResult = ""
            }
        }
    }

    /**
     * Image editing is enabled on the picker before the presenter receives the launching intent.
     */
    override fun initData() {
        addImageView.isBrushes = true
        mPresenter.initData(intent)
    }

    /**
     * Only the send button is handled here.
     */
    override fun otherViewClick(view: View) {
        when(view.id) {
            R.id.send_bt_add_material_a -> {
                update()
            }
        }
    }

    override fun setData(obj: Any, isAdd: Boolean) {
        // This runs before the four adapters below are bound to the presenter's lists.
        mPresenter.initListData()

        val material = obj as Material

        // Before the list is redrawn, refresh saves the typed text of every row into the presenter
        // lists, so the redraw does not drop text the user has typed but not yet stored.
        infoAdapter = EditTypeAdapter(this, mPresenter.infoEtList)
        infoAdapter.setIRefreshCallback(object : EditTypeAdapter.IRefreshCallback {
            override fun refresh() {
                updateList()
                infoAdapter.notifyDataSetChanged()
            }
        })
        infoLv.adapter = infoAdapter

        checkAdapter = EditTypeAdapter(this, mPresenter.checkEtList)
        checkAdapter.setIRefreshCallback(object : EditTypeAdapter.IRefreshCallback {
            override fun refresh() {
                updateList()
                checkAdapter.notifyDataSetChanged()
            }
        })
        checkLv.adapter = checkAdapter

        constructAdapter = EditTypeAdapter(this, mPresenter.constructEtList)
        constructAdapter.setIRefreshCallback(object : EditTypeAdapter.IRefreshCallback {
            override fun refresh() {
                updateList()
                constructAdapter.notifyDataSetChanged()
            }

        })
        constructLv.adapter = constructAdapter

        supervisionAdapter = EditTypeAdapter(this, mPresenter.supervisionEtList)
        supervisionAdapter.setIRefreshCallback(object : EditTypeAdapter.IRefreshCallback {
            override fun refresh() {
                updateList()
                supervisionAdapter.notifyDataSetChanged()
            }

        })
        supervisionLv.adapter = supervisionAdapter

        constructLv.visibility = View.VISIBLE
        // The saved check flag decides both the switch state and whether the list is shown.
        if (CommonUtils.stringToBoolean(material.constructCheck)) {
            constructSw.isChecked = true
            constructLv.visibility = View.VISIBLE
        } else {
            constructSw.isChecked = false
            constructLv.visibility = View.GONE
        }

        supervisionLv.visibility = View.VISIBLE
        if (CommonUtils.stringToBoolean(material.supervisionCheck)) {
            supervisionSw.isChecked = true
            supervisionLv.visibility = View.VISIBLE
        } else {
            supervisionSw.isChecked = false
            supervisionLv.visibility = View.GONE
        }

        // An empty result leaves both boxes unchecked; otherwise stringToBoolean picks which box
        // of the pair is checked.
        if (!TextUtils.isEmpty(material.constructResult)) {
            if (CommonUtils.stringToBoolean(material.constructResult)) {
                constructRb.isChecked = true
            } else {
                constructNoRb.isChecked = true
            }
        }

        if (!TextUtils.isEmpty(material.supervisionResult)) {
            if (CommonUtils.stringToBoolean(material.supervisionResult)) {
                supervisionRb.isChecked = true
            } else {
                supervisionNoRb.isChecked = true
            }
        }

        noteEt.setText(material.note)
        // isAdd picks the button label (publish or modify) and the starting images: an empty list
        // when adding, or the photos parsed from the appendix when editing, which requires
        // appendix to be non-null.
        if (isAdd) {
            sendBt.text = "发布"
            addImageView.setImage(this, ArrayList())
        } else {
            sendBt.text = "修改"
            val appendix = material.appendix!!
            addImageView.setImage(this, MyImageUtils.getPhotoList(appendix))
        }


    }

    /**
     * Order matters: the lists and the note are brought up to date before the image request
     * starts, because the save itself happens later in setAppendixList.
     */
    override fun update() {
        updateList()
        val material = mPresenter.material
        material.note = noteEt.text.toString().trim()
        uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
    }

    /**
     * Called by the upload presenter with the resulting appendix string, which is sent on together
     * with the images the user removed.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.updateRequest(appendix, addImageView.getDeleteImage())
    }

    /**
     * Copies the text of each row's EditText into the matching presenter list entry. Child i is
     * paired with list item i. Rows of type "date" are never overwritten from their text field.
     */
    fun updateList() {
        var count = infoLv.childCount
        for (i in 0..count - 1) {
            val v = infoLv.getChildAt(i)
            val et = (v as LinearLayout).findViewById<EditText>(R.id.value_et_edit_type_l)
            if (mPresenter.infoEtList[i].type != "date") {
                mPresenter.infoEtList[i].value = et.text.toString().trim()
            }
        }
        count = checkLv.childCount
        for (i in 0..count - 1) {
            val v = checkLv.getChildAt(i)
            val et = (v as LinearLayout).findViewById<EditText>(R.id.value_et_edit_type_l)
            if (mPresenter.checkEtList[i].type != "date") {
                mPresenter.checkEtList[i].value = et.text.toString().trim()
            }
        }
        count = constructLv.childCount
        for (i in 0..count - 1) {
            val v = constructLv.getChildAt(i)
            val et = (v as LinearLayout).findViewById<EditText>(R.id.value_et_edit_type_l)
            // A footer row has no value EditText, so it is skipped here.
            if (et != null) {
                if (mPresenter.constructEtList[i].type != "date") {
                    mPresenter.constructEtList[i].value = et.text.toString().trim()
                }
            }
        }
        count = supervisionLv.childCount
        for (i in 0..count - 1) {
            val v = supervisionLv.getChildAt(i)
            val et = (v as LinearLayout).findViewById<EditText>(R.id.value_et_edit_type_l)
            if (et != null) {
                if (mPresenter.supervisionEtList[i].type != "date") {
                    mPresenter.supervisionEtList[i].value = et.text.toString().trim()
                }
            }
        }
    }

    /**
     * Only the image-picker request is handled. A result other than OK is ignored, and on OK the
     * returned intent is assumed to be non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                addImageView.initPhotoList(data!!)
            }
        }
    }

    /**
     * Detaching both presenters after super.onDestroy keeps them from calling back into a
     * destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        uploadFilePresenter.detachView()
    }

    /**
     * Neither dialog from the view contract is used on this screen, so both are left empty.
     */
    override fun selectStateDialog() {}

    override fun selectDraftDialog(isBack: Boolean) {}

    /**
     * Supplies the content layout that holds every view looked up in initView.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_add_material
    }
}
