// Stand-in for AMap location SDK's AMapLocationClient: startLocation reports one fix from settings stub.location.lat / stub.location.lng.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocation lastLocation;

    public AMapLocationClient(Context context) {
    }

    /** Privacy consent calls the SDK requires before use; nothing leaves the device here. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    /**
     * The option is ignored: every startLocation gives exactly one fix, while AMap applies the
     * mode, interval and once-only settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(() -> {
            AMapLocation location = new AMapLocation("stub");
            try {
                location.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat", "39.9087")));
                location.setLongitude(Double.parseDouble(System.getProperty("stub.location.lng", "116.3975")));
                location.setTime(System.currentTimeMillis());
                lastLocation = location;
            } catch (NumberFormatException e) {
                location.setErrorCode(12);
                location.setErrorInfo("no location: " + e.getMessage());
            }
            if (listener != null) listener.onLocationChanged(location);
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
