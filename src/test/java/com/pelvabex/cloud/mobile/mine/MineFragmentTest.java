/*
 * Drives the Mine tab's web page inside MainActivity under Robolectric. Each test sends one bridge
 * request through call, giving an ability name and a JSON content string. It then checks one of
 * three things: the activity started next, the page callback that TestEnv.pageCall reports, or the
 * state of the session and the main screen. setUp builds a fresh MainActivity and opens the mine
 * tab, so every test starts from a loaded Mine page and an empty list of started activities.
 * tearDown destroys the activity only if a test has not already done so.
 */
package com.pelvabex.cloud.mobile.mine;

import static com.pelvabex.cloud.mobile.TestEnv.loaded;
import static com.pelvabex.cloud.mobile.TestEnv.nextStarted;
import static com.pelvabex.cloud.mobile.TestEnv.pageCall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.pelvabex.cloud.mobile.h5.TempWebViewActivity;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.other.MapViewActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.publish.share.ShareHelper;
import app.ui.ClickFilter;
import app.user.UserSession;
import app.web.WebUrls;

/** Mine tab (jobs M1-M15): the personal-centre page and the bridge calls it sends. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private Application app;
    /**
     * Kept so that tests and tearDown can drive the lifecycle; m6 runs it through pause, resume
     * and destroy itself.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MineFragment mine;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, so the server is already up when MainActivity and
        // its pages come to life.
        TestEnv.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so start-up already finds the permissions in
        // place.
        TestEnv.grantPermissions();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The mine fragment appears only after its tab is tapped, and the idle lets the pending
        // fragment work run, so that main.fragments holds it when it is read.
        main.findViewById(R.id.nav_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mine = (MineFragment) main.fragments.get(R.id.nav_mine);
        // Clears the starts made during setup, so nextStarted returns only what a test itself
        // causes.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // m6 has already destroyed the activity, so only a live one is taken down; a second
        // destroy is avoided.
        if (!main.isDestroyed()) controller.pause().stop().destroy();
        // Lets the main-thread work posted by the destroy run while the server is still up.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.stopServer();
    }

    /**
     * Sends one bridge request to the fragment's jsHelper through TestEnv.bridge; adility names
     * the ability and content is the JSON string that the ability reads.
     */
    private void call(String adility, String content) throws Exception {
        TestEnv.bridge(mine.jsHelper, adility, content);
    }

    @Test
    public void m1_pageLoadsWithLoginTokensAndReloadsOnBroadcast() throws Exception {
        assertTrue(loaded(mine.webView).endsWith("pages/mine/index?OSType=APP"));
        TestEnv.login("13800000001");
        assertTrue(loaded(mine.webView).endsWith("&Authorization=" + UserSession.getInstance().getLoginUser().accessToken));
        // The page is blanked first, so a reload can be told apart from the page that was already
        // loaded.
        mine.webView.loadUrlDirect("about:blank");
        // A reload broadcast for another page must leave the blank page alone; only the
        // PersonalCenter one reloads mineHomeUrl.
        ShareHelper.sendReloadH5Broadcast(app, "Other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", loaded(mine.webView));
        ShareHelper.sendReloadH5Broadcast(app, "PersonalCenter");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebUrls.mineHomeUrl(), loaded(mine.webView));
    }

    @Test
    public void m2_loginPage() throws Exception {
        TestEnv.login("13800000001");
        // every person fetch of the login has landed before the page logs out
        TestEnv.quiet();
        // The login page is started with a "classes" extra naming MainActivity, and the stored
        // person info is gone afterwards.
        call("callPushLoginPageAbility", "{}");
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), intent.getStringExtra("classes"));
        assertNull(UserSession.getInstance().getPersonInfo());
    }

    @Test
    public void m3_dial() throws Exception {
        // The number arrives as the telephone field and must come back as a tel: URI on an
        // ACTION_DIAL intent, which opens the dialer rather than placing the call.
        call("callOpenTelephoneAbility", "{\"telephone\":\"4008123123\"}");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:4008123123", intent.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void m4_saveImage() throws Exception {
        // An 8x8 JPEG is encoded in Base64 with NO_WRAP and sent as imageString.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        call("callLocalizeImagesAbility", new JSONObject().put("imageString", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString());
        // The save callback arrives later than the bridge call returns, so the test polls for it
        // before reading its code.
        TestEnv.waitUntil(() -> pageCall(mine.webView, "saveImageCallback") != null);
        assertEquals("200", pageCall(mine.webView, "saveImageCallback").getString("code"));
        // The saved file is announced by a media-scanner broadcast, and the file its data path
        // points to must hold exactly the JPEG bytes that were sent.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(scan.getData().getPath()).toPath()));
    }

    @Test
    public void m5_pickMediaWithAndWithoutCrop() throws Exception {
        // With clip "1" and type avatar, the picker starts with mediaType 5 and carries the
        // imageType on.
        call("callObtainMediaAbility", "{\"clip\":\"1\",\"type\":\"avatar\",\"maxNum\":\"1\"}");
        Intent intent = nextStarted();
        assertEquals(5, intent.getIntExtra("mediaType", 0));
        assertEquals("avatar", intent.getStringExtra("imageType"));
        // A 4x4 PNG serves as the cropped image that the broadcast below points to.
        File png = new File(app.getCacheDir(), "clip.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareHelper.sendClipImageBroadcast(app, "mine", png.getPath()); // what the crop screen sends back
        shadowOf(Looper.getMainLooper()).idle();
        // The cropped file reaches the page as a PNG data URI in baseString.
        assertTrue(pageCall(mine.webView, "getImageFromClient").getJSONObject("content").getString("baseString").startsWith("data:image/png;base64,"));
        Thread.sleep(ClickFilter.INTERVAL); // the same event again at once is swallowed (PageHelper)
        // With clip "0", the picker starts with mediaType 1 instead, and maxNum "3" becomes the
        // int extra max.
        call("callObtainMediaAbility", "{\"clip\":\"0\",\"maxNum\":\"3\"}");
        intent = nextStarted();
        assertEquals(1, intent.getIntExtra("mediaType", 0));
        assertEquals(3, intent.getIntExtra("max", 0));
        // The picked list returns to the main screen with request code 33; the page's imageList
        // shows up asynchronously, hence the wait.
        shadowOf(main).receiveResult(intent, 33, new Intent().putExtra("mediaList", "[{\"thumbPath\":\"" + png.getPath() + "\"}]"));
        TestEnv.waitUntil(() -> pageCall(mine.webView, "getImageFromClient").optJSONObject("content").has("imageList"));
    }

    /** The crop screen's answer reaches the page once however often the main screen came back, and none after it closed. */
    @Test
    public void m6_cropReceiverOnceAndReleasedWithThePage() {
        // Two extra pause and resume cycles: a receiver added again on each resume would be
        // counted three times below instead of once.
        controller.pause().resume();
        controller.pause().resume();
        Intent crop = new Intent("com.publish.clipImage");
        assertEquals(1, shadowOf(app).getReceiversForIntent(crop).stream().filter(r -> r == mine.clipImageReceiver).count());
        // After destroy the receiver must be gone. This also leaves the activity destroyed, which
        // is why tearDown checks isDestroyed.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(crop).stream().filter(r -> r == mine.clipImageReceiver).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void m5_aLargeCroppedPhotoReachesThePageWithinOneMegabyte() throws Exception {
        // The image is 1600x1600 random opaque pixels; the fixed seed of 1 keeps the image the
        // same on every run, and OR-ing in 0xff000000 sets full alpha on each pixel.
        int side = 1600;
        int[] pixels = new java.util.Random(1).ints(side * side).map(c -> c | 0xff000000).toArray(); // a photo full of detail
        File jpg = new File(app.getCacheDir(), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ShareHelper.sendClipImageBroadcast(app, "mine", jpg.getPath()); // what the crop screen sends back
        TestEnv.waitUntil(() -> pageCall(mine.webView, "getImageFromClient") != null);
        String uri = pageCall(mine.webView, "getImageFromClient").getJSONObject("content").getString("baseString");
        // Everything up to and including the first comma is the data URI prefix, so only the
        // Base64 body is decoded; it must come to at most 1048576 bytes.
        assertTrue(Base64.decode(uri.substring(uri.indexOf(',') + 1), Base64.DEFAULT).length <= 1024 * 1024);
    }

    @Test
    public void m7_updateStorage() throws Exception {
        TestEnv.login("13800000001");
        // Storing the name accessToken writes straight through to the login user held by
        // UserSession.
        call("callUpdateStorageAbility", "{\"name\":\"accessToken\",\"value\":\"tok-2\"}");
        assertEquals("tok-2", UserSession.getInstance().getLoginUser().accessToken);
    }

    @Test
    public void m8_scanQrCode() throws Exception {
        // The scan text comes from the stub.scan.text property, which the finally clears so later
        // tests do not see it.
        System.setProperty("stub.scan.text", "https://example.com/q?qrId=5&modId=1&redirect=pages/shop/detail/index");
        try {
            call("callScanQRCodeAbility", "{}");
            Intent scan = nextStarted();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            // CaptureActivity is built from the scan intent so that it sets its own result, which
            // is then handed to the main screen as if the scan had returned.
            Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
            shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            Intent details = nextStarted();
            assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
            // Only the redirect parameter decides the details page: WebUrls.page with false, built
            // from the redirect path.
            assertEquals(WebUrls.page("pages/shop/detail/index", false), details.getStringExtra("webViewUrl"));
        } finally {
            System.clearProperty("stub.scan.text");
        }
    }

    @Test
    public void m9_openJsPage() throws Exception {
        // The query is itself a JSON string, escaped inside the content, and its id field ends up
        // appended to the path as ?id=7.
        call("callPushJSPageAbility", "{\"path\":\"pages/goods/detail/index\",\"query\":\"{\\\"id\\\":\\\"7\\\"}\"}");
        Intent intent = nextStarted();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WebUrls.page("pages/goods/detail/index?id=7", false), intent.getStringExtra("webViewUrl"));
    }

    @Test
    public void m10_openMap() throws Exception {
        // All four fields are strings and must reach MapViewActivity unchanged; joining them with
        // | lets a single assertion compare all of them.
        call("callJumpMapViewAbility", "{\"title\":\"店\",\"subtitle\":\"路1号\",\"latitude\":\"31.23\",\"longitude\":\"121.47\"}");
        Intent intent = nextStarted();
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("店|路1号|31.23|121.47", intent.getStringExtra("intent_title") + "|" + intent.getStringExtra("intent_sub_title")
                + "|" + intent.getStringExtra("intent_latitude") + "|" + intent.getStringExtra("intent_longitude"));
    }

    @Test
    public void m11_refreshPage() throws Exception {
        mine.webView.loadUrlDirect("about:blank");
        // The reload is checked right after the call with no looper idle, so the PersonalCenter
        // refresh loads mineHomeUrl during the bridge call.
        call("callNativeRefreshPageAbility", "{\"page\":\"PersonalCenter\"}");
        assertEquals(WebUrls.mineHomeUrl(), loaded(mine.webView));
    }

    @Test
    public void m12_outerPage() throws Exception {
        // An outer page opens TempWebViewActivity and passes the path through as webViewUrl and
        // the title through as pageTitle.
        call("callShowOuterPageView", "{\"path\":\"https://example.com/x\",\"title\":\"外部\"}");
        Intent intent = nextStarted();
        assertEquals(TempWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/x", intent.getStringExtra("webViewUrl"));
        assertEquals("外部", intent.getStringExtra("pageTitle"));
    }

    @Test
    public void m13_m14_m15_drawerTabBarStatusBar() throws Exception {
        call("callLeftDrawerViewAbility", "{}");
        // Advances the clock by one second so the drawer's slide-in has time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.drawerLayout.computeScroll(); // the frame the screen draws as the drawer slides in
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerContent));
        // An isShow of "0" sets the bottom navigation group to GONE, and "1" sets it back to
        // VISIBLE.
        call("callTabarHiddenAbility", "{\"isShow\":\"0\"}");
        assertEquals(View.GONE, main.navGroup.getVisibility());
        call("callTabarHiddenAbility", "{\"isShow\":\"1\"}");
        assertEquals(View.VISIBLE, main.navGroup.getVisibility());
        // The status bar height comes back through the getStatusBarHeight page call and must be
        // positive.
        call("callStatusBarHeightAbility", "{}");
        assertTrue(pageCall(mine.webView, "getStatusBarHeight").getInt("height") > 0);
    }
}
