/*
 * Holds one process-wide AMap location client and passes its updates to registered callbacks. init
 * creates the client once with the options from createOption, and start and stop control updates.
 * Every update goes through locationListener to each callback in listeners, while getLastLocation
 * and the text getters read the client's last known fix. destroy detaches and releases the client;
 * after it, init must run again before start does anything.
 */
package app.ui;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvabex.cloud.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {
    /**
     * Created lazily by getInstance, using double-checked locking on the class.
     */
    public static LocationManager instance;

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * Created on the first addListener and cleared by destroy; null and empty both mean updates
     * are dropped.
     */
    public List<LocationCallback> listeners;

    public interface LocationCallback {
        void onLocation(AMapLocation location);

        void onLocationError(AMapLocation location);
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null)
                    instance = new LocationManager();
            }
        }
        return instance;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Listeners are dropped only when a client existed; with no client, destroy leaves the
        // list as it is.
        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.onDestroy();
            locationClient = null;
            listeners = null;
        }
    }

    /**
     * 默认的定位参数
     */
    public final AMapLocationClientOption createOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置网络请求超时时间为30秒
        option.setHttpTimeOut(30000);
        //设置定位间隔为5分钟，单位毫秒
        option.setInterval(5 * 60 * 1000);
        //设置是否返回逆地理地址信息
        option.setNeedAddress(true);
        //设置是否允许模拟定位
        option.setMockEnable(true);
        //设置是否单次定位
        option.setOnceLocation(false);
        //设置是否等待设备wifi刷新
        option.setOnceLocationLatest(false);
        //设置网络请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        //设置是否开启传感器
        option.setSensorEnable(true);
        //设置是否开启wifi扫描
        option.setWifiScan(true);
        //设置是否使用缓存定位
        option.setLocationCacheEnable(true);
        return option;
    }

    public AMapLocation getLastLocation() {
        if (locationClient != null)
            return locationClient.getLastKnownLocation();
        return null;
    }

    public String getLatitudeText() {
        // Each call asks the client again, and the result is "" when there is no client or no fix
        // yet.
        if (getLastLocation() == null) {
            return "";
        }
        return String.valueOf(getLastLocation().getLatitude());
    }

    public String getLongitudeText() {
        if (getLastLocation() == null) {
            return "";
        }
        return String.valueOf(getLastLocation().getLongitude());
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        try {
            // Repeated calls reuse the existing client, keeping the context from the first call.
            // Exceptions are printed and swallowed; one from the constructor leaves locationClient
            // null, so start and stop do nothing.
            if (locationClient == null) {
                //初始化client
                locationClient = new AMapLocationClient(context);
                locationOption = createOption();

                //给定位客户端对象设置定位参数
                locationClient.setLocationOption(locationOption);

                // 设置定位监听
                locationClient.setLocationListener(locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(LocationCallback callback) {
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    public void addListener(LocationCallback listener) {
        // Null callbacks are ignored, and a callback added twice is called twice per update.
        if (listener == null)
            return;
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * 开始定位
     */
    public void start() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 定位监听
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Updates that arrive with no callbacks are discarded, not queued.
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            if (null != location) {
                // Error code 0 means success. Any other code, or a null location, goes to
                // onLocationError, with null passed on as is. The list is iterated directly, so
                // callbacks must not add or remove listeners while being notified.
                if (location.getErrorCode() == 0) {
                    LogUtils.i("Latitude : " + location.getLatitude() + "Longitude : " + location.getLongitude());
                    for (LocationCallback callback : listeners) {
                        callback.onLocation(location);
                    }
                } else {
                    //定位失败
                    Log.e(getClass().getSimpleName(), location.getErrorCode() + "," + location.getErrorInfo());
                    for (LocationCallback callback : listeners) {
                        callback.onLocationError(location);
                    }
                }
            } else {
                for (LocationCallback callback : listeners) {
                    callback.onLocationError(null);
                }
            }
        }
    };
}
