/*
 * Wraps the RongIM SDK. init registers the app key and is expected to run before the others, since
 * each of them goes through RongIM.getInstance(). connect signs in with a server token and, on
 * success, pushes the caller's nickname and avatar into the SDK's user-info cache. The remaining
 * calls disconnect, report the connection status or open a one-to-one chat.
 */
package app.im;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvabex.cloud.mobile.util.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 融云 IM：初始化、用 token 连接/断开、刷新用户信息缓存、打开单聊
 */
public class ImManager {
    public static final String APP_KEY = "YOUR_RONG_APP_KEY";

    public static void init(Application application) {
        RongIM.init(application, APP_KEY);
    }

    /**
     * 连接成功后用登录时的昵称和头像刷新自己的用户信息
     */
    public static void connect(String token, String nickname, String avatarUrl) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtils.i("IM connected : " + userId);
                // The nickname and avatar are captured from the connect call and applied to the
                // user id the server returns, not to one the caller passes in.
                refreshUserInfo(userId, nickname, avatarUrl);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                LogUtils.e("IM connect error : " + errorCode);
            }
        });
    }

    public static void disconnect() {
        RongIM.getInstance().disconnect();
    }

    /**
     * 已连接或正在连接时为 false
     */
    public static boolean isDisconnected() {
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        return status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING;
    }

    public static void refreshUserInfo(String userId, String name, String portraitUrl) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // An empty avatar URL becomes a null Uri rather than an empty one.
        Uri portrait = TextUtils.isEmpty(portraitUrl) ? null : Uri.parse(portraitUrl);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, name, portrait));
    }

    public static void openConversation(Context context, String targetId) {
        RongIM.getInstance().startPrivateChat(context, targetId, "");
    }
}
