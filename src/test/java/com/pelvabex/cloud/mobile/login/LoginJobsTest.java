/*
 * Robolectric tests that drive the login flow end to end against a stub backend that is started
 * for each test: one-tap login, the phone form and the SMS code screen, the resend countdown, the
 * agreement links, the return to the calling web page, and access token refresh. The static
 * helpers openLogin, askCode, openCodeScreen and type are meant to be chained in that order. Each
 * one idles the main looper, so the next step sees the activity that was started or the result
 * that was posted. Intents started by one screen are popped from the application shadow's queue
 * and passed into the builder of the next screen. tearDown clears stub.phone and stops the server,
 * so no test inherits another test's one-tap phone.
 */
package com.pelvabex.cloud.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.h5.TempWebViewActivity;
import com.pelvabex.cloud.mobile.message.MessageFragment;
import com.pelvabex.cloud.mobile.viewmodel.MessageViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ui.ClickFilter;
import app.user.UserSession;
import app.web.WebUrls;
import stubserver.MockBackend;

/** Login screen jobs O1-O3, O6-O8: one-tap, phone and SMS code, resend, agreement pages, return to the caller, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The application whose shadow records every started activity in order; nextStarted pops from
     * that queue.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so without this line the last one-tap
        // phone would also apply to the next test.
        System.clearProperty("stub.phone");
        TestEnv.stopServer();
    }

    /** Opens the login screen; an empty stub.phone makes the one-tap fail, so the phone form shows. */
    public static LoginActivity openLogin(String oneTapPhone, Intent intent) {
        // The property must be set before the activity is built, because the one-tap attempt
        // starts during setup().
        System.setProperty("stub.phone", oneTapPhone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs the queued main-thread work so that either the form or the one-tap outcome is in
        // place when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Ticks the agreement, types the phone and taps "get code" on a phone form. */
    public static void askCode(BaseLoginActivity form, String phone) {
        // The agreement box is ticked before getCode is tapped; later taps on the same form leave
        // it ticked.
        form.findViewById(R.id.checkAgreeHotClick).performClick();
        ((EditText) form.findViewById(R.id.phoneNumber)).setText(phone);
        form.findViewById(R.id.getCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the code screen the captcha started and waits for the SMS the server sent. */
    public static VerifyCodeActivity openCodeScreen(Intent started, String phone) throws InterruptedException {
        // Fails with a clear mismatch when the captcha started some other screen; a null intent
        // throws here instead.
        assertEquals(VerifyCodeActivity.class.getName(), started.getComponent().getClassName());
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, started).setup().get();
        // Polls the stub backend rather than the UI because the SMS is sent asynchronously;
        // lastCode stays null until a code exists for this phone.
        TestEnv.waitUntil(() -> MockBackend.lastCode(phone) != null);
        return verify;
    }

    public static void type(VerifyCodeActivity verify, String code) {
        // Appends one character at a time so the field reacts to each digit as it would to typing;
        // the sixth digit is what sends the code.
        for (char c : code.toCharArray()) verify.codeEditText.append(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Returns null when nothing new was started, which the tests use to prove that no
        // navigation happened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertStarted(Class<? extends Activity> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void oneTapLoginLoadsThePersonAndOpensMain() throws Exception {
        // A non-empty phone lets the one-tap succeed, so the test needs no form interaction at
        // all.
        LoginActivity login = openLogin("13800000001", new Intent());
        TestEnv.waitUntil(() -> UserSession.getInstance().getPersonInfo() != null);
        assertEquals("小林", UserSession.getInstance().getPersonInfo().getNickname());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertStarted(MainActivity.class, nextStarted());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        LoginActivity login = openLogin("", new Intent());
        // The visible login_root proves the screen fell back to the phone form.
        assertTrue(login.findViewById(R.id.login_root).isShown());
        askCode(login, "13900000022");
        VerifyCodeActivity verify = openCodeScreen(nextStarted(), "13900000022");
        type(verify, MockBackend.lastCode("13900000022"));
        TestEnv.waitUntil(() -> UserSession.getInstance().getPersonInfo() != null);
        // For an account created from a phone number, the nickname is the masked number: the first
        // three and last four digits of 13900000022 with four stars between them.
        assertEquals("139****0022", UserSession.getInstance().getPersonInfo().getNickname());
        assertStarted(MainActivity.class, nextStarted());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void shortPhoneOrCodeIsRefused() throws Exception {
        LoginActivity login = openLogin("", new Intent());
        // Ten digits, one fewer than the phones used elsewhere, so the form shows a toast and
        // starts nothing.
        askCode(login, "1390000002");
        assertEquals(app.getString(R.string.input_ok_number), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // ClickFilter drops a repeat tap that comes within INTERVAL, so waiting the full interval
        // lets the next getCode tap count as a new click.
        Thread.sleep(ClickFilter.INTERVAL); // the same button again at once is swallowed
        ((EditText) login.findViewById(R.id.phoneNumber)).setText("13900000033");
        login.findViewById(R.id.getCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VerifyCodeActivity verify = openCodeScreen(nextStarted(), "13900000033");
        String code = MockBackend.lastCode("13900000033");
        // Five of the six digits: nothing is sent yet, and the reset link stays visible.
        type(verify, code.substring(0, 5));
        assertTrue(verify.findViewById(R.id.reset_code).isShown());
        // Lets pending requests settle, so the logged-out assertion does not race a late response.
        TestEnv.quiet();
        assertFalse(UserSession.getInstance().isLoggedIn());
        // a wrong sixth digit is sent, refused by the server, and the boxes empty for a new try
        type(verify, String.valueOf((code.charAt(5) - '0' + 1) % 10));
        // The boxes being cleared and re-enabled signals that the server's refusal has arrived.
        TestEnv.waitUntil(() -> verify.codeEditText.getText().length() == 0 && verify.codeEditText.isEnabled());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(nextStarted());
    }

    @Test
    public void codeIsResentOnlyAfterTheCountdown() throws Exception {
        // Builds the code screen directly with only the phone extra; the screen sends the first
        // code by itself, which openCodeScreen then waits for.
        Intent intent = new Intent(app, VerifyCodeActivity.class).putExtra("phoneNumber", "13900000044");
        VerifyCodeActivity verify = openCodeScreen(intent, "13900000044");
        TextView reset = verify.findViewById(R.id.reset_code);
        assertFalse(reset.isEnabled()); // waiting from the start: a tap sends no second code
        // After 1.5 s of looper time, the label counts down in whole seconds and shows 58 left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(app.getString(R.string.login_wait_code, 58L), reset.getText().toString());
        // A further 59 s, 60.5 s in total, ends the countdown: the label changes to the resend
        // text and the link becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(app.getString(R.string.login_update_code), reset.getText().toString());
        assertTrue(reset.isEnabled());

        String first = MockBackend.lastCode("13900000044");
        reset.performClick();
        // The last code for the phone changing proves that a second SMS was sent.
        TestEnv.waitUntil(() -> !first.equals(MockBackend.lastCode("13900000044")));
        // The resend starts a fresh countdown, so the link is disabled and the label is no longer
        // the resend text.
        assertFalse(reset.isEnabled());
        assertFalse(app.getString(R.string.login_update_code).equals(reset.getText().toString()));
        // the new code logs in
        type(verify, MockBackend.lastCode("13900000044"));
        TestEnv.waitUntil(() -> UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void agreementAndPolicyOpenFromTheForm() {
        LoginActivity login = openLogin("", new Intent());
        TextView tip = login.findViewById(R.id.tipText);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the first opens the user agreement, the second the privacy policy.
        assertEquals(2, links.length);
        // Calling onClick directly skips touch dispatch and still starts the web page.
        links[0].onClick(tip);
        Intent page = nextStarted();
        assertStarted(TempWebViewActivity.class, page);
        assertEquals(WebUrls.userAgreementUrl(), page.getStringExtra("webViewUrl"));
        links[1].onClick(tip);
        assertEquals(WebUrls.privacyPolicyUrl(), nextStarted().getStringExtra("webViewUrl"));
    }

    @Test
    public void loginReturnsToThePageThatAskedForIt() throws Exception {
        Intent pageIntent = new Intent(app, TempWebViewActivity.class).putExtra("webViewUrl", WebUrls.userAgreementUrl());
        ActivityController<TempWebViewActivity> page = Robolectric.buildActivity(TempWebViewActivity.class, pageIntent).setup();
        // Feeds the page's JS bridge a message that asks the native side to push the login screen.
        page.get().fragment.jsHelper.JsCallNativeMethod("{\"adility\":\"callPushLoginPageAbility\",\"content\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginIntent = nextStarted();
        assertStarted(LoginActivity.class, loginIntent);

        // Reuses the intent that the page started, so the login screen knows which page to return
        // to.
        LoginActivity login = openLogin("", loginIntent);
        askCode(login, "13900000055");
        VerifyCodeActivity verify = openCodeScreen(nextStarted(), "13900000055");
        type(verify, MockBackend.lastCode("13900000055"));
        TestEnv.waitUntil(() -> verify.isFinishing());
        // After login, the calling page is started again instead of MainActivity.
        assertStarted(TempWebViewActivity.class, nextStarted());
        page.pause().stop().destroy(); // its page's session observer takes no logout (see report)
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallReplayed() throws Exception {
        // Logs in through the test helper, skipping the UI.
        TestEnv.login("13800000001");
        String oldToken = UserSession.getInstance().getLoginUser().accessToken;
        MockBackend.expireAccessTokens();
        // Clearing the person info makes the main screen fetch it again, and that request meets
        // the expired token.
        UserSession.getInstance().resetPersonInfo();
        // back from the settings page the main screen asks for the person again
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening settings and then pausing and resuming acts out a return from the settings page;
        // the resume is what reloads the person info.
        main.get().findViewById(R.id.setting).performClick();
        main.pause().resume();
        TestEnv.waitUntil(() -> UserSession.getInstance().getPersonInfo() != null);
        TestEnv.quiet(); // the screen's other requests with the expired token refresh it too
        assertEquals("小林", UserSession.getInstance().getPersonInfo().getNickname());
        assertTrue(UserSession.getInstance().isLoggedIn());
        // A changed access token proves a refresh took place before the call was replayed.
        assertFalse(oldToken.equals(UserSession.getInstance().getLoginUser().accessToken));
        main.pause().stop().destroy();
    }
}
