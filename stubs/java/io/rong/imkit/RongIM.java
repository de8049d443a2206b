// Stand-in for RongCloud IMKit's RongIM facade: init/connect go to the IMLib stand-in; user info is cached; no chat screen exists here.
package io.rong.imkit;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * getUserInfo answers only from what refreshUserInfoCache stored and gives null for any other id,
 * unlike IMKit, which asks the app's user-info provider.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Application application, String appKey) {
        RongIMClient.init(application, appKey);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfo(String userId) {
        return userInfoCache.get(userId);
    }

    /** There is no conversation screen without the IM service: the request is logged only. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Log.i("RongIM", "no conversation screen in the stand-in; private chat with " + targetUserId);
    }
}
