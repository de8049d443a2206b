/*
 * Checks the WebUrls builders against a server address saved through ServerIpConfig and a login
 * held by UserSession. Each test starts with the address pages.test:8080 and no login, and
 * tearDown clears both so the singleton session and the saved setting do not leak into other
 * tests. In the built addresses, query values come first, then OSType=APP, then refreshToken and
 * Authorization when a user with an access token is logged in.
 */
package app.web;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelvabex.cloud.mobile.entity.ContentEntity;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.ServerIpConfig;
import app.user.UserSession;

/** The page address rules: host from the server setting, tokens when logged in, "-1" for login-only pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebUrlsTest {
    /**
     * Every built page address starts with the saved host followed by this h5 hash route.
     */
    private static final String ROOT = "http://pages.test:8080/h5/#/";

    @Before
    public void setUp() {
        new ServerIpConfig(RuntimeEnvironment.getApplication()).saveIp("pages.test:8080");
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginUser(null);
        // UserSession is a process-wide singleton, so tearDown clears the login as well as saving
        // an empty address, and the next test sees neither.
        new ServerIpConfig(RuntimeEnvironment.getApplication()).saveIp("");
    }

    /**
     * Sets a LoginUser holding only the two tokens; its other fields keep their defaults.
     */
    private static void login(String accessToken, String refreshToken) {
        LoginUser user = new LoginUser();
        user.accessToken = accessToken;
        user.refreshToken = refreshToken;
        UserSession.getInstance().setLoginUser(user);
    }

    @Test
    public void pageUrlsCarryTheLoginTokens() throws Exception {
        assertEquals(ROOT + "pages/mine/index?OSType=APP", WebUrls.mineHomeUrl());
        // When logged out, the injection script is still built, but it carries empty tokens.
        assertEquals("javascript:window.getStorageFromClient({\"adility\":\"callObtainStorageAbility\",\"content\":{\"accessToken\":\"\",\"refreshToken\":\"\"}})",
                WebUrls.tokenInjectionScript());
        login("a1", "r1");
        assertEquals(ROOT + "pages/mine/index?OSType=APP&refreshToken=r1&Authorization=a1", WebUrls.mineHomeUrl());
        ContentEntity entity = new ContentEntity();
        entity.path = "/pages/goods/detail/index";
        // The path's leading slash is dropped, and the query values are percent-encoded ahead of
        // the fixed parameters, so a b becomes a%20b.
        entity.query = new JSONObject("{\"id\":\"7\",\"t\":\"a b\"}");
        assertEquals(ROOT + "pages/goods/detail/index?id=7&t=a%20b&OSType=APP&refreshToken=r1&Authorization=a1", WebUrls.contentUrl(entity));
        // An absolute address passes through unchanged with no tokens added, while a relative one
        // is placed under ROOT with them.
        assertEquals("https://other.test/x?y=1", WebUrls.customUrl("https://other.test/x?y=1"));
        assertEquals(ROOT + "pages/x?OSType=APP&refreshToken=r1&Authorization=a1", WebUrls.customUrl("pages/x"));
        assertEquals("javascript:window.getStorageFromClient({\"adility\":\"callObtainStorageAbility\",\"content\":{\"accessToken\":\"a1\",\"refreshToken\":\"r1\"}})",
                WebUrls.tokenInjectionScript());
    }

    @Test
    public void loginOnlyPagesAreMinusOneWhenLoggedOut() {
        // When nobody is logged in, login-only pages answer -1 instead of an address, while
        // settings still opens without tokens.
        assertEquals("-1", WebUrls.orderListUrl());
        assertEquals("-1", WebUrls.contentDetailUrl("9"));
        assertEquals(ROOT + "pages/setting/index?OSType=APP", WebUrls.settingsUrl());
        login("", "r1"); // an expired access token counts as logged out
        assertEquals("-1", WebUrls.messageListUrl(1));
        login("a1", "r1");
        assertEquals(ROOT + "pages/order/list/index?OSType=APP&refreshToken=r1&Authorization=a1", WebUrls.orderListUrl());
    }
}
