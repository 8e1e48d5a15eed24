// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push) used by this app.
// The push service is an outside service: this stand-in reaches no server. It keeps the bound
// account and the do-not-disturb window in memory and reports success through the callbacks,
// on the caller's thread.
package com.alibaba.sdk.android.push;

public class CloudPushService {

    private String account;
    private boolean doNotDisturb;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        String previous = account;
        account = null;
        callback.onSuccess(previous == null ? "" : previous);
    }

    /** Mutes pushes from startHour:startMinute to endHour:endMinute every day. */
    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        doNotDisturb = true;
        callback.onSuccess(String.format("%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute));
    }

    public void closeDoNotDisturbMode() {
        doNotDisturb = false;
    }
}
