/*
 * Sets up process-wide state at startup: a static application context, the shared EZOpenSDK
 * instance, the server addresses and the download notification channel. The server addresses are
 * applied in order, first the saved choice and then any system-property override from
 * pointAtLocalServer, so the override wins.
 */
package com.fenritra.scenemanage.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fenritra.scenemanage.http.ApiStores;
import com.fenritra.scenemanage.oss.OssClientConstant;
import com.fenritra.scenemanage.utils.constants.DownloadConstants;
import com.garlerix.libutils.common.SPUtils;
import com.videogo.openapi.EZOpenSDK;

public class MyApplication extends Application {

    /**
     * Set in onCreate, and null before the application has been created.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    //萤石开放平台SDK
    public static EZOpenSDK openSDK = EZOpenSDK.getInstance();

    public static EZOpenSDK getOpenSDK() {
        return openSDK;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //沿用选择项目时所用的服务器地址
        String serverUrl = (String) SPUtils.INSTANCE.get(this, "serverUrl", "");
        // An empty saved value keeps the default API address held by DownloadConstants.
        if (!serverUrl.isEmpty()) {
            DownloadConstants.INSTANCE.setAPI_SERVER_URL(serverUrl);
        }
        pointAtLocalServer();
        //下载更新的通知所用的渠道"remind"(Android 8+ 没有渠道时通知不显示)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("remind", "提醒", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * 本机设置：系统属性 scenemanage.server 给出地址(如 http://127.0.0.1:8686/)时，
     * 接口、安装包下载和OSS的服务器地址都改为它
     */
    public static void pointAtLocalServer() {
        String server = System.getProperty("scenemanage.server", "");
        if (server.isEmpty()) {
            return;
        }
        DownloadConstants.INSTANCE.setAPI_SERVER_URL(server + "cpmi-api/");
        DownloadConstants.INSTANCE.setAPP_URL(server + "file/app/" + DownloadConstants.APP_NAME);
        DownloadConstants.INSTANCE.setMODEL_URL(server + "file/gcdata/");
        ApiStores.Companion.setAPI_SERVER_URL(server + "cpmi-api/");
        //OSS存储另占一个端口：由 scenemanage.oss 给出(如 http://127.0.0.1:8687)，没有时为同一主机的下一个端口
        java.net.URI uri = java.net.URI.create(server);
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        OssClientConstant.INSTANCE.setEndPoint(System.getProperty("scenemanage.oss",
                uri.getScheme() + "://" + uri.getHost() + ":" + (port + 1)));
    }
}
