/*
 * Robolectric tests of the app's web containers, mostly DetailsActivity with its WebViewFragment.
 * Each test opens a page with open(), which records the activity and the fragment, then sends
 * bridge calls through TestEnv.bridge. It then checks what follows: the next started screen, the
 * session, a broadcast, or the script the fragment ran back into the page, read with pageCall.
 * Page loads are simulated by pushing entries to the shadow WebView's history, and results from
 * other screens are handed back with receiveResult. Every controller goes into opened, so tearDown
 * can run each one down before stopping the server.
 */
package com.pelvabex.cloud.mobile.h5;

import static com.pelvabex.cloud.mobile.TestEnv.loaded;
import static com.pelvabex.cloud.mobile.TestEnv.nextStarted;
import static com.pelvabex.cloud.mobile.TestEnv.pageCall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.details.BannerDetailActivity;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.other.MapViewActivity;
import com.pelvabex.cloud.mobile.publish.edit.PublishEditActivity;
import com.pelvabex.cloud.mobile.publish.media.PublishMediaActivity;
import com.pelvabex.cloud.mobile.viewmodel.PubLinkItemViewModel;
import com.pelvabex.cloud.mobile.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.api.request.FileDownloader;
import app.callback.DownloadCallback;
import app.publish.share.ShareHelper;
import app.ui.ClickFilter;
import app.user.UserSession;
import app.web.WebUrls;
import io.rong.imkit.RongIM;
import stubserver.MockBackend;

/** The web containers (jobs N1-N23): pages opened in them and the bridge calls a page sends. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private static final String PAGE = "https://example.com/a";
    /**
     * Every activity built through start(), in the order built, for tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;
    private Activity activity;
    private WebViewFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        app = RuntimeEnvironment.getApplication();
        TestEnv.grantPermissions();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Runs the work posted during destruction before stopServer cancels requests and stops the
        // server.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.stopServer();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass points the intent at the given screen whatever it named before, so an intent
        // taken from nextStarted can be used here as it is.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen));
        // Added before setup, so tearDown also reaches a screen whose setup throws part way.
        opened.add(controller);
        return controller.setup().get();
    }

    /** Opens the page in DetailsActivity, as ActivityNavigator.startDetailsActivity does. */
    private void open(String url) {
        activity = start(DetailsActivity.class, new Intent().putExtra("webViewUrl", url));
        // Lets the fragment's posted load run so that loaded() has a URL.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = ((DetailsActivity) activity).webViewFragment;
    }

    private void call(String adility, String content) throws Exception {
        TestEnv.bridge(fragment.jsHelper, adility, content);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private File png() throws Exception {
        // The same cache file is written each time; one 4 by 4 PNG serves as picture, crop result
        // and thumbnail.
        File file = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void n1_opensPageInEachContainer() throws Exception {
        // A URL without a scheme loads as PAGE, with https in front.
        open("example.com/a");
        assertEquals(PAGE, loaded(fragment.webView));
        // The page's settings refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) fragment.webView.getView()).getSettings().getMixedContentMode());
        // BannerDetailActivity takes its title from webview_title; TempWebViewActivity below takes
        // its title from pageTitle.
        BannerDetailActivity banner = start(BannerDetailActivity.class, new Intent()
                .putExtra("webViewUrl", "http://example.com/b").putExtra("webview_title", "活动"));
        assertEquals("活动", ((TextView) banner.findViewById(R.id.page_title)).getText().toString());
        assertEquals("http://example.com/b", loaded(banner.webViewFragment.webView));
        TempWebViewActivity temp = start(TempWebViewActivity.class, new Intent()
                .putExtra("webViewUrl", "https://example.com/c").putExtra("pageTitle", "标题"));
        assertEquals("标题", ((TextView) temp.findViewById(R.id.page_title)).getText().toString());
        assertEquals("https://example.com/c", loaded(temp.fragment.webView));
    }

    /** A tap on a link in the page, as the web view hands it to the app (the String form, then the request form). */
    @Test
    public void n1_linksOpenTheAskedPages() throws Exception {
        open(PAGE);
        WebView page = (WebView) fragment.webView.getView();
        // The page counts as loaded only once its history has an entry, so links are tried after
        // that.
        shadowOf(page).pushEntryToHistory(PAGE); // the page has loaded
        // The String form of shouldOverrideUrlLoading: the fragment must load the link itself.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/b");
        assertEquals("https://example.com/b", loaded(fragment.webView));
        shadowOf(page).pushEntryToHistory("https://example.com/b");
        // A WebResourceRequest proxy whose getUrl returns the link, whose boolean methods all
        // return true, and whose other methods return null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://example.com/c") : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request);
        assertEquals("https://example.com/c", loaded(fragment.webView));
    }

    @Test
    public void n2_tokensResyncedAfterLoginAndRefresh() throws Exception {
        open(WebUrls.mineHomeUrl());
        // The URL before login, which the login must extend with the tokens.
        String page = loaded(fragment.webView);
        shadowOf((WebView) fragment.webView.getView()).pushEntryToHistory(page); // the page has loaded
        TestEnv.login("13800000001");
        LoginUser user = UserSession.getInstance().getLoginUser();
        // After login the loaded URL is the first one plus the new user's tokens, for example
        // first&refreshToken=R&Authorization=A.
        assertEquals(page + "&refreshToken=" + user.refreshToken + "&Authorization=" + user.accessToken, loaded(fragment.webView));
        BannerDetailActivity banner = start(BannerDetailActivity.class, new Intent().putExtra("webViewUrl", WebUrls.orderListUrl()));
        X5WebView bannerPage = banner.webViewFragment.webView;
        shadowOf((WebView) bannerPage.getView()).pushEntryToHistory(loaded(bannerPage));
        // The login's reloads must finish before the tokens expire, so that only the refresh below
        // changes the page.
        TestEnv.quiet(); // the login's reloads, sent with the token about to expire
        MockBackend.expireAccessTokens();
        // Any request answered with expired tokens makes the app refresh them, and the session
        // then holds a different LoginUser object.
        fragment.mainViewModel.refreshCachedPersonInfo(""); // any request now refreshes the tokens
        TestEnv.waitUntil(() -> UserSession.getInstance().getLoginUser() != user);
        // orderListUrl() is built after the refresh, and the banner page has been reloaded with
        // it, carrying the new access token.
        assertEquals(WebUrls.orderListUrl(), loaded(bannerPage));
        assertTrue(loaded(bannerPage).contains(UserSession.getInstance().getLoginUser().accessToken));
    }

    @Test
    public void n3_jumpNativePages() throws Exception {
        TestEnv.login("13800000001");
        open(PAGE);
        // pagesPublishContentFromOrder opens the edit screen with the order passed as JSON in
        // fromOrder.
        call("callJumpNativeAbility", "{\"pageName\":\"pagesPublishContentFromOrder\",\"orderId\":\"o9\"}");
        Intent intent = nextStarted();
        assertEquals(PublishEditActivity.class.getName(), screen(intent));
        assertEquals("o9", new JSONObject(intent.getStringExtra("fromOrder")).getString("orderId"));
        Thread.sleep(ClickFilter.INTERVAL);
        call("callJumpNativeAbility", "{\"pageName\":\"pagesPublishContent\",\"type\":\"1\",\"circleId\":\"c1\",\"circleName\":\"圈\"}");
        assertEquals(PublishMediaActivity.class.getName(), screen(nextStarted()));
        // The circle's id and name are left in the pending link for the media screen.
        assertEquals("c1 圈", PubLinkItemViewModel.sPendingLink.bizId + " " + PubLinkItemViewModel.sPendingLink.content);
        Thread.sleep(ClickFilter.INTERVAL);
        call("callJumpNativeAbility", "{\"pageName\":\"pagesSquareIndex\"}");
        intent = nextStarted();
        // The class name and the tab index in one string: the main screen at index 0, or -1 if the
        // extra is missing.
        assertEquals(MainActivity.class.getName() + 0, screen(intent) + intent.getIntExtra("fragmentIndex", -1));
        // Jumping to the main screen also finishes the details screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void n4_payResultBackToPage() throws Exception {
        open(PAGE);
        call("callPayAbility", "{\"originalId\":\"gh_1\",\"path\":\"pages/pay/index\",\"orderId\":\"o1\",\"programType\":\"0\"}");
        // The response to the mini-program launch, delivered through WXEntryActivity's onResp.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp(); // what WeChat hands back
        resp.extMsg = "{\"payStatus\":\"1\"}";
        start(WXEntryActivity.class, new Intent()).onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets getPayResult with the calling ability's name and the payStatus taken from
        // extMsg.
        assertEquals("callPayAbility", pageCall(fragment.webView, "getPayResult").getString("adility"));
        assertEquals("1", pageCall(fragment.webView, "getPayResult").getJSONObject("content").getString("payStatus"));
    }

    @Test
    public void n5_pickMedia() throws Exception {
        open(PAGE);
        // clip 1 with type cover asks for a single cropped picture: media type 4, with the image
        // type passed on.
        call("callObtainMediaAbility", "{\"clip\":\"1\",\"type\":\"cover\",\"maxNum\":\"1\"}");
        Intent intent = nextStarted();
        assertEquals(4, intent.getIntExtra("mediaType", 0));
        assertEquals("cover", intent.getStringExtra("imageType"));
        File png = png();
        // The crop screen's answer arrives as a broadcast tagged details and reaches the page as a
        // base64 PNG data URL.
        ShareHelper.sendClipImageBroadcast(app, "details", png.getPath()); // what the crop screen sends back
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageCall(fragment.webView, "getImageFromClient").getJSONObject("content").getString("baseString").startsWith("data:image/png;base64,"));
        Thread.sleep(ClickFilter.INTERVAL);
        // clip 0 with maxNum 3 opens the media picker with media type 1 instead.
        call("callObtainMediaAbility", "{\"clip\":\"0\",\"maxNum\":\"3\"}");
        intent = nextStarted();
        assertEquals(PublishMediaActivity.class.getName() + 1, screen(intent) + intent.getIntExtra("mediaType", 0));
        // The picker's result, a JSON list of media with their thumbnail paths, is handed back to
        // the details screen.
        shadowOf(activity).receiveResult(intent, 33, new Intent().putExtra("mediaList", "[{\"thumbPath\":\"" + png.getPath() + "\"}]"));
        // The wait is for imageList, because the first callback's script stays the last one loaded
        // until the new one runs.
        TestEnv.waitUntil(() -> pageCall(fragment.webView, "getImageFromClient").optJSONObject("content").has("imageList"));
        assertTrue(pageCall(fragment.webView, "getImageFromClient").getJSONObject("content").getJSONArray("imageList").getString(0).startsWith("data:image/png;base64,"));
    }

    @Test
    public void n6_openMap() throws Exception {
        open(PAGE);
        // The coordinates travel as strings and reach the map screen as extras.
        call("callJumpMapViewAbility", "{\"title\":\"店\",\"subtitle\":\"路1号\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"}");
        Intent intent = nextStarted();
        assertEquals(MapViewActivity.class.getName(), screen(intent));
        assertEquals("店|121.47", intent.getStringExtra("intent_title") + "|" + intent.getStringExtra("intent_longitude"));
    }

    @Test
    public void n7_n8_publishAndImAskLoginThenOpen() throws Exception {
        open(PAGE);
        // Without a login, publishing opens the login screen instead.
        call("callPublishContentAbility", "{}");
        assertEquals(LoginActivity.class.getName(), screen(nextStarted()));
        TestEnv.login("13800000001");
        Thread.sleep(ClickFilter.INTERVAL);
        call("callPublishContentAbility", "{}");
        assertEquals(PublishMediaActivity.class.getName(), screen(nextStarted()));
        Thread.sleep(ClickFilter.INTERVAL);
        call("callIMAbility", "{\"targetId\":\"u7\",\"nickname\":\"阿杰\",\"portrait\":\"https://example.com/a.png\"}");
        // The chat call is checked through the user info the IM library now holds for the target
        // id.
        assertEquals("阿杰", RongIM.getInstance().getUserInfo("u7").getName()); // the stand-in has no chat screen
    }

    @Test
    public void n9_n10_obtainAndUpdateStorage() throws Exception {
        TestEnv.login("13800000001");
        open(PAGE);
        call("callObtainStorageAbility", "{\"name\":\"accessToken\"}");
        // Asking for accessToken answers with content that carries the session's refresh token.
        assertEquals(UserSession.getInstance().getLoginUser().refreshToken,
                pageCall(fragment.webView, "getStorageFromClient").getJSONObject("content").getString("refreshToken"));
        call("callUpdateStorageAbility", "{\"name\":\"accessToken\",\"value\":\"tok-3\"}");
        // Updating accessToken writes the value into the logged-in user.
        assertEquals("tok-3", UserSession.getInstance().getLoginUser().accessToken);
    }

    @Test
    public void n10_updateStorageWithNobodyLoggedIn() throws Exception {
        open(PAGE);
        // With nobody logged in, the update must not create a session.
        call("callUpdateStorageAbility", "{\"name\":\"accessToken\",\"value\":\"tok-3\"}");
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void n12_dialAndGuardedRepeats() throws Exception {
        open(PAGE);
        call("callOpenTelephoneAbility", "{\"telephone\":\"4008123123\"}");
        // Sent at once after the first call, so only the first starts a dial screen.
        call("callOpenTelephoneAbility", "{\"telephone\":\"2\"}");
        Intent intent = nextStarted();
        // The action and the number in one string: a dial intent with tel: and the first number.
        assertEquals(Intent.ACTION_DIAL + " tel:4008123123", intent.getAction() + " " + intent.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity()); // the same event again at once is swallowed (PageHelper)
        Thread.sleep(ClickFilter.INTERVAL);
        call("callOpenTelephoneAbility", "{\"telephone\":\"3\"}");
        // After ClickFilter.INTERVAL the same call gets through again.
        assertEquals("tel:3", nextStarted().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void n14_saveImage() throws Exception {
        open(PAGE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picture goes to the bridge as base64 without line breaks.
        call("callLocalizeImagesAbility", new JSONObject().put("imageString", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString());
        TestEnv.waitUntil(() -> pageCall(fragment.webView, "saveImageCallback") != null);
        // The code 200 in the callback marks a saved picture.
        assertEquals("200", pageCall(fragment.webView, "saveImageCallback").getString("code"));
    }

    /** Scans with the stand-in scanner (text = setting stub.scan.text) and hands its result back. */
    private void scan(String qrType, String text) throws Exception {
        // The scanner screen reads its text from this system property; the finally block clears
        // it, so no later test scans the same text.
        System.setProperty("stub.scan.text", text);
        try {
            call("callScanQRCodeAbility", "{\"qrType\":\"" + qrType + "\"}");
            Intent scan = nextStarted();
            assertEquals(CaptureActivity.class.getName(), screen(scan));
            Activity capture = start(CaptureActivity.class, scan);
            // The capture screen's result code and intent are handed to the details screen as if
            // that screen had returned.
            shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        } finally {
            System.clearProperty("stub.scan.text");
        }
    }

    @Test
    public void n15_scanQrDetailIntoPage() throws Exception {
        open(PAGE);
        // qrType 1 sends the scanned link's query back to the page, so qrId here is 2.
        scan("1", "https://example.com/q?qrId=2&modId=1");
        TestEnv.waitUntil(() -> pageCall(fragment.webView, "getQRDetailInfo") != null);
        assertEquals("callScanQRCodeAbility", pageCall(fragment.webView, "getQRDetailInfo").getString("adility"));
        assertEquals("2", pageCall(fragment.webView, "getQRDetailInfo").getJSONObject("content").getString("qrId"));
    }

    @Test
    public void n15_scanLinkOpensPage() throws Exception {
        open(PAGE);
        // qrType 0 follows the redirect parameter instead and opens it in TempWebViewActivity.
        scan("0", "https://example.com/q?qrId=5&modId=1&redirect=pages/shop/detail/index");
        Intent intent = nextStarted();
        assertEquals(TempWebViewActivity.class.getName(), screen(intent));
        // The redirect path becomes a page URL through WebUrls.page with false.
        assertEquals(WebUrls.page("pages/shop/detail/index", false), intent.getStringExtra("webViewUrl"));
        assertEquals(8, intent.getIntExtra("visiblePageTitle", 0));
    }

    @Test
    public void n16_loginPage() throws Exception {
        TestEnv.login("13800000001");
        open(PAGE);
        // The login screen opens with DetailsActivity's name in classes, and the person info is
        // cleared.
        call("callPushLoginPageAbility", "{}");
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), screen(intent));
        assertEquals(DetailsActivity.class.getName(), intent.getStringExtra("classes"));
        assertNull(UserSession.getInstance().getPersonInfo());
    }

    @Test
    public void n17_logOut() throws Exception {
        TestEnv.login("13800000001");
        open(PAGE);
        // Logging out clears the session, opens the login screen and finishes the details screen.
        call("callLoginOutAbility", "{}");
        assertEquals(LoginActivity.class.getName(), screen(nextStarted()));
        assertTrue(!UserSession.getInstance().isLoggedIn() && activity.isFinishing());
    }

    @Test
    public void n18_share() throws Exception {
        open(PAGE);
        // With an empty pictureUrl the share goes on without a download, and no progress dialog is
        // left showing.
        call("callShareAbility", "{\"title\":\"好物\",\"path\":\"pages/index\",\"userName\":\"gh_1\",\"pictureUrl\":\"\"}");
        TestEnv.waitUntil(() -> "成功了".equals(ShadowToast.getTextOfLatestToast())); // without a picture: at once, without one
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears the toast, so the second wait sees only the second share's toast.
        ShadowToast.reset();
        // The thumbnail is served by MockBackend, so this share must download it before the toast
        // appears.
        String thumb = MockBackend.putFile("thumb.png", Files.readAllBytes(png().toPath()));
        call("callShareAbility", "{\"title\":\"好物\",\"description\":\"d\",\"path\":\"pages/index\",\"userName\":\"gh_1\",\"pictureUrl\":\"" + thumb + "\"}");
        TestEnv.waitUntil(() -> "成功了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Downloads as the share does for its thumbnail; true when the downloader reports success. */
    private static boolean downloaded(String url, File file) throws InterruptedException {
        // Null until a callback sets it, which is what the wait below checks.
        AtomicReference<Boolean> result = new AtomicReference<>();
        FileDownloader.getInstance().download(url, file, new DownloadCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onFailure() {
                result.set(false);
            }
        });
        TestEnv.waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void n18_shareThumbnailIsDownloadedOnlyWhenTheServerSendsIt() throws Exception {
        File thumb = new File(app.getCacheDir(), "share_tmp.jpg");
        // A path with no file answers "not found", and the download must report failure.
        assertFalse(downloaded(MockBackend.baseUrl().replace("/api/", "/files/none.png"), thumb)); // a "not found" page
        byte[] png = Files.readAllBytes(png().toPath());
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", ex -> {
            // A length of 0 in sendResponseHeaders makes the JDK server send the body chunked,
            // with no Content-Length.
            ex.sendResponseHeaders(200, 0); // no length: the body comes in chunks
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        chunked.start();
        try {
            // The port is the one the system picked for port 0.
            assertTrue(downloaded("http://127.0.0.1:" + chunked.getAddress().getPort() + "/t.png", thumb));
            // The file must hold exactly the bytes that were sent.
            assertArrayEquals(png, Files.readAllBytes(thumb.toPath()));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound.
            chunked.stop(0);
        }
    }

    @Test
    public void n19_refreshBroadcast() throws Exception {
        open(PAGE);
        call("callNativeRefreshPageAbility", "{\"page\":\"PersonalCenter\"}");
        // The last broadcast sent carries the reload action, with the page name as data.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.publish.receiver.reloadh5 PersonalCenter", sent.getAction() + " " + sent.getStringExtra("data"));
    }

    @Test
    public void n20_backWalksHistoryThenCloses() throws Exception {
        open(PAGE);
        WebView page = (WebView) fragment.webView.getView();
        // Two entries, the root and one later page, so the first back call has somewhere to go.
        shadowOf(page).pushEntryToHistory(PAGE); // the root, then a page the user went on to
        shadowOf(page).pushEntryToHistory("https://example.com/b");
        call("callJumpBackAbility", "{}");
        // The first back call goes back in the web history and keeps the screen; the second, with
        // nothing before the root, finishes it.
        assertTrue(shadowOf(page).getGoBackInvocations() == 1 && !activity.isFinishing());
        call("callJumpBackAbility", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void n20_backAfterLoginWalksPagesNewestFirst() throws Exception {
        open(WebUrls.mineHomeUrl());
        WebView page = (WebView) fragment.webView.getView();
        shadowOf(page).pushEntryToHistory(loaded(fragment.webView)); // the page has loaded
        TestEnv.login("13800000001");
        // Waits for the login's reloads, so the entry pushed next is the URL with the tokens.
        TestEnv.quiet(); // the login's reloads with the tokens
        shadowOf(page).pushEntryToHistory(loaded(fragment.webView));
        shadowOf(page).pushEntryToHistory("https://example.com/d?a=1"); // two pages the user went on to
        shadowOf(page).pushEntryToHistory("https://example.com/e?a=1");
        // Back from the e page loads the d page again with the tokens appended after its own
        // query, as d?a=1&refreshToken=..., and the screen stays open.
        activity.onBackPressed();
        assertTrue(loaded(fragment.webView).startsWith("https://example.com/d?a=1&refreshToken=") && !activity.isFinishing());
    }

    @Test
    public void n21_deleteAccount() throws Exception {
        TestEnv.login("13800000001");
        open(PAGE);
        // Deleting the account logs out, opens the main screen at tab 0 and finishes the details
        // screen.
        call("callDeleteAccount", "{}");
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), screen(intent));
        assertEquals(0, intent.getIntExtra("fragmentIndex", -1));
        assertTrue(!UserSession.getInstance().isLoggedIn() && activity.isFinishing());
    }

    @Test
    public void n22_n23_outerPageAndStatusBarHeight() throws Exception {
        open(PAGE);
        // An outer page opens in TempWebViewActivity with the given path and title.
        call("callShowOuterPageView", "{\"path\":\"https://example.com/x\",\"title\":\"外部\"}");
        Intent intent = nextStarted();
        assertEquals(TempWebViewActivity.class.getName(), screen(intent));
        assertEquals("https://example.com/x 外部", intent.getStringExtra("webViewUrl") + " " + intent.getStringExtra("pageTitle"));
        call("callStatusBarHeightAbility", "{}");
        // The status bar height comes back to the page through getStatusBarHeight and must be
        // positive.
        assertTrue(pageCall(fragment.webView, "getStatusBarHeight").getInt("height") > 0);
    }
}
