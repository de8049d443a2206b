/*
 * Robolectric tests of RequestManager against MockBackend, a local server started before each test
 * and stopped after it. setUp logs out, clears the profile and points the app at the backend
 * through useServer, so every test starts with a fresh client and no session. The tests check that
 * a success, a business error code and a connection failure each reach the right callback. They
 * also check that an expired access token is refreshed and the call replayed, and that a refresh
 * lost to the network fails the call without stopping later requests.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.QuietFlagBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ui.ServerIpConfig;
import app.user.UserSession;
import stubserver.MockBackend;

/** RequestManager against the replacement server, pointed at it through ServerIpConfig. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    private static final String PHONE = "13800000000";

    /** Collects the one answer a call gets. */
    static class Result<T> implements ResultCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        Failure failure;

        public void onSuccess(T response) {
            value = response;
            done.countDown();
        }

        public void onFailure(Failure failure) {
            this.failure = failure;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // answers come on the main looper, as on a device: let it run until one arrives
            for (int i = 0; i < 500 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            // With 500 rounds of at most 20 ms wait each, a call gets about ten seconds before the
            // test fails with "no answer".
            assertTrue("no answer", done.getCount() == 0);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
        // MockBackend.start returns the address that useServer saves, so the client built here
        // talks to this backend.
        useServer(MockBackend.start(0));
    }

    @After
    public void tearDown() {
        MockBackend.stop();
    }

    // As the drawer does: save the address, then a new launch builds the client again.
    private RequestManager useServer(String address) {
        new ServerIpConfig(RuntimeEnvironment.getApplication()).saveIp(address);
        // Clearing the static instance makes the next getInstance build a client from the saved
        // address instead of reusing one aimed at an earlier server.
        RequestManager.instance = null;
        return RequestManager.getInstance();
    }

    @Test
    public void successReachesOnSuccess() throws Exception {
        Result<Integer> sent = new Result<>();
        RequestManager.getInstance().getVerificationCode(PHONE, sent);
        assertNull(sent.await().failure);
        assertNotNull(sent.value);
        // This also proves the request reached the backend, which recorded a code for this phone.
        assertNotNull(MockBackend.lastCode(PHONE));
    }

    @Test
    public void businessErrorReachesOnFailure() throws Exception {
        Result<Integer> sent = new Result<>();
        RequestManager.getInstance().getVerificationCode("12", sent);
        // An invalid phone makes the backend answer with an error code, which arrives unchanged in
        // the failure.
        assertEquals("001001", sent.await().failure.code);
    }

    @Test
    public void transportErrorReachesOnFailure() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system; closing the socket right away leaves a
        // port where nothing listens, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result<Integer> sent = new Result<>();
        useServer("127.0.0.1:" + port).getVerificationCode(PHONE, sent);
        // A transport failure is reported with its own fixed code rather than an exception.
        assertEquals("-000000", sent.await().failure.code);
    }

    @Test
    public void expiredTokenRefreshesAndReplays() throws Exception {
        RequestManager manager = RequestManager.getInstance();
        manager.getVerificationCode(PHONE, new Result<>());
        // The backend stores the code asynchronously, so this polls up to 200 times, 20 ms apart,
        // for it before logging in.
        for (int i = 0; i < 200 && MockBackend.lastCode(PHONE) == null; i++) Thread.sleep(20);
        Result<LoginUser> login = new Result<>();
        manager.loginWithVerificationCode(PHONE, "138****0000", MockBackend.lastCode(PHONE), login);
        assertNull(login.await().failure);
        // the login's own follow-up profile request must be done before the token expires
        TestEnv.waitUntil(() -> UserSession.getInstance().getPersonInfo() != null);
        String expired = UserSession.getInstance().getLoginUser().accessToken;

        // From here on the backend rejects the old access token, so getQuietFlag can only succeed
        // by going through a refresh.
        MockBackend.expireAccessTokens();
        Result<QuietFlagBean> quiet = new Result<>();
        manager.getQuietFlag(quiet);
        assertNull(quiet.await().failure);
        assertNotNull(quiet.value);
        assertTrue(UserSession.getInstance().isLoggedIn());
        // A changed token proves that the refresh ran and the original call was replayed with the
        // new token.
        assertNotEquals(expired, UserSession.getInstance().getLoginUser().accessToken);
    }

    @Test
    public void refreshLostToTheNetworkFailsTheCallAndLaterRequestsStillGo() throws Exception {
        TestEnv.login(PHONE);
        MockBackend.expireAccessTokens();
        // The port is kept so the backend can be restarted at the same address the client still
        // uses.
        int port = new java.net.URL(MockBackend.baseUrl()).getPort();
        Result<QuietFlagBean> quiet = new Result<>();
        RequestManager.getInstance().getQuietFlag(quiet);
        // its "003001" answer waits on the main looper; the network goes away before the refresh
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        // Stopping the server while the expired-token answer waits on the looper makes the refresh
        // request fail.
        MockBackend.stop();
        assertEquals("-000000", quiet.await().failure.code);
        // After the restart a new request must succeed, showing that requests still go through
        // after a failed refresh.
        MockBackend.start(port);
        Result<Integer> sent = new Result<>();
        RequestManager.getInstance().getVerificationCode(PHONE, sent);
        assertNull(sent.await().failure);
    }
}
