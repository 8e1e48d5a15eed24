/*
 * Serves the offline model viewer files from local storage through AndServer, rooted at the app's
 * local viewer folder.
 */
package com.fenritra.scenemanage.app;

import android.content.Context;

import com.fenritra.scenemanage.utils.constants.DownloadConstants;
import com.yanzhenjie.andserver.annotation.Config;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

/**
 * 本地服务(AndServer)的网站：提供解压到本地的离线模型浏览包，
 * 如 http://ip:8080/ttekpm_api/viewer_mobile/viewer.html
 */
@Config
public class LocalWebConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        String root = DownloadConstants.INSTANCE.getLOCAL_VIEWER_LOCATION();
        // The website root is the location without its final character. For example, "/a/viewer/"
        // becomes "/a/viewer".
        delegate.addWebsite(new StorageWebsite(root.substring(0, root.length() - 1)));
    }
}
