/*
 * Exercises MainActivity against the test server: its bottom tabs, login gating that replays the
 * tapped tab, recreation, push payloads, the notification reminder, back, location, the push alias
 * and the drawer. Each test builds the activity through main, which keeps the controller. tearDown
 * uses it to pause, stop and destroy the activity, then stops the server and clears the system
 * properties the tests set. Helpers idle the main looper after each tap because clicks post their
 * work, and they read tab pages through the activity's fragments map keyed by tab id.
 */
package com.pelvabex.cloud.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.details.BannerDetailActivity;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.mine.MineFragment;
import com.pelvabex.cloud.mobile.widget.BadgeRadioButton;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ui.ClickFilter;
import app.ui.ConfirmDialog;
import app.ui.DraftStore;
import app.ui.LocationManager;
import app.user.UserSession;

/** Issue 7, B1-B12: the main screen, its bottom tabs, push payload, reminder, back, location, alias and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application; its shadow records every started activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until main is called, and tearDown checks it so tests that never build the
     * activity skip the lifecycle calls.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.grantPermissions();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestEnv.stopServer();
        System.clearProperty("stub.scan.text");
        System.clearProperty("stub.location.lat");
    }

    /**
     * setup runs create, start and resume, and the idle after it lets work posted during start-up
     * finish.
     */
    private MainActivity main(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A page counts as shown only when its fragment view and all its parents are visible, so
     * hidden tabs read false even though their views exist.
     */
    private static boolean shown(MainActivity main, int tab) {
        return main.fragments.get(tab).getView().isShown();
    }

    /**
     * Consumes the next started intent, fails if it is not for the given class, and returns its
     * webViewUrl extra.
     */
    private String nextStarted(Class<?> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next.getStringExtra("webViewUrl");
    }

    /** The Mine page asks for the drawer through its JS bridge, as its H5 does. */
    private static void openDrawer(MainActivity main) {
        ((MineFragment) main.fragments.get(R.id.nav_mine)).jsHelper
                .JsCallNativeMethod("{\"adility\":\"callLeftDrawerViewAbility\",\"content\":\"{}\"}");
        // Opening the drawer is animated, so settle must run before isDrawerOpen turns true.
        settle(main);
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerContent));
    }

    /**
     * Switches to the Mine tab first because the drawer request comes from that page's JS bridge.
     */
    private MainActivity withDrawer() {
        MainActivity main = main(null);
        tap(main, R.id.nav_mine);
        openDrawer(main);
        return main;
    }

    /** Lets the drawer slide: it moves on frames, which come when the window draws. */
    private static void settle(MainActivity main) {
        // Three rounds of 400 ms plus a draw, 1.2 s in all, give the slide enough frames to
        // finish.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            main.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** A user taps no faster than the app's click filter lets through. */
    private static void tapDrawerItem(MainActivity main, int position) throws InterruptedException {
        // Sleeping for the filter interval in real time makes a later tap in the same test count
        // instead of being filtered out.
        Thread.sleep(ClickFilter.INTERVAL);
        RecyclerView list = main.findViewById(R.id.moreFunctionList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void bottomTabsSwitchPagesAndMessageAsksLoginThenReplays() throws Exception {
        MainActivity main = main(null);
        assertTrue(shown(main, R.id.nav_square));
        tap(main, R.id.nav_circle);
        assertTrue(shown(main, R.id.nav_circle));
        assertFalse(shown(main, R.id.nav_square));
        tap(main, R.id.nav_mine);
        assertTrue(shown(main, R.id.nav_mine));
        tap(main, R.id.nav_msg);
        // The message tab needs a login, so LoginActivity starts and the tab stays hidden.
        nextStarted(LoginActivity.class);
        assertFalse(shown(main, R.id.nav_msg));
        TestEnv.login("13800000001");
        // Pausing and resuming marks the return from the login screen, and the idle lets the
        // replayed tab switch run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, R.id.nav_msg));
        assertFalse(shown(main, R.id.nav_mine));
        assertTrue(main.findViewById(R.id.nav_msg).isSelected());
    }

    /** Recreated (a rotation, a restored process), the main screen shows the first tab's page alone, once. */
    @Test
    public void recreatedMainShowsOnlyTheFirstTabsPage() {
        tap(main(null), R.id.nav_circle);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        assertTrue(shown(main, R.id.nav_square));
        // Exactly one visible fragment and five BaseFragments in all means recreation did not add
        // a second set of tab pages.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).count());
        assertEquals(5, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BaseFragment).count());
    }

    /** A message count over 99 (drawn as 99+) is drawn again as often as the tab bar needs. */
    @Test
    public void messageBadgeOver99DrawsAgain() {
        BadgeRadioButton badge = main(null).findViewById(R.id.nav_msg);
        badge.showNumber = true;
        badge.badgeText = "120";
        // Both draws must succeed, and badgeText must keep the raw 120 rather than the shortened
        // text.
        badge.draw(new Canvas());
        badge.draw(new Canvas());
        assertEquals("120", badge.badgeText);
    }

    @Test
    public void publishAsksLoginAndOpensOverTheTabAfterItWhileACancelledLoginReplaysNothing() throws Exception {
        MainActivity main = main(null);
        tap(main, R.id.nav_publish);
        nextStarted(LoginActivity.class);
        // Returning without logging in must replay nothing: the later Circle tap starts no
        // activity, and Publish stays hidden.
        controller.pause().resume();
        tap(main, R.id.nav_circle);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shown(main, R.id.nav_publish));
        tap(main, R.id.nav_publish);
        nextStarted(LoginActivity.class);
        TestEnv.login("13800000001");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After a real login the publish page is shown over the Circle tab, which stays shown and
        // selected beneath it.
        assertTrue(shown(main, R.id.nav_publish));
        assertTrue(shown(main, R.id.nav_circle));
        assertTrue(main.findViewById(R.id.nav_circle).isSelected());
    }

    @Test
    public void newIntentOpensTheGivenTab() {
        MainActivity main = main(null);
        // fragmentIndex 1 selects the second tab, Circle, on a main screen that is already
        // running.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("fragmentIndex", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, R.id.nav_circle));
        assertTrue(main.findViewById(R.id.nav_circle).isSelected());
    }

    @Test
    public void pushPayloadInDataOpensItsPage() {
        main(new Intent(app, MainActivity.class).putExtra("data", "{\"msg_id\":\"m1\",\"n_extras\":{\"push_type\":\"1\","
                + "\"push_accurate\":\"0\",\"push_url\":\"https://example.com/news\",\"push_param\":\"{\\\"id\\\":\\\"7\\\"}\"}}"));
        // The address is push_url with push_param's JSON fields added as a query, giving ?id=7.
        assertEquals("https://example.com/news?id=7", nextStarted(BannerDetailActivity.class));
    }

    @Test
    public void notificationsReminderOpensTheSettingsOnce() {
        // With notifications off, the start shows a ConfirmDialog reminder whose sure button opens
        // the app's details settings.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        main(null);
        ConfirmDialog reminder = (ConfirmDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ConfirmDialog).findFirst().get();
        reminder.findViewById(R.id.sure).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(reminder.isShowing());
        // After the reminder is handled, DraftStore reports that it no longer needs to be shown.
        assertFalse(new DraftStore(app).shouldRemindNotification());
    }

    @Test
    public void doubleBackExits() {
        MainActivity main = main(null);
        // The first back only shows a toast, and a second back finishes the activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void oneLocationFixAtStart() {
        // This property sets the latitude of the location fix at start-up, and the stored text
        // must match it exactly.
        System.setProperty("stub.location.lat", "31.23");
        main(null);
        assertEquals("31.23", LocationManager.getInstance().getLatitudeText());
    }

    @Test
    public void pushAliasIsTheUserIdWithoutHyphens() throws Exception {
        TestEnv.login("13800000001");
        main(null);
        // The alias is written asynchronously, so waitUntil polls the push preferences until it
        // appears.
        String alias = UserSession.getInstance().getPersonInfo().getUserId().replace("-", "");
        TestEnv.waitUntil(() -> alias.equals(app.getSharedPreferences("stub_jpush", 0).getString("alias", null)));
    }

    @Test
    public void drawerOrdersOpensTheOrdersPage() throws Exception {
        TestEnv.login("13800000001");
        MainActivity main = withDrawer();
        tapDrawerItem(main, 0);
        String url = nextStarted(DetailsActivity.class);
        // The orders address must carry the Authorization token, and the drawer must close after
        // the tap.
        assertTrue(url, url.contains("pages/order/list/index") && url.contains("Authorization="));
        settle(main);
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerContent));
    }

    @Test
    public void drawerPagesThatNeedLoginOpenLoginWhenLoggedOut() throws Exception {
        // When logged out, items 0 and 1 open login and item 2 opens the Mine page. The drawer is
        // reopened between taps because a tap closes it.
        MainActivity main = withDrawer();
        tapDrawerItem(main, 0);
        nextStarted(LoginActivity.class);
        openDrawer(main);
        tapDrawerItem(main, 1);
        nextStarted(LoginActivity.class);
        openDrawer(main);
        tapDrawerItem(main, 2);
        assertTrue(nextStarted(DetailsActivity.class).contains("pages/mine/index"));
    }

    @Test
    public void settingsThenPersonInfoReloadsOnReturn() throws Exception {
        TestEnv.login("13800000001");
        MainActivity main = withDrawer();
        tap(main, R.id.setting);
        assertTrue(nextStarted(DetailsActivity.class).contains("pages/setting/index"));
        // Replacing the profile with an empty PersonInfo means a user id appears only if the
        // resume fetches the profile again from the server.
        UserSession.getInstance().setPersonInfo(new PersonInfo());
        controller.pause().resume();
        TestEnv.waitUntil(() -> UserSession.getInstance().getPersonInfo().getUserId() != null);
        assertEquals("小林", UserSession.getInstance().getPersonInfo().getNickname());
    }

    /** Taps the drawer's scan item and hands the scanner stand-in's answer back to the main screen. */
    private void scan(MainActivity main, String text) throws InterruptedException {
        System.setProperty("stub.scan.text", text);
        tap(main, R.id.qrScan);
        // The scan request is started asynchronously, so the test waits for it.
        TestEnv.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Request code 10 is checked, and the matching plain start record is drained so that later
        // nextStarted calls see only the page opened from the result.
        assertEquals(10, request.requestCode);
        shadowOf(app).getNextStartedActivity();
        // The scanner built from the request sets its result during setup, and that result is
        // delivered back to main as the answer to the request.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void drawerScanParsesTheQrCodeAndOpensItsPage() throws Exception {
        MainActivity main = withDrawer();
        // The redirect parameter names the page that ends up opened under h5/#/.
        scan(main, "https://example.com/qr?qrId=5&modId=3&redirect=pages/shop/detail/index");
        TestEnv.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(nextStarted(DetailsActivity.class).contains("h5/#/pages/shop/detail/index"));
    }

    @Test
    public void requestFailureShowsItsMessageAsAToast() throws Exception {
        MainActivity main = withDrawer();
        ShadowToast.reset();
        // An empty scan result makes the request fail, and its message is shown as a toast.
        scan(main, "");
        TestEnv.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("二维码内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
