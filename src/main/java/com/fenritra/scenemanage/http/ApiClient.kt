/*
 * Builds and caches two Retrofit instances that parse bodies with Gson and return RxJava 2 types.
 * The main one attaches an interceptor carrying a token plus user, project and device fields read
 * from shared preferences when its client is built. clearRetrofit drops it so that the next
 * retrofit() call rebuilds it with the current values. The download instance has longer timeouts,
 * a different base URL and no such interceptor.
 */
package com.fenritra.scenemanage.http

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libutils.common.VersionUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Created lazily by retrofit() and reset by clearRetrofit; its parameter values stay fixed
     * from creation until that reset.
     */
    private var mRetrofit: Retrofit? = null
    private var mRetrofitDownload: Retrofit? = null

    fun retrofit(): Retrofit? {
        if (mRetrofit == null) {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(basicParams).build()
            // Only the connect timeout is set to 15 seconds here; read and write timeouts keep
            // OkHttp's defaults.
            builder.connectTimeout(15, TimeUnit.SECONDS)
            val client = builder.build()
            mRetrofit = Retrofit.Builder()
                .baseUrl(DownloadConstants.API_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
        }
        return mRetrofit
    }

    /**
     * 基本参数获取
     */
    private val basicParams: BasicParamsInterceptor
        get() {
            // Evaluated on each read, so every access re-reads the preferences and device ID;
            // being private, it is read only inside retrofit() when the client is built.
            val context = MyApplication.getContext()
            val tm =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Without READ_PHONE_STATE, only the token parameter is sent, and the account, user,
            // project and device fields are left out.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return BasicParamsInterceptor.Builder()
                    .addParam("token", "YOUR_API_TOKEN")
                    .build()
            }

            var IMEI: String
            // From API 26 (Android 8.0) the ANDROID_ID is used; below that the telephony device ID
            // is preferred, falling back to ANDROID_ID when it is null.
            if (Build.VERSION.SDK_INT >= 26) {
                IMEI = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            } else {
                if (tm.deviceId != null) {
                    IMEI = tm.deviceId
                } else {
                    IMEI = Settings.Secure.getString(
                        context.applicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                }
            }
            //设备标识为空时使用userId
            if (IMEI.isEmpty()) {
                // An empty device ID falls back to the stored userId, which itself defaults to an
                // empty string.
                IMEI =
                    SPUtils.get(context, "userId", "") as String
            }
            // Every stored value defaults to an empty string when absent, so each parameter is
            // always present. phoneModel joins model and release with a dash, for example model X1
            // and release 13 give X1-13.
            return BasicParamsInterceptor.Builder()
                .addParam("token", "YOUR_API_TOKEN")
                .addParam(
                    "account",
                    SPUtils.get(context, "account", "") as String
                )
                .addParam(
                    "userId",
                    SPUtils.get(context, "userId", "") as String
                )
                .addParam(
                    "name",
                    SPUtils.get(context, "name", "") as String
                )
                .addParam(
                    "projectId",
                    SPUtils.get(context, "projectId", "") as String
                )
                .addParam(
                    "projectUserId",
                    SPUtils.get(context, "projectUserId", "") as String
                )
                .addParam(
                    "clientGroupUid",
                    SPUtils.get(context, "clientGroupUid", "") as String
                )
                .addParam(
                    "userTag",
                    SPUtils.get(context, "userTag", "") as String
                )
                .addParam(
                    "mobileType",
                    "android"
                )
                .addParam("version", VersionUtils.getVersionName(context))
                .addParam(
                    "phoneModel",
                    Build.MODEL + "-" + Build.VERSION.RELEASE
                ).addParam("IMEI", IMEI)
                .build()
        }

    fun clearRetrofit() {
        // Only the main instance is cleared; the download instance keeps its earlier build.
        mRetrofit = null
    }

    fun retrofitDownload(): Retrofit? {
        if (mRetrofitDownload == null) {
            val builder = OkHttpClient.Builder()
            // Downloads get 30-second connect, read and write timeouts, twice the main client's
            // connect timeout.
            val client = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
            mRetrofitDownload = Retrofit.Builder()
                .baseUrl(ApiStores.API_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
        }
        return mRetrofitDownload
    }
}
