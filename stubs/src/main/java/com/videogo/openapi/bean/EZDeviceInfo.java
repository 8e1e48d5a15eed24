// Stand-in for the EZVIZ open SDK's com.videogo.openapi.bean.EZDeviceInfo (the SDK is not served):
// one device and its cameras. Parcelable because the app passes it between screens. It is also a
// field of the Gson-parsed ProjectCamera, which is Serializable but never serialized; being both
// Parcelable and Serializable would make Kotlin's Intent.putExtra ambiguous at the app's calls.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo implements Parcelable {

    private String deviceSerial;
    private String deviceName;
    /** 1 online, 2 offline. */
    private int status = 1;
    private int cameraNum;
    /** 1 when the stream is encrypted with a verification code, else 0. */
    private int isEncrypt;
    private boolean supportPTZ = true;
    private boolean supportZoom = true;
    private ArrayList<EZCameraInfo> cameraInfoList = new ArrayList<>();

    /** An online, unencrypted device with pan-tilt-zoom and focus, holding these cameras. */
    public EZDeviceInfo(String deviceSerial, String deviceName, List<EZCameraInfo> cameraInfoList) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.cameraInfoList.addAll(cameraInfoList);
        cameraNum = cameraInfoList.size();
    }

    protected EZDeviceInfo(Parcel in) {
        deviceSerial = in.readString();
        deviceName = in.readString();
        status = in.readInt();
        cameraNum = in.readInt();
        isEncrypt = in.readInt();
        supportPTZ = in.readInt() == 1;
        supportZoom = in.readInt() == 1;
        cameraInfoList = in.createTypedArrayList(EZCameraInfo.CREATOR);
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getStatus() {
        return status;
    }

    public int getCameraNum() {
        return cameraNum;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public boolean isSupportZoom() {
        return supportZoom;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeString(deviceName);
        dest.writeInt(status);
        dest.writeInt(cameraNum);
        dest.writeInt(isEncrypt);
        dest.writeInt(supportPTZ ? 1 : 0);
        dest.writeInt(supportZoom ? 1 : 0);
        dest.writeTypedList(cameraInfoList);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            return new EZDeviceInfo(in);
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
