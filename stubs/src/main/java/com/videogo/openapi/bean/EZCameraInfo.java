// Stand-in for the EZVIZ open SDK's com.videogo.openapi.bean.EZCameraInfo (the SDK is not served):
// one camera (channel) of a device. Parcelable because the app passes it between screens. Not
// also Serializable: Kotlin's Intent.putExtra would then be ambiguous at the app's call sites.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants.EZVideoLevel;

public class EZCameraInfo implements Parcelable {

    private String deviceSerial;
    private int cameraNo;
    private String cameraCover = "";
    private int isShared;
    /** The number of an EZVideoLevel. */
    private int videoLevel;

    public EZCameraInfo(String deviceSerial, int cameraNo, int videoLevel) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.videoLevel = videoLevel;
    }

    protected EZCameraInfo(Parcel in) {
        deviceSerial = in.readString();
        cameraNo = in.readInt();
        cameraCover = in.readString();
        isShared = in.readInt();
        videoLevel = in.readInt();
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    /** Address of the cover picture; empty, since the stand-in devices have none. */
    public String getCameraCover() {
        return cameraCover;
    }

    public int getIsShared() {
        return isShared;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    /** The level whose number is stored; a number of no level reads as the fluent one. */
    public EZVideoLevel getVideoLevel() {
        for (EZVideoLevel level : EZVideoLevel.values()) {
            if (level.getVideoLevel() == videoLevel) {
                return level;
            }
        }
        return EZVideoLevel.VIDEO_LEVEL_FLUNET;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeInt(cameraNo);
        dest.writeString(cameraCover);
        dest.writeInt(isShared);
        dest.writeInt(videoLevel);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in);
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
