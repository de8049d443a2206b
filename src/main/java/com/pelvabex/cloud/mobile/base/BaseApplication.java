/*
 * Sets up the app at start-up. It stores a device identifier in the user session, loads the saved
 * session from the app files directory, reads the server address config and the channel id, and
 * starts the third-party SDKs only after the user accepts the privacy terms. initThirdPartySdks
 * brings up messaging, push, analytics, crash reporting and the web-view core. initWebSdk also
 * registers a crash callback that attaches web-view crash details to reports.
 */
package com.pelvabex.cloud.mobile.base;

import android.app.Application;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.pelvabex.cloud.mobile.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import app.im.ImManager;
import app.im.SdkInitializer;
import app.ui.ChannelUtils;
import app.ui.DeviceInfo;
import app.ui.ServerIpConfig;
import app.user.UserSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseApplication extends Application {
    /**
     * Static so any code can read it; it is set in onCreate from ChannelUtils and stays null until
     * then.
     */
    public static String deviceId;

    public final String buildDeviceId() {
        // Joins the DeviceInfo id and the ANDROID_ID setting with no separator, so the result is
        // one opaque string.
        return DeviceInfo.getDeviceId(this) + Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void initThirdPartySdks() {
        ImManager.init(this);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        SdkInitializer.initUmeng(this);

        /*初始化Bugly*/
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        /*初始化TBS*/
        initWebSdk();

        // Only logged, and read after the push SDK has been initialised above.
        LogUtils.d("registrationID = " + JPushInterface.getRegistrationID(this));
    }

    public final void initWebSdk() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogUtils.d("onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(this, cb);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // Options are passed as a map of option name to value; only these two flags are set here.
        QbSdk.initTbsSettings(map);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // The returned pairs are attached to the crash report, here the web-view crash
                // message under the key "x5crashInfo".
                String x5crashInfo = WebView.getCrashExtraMessage(getApplicationContext());
                map.put("x5crashInfo", x5crashInfo);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // A fixed extra payload for every report; if encoding throws, null is returned
                    // instead of the callback failing.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Session and config setup runs before the privacy check, so it happens even when the
        // terms are not yet accepted.
        UserSession.getInstance().setUuid(buildDeviceId());
        UserSession.getInstance().loadFromPath(getFilesDir().getAbsolutePath());
        // The server address saved from the drawer is read before any request is built.
        new ServerIpConfig(this);
        deviceId = new ChannelUtils(this).getId();
        // Until this check passes, none of the SDKs in initThirdPartySdks are started here.
        if (SdkInitializer.isPrivacyAccepted(this)) {
            initThirdPartySdks();
        }
    }
}
