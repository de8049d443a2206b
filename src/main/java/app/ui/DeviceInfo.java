/*
 * Builds a device id by joining five Build fields with no separator.
 */
package app.ui;

import android.content.Context;
import android.os.Build;

/**
 * 设备标识：由硬件信息拼成，不需要任何权限
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Build.MANUFACTURER + Build.MODEL + Build.BOARD + Build.DEVICE + Build.HARDWARE;
    }
}
