// Stand-in for the EZVIZ open SDK's com.videogo.util.Utils (the SDK is not served): the small
// helpers the app calls.
package com.videogo.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /** The message of resId followed by the code, e.g. "播放失败(400034)". */
    public static String getErrorTip(Context context, int resId, int errorCode) {
        return context.getString(resId) + "(" + errorCode + ")";
    }

    /** The on-screen time of a stream as "yyyy-MM-dd HH:mm:ss". */
    public static String OSD2Time(Calendar osdTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(osdTime.getTime());
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A "yyyyMMddHHmmss" time as a Calendar; null when the text is not such a time. */
    public static Calendar convert14Calender(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
