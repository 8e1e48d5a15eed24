/*
 * Settings screen where the user toggles push notifications, picks thumbnail or original image
 * downloads, sees and clears the disk cache size, opens the about page, checks for an update and
 * logs out. initView binds the lateinit views at the bottom of the class, and initListener and
 * initData then use them. otherViewClick routes clicks on the registered views by id. Preferences
 * are saved through SPUtils under "cloudChannel" and "mobileNetwork" and copied into
 * UserConstants. The update check goes through CommonPresenter, which is attached in loadPresenter
 * and detached in onDestroy, and its result is shown by the updateDialog view callback.
 */
package com.fenritra.scenemanage.module.mine

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.module.common.CommonContract
import com.fenritra.scenemanage.module.common.CommonPresenter
import com.fenritra.scenemanage.module.login.LoginActivity
import com.fenritra.scenemanage.service.DownloadSoftService
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.UpdateDialog
import com.garlerix.libutils.cache.DiskLruCacheHelper
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libview.dialog.MyDialog
import com.garlerix.libview.dialog.SelectDialog

import java.io.IOException

import org.greenrobot.eventbus.EventBus

/**
 * 设置
 */
class SettingActivity : BaseActivity(),CommonContract.ICommonView {
    /**
     * Created with the activity; attachView in loadPresenter is paired with detachView in
     * onDestroy.
     */
    private val mPresenter=CommonPresenter()
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int =R.layout.activity_setting

    override fun initView() {
        // Must run before initListener and initData, because reading a lateinit field before it is
        // assigned throws.
        mPushSw = findViewById(R.id.push_sw_setting_activity)
        mScenePushTv = findViewById(R.id.scene_push_tv_setting_a)
        mNetTypeInfoTv = findViewById(R.id.net_type_info_tv_setting_activity)
        mNetTypeTv = findViewById(R.id.net_type_tv_setting_activity)
        mCacheInfoTv = findViewById(R.id.cache_clean_info_tv_setting_activity)
        mCacheTv = findViewById(R.id.cache_clean_tv_setting_activity)
        mAboutTv = findViewById(R.id.about_tv_setting_activity)
        mUpdateTv = findViewById(R.id.update_tv_setting_activity)
        mOutLoginBt = findViewById(R.id.out_login_bt_setting_activity)
    }

    override fun initListener() {
        // mPushSw is not registered here; its changes are handled by the checked-change listener
        // set in initData.
        mScenePushTv.setOnClickListener(this)
        mNetTypeInfoTv.setOnClickListener(this)
        mNetTypeTv.setOnClickListener(this)
        mCacheInfoTv.setOnClickListener(this)
        mCacheTv.setOnClickListener(this)
        mAboutTv.setOnClickListener(this)
        mUpdateTv.setOnClickListener(this)
        mOutLoginBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("设置",true)
        // Read with true as the default, so with nothing stored the thumbnail label is shown.
        val currentMobileNetwork= SPUtils.get(this, "mobileNetwork", true) as Boolean
        if (currentMobileNetwork){
            mNetTypeTv.text="下载缩略图(省流量)"
        }else{
            mNetTypeTv.text="下载原图(最佳效果)"
        }

        // The cache is opened before its size is read.
        DiskLruCacheHelper.openCache(this)
        // The size is in bytes and scaled by powers of 1024, e.g. 1536 gives "1.50KB" and 5242880
        // gives "5.00M".
        val sizeCache = DiskLruCacheHelper.getCacheSize().toDouble()
        if (sizeCache < 1024) {
            mCacheTv.text =String.format("%.2f", sizeCache) + "B"
        } else if (sizeCache < 1048576) {
            mCacheTv.text = String.format("%.2f", sizeCache / 1024) + "KB"
        } else if (sizeCache < 1073741824) {
            mCacheTv.text = String.format("%.2f", sizeCache / 1024 / 1024) + "M"
        }  else {
            mCacheTv.text = String.format("%.2f", sizeCache / 1024 / 1024 / 1024) + "G"
        }
        // The stored state is restored before the listener is attached, so restoring it neither
        // re-saves it nor calls the push service.
        mPushSw.isChecked= SPUtils.get(this,"cloudChannel",true) as Boolean
        mPushSw.setOnCheckedChangeListener { _, isChecked ->
            UserConstants.isCloudChannel=isChecked
            SPUtils.put(this,"cloudChannel",UserConstants.isCloudChannel)
            //打开消息通知
            if (isChecked) {
                // Turning the switch on ends do-not-disturb; turning it off sets a 00:00–23:59
                // do-not-disturb window.
                PushServiceFactory.getCloudPushService().closeDoNotDisturbMode()
            } else {
                //关闭消息通知
                PushServiceFactory.getCloudPushService().setDoNotDisturb(0, 0, 23, 59, object : CommonCallback{
                    // Both callbacks only show a toast; the switch and the saved flag keep the new
                    // value whatever the push service reports.
                    override fun onSuccess(s: String) {
                        toast("关闭通知成功！")
                    }

                    override fun onFailed(s: String, s1: String) {
                        toast("关闭通知失败...")

                    }

                })
            }
        }
    }

    override fun otherViewClick(view: View) {
        // The label and its info text share one id branch, so tapping either opens the same
        // dialog.
        when(view.id){
            R.id.net_type_info_tv_setting_activity,
            R.id.net_type_tv_setting_activity-> netTypeDialog()

            R.id.cache_clean_info_tv_setting_activity,
            R.id.cache_clean_tv_setting_activity -> cleanCacheDialog()

            R.id.about_tv_setting_activity-> startActivity(Intent(this,AboutAppActivity::class.java))
            // The request returns nothing here; its result reaches this screen through
            // updateDialog.
            R.id.update_tv_setting_activity->  mPresenter.getVersionRequest()
            R.id.out_login_bt_setting_activity->logout()
        }
    }

    /**
     * Clears the login keys, unbinds the push account, deletes the disk cache, then finishes
     * activities through AppManager and opens LoginActivity.
     */
    private fun logout() {
        SPUtils.put(this, "login", "false")
        SPUtils.remove(this, "name")
        SPUtils.remove(this, "projectId")
        UserConstants.loginTencent=false
        // Both callbacks are empty, so logout carries on whether unbinding succeeds or fails.
        PushServiceFactory.getCloudPushService().unbindAccount(object : CommonCallback{
            override fun onSuccess(s: String) {
            }

            override fun onFailed(s: String, s1: String) {
            }

        })
        // An IOException from the cache is only printed, so the remaining logout steps still run.
        try {
            DiskLruCacheHelper.openCache(this)
            DiskLruCacheHelper.deleteCache()
        }catch (e: IOException){
            e.printStackTrace()
        }
        AppManager.getAppManager().finishAllActivity()
        startActivity(Intent(this,LoginActivity::class.java))
    }

    /**
     * 上拉框选择网络状态
     */
    private fun netTypeDialog() {
        // Index 0 is the thumbnail option and 1 the original option, matching the order of the
        // array given to setStrings.
        val mCheckedId = if (UserConstants.isMobileNetworkCopyPhoto) {
            0
        } else {
            1
        }
        val selectDialog= SelectDialog(this)
        selectDialog.setStrings(arrayOf("下载缩略图(省流量)","下载原图(最佳效果)"),mCheckedId)
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack{
            // Any position other than 0 or 1 leaves the flag unchanged, but it is still saved
            // again.
            override fun getPosition(position: Int) {
                when(position){
                    0->{
                        mNetTypeTv.text="下载缩略图(省流量)"
                        UserConstants.isMobileNetworkCopyPhoto = true
                    }
                    1->{
                        mNetTypeTv.text="下载原图(最佳效果)"
                        UserConstants.isMobileNetworkCopyPhoto = false
                    }
                }
                // Saved under the same "mobileNetwork" key that initData reads.
                SPUtils.put(this@SettingActivity,"mobileNetwork",UserConstants.isMobileNetworkCopyPhoto)
            }
        })
        selectDialog.show()
    }

    /**
     * 清除缓存dialog
     */
    private fun cleanCacheDialog() {
        val myDialog=MyDialog(this)
        myDialog.setTitle("清除缓存")
        myDialog.setContent("是否要清除缓存？")
        myDialog.setIMyDialogBack(object : MyDialog.IMyDialogBack{
            override fun sure() {
                try {
                    // The cache is reopened before deletion; if either call throws, the label,
                    // toast and event below are skipped.
                    DiskLruCacheHelper.openCache(this@SettingActivity)
                    DiskLruCacheHelper.deleteCache()
                    // The label is set directly, not measured again.
                    mCacheTv.text="0KB"
                    toast("清除缓存成功!")
                    // After a successful clear, a ModuleListEvent of type "authority" is posted on
                    // the default EventBus for its subscribers.
                    val moduleListEvent=ModuleListEvent()
                    moduleListEvent.type="authority"
                    EventBus.getDefault().post(moduleListEvent)
                }catch (e: IOException){
                    e.printStackTrace()
                }
            }

            override fun cancel() {

            }

        })
        myDialog.show()

    }

    override fun updateDialog(content: String) {
        // Empty content means no newer version, so only a toast is shown.
        if (content.isEmpty()){
            toast("已经是最新版本!")
            return
        }
        val updateDialog=UpdateDialog(this)
        updateDialog.content = content
        updateDialog.setISureDialogBack(object : UpdateDialog.ISureDialogBack{
            override fun sure() {
                toast("后台下载中...")
                //启动服务，后台下载
                val intent = Intent(this@SettingActivity, DownloadSoftService::class.java)
                startService(intent)
            }

        })
        updateDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy, so the presenter stays attached until the base teardown
        // has run.
        mPresenter.detachView()
    }


    /**
     * All assigned in initView.
     */
    private lateinit var mPushSw:Switch
    private lateinit var mScenePushTv:TextView
    private lateinit var mNetTypeInfoTv:TextView
    private lateinit var mNetTypeTv:TextView
    private lateinit var mCacheInfoTv:TextView
    private lateinit var mCacheTv:TextView
    private lateinit var mAboutTv:TextView
    private lateinit var mUpdateTv:TextView
    private lateinit var mOutLoginBt:Button
}
