package com.fenritra.scenemanage.module.homepage.monitor.util

import android.os.AsyncTask
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.module.homepage.monitor.bean.CloudPartInfoFileEx
import com.videogo.exception.BaseException
import com.videogo.openapi.bean.resp.CloudPartInfoFile
import com.videogo.util.ConnectionDetector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Searches the recordings one camera keeps on its device for the day set by setQueryDate, and
 * hands them back, oldest first, as CloudPartInfoFile rows through QueryLocalListTaskBack on the
 * main thread.
 */
class QueryLocalListAsyncTask(private val deviceSerial: String, private val cameraNo: Int) :
        AsyncTask<String, Void, MutableList<CloudPartInfoFile>?>() {

    /**
     * Only device recordings are wanted (no cloud ones); an empty day then ends in
     * queryOnlyLocalNoData instead of queryLocalNoData.
     */
    var onlyHasLocal = false
    private var queryDate: Date = Date()
    private var queryLocalListTaskBack: QueryLocalListTaskBack? = null
    /**
     * 0, or the SDK's error code; 120006 when there is no network.
     */
    private var queryErrorCode = 0
    private var detail: String? = null

    fun setQueryDate(queryDate: Date) {
        this.queryDate = queryDate
    }

    fun setQueryLocalListTaskBack(queryLocalListTaskBack: QueryLocalListTaskBack) {
        this.queryLocalListTaskBack = queryLocalListTaskBack
    }

    /**
     * Null when the search failed.
     */
    override fun doInBackground(vararg params: String?): MutableList<CloudPartInfoFile>? {
        if (!ConnectionDetector.isNetworkAvailable(MyApplication.getContext())) {
            queryErrorCode = 120006
            return null
        }
        // From 00:00:00 to 23:59:59 of the query date
        val startTime = Calendar.getInstance()
        startTime.time = queryDate
        startTime.set(Calendar.HOUR_OF_DAY, 0)
        startTime.set(Calendar.MINUTE, 0)
        startTime.set(Calendar.SECOND, 0)
        startTime.set(Calendar.MILLISECOND, 0)
        val endTime = startTime.clone() as Calendar
        endTime.add(Calendar.DAY_OF_MONTH, 1)
        endTime.add(Calendar.SECOND, -1)
        val recordFiles = try {
            MyApplication.getOpenSDK().searchRecordFileFromDevice(deviceSerial, cameraNo, startTime, endTime)
        } catch (e: BaseException) {
            queryErrorCode = e.errorInfo.errorCode
            detail = e.errorInfo.toString()
            return null
        }
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        val cloudPartInfoFiles = ArrayList<CloudPartInfoFile>()
        recordFiles?.forEachIndexed { index, recordFile ->
            val cloudPartInfoFile = CloudPartInfoFile()
            cloudPartInfoFile.isCloud = false
            cloudPartInfoFile.position = index
            cloudPartInfoFile.startMillis = recordFile.startTime.timeInMillis
            cloudPartInfoFile.endMillis = recordFile.stopTime.timeInMillis
            cloudPartInfoFile.startTime = format.format(recordFile.startTime.time)
            cloudPartInfoFile.endTime = format.format(recordFile.stopTime.time)
            cloudPartInfoFiles.add(cloudPartInfoFile)
        }
        return cloudPartInfoFiles
    }

    override fun onPostExecute(result: MutableList<CloudPartInfoFile>?) {
        super.onPostExecute(result)
        val back = queryLocalListTaskBack ?: return
        when {
            result == null && queryErrorCode == 120006 -> back.queryException()
            result == null -> back.queryLocalException()
            result.isEmpty() -> if (onlyHasLocal) back.queryOnlyLocalNoData() else back.queryLocalNoData()
            // No cloud rows come first, so the device rows start at position 0.
            else -> back.queryLocalSuccess(groupByHour(result), 0, result)
        }
        back.queryTaskOver(TYPE_LOCAL, if (onlyHasLocal) MODE_ONLY_LOCAL else MODE_LOCAL_AND_CLOUD, queryErrorCode, detail)
    }

    /**
     * One CloudPartInfoFileEx per hour that has recordings, in the order of the files.
     */
    private fun groupByHour(files: List<CloudPartInfoFile>): MutableList<CloudPartInfoFileEx> {
        val hours = ArrayList<CloudPartInfoFileEx>()
        for (file in files) {
            val hour = file.startTime.substring(8, 10)
            if (hours.isEmpty() || hours.last().headHour != hour) {
                hours.add(CloudPartInfoFileEx(hour))
            }
            hours.last().files.add(file)
        }
        return hours
    }

    interface QueryLocalListTaskBack {
        /**
         * Called last, whatever the result: type is TYPE_LOCAL, queryMode MODE_ONLY_LOCAL or
         * MODE_LOCAL_AND_CLOUD, queryErrorCode 0 or the error, detail the error's text or null.
         */
        fun queryTaskOver(type: Int, queryMode: Int, queryErrorCode: Int, detail: String?)

        /**
         * The day has no recordings and only device recordings were asked for.
         */
        fun queryOnlyLocalNoData()

        /**
         * The device search failed.
         */
        fun queryLocalException()

        /**
         * The day's recordings, grouped by hour and as rows; position is the first device row.
         */
        fun queryLocalSuccess(cloudPartInfoFileEx: MutableList<CloudPartInfoFileEx>?, position: Int, cloudPartInfoFile: MutableList<CloudPartInfoFile>?)

        /**
         * The day has no recordings.
         */
        fun queryLocalNoData()

        /**
         * The search could not run (no network).
         */
        fun queryException()
    }

    companion object {
        const val TYPE_LOCAL = 1
        const val MODE_LOCAL_AND_CLOUD = 0
        const val MODE_ONLY_LOCAL = 1
    }
}
