/*
 * Drives a form for creating or editing a scene check: the check type, a scanned location or a
 * picked date and time, participants, content, result, rectification details, reminder users and
 * images. Three presenters are attached in loadPresenter and detached in onDestroy.
 * AddSceneCheckPresenter owns the SceneCheck being edited and fills the form through setData,
 * SelectUserAboutPresenter keeps the reminder selection, and UploadFilePresenter handles the
 * images. Sending runs update(), which checks the form and calls getOssIdRequest; setAppendixList,
 * the upload view callback, then hands the appendix to mPresenter.updateRequest. A location
 * permission request in initData starts GPS updates, which feed mPresenter.setLocation until
 * onDestroy removes the listener.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.CheckLocation
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.UploadFileContract
import com.fenritra.scenemanage.module.common.UploadFilePresenter
import com.fenritra.scenemanage.module.common.user.SelectUserAboutPresenter
import com.fenritra.scenemanage.module.common.user.SelectUserHelp
import com.fenritra.scenemanage.module.homepage.check.user.SelectCheckUserHelp
import com.fenritra.scenemanage.utils.GPSUtils
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.AddImageView
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyLog
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.DateDialog
import com.yzq.zxinglibrary.android.CaptureActivity

class AddSceneCheckActivity : BaseActivity(), AddSceneCheckContract.IAddSceneCheckView,
    UploadFileContract.IUploadFileView {

    private val mPresenter = AddSceneCheckPresenter()
    private val selectUserAboutPresenter = SelectUserAboutPresenter()
    private val uploadFilePresenter = UploadFilePresenter()

    /**
     * Request code for the QR scan screen, matched in onActivityResult. It must differ from
     * MyImageUtils.REQUEST_CODE_CHOOSE, because both are handled in the same when and only the
     * first matching branch runs.
     */
    private val REQUEST_CODE_SCAN = 11

    private lateinit var sendBt: Button
    private lateinit var typeRg: RadioGroup
    private lateinit var locationRb: RadioButton
    private lateinit var otherRb: RadioButton
    private lateinit var checkLocationTv: TextView
    private lateinit var locationTv: TextView
    private lateinit var checkDateTv: TextView
    private lateinit var checkPersonTv: TextView
    private lateinit var checkContentEt: EditText
    private lateinit var checkResultEt: EditText
    private lateinit var reformSw: Switch
    private lateinit var reformLy: LinearLayout
    private lateinit var suggestionEt: EditText
    private lateinit var finishDateTv: TextView
    private lateinit var aboutTv: TextView
    private lateinit var addImageView: AddImageView

    override fun loadPresenter() {
        mPresenter.attachView(this)
        selectUserAboutPresenter.attachView(this)
        uploadFilePresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_scene_check
    }

    override fun initView() {
        sendBt = findViewById(R.id.send_bt_add_scene_check_a)
        typeRg = findViewById(R.id.type_rg_add_scene_check_a)
        locationRb = findViewById(R.id.location_rb_add_scene_check_a)
        otherRb = findViewById(R.id.other_rb_add_scene_check_a)
        checkLocationTv = findViewById(R.id.check_location_tv_add_scene_check_a)
        locationTv = findViewById(R.id.location_tv_add_scene_check_a)
        checkDateTv = findViewById(R.id.check_date_tv_add_scene_check_a)
        checkPersonTv = findViewById(R.id.check_person_tv_add_scene_check_a)
        checkContentEt = findViewById(R.id.check_content_et_add_scene_check_a)
        checkResultEt = findViewById(R.id.check_result_et_add_scene_check_a)
        reformSw = findViewById(R.id.reform_sw_add_scene_check_a)
        reformLy = findViewById(R.id.reform_ly_add_scene_check_a)
        suggestionEt = findViewById(R.id.suggestion_et_add_scene_check_a)
        finishDateTv = findViewById(R.id.finish_date_tv_add_scene_check_a)
        aboutTv = findViewById(R.id.about_tv_add_scene_check_a)
        addImageView = findViewById(R.id.add_image_view_add_scene_check_a)
    }

    override fun initListener() {
        checkLocationTv.setOnClickListener(this)
        checkDateTv.setOnClickListener(this)
        checkPersonTv.setOnClickListener(this)
        aboutTv.setOnClickListener(this)
        finishDateTv.setOnClickListener(this)
        sendBt.setOnClickListener(this)

        // Keeps the type code and the visible fields in step: "DD" shows the scan row and the
        // location status and hides the date row, and "QT" does the reverse. setData applies the
        // same visibility, so any change here must be mirrored there.
        typeRg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.location_rb_add_scene_check_a -> {
                    mPresenter.sceneCheck.type = "DD"
                    checkLocationTv.visibility = View.VISIBLE
                    locationTv.visibility = View.VISIBLE
                    checkDateTv.visibility = View.GONE
                }
                R.id.other_rb_add_scene_check_a -> {
                    mPresenter.sceneCheck.type = "QT"
                    checkLocationTv.visibility = View.GONE
                    locationTv.visibility = View.GONE
                    checkDateTv.visibility = View.VISIBLE
                }
            }
        }
        // A checked switch writes state "0" and shows the rectification section, and an unchecked
        // one writes "1" and hides it. Setting reformSw.isChecked in setData also runs this
        // listener when the value actually changes.
        reformSw.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mPresenter.sceneCheck.state = "0"
                reformLy.visibility = View.VISIBLE
            } else {
                mPresenter.sceneCheck.state = "1"
                reformLy.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        // Without coarse location the permission is requested with code 1, and doNext handles the
        // answer. If it is already granted, GPS starts at once.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 1
            )
        } else {
            getLocationInfo()
        }

        addImageView.isBrushes = true
        // Passes the launching intent to the presenter. setData is the view method that fills the
        // form from a SceneCheck.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.check_location_tv_add_scene_check_a -> {
                // The scanned text comes back in onActivityResult under REQUEST_CODE_SCAN.
                startActivityForResult(
                    Intent(this, CaptureActivity::class.java),
                    REQUEST_CODE_SCAN
                )
            }
            R.id.check_date_tv_add_scene_check_a -> checkDateDialog()
            R.id.check_person_tv_add_scene_check_a -> {
                // The picker is opened with the current checkUserList so earlier picks are
                // preselected. On success the list is replaced as a whole by clear and addAll, and
                // the label is rebuilt from getCheckUserName.
                val selectCheckUserHelp = SelectCheckUserHelp()
                selectCheckUserHelp.setSelectCheckCallback(object : SelectCheckUserHelp.ISelectCheckCallback {
                    override fun onSelectSuccess(selectUserList: List<User>?) {
                        mPresenter.checkUserList.clear()
                        mPresenter.checkUserList.addAll(selectUserList!!)
                        checkPersonTv.text = "参检人(*)：${mPresenter.getCheckUserName()}"
                    }
                })
                selectCheckUserHelp.selectCheckUser(mPresenter.checkUserList)
            }
            R.id.finish_date_tv_add_scene_check_a -> finishDateDialog()
            R.id.about_tv_add_scene_check_a -> {
                val selectUserHelp = SelectUserHelp()
                selectUserHelp.setSelectUserCallback(object : SelectUserHelp.ISelectUserCallback {
                    override fun onSelectSuccess(
                        userIdList: String,
                        userNameList: String,
                        usersList: List<MutableList<User>>,
                        groupList: MutableList<User>
                    ) {
                        // All four results are kept on selectUserAboutPresenter. usersList and
                        // groupList are passed back in when the picker reopens, and userIdList is
                        // sent later by setAppendixList.
                        selectUserAboutPresenter.let {
                            it.userIdList = userIdList
                            it.userNameList = userNameList
                            it.usersList = usersList as MutableList<MutableList<User>>
                            it.groupList = groupList as MutableList<User>
                        }
                        aboutTv.text = "提醒@：${selectUserAboutPresenter.userNameList}"
                    }
                })
                selectUserHelp.selectUser(
                    selectUserAboutPresenter.usersList,
                    selectUserAboutPresenter.groupList
                )
            }
            R.id.send_bt_add_scene_check_a -> update()
        }
    }

    /**
     * obj must be a SceneCheck, since the cast is unchecked. A type other than "DD" or "QT" leaves
     * the radio buttons and visibility as they are. isAdd picks the button label and the image
     * source: a new record starts with an empty list, while an edit loads photos parsed from
     * appendix, which must not be null there.
     */
    override fun setData(obj: Any, isAdd: Boolean) {
        val sceneCheck = obj as SceneCheck
        if (sceneCheck.type == "DD") {
            locationRb.isChecked = true
            otherRb.isChecked = false
            checkLocationTv.visibility = View.VISIBLE
            locationTv.visibility = View.VISIBLE
            checkDateTv.visibility = View.GONE
        } else if (sceneCheck.type == "QT") {
            locationRb.isChecked = false
            otherRb.isChecked = true
            checkLocationTv.visibility = View.GONE
            locationTv.visibility = View.GONE
            checkDateTv.visibility = View.VISIBLE
        }

        checkLocationTv.text = "检查位置(*)：${sceneCheck.location}"
        checkDateTv.text = "检查时间(*)：${sceneCheck.checkDate}"
        checkPersonTv.text = "参检人(*)：${sceneCheck.checkPerson}"
        checkContentEt.setText(sceneCheck.checkContent)
        checkResultEt.setText(sceneCheck.checkResult)
        // Visibility is also set explicitly below because the switch listener does not run when
        // the value is unchanged, for example when it stays false.
        reformSw.isChecked = CommonUtils.stringToBoolean(sceneCheck.isReform)
        suggestionEt.setText(sceneCheck.suggestion)
        finishDateTv.text = "要求解决日期：${sceneCheck.finishDate}"
        if (reformSw.isChecked) {
            reformLy.visibility = View.VISIBLE
        } else {
            reformLy.visibility = View.GONE
        }

        if (isAdd) {
            sendBt.text = "发布"
            addImageView.setImage(this, ArrayList())
        } else {
            sendBt.text = "修改"
            addImageView.setImage(this, MyImageUtils.getPhotoList(sceneCheck.appendix!!))
        }
        // The reminder label is reset on every fill and is not loaded from the record.
        aboutTv.text = "提醒@："
    }

    /**
     * Checks run in order, and each failure shows a toast and returns before any upload. For "DD"
     * a scanned locationId and a GPS fix from isLocation are required, and checkDate is then
     * overwritten with the current time from getStringTime. For "QT" the date chosen in the
     * dialogs is used and not checked here. Participants and trimmed content must be non-empty,
     * while result and suggestion may be empty. Uploading the images is the last step.
     */
    override fun update() {
        val sceneCheck = mPresenter.sceneCheck
        if (sceneCheck.type == "DD") {
            if (TextUtils.isEmpty(sceneCheck.locationId)) {
                toast("请扫码选择检查位置...")
                return
            } else {
                if (!mPresenter.isLocation()) {
                    toast("请打开定位权限...")
                    return
                }
            }
            mPresenter.sceneCheck.checkDate = DateUtils.getStringTime()
        }

        sceneCheck.checkPersonId = mPresenter.getCheckUserId()
        if (TextUtils.isEmpty(sceneCheck.checkPersonId)) {
            toast("请选择参检人...")
            return
        }

        sceneCheck.checkContent = checkContentEt.text.toString().trim()
        if (TextUtils.isEmpty(sceneCheck.checkContent)) {
            toast("检查内容不能为空...")
            return
        }

        sceneCheck.checkResult = checkResultEt.text.toString().trim()
        sceneCheck.isReform = CommonUtils.booleanToString(reformSw.isChecked)
        sceneCheck.suggestion = suggestionEt.text.toString().trim()

        uploadFilePresenter.getOssIdRequest(addImageView.appendixList)
    }

    /**
     * Completes the submission started in update. It passes the appendix string, the images
     * removed in addImageView and the reminder user ids to the presenter's update request.
     */
    override fun setAppendixList(appendix: String) {
        mPresenter.updateRequest(
            appendix,
            addImageView.getDeleteImage(),
            selectUserAboutPresenter.userIdList
        )
    }

    /**
     * 选择检查日期
     */
    private fun checkDateDialog() {
        val dateDialog = DateDialog(this)
        // Only the text before the first space is used, so a stored "yyyy-MM-dd HH:mm:ss" value
        // preselects just its date part.
        dateDialog.setDate(mPresenter.sceneCheck.checkDate.split(" ")[0])
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // year, month and day are joined into one digit string and compared as an integer
                // with getDate(). This only orders correctly when both use the same fixed-width
                // digit layout. Later days are rejected and today is allowed.
                val date = year + month + day
                if (Integer.parseInt(date) > Integer.parseInt(com.garlerix.libutils.common.DateUtils.getDate())) {
                    toast("选择日期不能晚于当天日期!")
                } else {
                    val selectDate = "$year-$month-$day"
                    mPresenter.sceneCheck.checkDate = selectDate
                    checkDateTv.text = "检查时间(*)：$selectDate"
                    // The date is stored first, and the time picker then appends the time to it.
                    // If the time dialog is cancelled, checkDate keeps the date alone.
                    timeSelectDialog()
                    // The dialog closes only on an accepted date, so a rejected choice leaves it
                    // open for another try.
                    dialog!!.dismiss()
                }
            }
        })
        dateDialog.show()
    }

    /**
     * 选择时间
     */
    private fun timeSelectDialog() {
        // Opens a 24-hour picker set to 0:00. The chosen hour and minute are formatted with
        // DateUtils.getNumber, and seconds are always ":00". The time is appended to checkDate,
        // which checkDateDialog has just set to a bare date, giving "date HH:mm:00".
        TimePickerDialog(
            this,
            TimePickerDialog.THEME_HOLO_LIGHT,
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                mPresenter.sceneCheck.checkDate = mPresenter.sceneCheck.checkDate + " " +
                        DateUtils.getNumber(hourOfDay) + ":" + DateUtils.getNumber(minute) + ":00"
                checkDateTv.text = "检查时间(*)：${mPresenter.sceneCheck.checkDate}"
            },
            0,
            0,
            true
        ).show()
    }

    /**
     * 解决日期
     */
    private fun finishDateDialog() {
        val dateDialog = DateDialog(this)
        // The whole stored finishDate is used as the preselection, with no time part to strip.
        dateDialog.setDate(mPresenter.sceneCheck.finishDate)
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                val date = year + month + day
                // The rule is the reverse of the check date: earlier days are rejected, while
                // today and later are allowed. No time step follows.
                if (Integer.parseInt(date) < Integer.parseInt(com.garlerix.libutils.common.DateUtils.getDate())) {
                    toast("选择日期不能早于当天日期!")
                } else {
                    val selectDate = "$year-$month-$day"
                    mPresenter.sceneCheck.finishDate = selectDate
                    finishDateTv.text = "要求解决日期：$selectDate"
                    dialog!!.dismiss()
                }
            }
        })
        dateDialog.show()
    }

    /**
     * Left empty because this screen has no state or draft dialogs.
     */
    override fun selectStateDialog() {
    }

    override fun selectDraftDialog(isBack: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MyImageUtils.REQUEST_CODE_CHOOSE -> {
                // A cancelled image pick changes nothing. Otherwise the returned intent is passed
                // to addImageView to add the chosen photos.
                if (resultCode != RESULT_OK) return
                addImageView.initPhotoList(data!!)
            }
            REQUEST_CODE_SCAN -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getStringExtra("codedContent")
                    // Before parsing, a cheap test checks that the text has braces and a pointId
                    // key. Other QR contents are rejected without calling Gson.
                    if (!result!!.contains("{") || !result.contains("}") || !result.contains("pointId")) {
                        toast("无法识别该二维码...")
                        return
                    }
                    val checkLocation = Gson().fromJson(result, CheckLocation::class.java)
                    // A code from another project is refused. Only a match fills locationId, which
                    // update requires for the "DD" type.
                    if (checkLocation.projectId != UserConstants.projectId) {
                        toast("请选择当前项目二维码...")
                        return
                    }

                    mPresenter.sceneCheck.locationId = checkLocation.pointId
                    mPresenter.sceneCheck.location = checkLocation.pointName
                    checkLocationTv.text = "检查位置(*)：${mPresenter.sceneCheck.location}"
                }
            }
        }
    }

    /**
     * GPS is restarted whenever the presenter has no fix yet, such as after returning from
     * settings with location turned on.
     */
    override fun onResume() {
        super.onResume()
        if (!mPresenter.isLocation()) {
            getLocationInfo()
        }
    }

    /**
     * All three presenters are detached, and the listener held by GPSUtils.getInstance is removed
     * so that location callbacks stop reaching this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        selectUserAboutPresenter.detachView()
        uploadFilePresenter.detachView()
        GPSUtils.getInstance(this).removeListener()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        doNext(requestCode, grantResults)
    }

    /**
     * Only request code 1 from initData is handled, and only the first grant result is read.
     */
    private fun doNext(
        requestCode: Int,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyToast.showToast(this, "允许了权限")
                getLocationInfo()
            } else {
                MyToast.showToast(this, "禁止了权限,无法使用定位功能...")
            }
        }
    }

    /**
     * The first fix and every later change take the same path: the coordinates go to
     * mPresenter.setLocation and the status label is marked as located. Once a fix is stored,
     * isLocation lets update accept a "DD" check.
     */
    private fun getLocationInfo() {
        GPSUtils.getInstance(this).getLngAndLat(object : GPSUtils.OnLocationResultListener {
            override fun onLocationResult(location: Location) {
                val lng: Double = location.latitude
                val lat: Double = location.longitude
                mPresenter.setLocation(lng, lat)
                locationTv.text = "已定位当前位置"
                MyLog.d("经纬度", "$lng-$lat")
            }

            override fun onLocationChange(location: Location) {
                val lng: Double = location.latitude
                val lat: Double = location.longitude
                mPresenter.setLocation(lng, lat)
                locationTv.text = "已定位当前位置"
                MyLog.d("变化经纬度", "$lng-$lat")
            }
        })
    }
}
