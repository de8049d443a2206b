/*
 * Gives the Robolectric job tests one shared set-up and teardown around the replacement server,
 * plus helpers that run the main looper while background HTTP work finishes. startServer must run
 * before anything makes a request. stopServer runs after the test: it logs out, cancels and waits
 * out every call on the app's two OkHttp dispatchers, tears down Glide and stops the server.
 * waitUntil is the common wait, and quiet, nextStarted, call and login all pass their condition to
 * it. bridge and pageCall talk to a web page from both sides, and call and login turn the app's
 * callback requests into blocking ones.
 */
package com.pelvabex.cloud.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.api.request.FileDownloader;
import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.ui.ServerIpConfig;
import app.user.UserSession;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stubserver.MockBackend;

/** What the job tests share: the replacement server behind the app's own setting, a login, and time that runs. */
public final class TestEnv {
    private TestEnv() {
    }

    /** Starts the replacement server on a free port and saves its address in the app's server setting. */
    public static void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets MockBackend.start pick the port, and the address it returns becomes the
        // app's saved server setting.
        new ServerIpConfig(app).saveIp(MockBackend.start(0));
        // Nulling the shared instance means the RequestManager built against an earlier test's
        // server address is not the one found afterwards; dispatchers() skips it while it is null.
        RequestManager.instance = null;
    }

    /** Grants the runtime permissions the app asks for, as a user does when the system asks. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes every permission listed in the app's own package info, so the list follows the
        // manifest without being repeated here.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Logs out as the app does, then ends what the test leaves running, so that none of it reaches the next test: the
     * view models that listen to the session (a new process has none), the app's requests and image loads still in
     * flight, the server.
     */
    public static void stopServer() {
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
        try {
            // The listener list is private, so it is reached by reflection; a missing field fails
            // the test at once as an AssertionError.
            Field listeners = UserSession.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(UserSession.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Dispatcher dispatcher : dispatchers()) {
            // Cancelling does not stop calls already running, so the loop below waits for the
            // counts to reach zero.
            dispatcher.cancelAll();
        }
        // At most 500 waits of 20 ms, about 10 s of real time, before the assertion below fails.
        for (int i = 0; i < 500 && inFlight() > 0; i++) {
            LockSupport.parkNanos(20_000_000); // their answers then wait on the main looper, which the next test starts empty
        }
        assertTrue("requests still in flight", inFlight() == 0);
        Glide.tearDown(); // waits for its loads; the next test starts its own with its own application
        MockBackend.stop();
    }

    /** The app's HTTP clients: Retrofit's behind RequestManager, and the file downloader's. */
    private static List<Dispatcher> dispatchers() {
        // Rebuilt on every call, so a client created during a wait is counted too.
        List<Dispatcher> dispatchers = new ArrayList<>();
        try {
            if (RequestManager.instance != null) {
                // The API object is a dynamic proxy; its handler's enclosing Retrofit, read
                // through the this$0 field, gives the OkHttp client whose dispatcher holds the
                // calls.
                Object service = Proxy.getInvocationHandler(RequestManager.instance.api);
                Field retrofit = service.getClass().getDeclaredField("this$0");
                retrofit.setAccessible(true);
                dispatchers.add(((OkHttpClient) ((Retrofit) retrofit.get(service)).callFactory()).dispatcher());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (FileDownloader.instance != null) {
            dispatchers.add(FileDownloader.instance.client.dispatcher());
        }
        return dispatchers;
    }

    private static int inFlight() {
        // Running plus queued calls over both dispatchers; for example, one running call and two
        // queued ones give 3.
        return dispatchers().stream().mapToInt(dispatcher -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount()).sum();
    }

    /** Lets the app's requests in flight come back, and what they start, until none is left and the main looper is idle. */
    public static void quiet() throws InterruptedException {
        waitUntil(() -> inFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets the main looper (and the server's answers) run until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass moves the looper clock 20 ms so delayed posts fall due, then sleeps 20 ms of
        // real time for the OkHttp and server threads; 500 passes cap the wait near 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // delayed posts fall due as time passes
            Thread.sleep(20);
        }
        // A last idle runs what the final pass posted, before the condition is checked once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for the next screen the app starts and takes it. */
    public static android.content.Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent in place and only the get below consumes it, so the started
        // screen is taken exactly once.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A web page's bridge call: window.android.JsCallNativeMethod('{"adility":NAME,"content":"<json>"}'). */
    public static void bridge(com.pelvabex.cloud.mobile.h5.JSCallNativeMethodHelper js, String adility, String content) throws Exception {
        // content goes in as a JSON string, not a nested object: bridge(js, "x", "{}") sends
        // {"adility":"x","content":"{}"}.
        js.JsCallNativeMethod(new org.json.JSONObject().put("adility", adility).put("content", content).toString());
        // Runs what the bridge call posted to the main thread before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last URL (or javascript: URL) the app loaded into this X5 page (served by the system WebView here). */
    public static String loaded(com.tencent.smtt.sdk.WebView page) {
        return shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl();
    }

    /** The argument of the window.FN(...) script the app last ran in this page, or null. */
    public static org.json.JSONObject pageCall(com.tencent.smtt.sdk.WebView page, String fn) {
        // For fn getPayResult, the URL javascript:window.getPayResult({"a":1}) yields {"a":1}; the
        // last character is dropped as the closing parenthesis.
        String url = loaded(page), head = "javascript:window." + fn + "(";
        try {
            // Any other last URL gives null; a matching one whose argument is not a JSON object
            // fails the test, with that URL as the message.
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
                // Null means "no answer yet" to the wait below, so a null success is stored, and
                // returned, as an empty string.
                out[0] = response == null ? "" : response;
            }

            @Override
            public void onFailure(Failure failure) {
                // The failure is kept and thrown on the test thread after the wait, carrying its
                // code and message.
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
        // The callbacks stay empty because completion is judged from the session state, not from
        // the login answer.
        RequestManager.getInstance().loginWithUmengOneClick("um-" + phone, new ResultCallback<LoginUser>() {
            @Override
            public void onSuccess(LoginUser response) {
            }

            @Override
            public void onFailure(Failure failure) {
            }
        });
        // Being logged in is not enough: the person info comes in a later answer, and tests read
        // it.
        waitUntil(() -> UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getPersonInfo() != null);
    }
}
