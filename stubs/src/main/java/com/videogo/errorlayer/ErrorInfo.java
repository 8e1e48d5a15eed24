// Stand-in for the EZVIZ open SDK's com.videogo.errorlayer.ErrorInfo (the SDK is not served):
// the error code and text that a failed SDK call or a failed play reports.
package com.videogo.errorlayer;

public class ErrorInfo {

    /** The SDK's error code, e.g. 400034 when the device cannot be reached. */
    public int errorCode;

    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description=" + description + "}";
    }
}
