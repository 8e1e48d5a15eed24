// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push) used by this app.
package com.alibaba.sdk.android.push;

/**
 * Result of a push service call.
 */
public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
