// Stand-in for the EZVIZ open SDK's com.videogo.util.DateTimeUtil (the SDK is not served).
package com.videogo.util;

import java.util.Calendar;

public class DateTimeUtil {

    public static Calendar getNow() {
        return Calendar.getInstance();
    }
}
