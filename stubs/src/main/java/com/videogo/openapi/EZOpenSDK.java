// Stand-in for the EZVIZ open SDK's com.videogo.openapi.EZOpenSDK (the SDK is not served; the
// real one talks to the EZVIZ cloud and its cameras). There is no cloud here: every device serial
// the app asks for is an online device with one camera, number 1, kept in memory with the video
// level last set on it, and each camera has the same recordings every day (DAILY_RECORDINGS).
// The app gets the instance through MyApplication.getOpenSDK(), which returns getInstance().
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {

    /** Recordings each camera keeps for every day: start hour, start minute, length in minutes. */
    public static final int[][] DAILY_RECORDINGS = {{8, 0, 10}, {12, 0, 30}, {18, 30, 5}};

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private Application application;
    private String appKey;
    private String accessToken;
    /** Video level per "serial/cameraNo"; a camera never set has the HD level. */
    private final Map<String, Integer> videoLevels = new HashMap<>();

    public static boolean initLib(Application application, String appKey) {
        INSTANCE.application = application;
        INSTANCE.appKey = appKey;
        return true;
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** A new copy of the device each call, with its camera at the level last set. */
    public synchronized EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        EZCameraInfo camera = new EZCameraInfo(deviceSerial, 1, videoLevel(deviceSerial, 1));
        return new EZDeviceInfo(deviceSerial, deviceSerial, Collections.singletonList(camera));
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(application, deviceSerial, cameraNo);
    }

    public synchronized void setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        videoLevels.put(deviceSerial + "/" + cameraNo, videoLevel);
    }

    /** Every stand-in device turns and zooms, so each command succeeds. */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        return true;
    }

    /** The camera's recordings that start from startTime up to endTime, oldest first. */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        List<EZDeviceRecordFile> files = new ArrayList<>();
        Calendar day = (Calendar) startTime.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (!day.after(endTime)) {
            for (int[] recording : DAILY_RECORDINGS) {
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, recording[0]);
                start.set(Calendar.MINUTE, recording[1]);
                if (start.before(startTime) || start.after(endTime)) {
                    continue;
                }
                Calendar stop = (Calendar) start.clone();
                stop.add(Calendar.MINUTE, recording[2]);
                EZDeviceRecordFile file = new EZDeviceRecordFile();
                file.setStartTime(start);
                file.setStopTime(stop);
                files.add(file);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return files;
    }

    private int videoLevel(String deviceSerial, int cameraNo) {
        Integer level = videoLevels.get(deviceSerial + "/" + cameraNo);
        return level == null ? EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel() : level;
    }
}
