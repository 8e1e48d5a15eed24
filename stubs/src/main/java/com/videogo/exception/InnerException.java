// Stand-in for the EZVIZ open SDK's com.videogo.exception.InnerException (the SDK is not served):
// a failure inside the phone, such as a capture that cannot be written.
package com.videogo.exception;

public class InnerException extends BaseException {

    public InnerException(String message, int errorCode) {
        super(message, errorCode);
    }
}
