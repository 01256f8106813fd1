// Stand-in for the liveness SDK's log helper: hands on to android.util.Log.
package com.oliveapp.libcommon.utility;

import android.util.Log;

public class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
