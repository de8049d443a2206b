/*
 * Checks the start of the app: restoring a saved session in BaseApplication, the consent dialogs
 * SplashActivity shows on a first launch, and the timed hand-off to MainActivity once consent
 * exists. Consent is read and set through SdkInitializer. The hand-off passes the push payload as
 * the data extra, prefers the intent's data URI over JMessageExtra, and records the message id as
 * opened.
 */
package com.pelvabex.cloud.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.pelvabex.cloud.mobile.base.BaseApplication;
import com.pelvabex.cloud.mobile.h5.TempWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.im.SdkInitializer;
import app.user.UserSession;

/** Issue 7, A1-A5: the application start, the consent on a first launch, the countdown of a returning user. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        TestEnv.stopServer();
    }

    /** The SDKs have started when the push SDK has made its registration id. */
    private boolean sdksStarted() {
        return app.getSharedPreferences("stub_jpush", 0).contains("registration_id");
    }

    /**
     * Builds a splash through create, start and resume; a null intent gives a plain launch.
     */
    private SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Clicks, idles so the dialog can be replaced, and returns the newest dialog, which may not be
     * the one tapped.
     */
    private Dialog tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartLoadsTheSavedSessionAndStartsSdksOnlyAfterConsent() throws Exception {
        BaseApplication application = (BaseApplication) app;
        assertFalse(sdksStarted());
        TestEnv.login("13800000001");
        // Login wrote the session to a file whose name starts with session_. Clearing the login
        // may change that file, so the saved bytes are written back as a previous run left them.
        File[] saved = app.getFilesDir().listFiles((dir, name) -> name.startsWith("session_"));
        byte[] session = Files.readAllBytes(saved[0].toPath());
        UserSession.getInstance().setLoginUser(null);
        Files.write(saved[0].toPath(), session);
        // the next process start: the saved session comes back, the SDKs still wait for the consent
        application.onCreate();
        // onCreate restores the login but leaves the SDKs unstarted until consent is recorded and
        // onCreate runs again.
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertFalse(sdksStarted());
        SdkInitializer.setPrivacyAccepted(app);
        application.onCreate();
        assertTrue(sdksStarted());
    }

    @Test
    public void firstLaunchAgreeRecordsConsentStartsSdksAndOpensMainOnTab0() {
        SplashActivity splash = splash(null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Agreeing records consent, starts the SDKs at once, finishes the splash and opens main on
        // tab 0.
        tap(consent, R.id.agree);
        assertTrue(SdkInitializer.isPrivacyAccepted(app));
        assertTrue(sdksStarted());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("fragmentIndex", -1));
    }

    @Test
    public void disagreeThenAgainDisagreeThenExitFinishesWithoutConsent() {
        SplashActivity splash = splash(null);
        // The first refusal brings a second dialog asking again, and refusing that shows a third,
        // different dialog whose refuse button reads as exit.
        Dialog again = tap(ShadowDialog.getLatestDialog(), R.id.unagree);
        assertEquals(app.getString(R.string.dialog_police_again_title), text(again, R.id.title));
        Dialog last = tap(again, R.id.unagree);
        assertNotSame(again, last);
        assertEquals(app.getString(R.string.dialog_police_title3), text(last, R.id.title));
        assertEquals(app.getString(R.string.exit_app), text(last, R.id.unagree));
        // Exiting finishes the splash without starting any activity and leaves consent unrecorded.
        tap(last, R.id.unagree);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SdkInitializer.isPrivacyAccepted(app));
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        splash(null);
        Dialog again = tap(ShadowDialog.getLatestDialog(), R.id.unagree);
        TextView content = again.findViewById(R.id.content);
        // The policy text holds clickable spans, and the first one opens the privacy page in
        // TempWebViewActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TempWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("webViewUrl").startsWith(pageRoot() + "h5/#/pages/agreement/privacy/index"));
    }

    private static String pageRoot() {
        // Page addresses share the server's base address with api/ removed, so a base ending in
        // /api/ becomes the bare root.
        return stubserver.MockBackend.baseUrl().replace("api/", "");
    }

    @Test
    public void returningUserOpensMainAfterTheCountdownWithThePushPayload() {
        SdkInitializer.setPrivacyAccepted(app);
        String payload = "{\"msg_id\":\"m7\",\"n_extras\":{\"push_type\":\"1\"}}";
        SplashActivity splash = splash(new Intent(app, SplashActivity.class).putExtra("JMessageExtra", payload));
        // With consent already given no dialog appears, and the countdown runs instead.
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing has started at 2.9 s, and main starts by 3.1 s, so the countdown lasts about
        // three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(payload, next.getStringExtra("data"));
        // The payload's msg_id is stored as opened in the push preferences.
        assertEquals("m7", app.getSharedPreferences("stub_jpush", 0).getString("opened", null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheCountdownOpensNoMainScreen() {
        SdkInitializer.setPrivacyAccepted(app);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back followed by destroy must cancel the timed start, so three seconds later no activity
        // has started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dataUriComesBeforeTheJMessageExtraAndNoPayloadGivesNoData() {
        SdkInitializer.setPrivacyAccepted(app);
        String uri = "{\"msg_id\":\"u1\"}";
        // Both the data URI and JMessageExtra are given, and the URI text wins as the data extra.
        splash(new Intent(app, SplashActivity.class).setData(Uri.parse(uri)).putExtra("JMessageExtra", "{\"msg_id\":\"x\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(uri, shadowOf(app).getNextStartedActivity().getStringExtra("data"));
        // A second splash with no payload starts main without a data extra, and the opened id
        // stays u1 from the first run.
        splash(new Intent(app, SplashActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("data"));
        assertEquals("u1", app.getSharedPreferences("stub_jpush", 0).getString("opened", null));
    }
}
