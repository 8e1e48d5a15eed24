// Stand-in for the EZVIZ open SDK's com.videogo.exception.BaseException (the SDK is not served):
// what a failed SDK call throws, carrying its ErrorInfo.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {

    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message);
        errorInfo = new ErrorInfo(errorCode, message);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
