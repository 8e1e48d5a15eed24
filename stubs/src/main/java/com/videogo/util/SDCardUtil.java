// Stand-in for the EZVIZ open SDK's com.videogo.util.SDCardUtil (the SDK is not served): the state
// and free space of the shared storage where captures and recordings go.
package com.videogo.util;

import android.os.Environment;

public class SDCardUtil {

    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes of the shared storage. */
    public static long getSDCardRemainSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
