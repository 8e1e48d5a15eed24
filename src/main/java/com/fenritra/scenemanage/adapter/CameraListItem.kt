/*
 * Binds a project camera tile: the name, a cover image taken from the camera info of its SDK
 * device, and either a play button or an offline overlay depending on the device status. A null
 * item leaves the row's views as they were.
 */
package com.fenritra.scenemanage.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.ProjectCamera
import com.fenritra.scenemanage.module.homepage.monitor.util.EZUtils
import com.videogo.openapi.bean.EZCameraInfo
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class CameraListItem : ItemViewDelegate<ProjectCamera> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_camera
    }

    override fun isForViewType(item: ProjectCamera, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, projectCamera: ProjectCamera?, position: Int) {
        val cameraIcon = holder.getView<ImageView>(R.id.icon_camera_i)
        val playIv = holder.getView<ImageView>(R.id.play_iv_camera_i)
        val offlineIv = holder.getView<ImageView>(R.id.off_line_camera_i)
        val offlineBgImg = holder.getView<ImageView>(R.id.off_line_bg_camera_i)
        if (projectCamera != null) {
            val deviceInfo = projectCamera.ezDeviceInfo
            // cameraNo must parse as an integer, or parseInt throws; the lookup result is typed
            // nullable, and a null falls back to the placeholder image.
            val cameraInfo: EZCameraInfo? = EZUtils.getCameraInfoFromDevice(deviceInfo, Integer.parseInt(projectCamera.cameraNo))
            holder.setText(R.id.camera_name_tv_camera_i, projectCamera.cameraName)
            cameraIcon.visibility = View.VISIBLE
            val url = cameraInfo?.cameraCover
            if (!TextUtils.isEmpty(url)) {
                Glide.with(MyApplication.getContext())
                        .load(url)
                        .apply(RequestOptions().placeholder(R.mipmap.device_other))
                        .into(cameraIcon)
            } else {
                // Clearing first cancels any earlier load on this recycled view, so it cannot
                // overwrite the placeholder.
                Glide.with(MyApplication.getContext()).clear(cameraIcon)
                cameraIcon.setImageResource(R.mipmap.device_other)
            }
            // status 2 means the device is offline
            if (deviceInfo != null && deviceInfo.status == 2) {
                offlineIv.visibility = View.VISIBLE
                offlineBgImg.visibility = View.VISIBLE
                playIv.visibility = View.GONE
                // Offline rows show the SDK device's name, while online rows use the name stored
                // on the ProjectCamera.
                holder.setText(R.id.device_name_tv_camera_i, deviceInfo.deviceName)
            } else {
                offlineIv.visibility = View.GONE
                offlineBgImg.visibility = View.GONE
                playIv.visibility = View.VISIBLE
                holder.setText(R.id.device_name_tv_camera_i, projectCamera.deviceName)
            }
        }
    }
}
