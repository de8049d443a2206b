package com.pelvabex.cloud.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.ui.ServerIpConfig;
import app.user.UserSession;
import stubserver.MockBackend;

/** What the job tests share: the replacement server behind the app's own setting, a login, and time that runs. */
public final class TestEnv {
    private TestEnv() {
    }

    /** Starts the replacement server on a free port and saves its address in the app's server setting. */
    public static void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ServerIpConfig(app).saveIp(MockBackend.start(0));
        RequestManager.instance = null;
    }

    /** Grants the runtime permissions the app asks for, as a user does when the system asks. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public static void stopServer() {
        MockBackend.stop();
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
    }

    /** Lets the main looper (and the server's answers) run until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // delayed posts fall due as time passes
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for the next screen the app starts and takes it. */
    public static android.content.Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A web page's bridge call: window.android.JsCallNativeMethod('{"adility":NAME,"content":"<json>"}'). */
    public static void bridge(com.pelvabex.cloud.mobile.h5.JSCallNativeMethodHelper js, String adility, String content) throws Exception {
        js.JsCallNativeMethod(new org.json.JSONObject().put("adility", adility).put("content", content).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last URL (or javascript: URL) the app loaded into this X5 page (served by the system WebView here). */
    public static String loaded(com.tencent.smtt.sdk.WebView page) {
        return shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl();
    }

    /** The argument of the window.FN(...) script the app last ran in this page, or null. */
    public static org.json.JSONObject pageCall(com.tencent.smtt.sdk.WebView page, String fn) {
        String url = loaded(page), head = "javascript:window." + fn + "(";
        try {
            return url != null && url.startsWith(head) ? new org.json.JSONObject(url.substring(head.length(), url.length() - 1)) : null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(url, e);
        }
    }

    /** Logs out as the app does (session and person info cleared), then logs in with this phone. */
    public static void switchUser(String phone) throws InterruptedException {
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
        login(phone);
    }

    /** Sends one request through the app's RequestManager and waits for its data (a failure fails the test). */
    @SuppressWarnings("unchecked")
    public static <T> T call(java.util.function.Consumer<ResultCallback<T>> request) throws InterruptedException {
        Object[] out = new Object[1];
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T response) {
                out[0] = response == null ? "" : response;
            }

            @Override
            public void onFailure(Failure failure) {
                out[0] = new AssertionError(failure.code + " " + failure.errMsg);
            }
        });
        waitUntil(() -> out[0] != null);
        if (out[0] instanceof AssertionError) {
            throw (AssertionError) out[0];
        }
        return (T) out[0];
    }

    /** Logs in with the one-tap token of this phone, as the login screen does, and waits for the person info. */
    public static void login(String phone) throws InterruptedException {
        RequestManager.getInstance().loginByAuthCode("um-" + phone, new ResultCallback<LoginUser>() {
            @Override
            public void onSuccess(LoginUser response) {
            }

            @Override
            public void onFailure(Failure failure) {
            }
        });
        waitUntil(() -> UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getPersonInfo() != null);
    }
}
