// Stand-in for the Shumei captcha view: no remote captcha; once shown (attached) it reports ready, then a passed check.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.webkit.WebView;

import java.util.UUID;

public class SmCaptchaWebView extends WebView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    public static final int SMCAPTCHA_SDK_OPTION_EMPTY = 1001;
    private ResultListener listener;

    public static class SmOption {
        private String organization, appId, mode;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }

    public interface ResultListener {
        void onReady();

        void onSuccess(CharSequence rid, boolean pass);

        void onError(int code);
    }

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public int initWithOption(SmOption option, ResultListener listener) {
        if (option == null || listener == null) return SMCAPTCHA_SDK_OPTION_EMPTY;
        this.listener = listener;
        return SMCAPTCHA_SUCCESS;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ResultListener current = listener;
        if (current == null) return;
        post(() -> {
            current.onReady();
            current.onSuccess(UUID.randomUUID().toString().replace("-", ""), true);
        });
    }
}
