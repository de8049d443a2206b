// Stand-in for Umeng common SDK's UMConfigure: keeps the app key; there is no statistics server to report to.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}
