// Stand-in for Umeng share's SLog: its log lines go to logcat.
package com.umeng.socialize.utils;

import android.util.Log;

public class SLog {
    public static void I(String message) {
        Log.i("umengsocial", message);
    }

    public static void error(Throwable t) {
        Log.e("umengsocial", "error", t);
    }
}
