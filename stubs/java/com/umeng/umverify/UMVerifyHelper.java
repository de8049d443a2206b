// Stand-in for U-Verify's UMVerifyHelper: getLoginToken answers code 600000 with token "um-" + setting stub.phone.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONObject;

public class UMVerifyHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMTokenResultListener tokenListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int type) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    /** No login page is drawn, so there are no clicks to report. */
    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    /** Answers on the main looper; an empty stub.phone gives failure 600011. */
    public void getLoginToken(Context context, int timeoutMillis) {
        final String phone = System.getProperty("stub.phone", "13800000000");
        handler.post(() -> {
            if (tokenListener == null) return;
            try {
                if (TextUtils.isEmpty(phone)) {
                    tokenListener.onTokenFailed(new JSONObject().put("code", "600011").put("msg", "获取token失败").toString());
                } else {
                    tokenListener.onTokenSuccess(new JSONObject().put("code", "600000").put("msg", "获取token成功")
                            .put("token", "um-" + phone).toString());
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        handler.removeCallbacksAndMessages(null);
    }
}
