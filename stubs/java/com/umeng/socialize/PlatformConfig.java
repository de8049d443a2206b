// Stand-in for Umeng share's PlatformConfig: the app id and secret of each platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, Platform> platforms = new EnumMap<>(SHARE_MEDIA.class);

    public static class Platform {
        public final SHARE_MEDIA media;
        public String appId, appkey;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }
    }

    public static void setWeixin(String appId, String secret) {
        Platform platform = getPlatform(SHARE_MEDIA.WEIXIN);
        platform.appId = appId;
        platform.appkey = secret;
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        Platform platform = platforms.get(media);
        if (platform == null) platforms.put(media, platform = new Platform(media));
        return platform;
    }
}
