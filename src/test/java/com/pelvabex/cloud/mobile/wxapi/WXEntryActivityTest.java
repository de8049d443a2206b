/*
 * Robolectric tests for WeChat login and for WXEntryActivity's handling of auth, mini-program and
 * share responses. setUp records a com.tencent.mm package so the SDK treats WeChat as installed.
 * answer() serialises a response into a bundle, sends it through the SDK channel, takes the
 * recorded intent and starts WXEntryActivity with it. wechatLogin() taps WeChat on the login form,
 * checks the outgoing request and answers it with a given code. It then hands the resulting intent
 * to the singleTask LoginActivity and returns whatever that screen opens next. tearDown clears the
 * phone property and the current user that these flows leave behind.
 */
package com.pelvabex.cloud.mobile.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.login.BindPhoneActivity;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.login.LoginJobsTest;
import com.pelvabex.cloud.mobile.login.VerifyCodeActivity;
import com.pelvabex.cloud.mobile.viewmodel.LoginViewModel;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.mini.AppInfo;
import app.user.UserSession;
import stubserver.MockBackend;

/** WeChat login (O4, O5) and the WeChat callback screen (P1-P3). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.startServer();
        PackageInfo wechat = new PackageInfo(); // the WeChat app is on the phone
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @After
    public void tearDown() {
        // wechatLogin sets this property for its flow, and clearing it keeps it from carrying into
        // later tests.
        System.clearProperty("stub.phone");
        LoginViewModel.setCurrentUser(null);
        TestEnv.stopServer();
    }

    /** WeChat answers through the served SDK's channel to the app's .wxapi.WXEntryActivity, then it runs. */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response fields go into the bundle through the SDK's own toBundle, in the form
        // WXEntryActivity will read back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns true only if the channel started something. The recorded start must target
        // this app's WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent the channel produced, so it parses the
        // response the way a real delivery would.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** Taps WeChat on the login form; WeChat authorises with this code; returns what the login opens next. */
    private Intent wechatLogin(String wechatCode) throws InterruptedException {
        System.setProperty("stub.phone", "");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The agreement tick is set before the WeChat button is tapped.
        login.get().findViewById(R.id.checkAgreeHotClick).performClick();
        WXLoginFragment fragment = (WXLoginFragment) login.get().getSupportFragmentManager().findFragmentByTag("WXLoginFragment");
        fragment.getView().findViewById(R.id.login_weixin).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The outgoing request is parsed back from its extras to check the requested scope and to
        // reuse its state.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = wechatCode;
        // The response echoes the request's state, so it matches the login attempt that was
        // started.
        resp.state = req.state;
        WXEntryActivity entry = answer(resp);
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Robolectric only records the restart of LoginActivity, so the test delivers it to the
        // existing instance by hand.
        login.newIntent(back); // LoginActivity is singleTask
        // peek leaves the start in the queue, so the return below still hands it to the caller.
        TestEnv.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(login.get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newWechatAccountIsAskedToBindAPhone() throws Exception {
        Intent next = wechatLogin("wx-code-new");
        // An unknown WeChat code leads to phone binding, and the session stays logged out until
        // binding completes.
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void boundPhoneLogsTheWechatAccountInAndLaterWechatLoginsDirectly() throws Exception {
        Intent bind = wechatLogin("wx-code-bind");
        BindPhoneActivity form = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        LoginJobsTest.askCode(form, "13900000066");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The bind flag set here must reach the code screen, so that a verified code logs in the
        // WeChat account rather than a plain phone account.
        assertTrue(started.getBooleanExtra("bindPhone", false));
        VerifyCodeActivity verify = LoginJobsTest.openCodeScreen(started, "13900000066");
        LoginJobsTest.type(verify, MockBackend.lastCode("13900000066"));
        TestEnv.waitUntil(() -> UserSession.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        UserSession.getInstance().setLoginUser(null);
        // The same code now maps to an account with a bound phone, so login goes straight to
        // MainActivity.
        Intent next = wechatLogin("wx-code-bind");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSession.getInstance().isLoggedIn());
        TestEnv.waitUntil(() -> UserSession.getInstance().getPersonInfo() != null);
        assertTrue(UserSession.getInstance().getPersonInfo().getNickname().startsWith("微信用户")); // the WeChat name was kept
    }

    @Test
    public void refusedAuthorisationShowsWechatsMessage() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "用户拒绝授权";
        resp.state = "wx_login_state";
        // A denied authorisation finishes the screen, shows WeChat's own errStr as the toast and
        // starts nothing.
        assertTrue(answer(resp).isFinishing());
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void miniProgramReturnIsBroadcastToThePage() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.extMsg = "{\"payResult\":\"success\",\"orderId\":\"o1\"}";
        assertTrue(answer(resp).isFinishing());
        // The last broadcast must carry the pay action, with extMsg passed through unchanged as
        // the "data" extra.
        Intent pay = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppInfo.ACTION_PAY, pay.getAction());
        assertEquals(resp.extMsg, pay.getStringExtra("data"));
    }

    @Test
    public void shareResultGoesToTheShareHandler() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "webpage1";
        WXEntryActivity entry = answer(resp);
        // A share result only reaches the handler: no screen, no broadcast and no toast.
        assertTrue(entry.isFinishing());
        assertTrue(entry.wxHandler != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }
}
