// Stand-in for the EZVIZ open SDK's com.videogo.openapi.bean.resp.CloudPartInfoFile (the SDK is
// not served): one row of a playback list, a recording in the cloud or on the device.
package com.videogo.openapi.bean.resp;

public class CloudPartInfoFile {

    /** "yyyyMMddHHmmss". */
    private String startTime;
    /** "yyyyMMddHHmmss". */
    private String endTime;
    private long startMillis;
    private long endMillis;
    private boolean cloud;
    /** Place of the recording in the search result. */
    private int position;
    /** Unknown for device recordings: 0. */
    private long fileSize;
    /** Thumbnail address; none for device recordings. */
    private String picUrl;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
