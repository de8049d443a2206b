// Stand-in for RongCloud IMLib's RongIMClient: no IM server here; connect succeeds for any non-empty token and fails otherwise.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ConnectionStatusListener statusListener;
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    public enum ConnectionErrorCode {RC_CONN_TOKEN_INCORRECT}

    public enum DatabaseOpenStatus {DATABASE_OPEN_SUCCESS}

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public void onDatabaseOpened(DatabaseOpenStatus code) {
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {CONNECTED, CONNECTING, UNCONNECTED, TOKEN_INCORRECT}

        void onChanged(ConnectionStatus status);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up without the IM service. */
    public static void init(Context context, String appKey) {
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** Answers on the main looper. With no server to look the token up, the token itself stands for the user id. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        MAIN.post(() -> {
            if (TextUtils.isEmpty(token)) {
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                if (callback != null) callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            } else {
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) {
                    callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                    callback.onSuccess(token);
                }
            }
        });
        return INSTANCE;
    }

    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    private static void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (statusListener != null) statusListener.onChanged(newStatus);
    }
}
