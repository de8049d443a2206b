/*
 * Makes third-party SDK start-up wait for privacy consent. The consent flag is kept under the key
 * accepted in the privacy preferences file, and setPrivacyAccepted writes it. initUmeng is meant
 * to run only once isPrivacyAccepted returns true.
 */
package app.im;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

/**
 * 隐私协议：用户同意后记录下来，之后(本次及以后每次启动)才初始化第三方 SDK
 */
public class SdkInitializer {
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static boolean isPrivacyAccepted(Context context) {
        return context.getSharedPreferences("privacy", Context.MODE_PRIVATE).getBoolean("accepted", false);
    }

    /**
     * 记录用户已同意隐私协议
     */
    public static void setPrivacyAccepted(Context context) {
        // commit writes synchronously, so the flag is on disk before any SDK init that follows.
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
    }

    /**
     * 友盟(分享)初始化，只在同意隐私协议后调用
     */
    public static void initUmeng(Context context) {
        UMConfigure.init(context, UMENG_APP_KEY, "official", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
    }
}
